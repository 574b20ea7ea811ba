/*
 * Draws the rows of a one-column list that belongs to an ItemTradeScreen. In the owner's mode 1
 * each row shows the session's listValues entry; in mode 2 it shows the arrayValues entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ChoiceList extends LayoutListView implements RowPainter {
	private ItemTradeScreen owner;
	
	public ChoiceList(final ItemTradeScreen owner, final short count, final int style) {
		super(count, 1, 5, 25, new ImageFrame(ItemTradeScreen.parentOf(owner), style));
		this.owner = owner;
		// The list registers itself as the base list's itemPainter after super() has run, because
		// the painter cannot be passed before the object exists.
		super.itemPainter = this;
	}
	
	@Override
	public final void paintRow(final Graphics g, final int n, final int x, final int y) {
		if (ItemTradeScreen.modeOf(this.owner) == 1) {
			// Anchor 17 is Graphics.HCENTER|TOP, so x is the centre of the text. A mode other than
			// 1 or 2 leaves the row blank.
			g.drawString(ItemTradeScreen.sessionOf(this.owner).listValues[n], x, y, 17);
		}
		else if (ItemTradeScreen.modeOf(this.owner) == 2) {
			g.drawString(ItemTradeScreen.sessionOf(this.owner).arrayValues[n], x, y, 17);
		}
	}
}
