package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Choose a action
 * 
 */
public final class ActionSelectPanel extends Panel implements GridListener {

	/**
	 * Creates a new instance of ActionSelectPanel
	 */
	public ActionSelectPanel(int targetId, byte type) {
		this.targetId = targetId;
		this.actionType = type;
		// create grid
		grid = new ScrollGrid();
		// load action type
		labels = PacketDispatcher.getSystemHandler().headerInfo.namesByMask(type);
		this.actionTable = PacketDispatcher.getSystemHandler().headerInfo.pairsByMask(type);
		// init grid. padding 20
		int columnCount = (GameConfig.topRect.width - 40 + (Fonts.charWidth << 2) - 1) / (Fonts.charWidth << 2);
		int rowCount = (GameConfig.topRect.height - 110 + Fonts.lineHeight - 1) / Fonts.lineHeight;
		grid.init(20, 45, Fonts.charWidth << 2, Fonts.lineHeight, rowCount, columnCount, labels.length);
		grid.setListener(this);
		sending = false;
	}

	/**
	 * Update game logic
	 */
	public final void update() {
	}
	
	/**
	 * Paint the screen
	 */
	public final void render(Graphics g) {
		// check
		if (sending) {
			MessageBox.getInstance().paint(g);
			return;
		}
		// draw a window in screen center
	    int width = GameConfig.topRect.width - 2 * (grid.getX() - 7);
		// The width mirrors the left margin. With a grid x of 20, the panel spans from 14 to
		// topRect.width - 12.
		UiRenderer.drawPanel(g, grid.getX() - 6, grid.getY() - 18,
								  width, grid.getHeight() + 34, 0x000000);
		// paint the grid
		grid.paint(g);
		// drawing arrow
		if (grid.hasPreviousPage()) {
			// up arrow
			GraphicsUtil.drawTooltipArrow(g, 0, grid.getX() - 6 + width / 2, grid.getY() - 8);
		}
		if (grid.hasNextPage()) {
			GraphicsUtil.drawTooltipArrow(g, 1, grid.getX() - 6 + width / 2, grid.getY() + grid.getHeight() + 2);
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
		// draw outlined text
		g.drawString(labels[index], x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(labels[index], x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(labels[index], x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(labels[index], x, y + 1, Graphics.TOP | Graphics.LEFT);
		// check focus
		if (active)
			g.setColor(0xff0000);
		else
			g.setColor(0xffffff);
		g.drawString(labels[index], x, y, Graphics.TOP | Graphics.LEFT);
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

	/**
	 * Key handler
	 */
	public final KeyResult onKey(int code) {
		// check
		if (sending) {
			return MessageBox.getInstance().handleKey2(code);
		}
		// handle grid operation
		if (code == 21 || code == 5) {
			// check the type
			int type = 0;
			// Type 0 means no target, 1 means another player, 2 means the player themselves.
			if (targetId > 0) {
				// check myself
				if (GameContext.getInstance().getPlayer().getId() != targetId)
				   type = 1;
				else
				   type = 2;
			}
			// Only the first column of the action table row is sent, truncated to a byte.
			byte mainId = (byte)actionTable[grid.getCursor()][0];
			// send the action
			PacketDispatcher.getSystemHandler().sendAction(actionType, (byte) 0, mainId, (byte) type, targetId);
			sending = true;
			// Type 4 with an empty inventory and type 5 return 1 at once, with no confirmation
			// box. Otherwise sending stays set, and the shared MessageBox takes over painting and
			// keys.
			if (actionType == 4) {
				if (BagScreen.getInstance().getCount() == 0) {
					sending = false;
				}
			}
			else if (actionType == 5) {
				sending = false;
			}
			if (sending) {
				MessageBox.getInstance().showText("动作已发送。");
			} else
				return new KeyResult(1);
		} else if (code == 22) {
			return new KeyResult(1);
		} else {
			grid.handleKey(code);
		}
		// remain this panel to active
		return new KeyResult(2);
	}

	// 选择表情时是否正在发送信息
	private boolean sending;
	
	// controller
	private ScrollGrid grid;
	
	// labels
	private String[] labels;
	
	// action list
	private short[][] actionTable;
	
	// target
	private int targetId;
	
	// action type
	private byte actionType;
}
