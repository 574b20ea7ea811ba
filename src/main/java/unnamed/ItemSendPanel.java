package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item send panel
 * 
 */
final class ItemSendPanel extends LayoutListView implements RowPainter {

	/**
	 * Creates a new instance of ItemSendPanel
	 */
	public ItemSendPanel(TradeController tradeController, int count, int minRows, int maxRows, int x, int y, int width) {
		super(count, 2, 5, x, y, width);
		this.tradeController = tradeController;
		// rows are painted by this panel
		itemPainter = this;
	}

	/**
	 * Paint the panel
	 */
	public final void paint(Graphics g) {
		GameUtil.setClipScreen(g);
		g.setColor(0x000000);
		// fill title background
		MenuList layout = getLayout();
		// The title strip is the row just above layout.y; the bottom-anchored title text lands
		// inside it.
		g.fillRect(layout.x, layout.y - layout.rowHeight, layout.width - 1, layout.rowHeight);
		g.setColor(0xffeb72);
		g.drawRect(layout.x, layout.y - layout.rowHeight, layout.width - 1, layout.rowHeight);
		g.setColor(0xffffff);
		g.drawString("*发送物品*", GameConfig.halfWidth, layout.y, Graphics.BOTTOM | Graphics.HCENTER);
		// paint
		super.paint(g);
	}

	/**
	 * Paint the item
	 */
	public final void paintRow(Graphics g, int index, int x, int y) {
		// option format: "color|text"
		int p = TradeController.getOptions(tradeController)[index].indexOf('|');
		// Each option must hold a '|', or p is -1 and substring throws. The part before it is
		// parsed as a decimal RGB value, so "16777215|Potion" draws "Potion" in white.
		String clo = TradeController.getOptions(tradeController)[index].substring(0, p);
		String opt = TradeController.getOptions(tradeController)[index].substring(p + 1, TradeController.getOptions(tradeController)[index].length());
		// draw text
		g.setColor(Integer.parseInt(clo));
		g.drawString(opt, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	/** parent message handler */
	private TradeController tradeController;
}
