/*
 * Runs a two-choice job-change screen as a state machine driven by the state field: init sends a
 * request and waits in 100, update builds the layout once gameState reports the list loaded (101),
 * onKey moves the selection and opens a confirm prompt (104), then sends the change and waits for
 * the reply (106). update and onKey share gameState, whose listLoaded and confirmLoaded flags are
 * polled and cleared so each reply is handled once. paint draws by state and reuses the layout
 * fields that update computes, so it must not reach states 101, 104 or 106 before that layout is
 * built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class JobChangeScreen extends Scene {


    /**
     * Shared handler that both sends the requests and holds the reply data (names, descriptions,
     * type bytes, cost, confirm result) read by update and onKey.
     */
    private UnitCommandMessage gameState;
    private PopupFrame panel;

    private String[] jobNames;
    private String[] jobDescriptions;

    private TextBlock descriptionText;

    private TextRenderer listView;

    private int panelX;
    private int panelY;
    private int panelWidth;
    private int listTop;
    private int boxTop;
    private int boxHeight;
    private int listX;
    private int listWidth;
    private int rowHeight;
    private int rowGap;

    /**
     * Only 0 or 1 is ever set; it indexes jobNames, jobDescriptions and gameState.listTypes in
     * parallel.
     */
    private byte selectedIndex = 0;

    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;

    /**
     * True while a change is being confirmed or sent; paint hides the selection highlight and
     * passes it to drawIcon, and key 22 clears it instead of closing the screen.
     */
    private boolean confirming;
    private StringBuffer titleText;

    public JobChangeScreen() {
        gameState = PacketDispatcher.getNpcServiceHandler();
    }

    public final void init() {
        UnitCommandMessage dataSender;
        ReaderState pkg;

        (pkg = new ReaderState()).setIndex(114);
        (dataSender = this.gameState).writeTo(pkg);
        this.gameState.listLoaded = false;
        this.state = 100;
    }

    public final void onKey(final int input) {
        switch (this.state) {
            // Selection state: only key codes 1, 3, 5, 21 and 22 are handled, and any other key is
            // ignored.
            case 101: {
                switch (input) {
                    case 1: {
                        if (this.selectedIndex == 0) {
                            // The assignment inside the index switches to the second entry before
                            // its description is laid out, inset 5 px left, 2 px down, 8 px
                            // narrower and 6 px shorter than the description box.
                            this.listView.setText(this.jobDescriptions[this.selectedIndex = 1], this.panelX + 5, this.boxTop + 2, this.panelWidth - 8, this.boxHeight - 6, true);
                            break;
                        }
                        break;
                    }

                    case 3: {
                        if (this.selectedIndex == 1) {
                            this.listView.setText(this.jobDescriptions[this.selectedIndex = 0], this.panelX + 5, this.boxTop + 2, this.panelWidth - 8, this.boxHeight - 6, true);
                            break;
                        }
                        break;
                    }

                    case 5:
                    case 21: {
                        final StringBuffer sb = new StringBuffer();
                        this.confirming = true;
                        // Prompt text embeds the selected job name; the secondary MessageBox then
                        // takes the keys while in state 104.
                        sb.append("Đã xác nhận thay đổi công việc thành [").append(this.jobNames[this.selectedIndex]).append("]?");
                        MessageBox.getSecondaryInstance().showConfirm(sb.toString());
                        this.state = 104;
                        break;
                    }

                    case 22: {
                        if (!this.confirming) {
                            this.pop();
                            break;
                        }
                        this.confirming = false;
                        break;
                    }
                }
                break;
            }

            case 104: {
                // Code 0 accepts and code 1 cancels; any other code leaves the prompt open in
                // state 104.
                final KeyResult handleKey2 = MessageBox.getSecondaryInstance().handleKey2(input);
                if (handleKey2.code == 0) {
                    if (this.confirming) {
                        // Cleared before sending so update in state 106 only reacts to the reply
                        // to this request.
                        this.gameState.confirmLoaded = false;
                        final UnitCommandMessage dataSender = this.gameState;
                        final byte sessionId = Scene.context.getGroupId();
                        final byte playerId = Scene.context.getSlotId();
                        final UnitCommandMessage dataSender2 = dataSender;
                        final byte b = sessionId;
                        final byte b2 = playerId;
                        final byte[] jobIds = this.gameState.listTypes;
                        final byte selectedIndex = this.selectedIndex;
                        final byte b3 = jobIds[selectedIndex];
                        final byte b4 = b3;
                        final byte b5 = b2;
                        final byte b6 = b;
                        final byte param4 = b4;
                        final byte param5 = b5;
                        final UnitCommandMessage unitCommandMessage = dataSender2;
                        // Request 116 carries three bytes in this order: group id, slot id, then
                        // the type byte from listTypes at the selected index.
                        final ReaderState readerState = new ReaderState();
                        readerState.setIndex(116);
                        readerState.writeByte(b6);
                        readerState.writeByte(param5);
                        readerState.writeByte(param4);
                        unitCommandMessage.writeTo(readerState);
                        // State 106 keeps the panel drawn under a loading overlay until update
                        // sees confirmLoaded.
                        this.state = 106;
                    }
                }
                else if (handleKey2.code == 1) {
                    this.confirming = false;
                    this.state = 101;
                }
                break;
            }
        }
    }

    public final void update() {
        switch (this.state) {
            case 100: {
                if (this.gameState.listLoaded) {
                    this.gameState.listLoaded = false;
                    this.panel = new PopupFrame();
                    this.panel.setContent(new ImageFrame(GraphicsUtil.getCaptionSprites(), 57));
                    this.jobNames = this.gameState.listNames;
                    this.jobDescriptions = this.gameState.listDescriptions;
                    this.panelX = this.panel.marginX + 8;
                    this.panelY = this.panel.marginY + 10;
                    this.panelWidth = this.panel.innerWidth - 16;
                    final StringBuffer sb = new StringBuffer();
                    sb.append("nghề nghiệp của bạn là").append(CharacterData.getClassName(GameContext.getInstance().getPlayer().getConfig().category));
                    sb.append(", có thể chuyển đổi thành các nghề sau:");
                    this.descriptionText = TextBlock.create(sb.toString(), Fonts.font, this.panelWidth);
                    // The list starts right below the wrapped intro text, e.g. 3 lines at
                    // lineHeight 12 puts it 36 px under panelY.
                    this.listTop = this.panelY + this.descriptionText.getLineCount() * Fonts.lineHeight;
                    this.rowGap = 4;
                    // Row width comes from the first name's pixel width plus 18, which gives 9 px
                    // of padding on each side because names are drawn at listX + 9.
                    this.listWidth = Fonts.stringWidth(this.jobNames[0], Fonts.font) + 18;
                    this.listX = GameConfig.halfWidth - this.listWidth / 2;
                    this.rowHeight = Fonts.lineHeight + 4;
                    this.dialogWidth = 73;
                    this.dialogHeight = 16;
                    // Skips both list rows and their gaps, e.g. rowHeight 16 (lineHeight 12 + 4)
                    // and rowGap 4 give boxTop = listTop + 40.
                    this.boxTop = this.listTop + ((this.rowGap + this.rowHeight) << 1);
                    // The description box fills the rest of the panel, leaving one text line, the
                    // 16 px dialog box and a 4 px gap below it.
                    this.boxHeight = this.panel.marginY + this.panel.innerHeight - this.boxTop - Fonts.lineHeight - this.dialogHeight - this.rowGap;
                    this.dialogX = GameConfig.halfWidth - this.dialogWidth / 2;
                    this.dialogY = this.boxTop + this.boxHeight + this.rowGap;
                    this.listView = new TextRenderer();
                    this.listView.setText(this.jobDescriptions[this.selectedIndex], this.panelX + 5, this.boxTop + 2, this.panelWidth - 8, this.boxHeight - 6, true);
                    this.titleText = new StringBuffer();
                    // Cost line shows gameState.timerValue between its words and is drawn under
                    // the dialog box.
                    this.titleText.append("Cần thay đổi công việc").append(this.gameState.timerValue).append("vàng");
                    final StringBuffer sb2 = new StringBuffer();
                    sb2.append("theo").append(GameConfig.directionKeyLabel).append("chọn,").append(GameConfig.leftSoftKeyLabel).append("hoặc").append(GameConfig.centerKeyLabel);
                    sb2.append("Xác nhận.");
                    // Key hint built from the configured key labels; paint draws it through
                    // UiRenderer.drawMessage.
                    UiRenderer.showMessage(sb2.toString());
                    this.state = 101;
                    break;
                }
                break;
            }

            case 106: {
                if (this.gameState.confirmLoaded) {
                    this.gameState.confirmLoaded = false;
                    // On failure the screen returns to selection and stacks a Message scene with
                    // the reply text; on success it fires the Notifier and stays in 106.
                    if (!this.gameState.confirmOk) {
                        this.confirming = false;
                        this.state = 101;
                        this.push(new Message(this.gameState.confirmText));
                        break;
                    }
                    Notifier.getInstance().fire();
                    break;
                }
                break;
            }
        }
    }

    public final void paint(final Graphics graphics) {
        switch (this.state) {
            case 100: {
                UiRenderer.drawLoading(graphics);
                break;
            }

            case 101:
            case 104:
            case 106: {
                this.panel.drawFrameFull(graphics, false);
                // Draws both rows at listTop + b * (rowGap + rowHeight), with fill and text
                // colours switched for the selected row.
                for (byte b = 0; b < 2; ++b) {
                    GameUtil.fillColoredRect(graphics, this.listX, this.listTop + b * (this.rowGap + this.rowHeight), this.listWidth, this.rowHeight, (this.selectedIndex == b) ? 6311019 : 1447973);
                    GraphicsUtil.drawNewBoxFrame(graphics, this.listX - 2, this.listTop + b * (this.rowGap + this.rowHeight), this.listWidth + 4, this.rowHeight);
                    GameUtil.drawStringColored(graphics, this.jobNames[b], this.listX + 9, this.listTop + b * (this.rowGap + this.rowHeight) + 2, 20, (this.selectedIndex == b) ? 16761125 : 7982541);
                }
                graphics.setColor(0);
                // A 2 px black rule drawn just under the first row.
                graphics.fillRect(this.panelX, this.listTop + this.rowHeight + 1, this.panelWidth, 2);
                this.descriptionText.draw(graphics, this.panelX, this.panelY, Fonts.lineHeight, 16777215);
                if (!this.confirming) {
                    // The highlight sits 1 px inside the selected row, so its height is rowHeight
                    // - 2.
                    GraphicsUtil.drawItemsBox(graphics, this.listX, this.listTop + this.selectedIndex * (this.rowGap + this.rowHeight) + 1, this.listWidth, this.rowHeight - 2);
                }
                UiRenderer.fillPattern(graphics, this.panelX, this.boxTop, this.panelWidth, this.boxHeight, 3219516, 204);
                this.listView.paint(graphics);
                UiRenderer.drawMessage(graphics);
                GameUtil.fillColoredRect(graphics, this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, 1447973);
                GraphicsUtil.drawNewBoxFrame(graphics, this.dialogX - 2, this.dialogY - 2, this.dialogWidth + 4, this.dialogHeight + 4);
                // Anchor 17 is HCENTER|TOP, so the icon is centred in the dialog box, with its
                // look chosen by the confirming flag.
                MenuIconCache.getInstance().drawIcon(graphics, (byte)(-43), this.confirming, this.dialogX + this.dialogWidth / 2, this.dialogY + 2, 17);
                GameUtil.drawStringColored(graphics, this.titleText.toString(), GameConfig.halfWidth, this.dialogY + this.dialogHeight, 17, 16774663);
                // Overlays are drawn last so the loading indicator or confirm prompt covers the
                // panel.
                if (this.state == 106) {
                    UiRenderer.drawLoading(graphics);
                }
                if (this.state == 104) {
                    MessageBox.getSecondaryInstance().paint(graphics);
                    break;
                }
                break;
            }

            case 107: {
                MessageBox.getSecondaryInstance().paint(graphics);
                break;
            }
        }
    }
}
