/*
 * Shows a paged 3 by 3 grid of shortcut titles taken from the system handler's header info, and
 * sends the chosen shortcut number through the challenge handler. A shortcut can be picked from
 * the grid cursor with a confirm key, or directly with a number key reported by
 * TouchInput.getHeadY. Either way the panel returns KeyResult 1, while grid navigation keeps it
 * open with KeyResult 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shortcut help panel
 * 
 */
public final class ShortcutHelpPanel extends Panel implements GridListener {

	/**
	 * Creates a new instance
	 */
	public ShortcutHelpPanel() {
		// The grid field is built by its initializer, which runs before this constructor body, so
		// it can be set up here.
		this.labels = PacketDispatcher.getSystemHandler().headerInfo.groupTitles;
		// labels.length sets the total item count, while 3 by 3 only limits one page. The x start
		// centres three columns of charWidth * 4: with charWidth 6 the grid is 72 px wide and
		// starts 36 px left of halfWidth.
		grid.init(GameConfig.halfWidth - ((Fonts.charWidth * 3) << 2) / 2, 40, Fonts.charWidth << 2, Fonts.lineHeight << 1, 3, 3, labels.length);
		grid.setListener(this);
	}

	public final void update() {
	}

	public final void render(Graphics g) {
		// The panel starts one line above the grid and extends lineHeight * 7 / 2 past the grid's
		// height, for example 42 px for a 12 px line. That covers the top line, the two hint lines
		// and half a line of margin.
		UiRenderer.drawPanel(g, grid.getX() - Fonts.charWidth, grid.getY() - Fonts.lineHeight, grid.getWidth() + (Fonts.charWidth << 1),
									  grid.getHeight() + Fonts.lineHeight * 7 / 2, 0x000000);
		// paint the grid
		grid.paint(g);
		g.setColor(0xffffff);
		// Each hint is centred in the panel width by subtracting its measured width and halving
		// the rest; the second hint sits one line below the first.
		g.drawString("S\u1eed d\u1ee5ng c\u00e1c ph\u00edm s\u1ed1 1-9 \u0111\u1ec3 g\u1eedi l\u1ec7nh t\u1eaft", grid.getX() - Fonts.charWidth +
						(grid.getWidth() + (Fonts.charWidth << 1) - Fonts.stringWidth("S\u1eed d\u1ee5ng c\u00e1c ph\u00edm s\u1ed1 1-9 \u0111\u1ec3 g\u1eedi l\u1ec7nh t\u1eaft", Fonts.font)) / 2,
						grid.getY() + grid.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawString("L\u1ec7nh t\u1eaft c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c t\u00f9y ch\u1ec9nh trong c\u00e0i \u0111\u1eb7t h\u1ec7 th\u1ed1ng", grid.getX() - Fonts.charWidth +
						(grid.getWidth() + (Fonts.charWidth << 1) - Fonts.stringWidth("L\u1ec7nh t\u1eaft c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c t\u00f9y ch\u1ec9nh trong c\u00e0i \u0111\u1eb7t h\u1ec7 th\u1ed1ng", Fonts.font)) / 2,
						grid.getY() + grid.getHeight() + Fonts.lineHeight, Graphics.TOP | Graphics.LEFT);
		// drawing arrow
		if (grid.hasPreviousPage()) {
			GraphicsUtil.drawTooltipArrow(g, 0, grid.getX() + grid.getWidth() / 2, grid.getY() - 8);
		}
		if (grid.hasNextPage()) {
			GraphicsUtil.drawTooltipArrow(g, 1, grid.getX() + grid.getWidth() / 2, grid.getY() + grid.getHeight() + 2);
		}
	}

	public final KeyResult onKey(int code) {
		// Key 5 confirms the cursor only when getHeadY is not 53. With 53 it falls through to the
		// number branch below and sends shortcut 5. Otherwise, with the cursor on index 2, this
		// branch sends 3.
		if (code == 21 || (code == 5) & (TouchInput.getHeadY() != 53)) {
			// use operation
			PacketDispatcher.getChallengeHandler().sendBytePair((byte) 0, (byte) (grid.getCursor() + 1));
			return new KeyResult(1);
		}
		
		// number keys '1'..'9' send the matching shortcut
		if(TouchInput.getHeadY() == 49) {
			PacketDispatcher.getChallengeHandler().sendBytePair((byte) 0, (byte) 1);
			return new KeyResult(1);
		} else if(TouchInput.getHeadY() == 50) {
			PacketDispatcher.getChallengeHandler().sendBytePair((byte) 0, (byte) 2);
			return new KeyResult(1);
		} else if(TouchInput.getHeadY() == 51) {
			PacketDispatcher.getChallengeHandler().sendBytePair((byte) 0, (byte) 3);
			return new KeyResult(1);
		} else if(TouchInput.getHeadY() == 52) {
			PacketDispatcher.getChallengeHandler().sendBytePair((byte) 0, (byte) 4);
			return new KeyResult(1);
		} else if(TouchInput.getHeadY() == 53) {
			PacketDispatcher.getChallengeHandler().sendBytePair((byte) 0, (byte) 5);
			return new KeyResult(1);
		} else if(TouchInput.getHeadY() == 54) {
			PacketDispatcher.getChallengeHandler().sendBytePair((byte) 0, (byte) 6);
			return new KeyResult(1);
		} else if(TouchInput.getHeadY() == 55) {
			PacketDispatcher.getChallengeHandler().sendBytePair((byte) 0, (byte) 7);
			return new KeyResult(1);
		} else if(TouchInput.getHeadY() == 56) {
			PacketDispatcher.getChallengeHandler().sendBytePair((byte) 0, (byte) 8);
			return new KeyResult(1);
		} else if(TouchInput.getHeadY() == 57) {
			PacketDispatcher.getChallengeHandler().sendBytePair((byte) 0, (byte) 9);
			return new KeyResult(1);
		}
		else if (code == 22) {
			// Key 22 closes the panel without sending anything.
			return new KeyResult(1);
		} else {
			// handle grid operation
			grid.handleKey(code);
			return new KeyResult(2);
		}
	}

	/**
	 * Draw an item
	 */
	public final void drawItem(Graphics g, boolean active, int index, int x, int y) {
		// check
		if (active)
			g.setColor(0xffffff);
		else
			g.setColor(0x000000);
			
		// The number is one-based, so index 0 is prefixed with 1. The text is drawn at four
		// one-pixel offsets and then over the centre in a second colour to outline it, all shifted
		// half a character right.
		g.drawString(((index + 1) + labels[index]), x - 1 + Fonts.charWidth / 2, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(((index + 1) + labels[index]), x + 1 + Fonts.charWidth / 2, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(((index + 1) + labels[index]), x + Fonts.charWidth / 2, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(((index + 1) + labels[index]), x + Fonts.charWidth / 2, y + 1, Graphics.TOP | Graphics.LEFT);
		// check focus
		if (active)
			g.setColor(0xff0000);
		else
			g.setColor(0xffffff);
		g.drawString(((index + 1) + labels[index]), x + Fonts.charWidth / 2, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Paint grid row background
	 */
	public final void paintBackground(Graphics g, int index, int x, int y) {
		// nothing
	}

	/**
	 * Paint grid row foreground decoration
	 */
	public final void paintForeground(Graphics g, int index, int x, int y) {
		// nothing
	}

	// private controller
	private ScrollGrid grid = new ScrollGrid();
	
	// labels
	private String[] labels;
}
