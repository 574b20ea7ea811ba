/*
 * Lets the player review and change a list of settings for the named owner, with each row cycling
 * through options supplied by the server. init sends a request with the mode and shows a loading
 * screen while the state is 100. update waits for flags on the shared handler, then builds the
 * rows and enters state 101 for editing. Confirming opens a dialog in state 104. Accepting sends
 * the chosen indices and waits in returnState until update sees the reply and returns to 101.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfigScreen extends Scene implements RowPainter {

	/**
	 * The state held while the save is in flight. The constructor sets it to 7, and update and
	 * paint compare against it.
	 */
	private byte returnState;
	private SkillData data;
	private byte[] selectedIndices;
	private SelectableListView menu;
	private String ownerName;
	private byte mode;
	private PopupFrame header;

	/**
	 * Maps each stored value in data.data to the position of the option whose integer value
	 * matches it. For example, option values {0, 5, 10} with a stored 5 give index 1. With no
	 * match, the index stays 0 from array creation.
	 */
	private void buildSelections() {
		this.selectedIndices = new byte[this.data.data.length];
		for (int i = 0; i < this.data.data.length; i++) {
			for (byte j = 0; j < this.data.relations[i].options.length; j++) {
				Integer value = (Integer) this.data.relations[i].options[j][1];
				if (value.byteValue() == this.data.data[i]) {
					this.selectedIndices[i] = j;
					break;
				}
			}
		}
	}

	public final void update() {
		if (this.state == 100) {
			// Both flags must be set before the rows can be built. Clearing hasRelations keeps
			// this block from running again on later frames.
			if (this.data.hasRelations && this.data.hasSkills) {
				this.data.hasRelations = false;
				// Removes the LoadingScreen pushed in init.
				WidgetStack.getInstance().pop();
				ConfigScreen self = this;
				buildSelections();
				self.menu = new SelectableListView();
				int top = Fonts.lineHeight + 8;
				self.menu.setup((short) self.selectedIndices.length, top, true, false, true);
				self.menu.setItemPainter(this);

				this.menu.setCursorIndex((short) 0);
				this.state = 101;
			}
		} else if (this.state == this.returnState && this.data.hasAlliance) {
			this.data.hasAlliance = false;
			WidgetStack.getInstance().pop();
			// The first pop removed the LoadingScreen. The second removes the confirm dialog,
			// which stayed on the stack when the save was sent. Type 1 also re-reads the stored
			// values into the selections.
			if (this.data.allianceType == 0) {
				WidgetStack.getInstance().pop();
				push(new Message(this.data.allianceName));

				this.state = 101;
			} else if (this.data.allianceType == 1) {
				WidgetStack.getInstance().pop();
				buildSelections();
				push(new Message(this.data.allianceName));

				this.state = 101;
			}
		}
	}

	public ConfigScreen(byte mode, String ownerName) {
		this.returnState = 7;
		this.mode = mode;
		this.ownerName = ownerName;
	}

	public final void init() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(GameConfig.upDownKeyLabel).append("di chuyển con trỏ;");
		buffer.append(GameConfig.leftRightKeyLabel).append("Sửa đổi cài đặt;");
		buffer.append(GameConfig.leftSoftKeyLabel).append("xác nhận");
		buffer.append(GameConfig.rightSoftKeyLabel).append("trở lại");
		UiRenderer.showMessage(buffer.toString());

		this.header = new PopupFrame();
		this.header.setContents(new ImageFrame(GraphicsUtil.getCaptionSprites(), 36), null);
		this.data = PacketDispatcher.getGuildHandler();
		this.data.sendRequest();
		this.data.sendChoice(this.mode);

		WidgetStack.getInstance().push(new LoadingScreen());
		this.state = 100;
	}

	public final void onKey(int key) {
		if (this.state == 101) {
			int action = key;
			ConfigScreen self = this;
			if (action == 22) {
				self.pop();
				this.state = 101;
			} else if (action == 0) {
				byte option = this.selectedIndices[this.menu.getCursorIndex()];
				int length = this.data.relations[this.menu.getCursorIndex()].options.length;
				// Steps back with wraparound. Adding length first keeps the operand positive, so
				// index 0 of 3 options becomes (0+3-1)%3 = 2.
				int next = (option + length - 1) % length;
				this.selectedIndices[this.menu.getCursorIndex()] = (byte) next;
			} else if (action == 2) {
				// Steps forward with wraparound, so index 2 of 3 options becomes 0.
				int next = (this.selectedIndices[this.menu.getCursorIndex()] + 1)
						% this.data.relations[this.menu.getCursorIndex()].options.length;
				this.selectedIndices[this.menu.getCursorIndex()] = (byte) next;
			} else if (action == 5) {
				this.push(new Message(this.data.relations[this.menu.getCursorIndex()].options[this.selectedIndices[this.menu
						.getCursorIndex()]][2].toString()));

			} else if (action == 21) {
				MessageBox.getSecondaryInstance().showConfirm(
						new StringBuffer("Xác nhận với tất cả 【").append(self.ownerName).append("】Những quyền này?")
								.toString());
				WidgetStack.getInstance().push(MessageBox.getSecondaryInstance());
				this.state = 104;
			} else {
				this.menu.handleKey(action);
			}
		} else if (this.state == 104) {
			KeyResult result;
			// Code 1 dismisses the dialog and returns to editing. Code 0 sends the selection and
			// leaves the dialog on the stack until update pops it.
			if ((result = WidgetStack.getInstance().dispatchKey(key)).code == 1) {
				WidgetStack.getInstance().pop();
				this.state = 101;
			} else if (result.code == 0) {
				this.data.sendSelection(this.mode, this.selectedIndices);

				WidgetStack.getInstance().push(new LoadingScreen());
				this.state = this.returnState;
			}
		}
	}

	public final void paint(Graphics graphics) {
		this.header.drawFrame(graphics);
		UiRenderer.drawFramedPanel(graphics, 8, 40, 344, 254, 2305320, 255);
		StringBuffer buffer;
		(buffer = new StringBuffer())
				.append(new StringBuffer("Cài đặt hiện tại 【").append(this.ownerName).append("】Quyền").toString());
		GameUtil.drawStringDefault(graphics, buffer.toString(), 84, 200, 16776960);
		if (this.state == 100) {
			WidgetStack.getInstance().paintAll(graphics);
		}

		// While the save reply is awaited, the list stays visible under the loading indicator.
		if (this.state == this.returnState) {
			this.menu.paint(graphics);
			UiRenderer.drawLoading(graphics);
		}

		if (this.state == 101) {
			this.menu.paint(graphics);
		}

		if (this.state == 104) {
			this.menu.paint(graphics);
			MessageBox.getSecondaryInstance().paint(graphics);
		}

		UiRenderer.drawMessage(graphics);
		GraphicsUtil.placeholder();
	}

	public final void paintRow(Graphics graphics, int index, int x, int y) {
		short halfWidth = GameConfig.halfWidth;
		graphics.drawString(this.data.relations[index].title, halfWidth - 90, y, 20);
		String text;
		int textWidth = Fonts.stringWidth(
				text = this.data.relations[index].options[this.selectedIndices[index]][0].toString(),
				Fonts.font);
		// Option text is centred right of the middle; halfWidth 180 gives centerX 260. On the
		// cursor row only, arrows sit 3 px outside the text width.
		int centerX = halfWidth - 10 + halfWidth / 2;
		graphics.drawString(text, centerX, y, 17);
		if (index == this.menu.getCursorIndex()) {
			ScrollArrows.getInstance().drawSides(graphics, centerX - textWidth / 2 - 3, y + 8,
					centerX + textWidth / 2 + 3);
		}
	}
}
