/*
 * Runs a modal popup whose behaviour is picked by kind, which one of the static factories sets,
 * usually along with a MessageBox showing confirm or plain text. handleKey routes each key by
 * kind. It sets done when the popup should close and redraw when it changed, and for several kinds
 * writes a reply through a PacketDispatcher handler. render paints by kind. It returns false for
 * kind 5, and for kind 6 once it stops accepting. Kinds 1 and 4 take several steps: flags or the
 * pending code hold the current step, and update (kind 1) or render (kind 4) move it on when
 * shared handler fields such as configB or alertLoaded are filled in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Popup implements RowPainter {

    /**
     * Holds the invitational argument of createGroupInvite and is read back only through getExtra.
     */
    private byte extra;
    private byte extraTwo;
    private boolean accepting;
    private String ownerName;
    public byte level;
    private int value;
    /**
     * Selects the branch in handleKey, render and update; the factories use values 0 to 9.
     */
    private byte kind;
    protected boolean done = false;
    /**
     * Set by the factories (1 for invitations, 2 blank, 3 prompts, 4 long info) and only read back
     * through getStage.
     */
    private byte stage;
    private MessageBox view;
    private MovePacket battle;
    /**
     * Kind 1 only: true while the server's reply text box is shown over the menu.
     */
    private boolean waitingResult;
    /**
     * Kind 1 only: true from sending a menu selection until update sees the reply in configB.
     */
    private boolean showingInfo;
    private ItemRef invite;
    private ItemPopup menu;
    private String name;
    private byte source;
    private byte subType;
    protected boolean redraw = false;
    private String note;
    private NoticeMessage giftPack;
    /**
     * Step code for kinds 4 and 8: 101 first confirm, 104 second confirm, 106 waiting for the
     * alert, 103 alert shown.
     */
    private byte pending;
    private int ownerCode;
    /**
     * Set only through setChoice; in kinds 0 and 9 a value of 0 makes any real key close the
     * popup.
     */
    private byte choice;
    private byte ownerType;

    public byte getKind() {
        return this.kind;
    }

    /**
     * Same as createPrompt with no extra text, so subtypes 2 and 3 use their default wording.
     */
    public static Popup createInvite(byte type, String name, byte source, int rank) {
        return createPrompt(type, name, source, rank, null);
    }

    /**
     * Builds a kind 6 prompt that accepts a yes/no answer. A message is shown only for subtypes 2,
     * 3 and 7; any other subtype leaves the MessageBox empty, but handleKey still routes keys to
     * it.
     */
    public static Popup createPrompt(byte subType, String name, byte source, int rank, String extra) {
        Popup p = new Popup();
        p.kind = 6;
        p.accepting = true;
        p.stage = 3;
        p.subType = subType;
        p.name = name;
        p.source = source;
        p.view = new MessageBox();
        
        if (subType == 2) {
            StringBuffer sb = new StringBuffer();
            // The sender's name is coloured by the rank colour for source, followed by the rank
            // number and a fixed suffix.
            sb.append(TextBlock.colorText(CharacterData.getRankColor(source), name));
            sb.append("(").append(rank).append("c\u1ea5p)");
            // A non-null extra selects the alternate wording, which embeds extra in the message.
            if (extra == null) {
                sb.append("T\u00f4i mu\u1ed1n PK v\u1edbi b\u1ea1n.");
            } else {
                sb.append("qua").append(extra).append("V\u00ec m\u1ee5c \u0111\u00edch c\u00e1 c\u01b0\u1ee3c, m\u1eddi b\u1ea1n PK");
            }
            // The /m and /c markers go between the body and the closing question, as in every
            // confirm prompt built here.
            sb.append("/m");
            sb.append("/c");
            sb.append("B\u1ea1n c\u00f3 ch\u1ea5p nh\u1eadn n\u00f3 kh\u00f4ng?");
            p.view.showConfirm(sb.toString());
        } else if (subType == 3) {
            StringBuffer sb = new StringBuffer();
            sb.append(TextBlock.colorText(CharacterData.getRankColor(source), name));
            sb.append("(").append(rank).append("c\u1ea5p)");
            if (extra == null) {
                sb.append("M\u1ed9t \u0111\u1ed9i \u0111\u00e3 \u0111\u01b0\u1ee3c th\u00e0nh l\u1eadp \u0111\u1ec3 chi\u1ebfn \u0111\u1ea5u v\u1edbi b\u1ea1n.");
            } else {
                sb.append("qua").append(extra).append(" v\u00ec c\u00e1 c\u01b0\u1ee3c, t\u00f4i \u0111\u00e3 th\u00e0nh l\u1eadp m\u1ed9t \u0111\u1ed9i \u0111\u1ec3 chi\u1ebfn \u0111\u1ea5u v\u1edbi b\u1ea1n.");
            }
            sb.append("/m");
            sb.append("/c");
            sb.append("B\u1ea1n c\u00f3 ch\u1ea5p nh\u1eadn n\u00f3 kh\u00f4ng?");
            p.view.showConfirm(sb.toString());
        } else if (subType == 7) {
            StringBuffer sb = new StringBuffer();
            sb.append(TextBlock.colorText(CharacterData.getRankColor(source), name));
            sb.append("(").append(rank).append("c\u1ea5p)");
            sb.append("mu\u1ed1n tri\u1ec7u h\u1ed3i b\u1ea1n").append(extra);
            sb.append("/m");
            sb.append("/c");
            sb.append("B\u1ea1n c\u00f3 mu\u1ed1n ch\u1ea5p nh\u1eadn n\u00f3?");
            p.view.showConfirm(sb.toString());
        }
        return p;
    }

    /**
     * Builds a kind 6 prompt like createPrompt, but also stores value, level, extraTwo, the
     * invitational flag (as extra) and a note. Only subtypes 0, 1 and 6 get a message.
     */
    public static Popup createGroupInvite(byte subType, int value, String name, byte level, byte source, byte extraTwo, byte invitational, int rank, String note) {
        Popup p = new Popup();
        p.kind = 6;
        p.accepting = true;
        p.stage = 3;
        p.subType = subType;
        p.value = value;
        p.level = level;
        p.source = source;
        p.extraTwo = extraTwo;
        p.extra = invitational;
        p.name = name;
        p.note = note;
        p.view = new MessageBox();
        
        if (subType == 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(TextBlock.colorText(CharacterData.getRankColor(source), name));
            sb.append("(").append(rank).append("c\u1ea5p)");
            sb.append("M\u1eddi b\u1ea1n gia nh\u1eadp \u0111\u1ed9i c\u1ee7a anh \u1ea5y.");
            sb.append("/m");
            sb.append("/c");
            sb.append("B\u1ea1n c\u00f3 mu\u1ed1n ch\u1ea5p nh\u1eadn n\u00f3?");
            // The note section is added only for a non-empty note; with note "" the message ends
            // at the question.
            if (p.note.length() > 0) {
                sb.append("/m");
                sb.append("Chi ti\u1ebft m\u1ee5c \u0111\u00edch: \u3010");
                sb.append(p.note);
                sb.append("\u3011");
            }
            p.view.showConfirm(sb.toString());
        } else if (subType == 1) {
            StringBuffer sb = new StringBuffer();
            sb.append(TextBlock.colorText(CharacterData.getRankColor(source), name));
            sb.append("(").append(rank).append("c\u1ea5p)");
            sb.append("Mu\u1ed1n giao d\u1ecbch v\u1edbi b\u1ea1n.");
            sb.append("/m");
            sb.append("/c");
            sb.append("B\u1ea1n c\u00f3 mu\u1ed1n ch\u1ea5p nh\u1eadn n\u00f3?");
            p.view.showConfirm(sb.toString());
        } else if (subType == 6) {
            StringBuffer sb = new StringBuffer();
            sb.append(TextBlock.colorText(CharacterData.getRankColor(source), name));
            sb.append("(").append(rank).append("c\u1ea5p)");
            // For subtype 6 the note is placed inside the parentheses of the message rather than
            // in a separate section.
            sb.append("M\u1eddi  b\u1ea1n gia nh\u1eadp bang h\u1ed9i (");
            sb.append(note);
            sb.append(")\u3002");
            sb.append("/m");
            sb.append("/c");
            sb.append("B\u1ea1n c\u00f3 ch\u1ea5p nh\u1eadn n\u00f3 kh\u00f4ng?");
            p.view.showConfirm(sb.toString());
        }
        return p;
    }

    /**
     * Kind 5 has no MessageBox. handleKey and render both return false for it, so it never
     * consumes keys or draws.
     */
    public static Popup createBlank(byte marker, int value, String name) {
        Popup p = new Popup();
        p.kind = 5;
        p.stage = 2;
        p.subType = 1;
        p.value = value;
        p.name = name;
        return p;
    }

    /**
     * Uses the shared NoticeMessage from the map handler. It clears dialogLoaded, shows dialogText
     * as a confirm, and starts the kind 4 flow at step 101.
     */
    public static Popup createGiftNotice() {
        Popup p = new Popup();
        p.kind = 4;
        p.giftPack = PacketDispatcher.getMapHandler();
        
        p.giftPack.dialogLoaded = false;
        p.view = new MessageBox();
        p.view.showConfirm(p.giftPack.dialogText);
        p.pending = 101;
        return p;
    }

    /**
     * Kind 8 starts directly at step 104, the only step its key branch acts on; subType picks what
     * confirming does.
     */
    public static Popup createTyped(String text, byte type) {
        Popup p = new Popup();
        p.kind = 8;
        p.subType = type;
        p.view = new MessageBox();
        p.view.showConfirm(text);
        p.pending = 104;
        return p;
    }

    /**
     * Kind 3: confirming or cancelling sends team command 0 or 1 and closes the popup.
     */
    public static Popup createConfirm(byte marker, String name, byte source, int rank) {
        Popup p = new Popup();
        p.kind = 3;
        p.subType = 0;
        p.view = new MessageBox();
        StringBuffer sb = new StringBuffer();
        sb.append(TextBlock.colorText(CharacterData.getRankColor(source), name));
        sb.append("(").append(rank).append("c\u1ea5p)");
        sb.append("\u0111\u1ed3ng \u00fd?");
        p.view.showConfirm(sb.toString());
        return p;
    }

    /**
     * Kind 2: the message comes from the invitation's player description. Keys 21 and 22 accept or
     * dismiss the invitation.
     */
    public static Popup createFromInvitation(ItemRef ref) {
        Popup p = new Popup();
        p.kind = 2;
        p.view = new MessageBox();
        p.stage = 1;
        p.invite = ref;
        EffectData data = p.invite.player;
        p.view.showConfirm(data.describe(false));
        return p;
    }

    /**
     * Kinds 0 and 9 share key handling and painting; they differ only in the kind value that
     * getKind reports.
     */
    public static Popup createInfo(String text) {
        Popup p = new Popup();
        p.kind = 0;
        p.view = new MessageBox();
        p.view.showText(text);
        return p;
    }

    public static Popup createAlert(String text) {
        Popup p = new Popup();
        p.kind = 9;
        p.view = new MessageBox();
        p.view.showText(text);
        return p;
    }

    /**
     * A kind 0 popup that differs only by stage 4, which callers can read through getStage.
     */
    public static Popup createLongInfo(String text) {
        Popup p = createInfo(text);
        p.stage = 4;
        return p;
    }

    /**
     * Kind 7 reacts to keys 21, 5 and 22 directly instead of asking the MessageBox; subType 1
     * opens the shop.
     */
    public static Popup createText(String msg, byte type) {
        Popup p = new Popup();
        p.kind = 7;
        p.subType = type;
        p.view = new MessageBox();
        p.view.showConfirm(msg);
        return p;
    }

    /**
     * Kind 1 opens the shared ItemPopup with as many rows as the login handler's configA has, and
     * registers this popup as the row painter so paintRow draws each label. No MessageBox is made
     * here; update creates one before it sets waitingResult, so the view exists whenever handleKey
     * uses it. Transitioning stays on until the menu is cancelled.
     */
    public static Popup createStartPrompt() {
        Popup p = new Popup();
        p.kind = 1;
        p.menu = ItemPopup.getInstance();
        ImageFrame bar = new ImageFrame(GraphicsUtil.getCaptionSprites(), 30);
        
        p.battle = PacketDispatcher.getLoginHandler();
        byte items = p.battle.configA.rowCount;
        p.menu.open(items, bar, (byte) 4, false, false, (byte) 0);
        p.menu.setItemPainter(p);
        p.waitingResult = false;
        p.showingInfo = false;
        GameController.getInstance().setTransitioning(true);
        return p;
    }

    public void paintRow(Graphics g, int row, int x, int y) {
        String text = this.battle.configA.labels[row];
        // rows are at least 33 pixels high; the text is centred vertically
        int part1 = 33;
        // The clip is reset to the whole screen before drawing, so each label is clipped only by
        // the screen edges.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16777215);
        // With lineHeight 16 the row height is max(22, 33) = 33, giving a y offset of (33 - 16) /
        // 2 = 8. With lineHeight 30 the row height is 36, giving an offset of 3. Anchor 20 is TOP
        // | LEFT.
        g.drawString(text, x + 5, y + ((Fonts.lineHeight + 6 > part1 ? Fonts.lineHeight + 6 : part1) - Fonts.lineHeight) / 2, 20);
    }

    public void setChoice(byte b) {
        this.choice = b;
    }

    /**
     * Returns true when the popup takes the key. It returns false for kind 5, and for kind 6 when
     * it is not accepting or the MessageBox gave no decision.
     */
    public boolean handleKey(int key) {
        switch (this.kind) {
            case 1: {
                // While the reply box shows, keys go to it; result code 1 closes the box and hands
                // input back to the menu.
                if (this.waitingResult) {
                    KeyResult result = this.view.handleKey2(key);
                    if (result.code == 1) {
                        this.waitingResult = false;
                    }
                    this.redraw = true;
                    return true;
                }
                
                // While waiting for the server's answer, every key is swallowed.
                if (this.showingInfo) {
                    this.redraw = true;
                    return true;
                }
                
                KeyResult result = this.menu.handleKey2(key);
                // Code 1 cancels the menu: it drops configA, closes the popup and ends the
                // transition.
                if (result.code == 1) {
                    this.battle.configA = null;
                    this.done = true;
                    this.redraw = true;
                    GameController.getInstance().setTransitioning(false);
                } else if (result.code == 0) {
                    // configB is cleared before sending, so update only sees a reply to this
                    // request. The request is packet 40 with two zero bytes and the id of the row
                    // under the cursor.
                    this.battle.configB = null;
                    Connection2 handler = this.battle;
                    short entryId = this.battle.configA.ids[this.menu.getCursorIndex()];
                    ReaderState packet = new ReaderState();
                    packet.setIndex(40);
                    packet.writeBytes(new byte[2]);
                    packet.writeShort(entryId);
                    handler.writeTo(packet);
                    this.showingInfo = true;
                    this.redraw = true;
                }
                return true;
            }

            case 2: {
                // Key 21 accepts: it sends the selected item id and level at invite.index, then
                // switches to the loading state with load mode 1.
                if (key == 21) {
                    PacketDispatcher.getNotifyHandler().hasHeader = false;
                    Connection2 handler = PacketDispatcher.getNotifyHandler();
                    byte itemId = this.invite.ids[this.invite.index];
                    byte itemLevel = this.invite.levels[this.invite.index];
                    ReaderState packet = new ReaderState();
                    packet.setIndex(2);
                    packet.writeByte((byte) 0);
                    packet.writeBytes(new byte[2]);
                    packet.writeByte(itemId);
                    packet.writeByte(itemLevel);
                    handler.writeTo(packet);
                    GameController.getInstance().changeState(GameController.STATE_LOADING);
                    GameController.getInstance().setLoadMode((byte) 1);
                    this.done = true;
                    this.redraw = true;
                    return true;
                }
                // Key 22 only dismisses; other keys close the popup only once the map data no
                // longer has a pending invitation.
                if (key == 22) {
                    this.done = true;
                    this.redraw = true;
                    return true;
                }
                if (Session.getInstance().getMapData().getPendingInvitation() == null) {
                    this.done = true;
                }
                return true;
            }
            
            case 3: {
                // Codes other than 0 and 1 leave the popup open and send nothing.
                KeyResult result = this.view.handleKey2(key);
                if (result.code == 0) {
                    PacketDispatcher.getTeamHandler().sendTeamCommand((byte) 0);
                    this.redraw = true;
                    this.done = true;
                } else if (result.code == 1) {
                    PacketDispatcher.getTeamHandler().sendTeamCommand((byte) 1);
                    this.redraw = true;
                    this.done = true;
                }
                return true;
            }

            case 0:
            case 9: {
                this.redraw = true;
                // With choice 0, any key except -1 closes the popup. Otherwise the MessageBox gets
                // every key, and the popup closes only when the box returns code 1 for key 22.
                if (this.choice == 0) {
                    if (key == -1) {
                        return true;
                    }
                    this.done = true;
                    this.redraw = true;
                    return true;
                }
                
                if (this.view.handleKey2(key).code == 1 && key == 22) {
                    this.done = true;
                    this.redraw = true;
                }
                return true;
            }

            case 4: {
                this.redraw = true;
                // Step 101: confirming with dialogType 1 swaps in a refusal message and moves to
                // step 104. Any other confirm clears alertLoaded before sending choice 0, so only
                // an alert arriving after this request moves render on from step 106.
                if (this.pending == 101) {
                    KeyResult result = this.view.handleKey2(key);
                    if (result.code == 0) {
                        if (this.giftPack.dialogType == 1) {
                            this.view.showConfirm("Xin l\u1ed7i, b\u1ea1n kh\u00f4ng c\u00f3 nhi\u1ec1u th\u1ebb qu\u00e0 nh\u01b0 v\u1eady.");
                            this.pending = 104;
                            return true;
                        }
                        this.giftPack.alertLoaded = false;
                        this.giftPack.sendChoice((byte) 0);
                        this.pending = 106;
                        return true;
                    }
                    if (result.code == 1) {
                        this.giftPack.alertLoaded = false;
                        this.done = true;
                    }
                    return true;
                }
                
                // Step 104: confirming switches to the interface state and pushes a
                // RechargeScreen; code 1 just closes.
                if (this.pending == 104) {
                    KeyResult result = this.view.handleKey2(key);
                    if (result.code == 0) {
                        GameController.getInstance().changeState(GameController.STATE_INTERFACE);
                        EventBus2.getInstance().push(new RechargeScreen());
                        this.done = true;
                        return true;
                    }
                    if (result.code == 1) {
                        this.done = true;
                    }
                    return true;
                }
                
                // Step 103 only waits for code 1 to close. At step 106 keys are swallowed until
                // render moves on.
                if (this.pending == 103) {
                    KeyResult result = this.view.handleKey2(key);
                    if (result.code == 1) {
                        this.done = true;
                    }
                    return true;
                }
                return true;
            }

            case 5:
                return false;

            case 6: {
                if (!this.accepting) {
                    return false;
                }
                KeyResult result = this.view.handleKey2(key);
                // -1 means no decision yet. Codes 0 and 1 become the answer byte sent for the
                // subtype.
                int choice = -1;
                if (result.code == 0) {
                    choice = 0;
                    this.redraw = true;
                    this.done = true;
                } else if (result.code == 1) {
                    choice = 1;
                    this.redraw = true;
                    this.done = true;
                }
                
                if (choice != -1) {
                    if (this.subType == 0) {
                        Connection2 handler = PacketDispatcher.getTeamHandler();
                        ReaderState packet = new ReaderState();
                        packet.setIndex(2308);
                        packet.writeByte((byte) choice);
                        handler.writeTo(packet);
                    } else if (this.subType == 7) {
                        Connection2 handler = PacketDispatcher.getTeamHandler();
                        ReaderState packet = new ReaderState();
                        packet.setIndex(2390);
                        packet.writeByte((byte) choice);
                        handler.writeTo(packet);
                    } else if (this.subType == 1) {
                        // For subtype 1 a refusal (choice 1) closes the popup. Either answer
                        // clears accepting, so render returns false and later keys are not taken.
                        this.done = choice == 1;
                        this.accepting = false;
                        Connection2 handler = PacketDispatcher.getTradeHandler();
                        ReaderState packet = new ReaderState();
                        packet.setIndex(2820);
                        packet.writeByte((byte) choice);
                        handler.writeTo(packet);
                    } else if (this.subType == 2) {
                        PacketDispatcher.getChallengeHandler().sendFlag((byte) 1, (byte) choice);
                    } else if (this.subType == 3) {
                        PacketDispatcher.getChallengeHandler().sendFlag((byte) 2, (byte) choice);
                    } else if (this.subType == 6) {
                        Connection2 handler = PacketDispatcher.getGuildHandler();
                        ReaderState packet = new ReaderState();
                        packet.setIndex(4884);
                        packet.writeByte((byte) choice);
                        handler.writeTo(packet);
                    }
                    // redraw is true here, because a decision was just made.
                    return this.redraw;
                }
                return false;
            }

            case 7: {
                this.redraw = true;
                if (key == 22) {
                    this.done = true;
                    this.redraw = true;
                    return true;
                }
                // Only keys 21 and 5 confirm; any other key is taken without effect.
                if (key != 21 && key != 5) {
                    return true;
                }
                
                // For subtype 1 the shop opens directly in the interface state, or after switching
                // to it when the sub-state is 4. In any other state the popup closes without
                // opening it.
                if (this.subType == 1) {
                    if (GameController.getInstance().getState() == GameController.STATE_INTERFACE) {
                        EventBus2.getInstance().push(new ShopPurchaseScreen());
                    } else if (GameController.getInstance().getSubState() == 4) {
                        GameController.getInstance().changeState(GameController.STATE_INTERFACE);
                        EventBus2.getInstance().push(new ShopPurchaseScreen());
                    }
                }
                this.done = true;
                this.redraw = true;
                return true;
            }

            case 8: {
                this.redraw = true;
                // Only step 104 acts. Confirming with subtype 1 opens the shop, and with subtype 2
                // sends an empty packet 5654 through the war handler; either way the popup closes.
                if (this.pending == 104) {
                    KeyResult result = this.view.handleKey2(key);
                    if (result.code == 0) {
                        if (this.subType == 1) {
                            GameController.getInstance().changeState(GameController.STATE_INTERFACE);
                            EventBus2.getInstance().push(new ShopPurchaseScreen());
                        } else if (this.subType == 2) {
                            Connection2 handler = PacketDispatcher.getWarHandler();
                            ReaderState packet = new ReaderState();
                            packet.setIndex(5654);
                            handler.writeTo(packet);
                        }
                        this.done = true;
                        return true;
                    }
                    if (result.code == 1) {
                        this.done = true;
                    }
                    return true;
                }
                return true;
            }
            
            default:
                return true;
        }
    }

    /**
     * Returns false only for kind 5, and for kind 6 once accepting is cleared.
     */
    public boolean render(Graphics g) {
        switch (this.kind) {
            case 0:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
                this.view.paint(g);
                return true;

            case 1:
                this.menu.paint(g);
                if (this.waitingResult) {
                    this.view.paint(g);
                }
                if (this.showingInfo) {
                    UiRenderer.drawLoading(g);
                }
                return true;

            case 4:
                // At step 106 each painted frame checks alertLoaded. When it is set, the flag is
                // cleared, alertText is shown, and the flow moves to step 103, so this step
                // advances only while the popup is being rendered.
                if (this.pending == 106 && this.giftPack.alertLoaded) {
                    this.giftPack.alertLoaded = false;
                    this.view.showText(this.giftPack.alertText);
                    this.pending = 103;
                }
                if (this.pending == 101 || this.pending == 104 || this.pending == 103) {
                    this.view.paint(g);
                } else if (this.pending == 106) {
                    // While waiting at step 106, the dialog stays visible under a loading
                    // indicator.
                    this.view.paint(g);
                    UiRenderer.drawLoading(g);
                }
                return true;

            case 5:
                return false;

            case 6:
                if (this.accepting) {
                    this.view.paint(g);
                }
                return this.accepting;

            default:
                return true;
        }
    }

    public void update() {
        switch (this.kind) {
            case 1:
                // Kind 1 only: once a reply lands in configB while waiting, its text replaces the
                // view. configB is consumed so the same reply is not shown twice, and
                // waitingResult passes keys to the new box.
                if (this.showingInfo && this.battle.configB != null) {
                    this.showingInfo = false;
                    this.view = new MessageBox();
                    this.view.showText(this.battle.configB.text);
                    this.battle.configB = null;
                    this.waitingResult = true;
                }
                return;

            default:
                return;
        }
    }

    public String getName() {
        return this.name;
    }

    public byte getExtra() {
        return this.extra;
    }

    public byte getExtraTwo() {
        return this.extraTwo;
    }

    public byte getStage() {
        return this.stage;
    }

    public byte getSubType() {
        return this.subType;
    }

    /**
     * Kind 7 with subtype 13: keys 21, 5 and 22 only close it, because only subtype 1 opens the
     * shop.
     */
    public static Popup createEnemyChallenge(byte ownerType, int ownerCode, String ownerName, String text) {
        Popup p = new Popup();
        p.kind = 7;
        p.subType = 13;
        p.ownerType = ownerType;
        p.ownerCode = ownerCode;
        p.ownerName = ownerName;
        p.view = new MessageBox();
        p.view.showConfirm(text);
        return p;
    }
}
