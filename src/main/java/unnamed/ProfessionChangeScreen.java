/*
 * Asks the server which professions the character's mercenary can switch to, shows two choices
 * above a description panel, and after a warning confirm sends the chosen one back. init sends
 * request 102 and waits in state 100. When the session's listSet flag arrives, update builds the
 * layout and moves to 101. In 101, onKey moves the selection, opens the warning in 104, and from
 * there sends request 104 and enters 106, where update waits on nameSet. All requests and replies
 * go through the one shared session packet, whose flags update polls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProfessionChangeScreen extends Scene {
    /**
     * Copied from session.listNames; only indices 0 and 1 are used, since selected is never
     * anything else.
     */
    private String[] professionNames;
    /**
     * Copied from session.listValues; the entry at selected is what choiceBox displays.
     */
    private String[] professionLabels;

    private TextBlock descriptionText;
    private StringBuffer promptText;
    private TextRenderer choiceBox;

    private PopupFrame frame;
    /**
     * These layout fields are computed once in update when the list arrives and are then reused by
     * onKey and paint. Until then frame is null, which is why paint draws only the loading
     * indicator in state 100.
     */
    private int listX;
    private int textY;
    private int textWidth;
    private int listY;
    private int boxY;
    private int boxHeight;
    private int itemX;
    private int itemWidth;
    private int itemHeight;
    private int gap;
    /**
     * Always 0 or 1; it indexes professionNames, professionLabels and session.listFlags alike.
     */
    private byte selected = 0;
    private int buttonX;
    private int buttonY;
    private int buttonWidth;
    private int buttonHeight;
    /**
     * Set when the warning opens. While set, paint hides the row cursor and draws the button icon
     * in its alternate state, and onKey in 104 only sends the request if it is still set.
     */
    private boolean confirming;
    private StatePacket session = PacketDispatcher.getMercenaryHandler();

    public final void init() {
        // ask the server for the professions this character can switch to
        Connection2 packet = this.session;
        ReaderState request;
        (request = new ReaderState()).setIndex(102);
        packet.writeTo(request);
        // Clearing listSet makes update stay in 100 until the server's list reply sets it again.
        this.session.listSet = false;
        this.state = 100;
    }

    public final void onKey(int key) {
        switch(this.state) {
        case 101:
            // Keys 0 and 2 do nothing. Key 1 moves to the second row and key 3 to the first;
            // choiceBox is refilled only when the selection actually changes, using the same
            // rectangle as in update.
            switch (key) {
            case 0:
            case 2:
                return;
            case 1:
                if (this.selected == 0) {
                    this.selected = 1;
                    this.choiceBox.setText(this.professionLabels[this.selected], this.listX + 5, boxY + 2, 
                    							this.textWidth - 8, this.boxHeight - 6, true);
                }

                return;
            case 3:
                if (this.selected == 1) {
                    this.selected = 0;
                    this.choiceBox.setText(this.professionLabels[this.selected], this.listX + 5, boxY + 2, 
                    							this.textWidth - 8, this.boxHeight - 6, true);
                }

                return;
            case 5:
            case 21:
                // Keys 5 and 21 both open the warning confirm, which names the selected
                // profession.
                this.confirming = true;
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("\u0110\u00e3 x\u00e1c nh\u1eadn thay \u0111\u1ed5i ngh\u1ec1 th\u00e0nh [").append(this.professionNames[this.selected]).append("\u3011?(<COL=0xff0000|Vi\u1ec7c chuy\u1ec3n \u0111\u1ed5i l\u1ea1i s\u1ebd x\u00f3a t\u1ea5t c\u1ea3 c\u00e1c c\u1ea5p \u0111\u1ed9 k\u1ef9 n\u0103ng chuy\u00ean m\u00f4n h\u00f3a v\u00e0 tr\u1ea3 l\u1ea1i \u0111i\u1ec3m chuy\u00ean m\u00f4n v\u00e0 b\u1ea1n ch\u1ec9 c\u00f3 th\u1ec3 m\u1eb7c b\u1ed9 \u0111\u1ed3 hu\u1ea5n luy\u1ec7n ph\u00f9 h\u1ee3p v\u1edbi ngh\u1ec1 nghi\u1ec7p n\u00e0y khi chuy\u1ec3n sang ngh\u1ec1 nghi\u1ec7p m\u1edbi!>)");
                MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
                this.state = 104;
                return;
            case 22:
                // Key 22 first backs out of a pending confirm; only when none is pending does it
                // leave the scene.
                if (this.confirming) {
                    this.confirming = false;
                    return;
                }
                
                this.pop();
            	return;
            }

            return;
        case 104:
            KeyResult result;
            // Of the nonzero codes, only 1 cancels back to 101; any other code keeps the box open.
            if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code != 0) {
                if (result.code == 1) {
                    this.confirming = false;
                    this.state = 101;
                }

                return;
            }
            
            // Code 0 sends the change only while confirming. nameSet is cleared first so that
            // update in 106 waits for this answer. The payload is the single listFlags byte for
            // the selected row, not the name.
            if (this.confirming) {
                this.session.nameSet = false;
                Connection2 packet = this.session;
                byte type = this.session.listFlags[this.selected];
                ReaderState request;
                (request = new ReaderState()).setIndex(104);
                request.writeByte(type);
                packet.writeTo(request);
                this.state = 106;
            }
        default:
        }
    }

    public final void update() {
        switch(state) {
        // Waits for the profession list, then builds the frame, text and geometry exactly once.
        case 100:
            if (this.session.listSet) {
                this.session.listSet = false;
                this.frame = new PopupFrame();
                this.frame.setContent(new ImageFrame(GraphicsUtil.getCaptionSprites(), 57));
                this.professionNames = this.session.listNames;
                this.professionLabels = this.session.listValues;
                
                // The list is inset 8 px from the frame margin, the text starts 10 px below the
                // top margin, and the width loses 16 px (8 px on each side).
                this.listX = this.frame.marginX + 8;
                this.textY = this.frame.marginY + 10;
                this.textWidth = this.frame.innerWidth - 16;
                StringBuffer buffer;
                (buffer = new StringBuffer()).append("L\u00ednh \u0111\u00e1nh thu\u00ea c\u1ee7a b\u1ea1n l\u00e0").append(CharacterData.getAltClassName(GameContext.getInstance().getMount().getCharacter().job));
                buffer.append(", c\u00f3 th\u1ec3 chuy\u1ec3n \u0111\u1ed5i th\u00e0nh c\u00e1c ngh\u1ec1 sau:");
                this.descriptionText = TextBlock.create(buffer.toString(), Fonts.font, this.textWidth);
                // The rows start directly below the wrapped description, one line height per line.
                this.listY = this.textY + this.descriptionText.getLineCount() * Fonts.lineHeight;
                this.gap = 4;
                // Both rows take the width of the first name plus 18 px of padding and are centred
                // on halfWidth.
                this.itemWidth = Fonts.stringWidth(this.professionNames[0], Fonts.font) + 18;
                this.itemX = GameConfig.halfWidth - this.itemWidth / 2;
                this.itemHeight = Fonts.lineHeight + 4;
                this.buttonWidth = 73;
                this.buttonHeight = 16;
                // Because + binds tighter than <<, this is listY + 2 × (gap + itemHeight), leaving
                // room for the two rows; for example, lineHeight 12 gives itemHeight 16, and with
                // gap 4 the box starts 40 px below listY.
                this.boxY = this.listY + (this.gap + this.itemHeight << 1);
                // The box fills the inner frame down to its bottom, minus one text line for the
                // prompt, the button height and one gap.
                this.boxHeight = this.frame.marginY + this.frame.innerHeight - this.boxY - Fonts.lineHeight - this.buttonHeight - this.gap;
                this.buttonX = GameConfig.halfWidth - this.buttonWidth / 2;
                // The button sits one gap below the box, and the prompt is drawn hanging from the
                // button's bottom edge.
                this.buttonY = this.boxY + this.boxHeight + this.gap;
                this.choiceBox = new TextRenderer();
                this.choiceBox.setText(this.professionLabels[this.selected], this.listX + 5, boxY + 2, 
                											this.textWidth - 8, this.boxHeight - 6, true);
                this.promptText = new StringBuffer();
                this.promptText.append("C\u1ea7n thay \u0111\u1ed5i ngh\u1ec1").append(this.session.count).append("v\u00e0ng");
                
                StringBuffer hint;
                (hint = new StringBuffer()).append("theo ").append(GameConfig.directionKeyLabel).append("ch\u1ecdn,").append(GameConfig.leftSoftKeyLabel).append(" ho\u1eb7c ").append(GameConfig.centerKeyLabel);
                hint.append("X\u00e1c nh\u1eadn.");
                UiRenderer.showMessage(hint.toString());
                this.state = 101;
            }

            return;
        case 106:
            if (this.session.nameSet) {
                this.session.nameSet = false;
                // A false nameFlag returns to the list and pushes a Message with nameValue; a true
                // one only clears the Notifier and leaves the state at 106.
                if (!this.session.nameFlag) {
                    this.confirming = false;
                    this.state = 101;
                    this.push(new Message(this.session.nameValue));
                } else {
                    Notifier.getInstance().clear();
                }
            }
        default:
        }
    }
    
    public final void paint(Graphics g) {
        byte i;
        switch(this.state) {
        case 100:
            UiRenderer.drawLoading(g);
            break;
        case 101:
        case 104:
        case 106:
            // States 101, 104 and 106 share the full layout; 104 and 106 only add overlays on top
            // of it.
            this.frame.drawFrameFull(g, false);

            // Exactly two rows are drawn; the selected row gets the highlight fill and text
            // colours.
            for(i = 0; i < 2; ++i) {
                GameUtil.fillColoredRect(g, this.itemX, this.listY + i * (this.gap +this.itemHeight), 
                						this.itemWidth, this.itemHeight, this.selected == i ? 6311019 : 1447973);

                GraphicsUtil.drawNewBoxFrame(g, this.itemX - 2, this.listY + i * (this.gap + this.itemHeight), this.itemWidth + 4, this.itemHeight);

                GameUtil.drawStringColored(g, this.professionNames[i], this.itemX + 9, this.listY + i * (this.gap + 
                								 this.itemHeight) + 2, 20, this.selected == i ? 16761125 : 7982541);
            }
            g.setColor(0);
            // A 2 px black bar starts 1 px below the first row, inside the gap before the second
            // row.
            g.fillRect(this.listX, this.listY + this.itemHeight + 1, this.textWidth, 2);
            this.descriptionText.draw(g, this.listX, this.textY, Fonts.lineHeight, 16777215);
            
            if (!this.confirming) {
                // The cursor frame is drawn 1 px inside the selected row and is hidden while the
                // warning is pending.
                GraphicsUtil.drawItemsBox(g, this.itemX, this.listY + this.selected * (this.gap + this.itemHeight) + 1, this.itemWidth, this.itemHeight - 2);
            }

            UiRenderer.drawFramedPanel(g, this.listX, this.boxY, this.textWidth, this.boxHeight, 3219516, 204);
            this.choiceBox.paint(g);
            UiRenderer.drawMessage(g);
            GameUtil.fillColoredRect(g, this.buttonX, this.buttonY, this.buttonWidth, this.buttonHeight, 1447973);
            GraphicsUtil.drawNewBoxFrame(g, this.buttonX - 2, this.buttonY - 2, this.buttonWidth + 4, this.buttonHeight + 4);

            // Icon -43 takes confirming as its state and is centred horizontally on the button.
            MenuIconCache.getInstance().drawIcon(g, (byte) -43, this.confirming, this.buttonX + this.buttonWidth / 2, this.buttonY + 2, 17);
            GameUtil.drawStringColored(g, this.promptText.toString(), GameConfig.halfWidth, this.buttonY + this.buttonHeight, 17, 16774663);

            // The loading indicator is drawn after everything else, so it covers the whole screen
            // in 106.
            if (this.state == 106) {
                UiRenderer.drawLoading(g);
            }

            if (this.state != 104) {
                return;
            }

            MessageBox.getSecondaryInstance().paint(g);
            return;
        case 107:
            MessageBox.getSecondaryInstance().paint(g);
        default:
        }
    }
}
