/*
 * Shows the session's member names as a fixed list at x 105, y 65 and 150 wide. A MenuList draws
 * the rows and picks their colours, the inherited ScrollableList moves the cursor, and handleKey2
 * copies that cursor into the MenuList selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ItemListPanel extends ScrollableList {
	private MenuList panel;
	private ItemTradeScreen owner;
	
	public ItemListPanel(final ItemTradeScreen owner) {
		this.owner = owner;
		(this.panel = new MenuList()).rowCount = ItemTradeScreen.sessionOf(owner).memberCount;
		this.panel.x = 105;
		this.panel.y = 65;
		this.panel.width = 150;
		this.panel.rowHeight = Fonts.lineHeight + 8;
		this.init(this.panel.rowCount,this.panel.x,this.panel.y,this.panel.rowHeight,this.panel.rowCount,true,false,false);
	}
	
	@Override
	public final void paint(final Graphics g) {
		this.panel.paint(g);
		GameUtil.setClipScreen(g);
		for (int i = 0; i < super.itemCount; ++i) {
			g.setColor(this.panel.getRowColor(i));
			// Each name is centred on the screen's half width, 4 pixels below its row top. For
			// example, row 2 with a lineHeight of 12 has rows 20 high, so it is drawn at y 65 +
			// 20*2 + 4 = 109.
			g.drawString(ItemTradeScreen.sessionOf(this.owner).memberNames[i], GameConfig.halfWidth, this.panel.y + this.panel.rowHeight * i + 4, 17);
		}
	}
	
	@Override
	public final KeyResult handleKey2(final int n) {
		final KeyResult handleKey2 = super.handleKey2(n);
		// The selection is updated after every key, whatever the result, so the highlighted row
		// follows the cursor.
		this.panel.selected = this.getCursorIndex();
		return handleKey2;
	}
}
