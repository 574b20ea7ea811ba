/*
 * Shows a guild's information panel and lets a player at guild level 0 edit the guild's intro or
 * notice. init calls sendClose on the guild handler and enters state 100. update waits for the
 * handler's hasHome flag, builds a scrolling list whose rows paintRow draws, and moves to state
 * 101. In state 101 keys go to the list, and key 21 opens an option menu (state 105) whose choice
 * brings up a TextField form. On OK, commandAction sends the edit and enters stateCode; update
 * then applies the new text once the handler's hasTitle flag arrives.
 */
package unnamed;

import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class GuildIntroScreen extends Scene implements RowPainter, CommandListener {
	private PopupFrame menuBar;
	private SkillData guildState;
	private ActionFilter messageBox;
	private String[] introPrompts = {"[Nhắc nhở thân thiện]", "Vui lòng nhập phần giới thiệu ngắn gọn về bang hội trong vòng 20 từ."};
	private String[] notePrompts = {"[Nhắc nhở thân thiện]", "Vui lòng nhập thông báo trong vòng 50 từ"};
	private String[] editorPrompts = {"Lời giới thiệu của biên tập viên", "Thông báo biên tập"};
	private TextField inputField;
	private TextBlock introBlock;
	private TextBlock noticeBlock;
	private MapInfo playerData;
	/**
	 * State used while an edit request is pending. update checks the hasTitle reply flag only in
	 * this state.
	 */
	private byte stateCode = 7;
	/**
	 * 0 edits the notice (hint) and 1 edits the intro (tip). The value is sent as the first field
	 * of the edit request.
	 */
	private byte editMode;

	public final void init() {
		this.menuBar = new PopupFrame();
		this.menuBar.setContents(new ImageFrame(GraphicsUtil.getCaptionSprites(), 34), null);
		this.guildState = PacketDispatcher.getGuildHandler();
		this.guildState.sendClose();
		// State 100 keeps update polling for the home data. paint draws nothing until that data
		// arrives.
		super.state = 100;
	}

	public final void update() {
		if (super.state == 100) {
			// The flag is cleared at once so the layout is built only once per reply.
			if (this.guildState.hasHome) {
				this.guildState.hasHome = false;
				this.playerData = this.guildState.home;
				StringBuffer stringBuffer = new StringBuffer();
				// The tip and the /m separator are added only when tip is non-empty; nameText is
				// always appended.
				if (!this.playerData.tip.equals("")) {
					stringBuffer.append(new StringBuffer("    ").append(this.playerData.tip).toString());
					stringBuffer.append("/m");
				}
				stringBuffer.append(this.playerData.nameText);
				this.introBlock = TextBlock.create(stringBuffer.toString(), Fonts.font, 304);
				this.noticeBlock = TextBlock.create(new StringBuffer("    ").append(this.playerData.hint).toString(), Fonts.font, 304);
				// Rows are five fixed stat rows, then the intro lines, one header row, then the
				// notice lines. Example: 2 intro lines and 3 notice lines give 2 + 6 + 3 = 11
				// rows.
				short a = (short) ((this.introBlock.getLineCount() + 6) + this.noticeBlock.getLineCount());
				this.messageBox = new ActionFilter(this, (byte) 0);
				this.messageBox.setup(a, Fonts.lineHeight, false, false, false);
				this.messageBox.setItemPainter(this);
				WidgetStack.getInstance().push(this.messageBox);
				StringBuffer stringBuffer2 = new StringBuffer();
				stringBuffer2.append(GameConfig.leftSoftKeyLabel).append("Thông báo biên tập;");
				stringBuffer2.append(GameConfig.rightSoftKeyLabel).append("trở lại");
				StringBuffer stringBuffer3 = new StringBuffer();
				stringBuffer3.append(GameConfig.rightSoftKeyLabel).append("trở lại");
				// Only level 0 gets the left soft key for editing, which matches the level check
				// in onKey.
				if (this.guildState.level == 0) {
					UiRenderer.showMessage(stringBuffer2.toString());
				} else {
					UiRenderer.showMessage(stringBuffer3.toString());
				}
				super.state = 101;
			}
		} else if (super.state == this.stateCode && this.guildState.hasTitle) {
			this.guildState.hasTitle = false;
			// On type 0 the field text is copied into playerData and the matching block is
			// rebuilt. On type 1 only the reply text is shown.
			if (this.guildState.titleType == 0) {
				if (this.editMode == 0) {
					this.playerData.hint = this.inputField.getString();
					this.noticeBlock = TextBlock.create(new StringBuffer("    ").append(this.playerData.hint).toString(), Fonts.font, 304);
				} else if (this.editMode == 1) {
					this.playerData.tip = this.inputField.getString();
					// Unlike the first layout, the tip is always followed by /m here. Empty input
					// never reaches this point because commandAction refuses it.
					this.introBlock = TextBlock.create(new StringBuffer("    ").append(this.playerData.tip).append("/m").append(this.playerData.nameText).toString(), Fonts.font, 304);
				}
				// The row count is recomputed because the edited block may now wrap to a different
				// number of lines.
				short a2 = (short) ((this.introBlock.getLineCount() + 6) + this.noticeBlock.getLineCount());
				this.messageBox.setup(a2, Fonts.lineHeight, false, false, false);
				ConfirmForm.getInstance().deleteAll();
				MainMidlet.setScreen(MainCanvas.getInstance());
				push(new Message(this.guildState.titleText));
				super.state = 101;
			} else if (this.guildState.titleType == 1) {
				ConfirmForm.getInstance().deleteAll();
				MainMidlet.setScreen(MainCanvas.getInstance());
				push(new Message(this.guildState.titleText));
				super.state = 101;
			}
		}
	}

	public final void onKey(int keyCode) {
		if (super.state == 101) {
			KeyResult dispatchKey = WidgetStack.getInstance().dispatchKey(keyCode);
			// Code 1 from the list closes the screen. The widget stack is emptied before pop so
			// the list is not left on it.
			if (dispatchKey.code != 1) {
				if (keyCode == 21 && PacketDispatcher.getGuildHandler().level == 0) {
					OptionMenu.getInstance().show(this.editorPrompts, 0, GameConfig.topRect.height - 115);
					super.state = 105;
					return;
				}
				return;
			}
			WidgetStack.getInstance().clear();
			pop();
		} else if (super.state == 105) {
			KeyResult handleKey2 = OptionMenu.getInstance().handleKey2(keyCode);
			if (handleKey2.code == 1) {
				super.state = 101;
			} else if (handleKey2.code == 0) {
				// Menu item 0 is the intro and maps to editMode 1; item 1 is the notice and maps
				// to editMode 0. The TextField allows at most 20 and 50 characters respectively.
				if (handleKey2.value == 0) {
					this.editMode = 1;
					this.inputField = new TextField("Vui lòng nhập hồ sơ bang hội:", this.guildState.home.tip, 20, 0);
					ConfirmForm instance = ConfirmForm.getInstance();
					instance.deleteAll();
					instance.append(this.inputField);
					instance.append(this.introPrompts[0]);
					instance.append(this.introPrompts[1]);
					instance.setCommandListener(this);
					MainMidlet.setScreen(ConfirmForm.getInstance());
				} else if (handleKey2.value == 1) {
					this.editMode = 0;
					this.inputField = new TextField("Vui lòng nhập nội dung thông báo:", this.guildState.home.hint, 50, 0);
					ConfirmForm instance2 = ConfirmForm.getInstance();
					instance2.deleteAll();
					instance2.append(this.inputField);
					instance2.append(this.notePrompts[0]);
					instance2.append(this.notePrompts[1]);
					instance2.setCommandListener(this);
					MainMidlet.setScreen(ConfirmForm.getInstance());
				}
			}
		}
	}

	/**
	 * Draws only the row equal to lineIndex, at height y, and draws nothing until playerData
	 * exists. Rows 0 to 4 are fixed label/value pairs, with each value shifted right by a multiple
	 * of Fonts.charWidth.
	 */
	public final void paintRow(Graphics graphics, int lineIndex, int touchCount, int y) {
		int i = 0;
		if (this.playerData != null) {
			String stringBuffer2 = new StringBuffer("[").append(this.guildState.title).append("]").toString();
			String stringBuffer4 = new StringBuffer(String.valueOf(this.playerData.width)).append("/").append(this.playerData.height).toString();
			if (lineIndex == 0) {
				GameUtil.drawStringDefault(graphics, stringBuffer2.toString(), 24, y, 16777215);
			}
			if (lineIndex == 1) {
				GameUtil.drawStringDefault(graphics, "cấp:", 24, y, 51543);
				GameUtil.drawStringDefault(graphics, new StringBuffer().append(this.playerData.mapId).toString(), 24 + (Fonts.charWidth * 3), y, 16777215);
				GameUtil.drawStringDefault(graphics, "Số người:", 24 + (Fonts.charWidth * 6), y, 51543);
				GameUtil.drawStringDefault(graphics, stringBuffer4.toString(), 24 + (Fonts.charWidth * 9), y, 16777215);
			}
			if (lineIndex == 2) {
				GameUtil.drawStringDefault(graphics, "Chủ tịch:", 24, y, 51543);
				GameUtil.drawStringDefault(graphics, this.playerData.extra, 24 + (Fonts.charWidth * 3), y, 16766720);
			}
			if (lineIndex == 3) {
				GameUtil.drawStringDefault(graphics, "Điểm hiện tại:", 24, y, 51543);
				GameUtil.drawStringDefault(graphics, new StringBuffer().append(this.playerData.x).toString(), 24 + (Fonts.charWidth * 5), y, 16777215);
			}
			if (lineIndex == 4) {
				GameUtil.drawStringDefault(graphics, "Điểm cần thiết để nâng cấp:", 24, y, 51543);
				GameUtil.drawStringDefault(graphics, new StringBuffer().append(this.playerData.y).toString(), 24 + (Fonts.charWidth * 7), y, 16777215);
			}
			// With a intro lines, rows 5 to a+4 hold the intro, row a+5 holds the notice header,
			// and rows from a+6 onward hold the notice. For example, a = 2 puts the header at row
			// 7 and the first notice line at row 8.
			int a = this.introBlock.getLineCount();
			while (true) {
				int i2 = i;
				if (i2 < a) {
					if (lineIndex == i2 + 5) {
						this.introBlock.drawLine(graphics, i2, 24, y, 16777215);
					}
					i = i2 + 1;
				} else {
					if (lineIndex == a + 5) {
						GameUtil.drawStringDefault(graphics, "Thông báo của hội:", 24, y, 51543);
					}
					int a2 = this.noticeBlock.getLineCount();
					int i3 = 0;
					while (true) {
						int i4 = i3;
						if (i4 < a2) {
							if (lineIndex == (a + 6) + i4) {
								this.noticeBlock.drawLine(graphics, i4, 24, y, 16777215);
							}
							i3 = i4 + 1;
						} else {
							return;
						}
					}
				}
			}
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == ConfirmForm.getInstance().getOkCommand()) {
			// Empty text is refused without sending anything: the form closes, a message is shown,
			// and the state returns to 101.
			if (this.inputField.getString().length() == 0) {
				ConfirmForm instance2 = ConfirmForm.getInstance();
				instance2.deleteAll();
				MainMidlet.setScreen(MainCanvas.getInstance());
				push(new Message("Vui lòng nhập nội dung giới thiệu/thông báo"));
				super.state = 101;
				return;
			}
			Connection2 rankHandler = PacketDispatcher.getGuildHandler();
			String text = this.inputField.getString();
			// edit request: which text is edited, then the new text
			ReaderState request = new ReaderState();
			request.setIndex(4902);
			request.writeShort(this.editMode);
			request.writeString(text);
			rankHandler.writeTo(request);
			// The form stays on screen in this state until update sees the reply flag.
			super.state = this.stateCode;
		} else if (command == ConfirmForm.getInstance().getCancelCommand()) {
			ConfirmForm instance3 = ConfirmForm.getInstance();
			instance3.deleteAll();
			MainMidlet.setScreen(MainCanvas.getInstance());
		}
	}

	/**
	 * The option menu is painted only in state 105. The message is drawn last so it sits on top of
	 * everything else.
	 */
	public final void paint(Graphics graphics) {
		if (this.playerData != null) {
			this.menuBar.drawFrame(graphics);
			UiRenderer.drawFramedPanel(graphics, 13, 42, 334, 240, 2305320, 255);
			WidgetStack.getInstance().paintAll(graphics);
			if (super.state == 105) {
				OptionMenu.getInstance().paint(graphics);
			}
			UiRenderer.drawMessage(graphics);
		}
	}
}
