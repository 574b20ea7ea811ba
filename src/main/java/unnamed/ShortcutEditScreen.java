/*
 * Edits the server-held shortcut commands. init copies the titles and texts from
 * settings.headerInfo into local working arrays, and a ScrollGrid lists them through drawItem.
 * Keys move from the tab bar (state 102) to the list (STATE_LIST), then to editing (STATE_EDIT),
 * where a native TextField form changes the title or text. Confirming sends packet 569, pushes a
 * loading widget and waits in state 106. update watches for the reply flag and copies the edits
 * back to headerInfo only when chatType is 0, then shows the reply text in state 103.
 */
package unnamed;

import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class ShortcutEditScreen extends Scene implements GridListener, CommandListener {
    /**
     * These are working copies. Edits land here first and reach headerInfo only after the server
     * accepts them, and key 22 in edit mode restores the current row from headerInfo.
     */
    private String[] titles;
    private String[] contents;
    private ScrollGrid shortcutList;
    private byte STATE_LIST = 80;
    private byte STATE_EDIT = 90;
    /**
     * 0 means no field is focused, 1 the title and 2 the content. It decides the box colors in
     * paint and which input commandAction reads.
     */
    private byte editField = 0;
    private String[] titleHints = new String[]{"[Nhắc nhở thân thiện]", "Tiêu đề của lệnh phím tắt có thể dài tối đa 3 ký tự tiếng Trung và không thể sử dụng tiếng Anh và các ký hiệu khác nhau."};
    private String[] contentHints = new String[]{"[Nhắc nhở thân thiện]", "Độ dài nội dung lệnh tắt có thể lên tới 20 ký tự."};
    private BroadcastPacket settings = PacketDispatcher.getSystemHandler();
    private TextField titleInput;
    private TextField contentInput;

    public void init() {
        UiRenderer.setData(SettingsScreen.hintKeys);
        UiRenderer.setPageIndex(2);
        this.shortcutList = new ScrollGrid();
        AttrTable table = this.settings.headerInfo;
        this.titles = new String[table.groupCount];
        // Only groupCount entries are copied, so that count sets the length of both arrays and the
        // grid's item count.
        System.arraycopy(table.groupTitles, 0, this.titles, 0, table.groupCount);
        table = this.settings.headerInfo;
        this.contents = new String[table.groupCount];
        System.arraycopy(table.groupDescs, 0, this.contents, 0, table.groupCount);
        StringBuffer buffer = new StringBuffer();
        buffer.append(GameConfig.upDownKeyLabel).append("di chuyển con trỏ;");
        buffer.append(GameConfig.leftSoftKeyLabel).append("xác nhận;");
        buffer.append(GameConfig.rightSoftKeyLabel).append("trở lại");
        UiRenderer.showMessage(buffer.toString());
        // The last argument is the number of titles, and setListener makes drawItem draw each grid
        // cell.
        this.shortcutList.init(40, 20 + Fonts.lineHeight * 7 / 3, 98, 31, 3, 3, this.titles.length);
        this.shortcutList.setCursor(0);
        this.shortcutList.setListener(this);
        this.state = 102;
    }

    public void onKey(int key) {
        KeyResult result;
        if (this.state == 102) {
            // Result value 98 resets the widget stack and forwards to a new SettingsScreen with
            // returnState 100. Values 101 and 97 enter the list with the hint already filled for
            // the current row.
            if ((result = UiRenderer.keyAction(key)).value == 98) {
                WidgetStack.getInstance().clear();
                SettingsScreen.returnState = 100;
                this.forward(new SettingsScreen());
                return;
            }

            if (result.value == 101 || result.value == 97) {
                TouchInput.flush();
                this.updateHint();
                this.state = this.STATE_LIST;
                return;
            }

            if (key == 22) {
                this.pop();
                return;
            }
        } else if (this.state == this.STATE_LIST) {
            if (key == 22) {
                this.state = 102;
                return;
            }

            if (key == 5 || key == 21) {
                this.editField = 1;
                this.state = this.STATE_EDIT;
                return;
            }

            // Key 3 goes back to the tab bar only when the cursor is on the first row; on other
            // rows it goes to the grid.
            if (key == 3 && this.shortcutList.getCursor() == 0) {
                this.shortcutList.setCursor(0);
                this.state = 102;
                return;
            }

            if (key != -1) {
                this.shortcutList.handleKey(key);
                // Any grid move changes the cursor, so the content text is laid out again for the
                // new row.
                this.updateHint();
                return;
            }
        } else if (this.state == this.STATE_EDIT) {
            if (key == 1) {
                this.editField = 2;
                return;
            }

            if (key == 3) {
                this.editField = 1;
                return;
            }

            if (key == 21) {
                // hasChat is cleared before sending, so update reacts only to the reply to this
                // request.
                PacketDispatcher.getRoleHandler().hasChat = false;
                // Nothing is sent unless both the title and the content of the row are non-empty;
                // otherwise touch input is flushed and editing continues.
                if (this.titles[this.shortcutList.getCursor()].length() != 0 && this.contents[this.shortcutList.getCursor()].length() != 0) {
                    // slot number (1-based), title and content of the shortcut
                    ReaderState packet = new ReaderState();
                    packet.setIndex(569);
                    packet.writeByte((byte)(this.shortcutList.getCursor() + 1));
                    packet.writeString(this.titles[this.shortcutList.getCursor()]);
                    packet.writeString(this.contents[this.shortcutList.getCursor()]);
                    PacketDispatcher.getRoleHandler().writeTo(packet);
                    WidgetStack.getInstance().push(new LoadingScreen());
                    this.state = 106;
                    return;
                }

                TouchInput.flush();
                return;
            }

            if (key == 22) {
                this.editField = 0;
                // Discards edits to this row by copying back the values held in headerInfo.
                this.titles[this.shortcutList.getCursor()] = this.settings.headerInfo.groupTitles[this.shortcutList.getCursor()];
                this.contents[this.shortcutList.getCursor()] = this.settings.headerInfo.groupDescs[this.shortcutList.getCursor()];
                this.state = this.STATE_LIST;
                return;
            }

            if (key == 5 && this.editField == 1) {
                // The title field allows at most 3 characters and the content field 20. Constraint
                // 0 is TextField.ANY. The shared ConfirmForm is emptied, filled with the input and
                // its hint lines, and shown in place of the canvas until commandAction restores
                // it.
                this.titleInput = new TextField("Tiêu đề hướng dẫn", this.titles[this.shortcutList.getCursor()], 3, 0);
                ConfirmForm form;
                (form = ConfirmForm.getInstance()).deleteAll();
                form.append(this.titleInput);
                form.append(this.titleHints[0]);
                form.append(this.titleHints[1]);
                form.setCommandListener(this);
                MainMidlet.setScreen(ConfirmForm.getInstance());
                return;
            }

            if (key == 5 && this.editField == 2) {
                this.contentInput = new TextField("Nội dung lệnh", this.contents[this.shortcutList.getCursor()], 20, 0);
                ConfirmForm form;
                (form = ConfirmForm.getInstance()).deleteAll();
                form.append(this.contentInput);
                form.append(this.contentHints[0]);
                form.append(this.contentHints[1]);
                form.setCommandListener(this);
                MainMidlet.setScreen(ConfirmForm.getInstance());
                return;
            }
        } else if (this.state == 103 && key == 22) {
            this.state = this.STATE_EDIT;
        }

    }

    private void updateHint() {
        // The condition works out where the bottom of the content box would fall. When it passes
        // 275, the box is pinned at 270-(lineHeight+8). For example, with bottom 150 and
        // lineHeight 12: 150+25+28+48+16+12+4 = 283, so the box goes to y 250. paint uses the same
        // test, which keeps the text two pixels inside the box.
        if (this.shortcutList.getBottom() + 25 + Fonts.lineHeight * 7 / 3 + 48 + (Fonts.lineHeight << 2) / 3 + Fonts.lineHeight + 4 > 275) {
            // The x offset works out to (charWidth+3)/2+40; with charWidth 12 that is 47. The
            // width is 276 minus (charWidth+3).
            TextRenderer.getInstance().setText(this.contents[this.shortcutList.getCursor()], (4 * Fonts.charWidth + 3 - Fonts.charWidth * 3) / 2 + 40, 270 - (Fonts.lineHeight + 8) + 2, 276 - (4 * Fonts.charWidth + 3 - Fonts.charWidth * 3), Fonts.lineHeight);
        } else {
            TextRenderer.getInstance().setText(this.contents[this.shortcutList.getCursor()], (4 * Fonts.charWidth + 3 - Fonts.charWidth * 3) / 2 + 40, this.shortcutList.getBottom() + 20 + Fonts.lineHeight * 7 / 3 + 48 + (Fonts.lineHeight << 2) / 3 + 2, 276 - (4 * Fonts.charWidth + 3 - Fonts.charWidth * 3), Fonts.lineHeight);
        }

    }

    public void paint(Graphics g) {
        UiRenderer.drawTabs(g, this.state == 102);
        UiRenderer.drawPanel(g, 8, 25, GameConfig.fullRect.width - 16, 252, 0);
        this.shortcutList.paint(g);
        g.setColor(16777215);
        GraphicsUtil.getCaptionSprites().drawFrameTransformed(g, (220 - Fonts.charWidth * 9) / 2 + 10, 38, 44, 20);
        g.setColor(10066329);
        g.fillRect(20, this.shortcutList.getBottom() + 20 + Fonts.lineHeight * 7 / 3 + 4, GameConfig.fullRect.width - 40, 1);
        SpriteBase sprites;
        (sprites = GraphicsUtil.getCaptionSprites()).drawFrame(g, 40, this.shortcutList.getBottom() + 20 + Fonts.lineHeight * 7 / 3 + 24, 40);
        sprites.drawFrame(g, 40, this.shortcutList.getBottom() + 25 + Fonts.lineHeight * 7 / 3 + 48, 41);
        int titleColor = 0;
        int contentColor = 0;
        // Field 1 gives the title box 7232632 and the content box 3219516. Field 2 swaps the two,
        // and field 0 gives both 3219516.
        if (this.editField == 1) {
            titleColor = 7232632;
            contentColor = 3219516;
        }

        if (this.editField == 2) {
            titleColor = 3219516;
            contentColor = 7232632;
        }

        if (this.editField == 0) {
            titleColor = 3219516;
            contentColor = 3219516;
        }

        GraphicsUtil.drawNewBoxFrameAlpha(g, 72, this.shortcutList.getBottom() + 20 + Fonts.lineHeight * 7 / 3 + 24 - 5, 4 * Fonts.charWidth + 3, Fonts.lineHeight + 4, titleColor);
        if (this.shortcutList.getBottom() + 25 + Fonts.lineHeight * 7 / 3 + 48 + (Fonts.lineHeight << 2) / 3 + Fonts.lineHeight + 4 > 275) {
            GraphicsUtil.drawNewBoxFrameAlpha(g, 40, 270 - (Fonts.lineHeight + 8), 276, Fonts.lineHeight + 4, contentColor);
        } else {
            GraphicsUtil.drawNewBoxFrameAlpha(g, 40, this.shortcutList.getBottom() + 20 + Fonts.lineHeight * 7 / 3 + 48 + (Fonts.lineHeight << 2) / 3, 276, Fonts.lineHeight + 4, contentColor);
        }

        g.setClip(0, 0, GameConfig.fullRect.width, GameConfig.fullRect.height);
        g.setColor(16777215);
        // The title and content text are drawn in every state except the tab bar, 102.
        if (this.state == this.STATE_LIST || this.state == this.STATE_EDIT || this.state == 103 || this.state == 106) {
            // Centers the title in a box 4*charWidth+3 wide. With charWidth 12 and a 3-character
            // title: (51-36)/2+72 = 79.
            g.drawString(this.titles[this.shortcutList.getCursor()], (4 * Fonts.charWidth + 3 - Fonts.charWidth * this.titles[this.shortcutList.getCursor()].length()) / 2 + 72, this.shortcutList.getBottom() + 21 + Fonts.lineHeight * 7 / 3 + 24 - 5 + 2, 20);
            TextRenderer.getInstance().paint(g);
        }

        UiRenderer.drawMessage(g);
        WidgetStack.getInstance().paintAll(g);
        // The message box is painted last, so it lies above the widget stack.
        if (this.state == 103) {
            MessageBox.getInstance().paint(g);
        }

    }

    /**
     * Draws the label (the 1-based row number followed by the title, so row 0 with "abc" shows
     * "1abc") four times, each shifted by one pixel, to make an outline, then once unshifted on
     * top. Anchor 20 is TOP|LEFT. The selected row uses the other pair of colors only in
     * STATE_LIST.
     */
    public void drawItem(Graphics g, boolean selected, int index, int x, int y) {
        if (selected && this.state == this.STATE_LIST) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        }

        g.drawString((new StringBuffer(String.valueOf(index + 1))).append(this.titles[index]).toString(), x - 1, y, 20);
        g.drawString((new StringBuffer(String.valueOf(index + 1))).append(this.titles[index]).toString(), x + 1, y, 20);
        g.drawString((new StringBuffer(String.valueOf(index + 1))).append(this.titles[index]).toString(), x, y - 1, 20);
        g.drawString((new StringBuffer(String.valueOf(index + 1))).append(this.titles[index]).toString(), x, y + 1, 20);
        if (selected && this.state == this.STATE_LIST) {
            g.setColor(16711680);
        } else {
            g.setColor(16777215);
        }

        g.drawString((new StringBuffer(String.valueOf(index + 1))).append(this.titles[index]).toString(), x, y, 20);
    }

    public void paintBackground(Graphics g, int index, int x, int y) {
    }

    public void paintForeground(Graphics g, int index, int x, int y) {
    }

    public void update() {
        // Runs once per reply. The flag is cleared and the loading widget popped. When chatType is
        // 0 the working title and content of the current row replace the headerInfo values; any
        // other type leaves them as they were. The reply text is shown either way.
        if (this.state == 106 && PacketDispatcher.getRoleHandler().hasChat) {
            PacketDispatcher.getRoleHandler().hasChat = false;
            WidgetStack.getInstance().pop();
            if (PacketDispatcher.getRoleHandler().chatType == 0) {
                this.settings.headerInfo.groupTitles[this.shortcutList.getCursor()] = this.titles[this.shortcutList.getCursor()];
                this.settings.headerInfo.groupDescs[this.shortcutList.getCursor()] = this.contents[this.shortcutList.getCursor()];
            }

            MessageBox.getInstance().showText(PacketDispatcher.getRoleHandler().chatText);
            this.state = 103;
        }

    }

    /**
     * editField chooses the TextField to read from. OK copies its text into the working array, and
     * a content change also lays out the hint again. OK and Cancel both empty the form and give
     * the display back to the main canvas; other commands are ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (this.editField == 1) {
            if (command == ConfirmForm.getInstance().getOkCommand()) {
                this.titles[this.shortcutList.getCursor()] = this.titleInput.getString();
                ConfirmForm.getInstance().deleteAll();
                MainMidlet.setScreen(MainCanvas.getInstance());
            } else if (command == ConfirmForm.getInstance().getCancelCommand()) {
                ConfirmForm.getInstance().deleteAll();
                MainMidlet.setScreen(MainCanvas.getInstance());
            }
        } else if (this.editField == 2) {
            if (command == ConfirmForm.getInstance().getOkCommand()) {
                this.contents[this.shortcutList.getCursor()] = this.contentInput.getString();
                this.updateHint();
                ConfirmForm.getInstance().deleteAll();
                MainMidlet.setScreen(MainCanvas.getInstance());
            } else if (command == ConfirmForm.getInstance().getCancelCommand()) {
                ConfirmForm.getInstance().deleteAll();
                MainMidlet.setScreen(MainCanvas.getInstance());
            }
        }

    }
}
