/*
 * Drives an NPC mercenary dialog in four flows chosen by the constructor's kind. Kind 0 fetches a
 * list of hireable entries and sends a hire request. Kind 1 confirms and requests a revive, kind 3
 * confirms and requests a dismissal, and kind 2 fetches a managed list and sends store and recall
 * requests. init sends the first request or shows the first prompt, onKey turns key presses into
 * confirmations and outgoing packets, and update polls the shared mercenary packet handler until a
 * reply arrives and then shows its result. The state value and the awaitingResult, showingMessage
 * and showingConfirm flags are shared by these methods and by paint, which draws the list, the
 * loading indicator and the dialogs from the same flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Registers itself as the list's item, header and footer painter and as its selection listener, so
 * the list view it builds calls back into paintRow, paintItem, paintHeader and paintFooter below.
 */
public final class MercenaryScreen extends Scene implements RowPainter, ItemPainter, HeaderPainter, FooterPainter {

    // Nhãn menu tùy chọn
    private static final String[] tabLabels = { "Thuê", "Kiểm tra" };

    /**
     * One list view reused across replies: kind 0 fills it from GameDataTable.getPrimary() and
     * kind 2 from getSecondary(). It stays null until the first list reply arrives.
     */
    private SelectableListView selectMenu;
    /**
     * Handler fetched once when the screen is built. update reads its reply flags (isPending,
     * countSet, isSecondary, stateSet) and clears each one after use, so a reply is handled once.
     */
    private StatePacket hireManager = PacketDispatcher.getMercenaryHandler();

    /**
     * Set from the moment a request is sent until update consumes its reply. update acts on a
     * reply only while it is set, paint shows the loading indicator meanwhile, and kind 2 in state
     * 11 ignores keys until it clears.
     */
    private boolean awaitingResult = false;
    /**
     * Set whenever the primary MessageBox shows text. onKey then routes every key to that box
     * first, ahead of any confirmation or list input.
     */
    private boolean showingMessage = false;
    /**
     * Set while the secondary MessageBox shows a confirmation. onKey checks it after
     * showingMessage: result code 0 sends the flow's request and code 1 backs out.
     */
    private boolean showingConfirm = false;

    // Text panel cho màn quản lý
    private TextPanel infoPanel;

    /**
     * Result code of the last store request in kind 2, copied from titleMode. A value of 0 makes
     * dismissing the result message request the managed list again.
     */
    private byte hireState;
    /**
     * Result code of the last recall request in kind 2, copied from nameMode. A value of 0
     * likewise makes dismissing the message refresh the list.
     */
    private byte reviveState;

    /**
     * Five icons per set, indexed by an entry's level minus one, so paintRow expects levels 1 to
     * 5. Rows with tier up to 5 use levelIcons and higher tiers use ratingIcons.
     */
    private Effect2[] levelIcons = new Effect2[5];
    private Effect2[] ratingIcons = new Effect2[5];
    /**
     * Filled in init from UI image names 1 to 5 (smallIcons) and 6 to 10 (bigIcons). paintRow
     * picks between them by the same tier rule as the Effect2 sets.
     */
    private Image[] smallIcons;
    private Image[] bigIcons;

    /**
     * Drawn by paint in kind 2 only.
     */
    private String title = "Lính đánh thuê được tổ chức";
    /**
     * Drawn by paint above the list for kinds other than 2, while in state 21 or 26.
     */
    private String selectPrompt = "Bạn muốn thuê ai";
    /**
     * Label drawn at the left edge of the cost panel in paintFooter.
     */
    private String missionLabel = "Nhiệm vụ:";

    /**
     * kind fixes the flow for the life of the screen. Nothing is sent here; init starts the flow.
     */
    public MercenaryScreen(byte kind) {
        this.kind = kind;
    }

    /**
     * Polled repeatedly. Each branch acts only when awaitingResult is set and the handler reports
     * the reply to its own request. It then clears both flags, so the reply is consumed once, and
     * returns.
     */
    public final void update() {
        if (kind == 0) {
            switch (this.state) {
                case 21: // Chờ danh sách lính đánh thuê từ server
                    if (awaitingResult && hireManager.isPending()) {
                        StringBuffer msgBuf = new StringBuffer();
                        switch (hireManager.kind) {
                            case 0: // Thành công - hiển thị danh sách
                                // The list is created on the first reply and reused afterwards.
                                // setup gets the current table count, and the painters and
                                // listener are attached again each time.
                                if (this.selectMenu == null) {
                                    this.selectMenu = new SelectableListView();
                                }
                                GameDataTable table = GameDataTable.getPrimary();
                                this.selectMenu.setup(table.getCount(), 32, true, true, false);
                                this.selectMenu.setItemPainter(this);
                                this.selectMenu.setSelectionListener(this);
                                this.selectMenu.setHeaderPainter(this);
                                this.selectMenu.setFooterPainter(this);
                                // Replaces the top of the widget stack with the list. That makes
                                // it what WidgetStack.paintAll draws and what closeScreen later
                                // pops.
                                WidgetStack.getInstance().pop();
                                WidgetStack.getInstance().push(this.selectMenu);
                                break;
                            case 1: // NPC sai vị trí
                                msgBuf.append("Không có NPC tại vị trí này");
                                break;
                            case 2: // NPC không phải là Quản trị viên lính thuê
                                msgBuf.append("NPC này không phải là quản trị viên lính đánh thuê");
                                break;
                            default:
                                break;
                        }
                        // Reply codes above 0 show the message built above. Code 0 has already
                        // installed the list and shows nothing.
                        if (hireManager.kind > 0) {
                            MessageBox.getInstance().showText(msgBuf.toString());
                            showingMessage = true;
                        }
                        // With both flags cleared, later calls skip this branch until another
                        // request is sent.
                        awaitingResult = false;
                        hireManager.clearPending(false);
                        return;
                    }
                    break;
                case 26: // Chờ kết quả thuê lính đánh thuê
                    // The hire confirmation in onKey leaves state at 26 while the request is in
                    // flight, so this branch sees the reply to the packet written there.
                    if (awaitingResult && hireManager.countSet) {
                        StringBuffer msgBuf = new StringBuffer();
                        switch (hireManager.countMode) {
                            case 0: // Thuê thành công
                                // A successful hire closes the whole screen rather than returning
                                // to the list.
                                closeScreen();
                                break;
                            case 1: // NPC sai vị trí
                                msgBuf.append("Không có NPC tại vị trí này");
                                break;
                            case 2: // NPC không phải quản trị viên lính đánh thuê
                                msgBuf.append("NPC này không phải là quản trị viên lính đánh thuê");
                                break;
                            case 3:
                                msgBuf.append("Không tìm thấy việc làm");
                                break;
                            case 4:
                                msgBuf.append("Bạn không đủ cấp để thuê lính đánh thuê này");
                                break;
                            case 5:
                                msgBuf.append("Bạn không có đủ tiền để thuê lính đánh thuê này");
                                break;
                            case 6:
                                msgBuf.append("Bạn đã có một lính đánh thuê trung thành với mình rồi, hãy chăm sóc nó trước nhé!");
                                break;
                            case 7: { // Đạt giới hạn số lính đánh thuê
                                // If the bag already holds an item found by the name fe23, only
                                // the short limit message is shown. Otherwise a popup explains how
                                // to raise the limit and the state drops back to the list at 21.
                                if (BagScreen.getInstance().findByName("fe23") != null) {
                                    msgBuf.append("Số lượng lính đánh thuê tối đa đã đạt được!");
                                    MessageBox.getInstance().showText(msgBuf.toString());
                                    showingMessage = true;
                                    break;
                                }
                                Popup notice = Popup.createText(
                                        "Số lượng lính đánh thuê hiện tại đã đạt đến giới hạn trên. Hãy đến trung tâm mua sắm để mua [Lệnh tuyển dụng lính đánh thuê] để mở rộng đội hình lính đánh thuê của bạn!",
                                        (byte) 1);
                                DialogManager.getInstance().show(notice);
                                this.state = 21;
                                break;
                            }
                            case 8:
                                msgBuf.append("Đã đạt đến số lượng lính đánh thuê tối đa và không thể thuê thêm lính đánh thuê nữa!");
                                break;
                            default:
                                break;
                        }
                        hireManager.countSet = false;
                        // Code 7 is excluded because it has already shown its own message or popup
                        // above. Code 0 closed the screen, so it shows nothing either.
                        if (hireManager.countMode > 0 && hireManager.countMode != 7) {
                            MessageBox.getInstance().showText(msgBuf.toString());
                            showingMessage = true;
                        }
                        awaitingResult = false;
                        return;
                    }
                    break;
                default:
                    return;
            }
        } else if (kind == 1) { // Hồi sinh lính đánh thuê
            // Revive reply: every result code, success included, ends in a message, and onKey
            // closes the screen when that message is dismissed.
            if (awaitingResult && hireManager.isSecondary()) {
                StringBuffer msgBuf = new StringBuffer();
                switch (hireManager.sizeMode) {
                    case 0: // Hồi sinh thành công
                        msgBuf.append("Phục sinh thành công");
                        Mount mount;
                        (mount = GameContext.getInstance().getMount()).revive();
                        break;
                    case 1: // NPC sai vị trí
                        msgBuf.append("Không có NPC tại vị trí này");
                        break;
                    case 2: // NPC không phải quản trị viên lính đánh thuê
                        msgBuf.append("NPC này không phải là quản trị viên lính đánh thuê");
                        break;
                    case 3: // Người chơi chưa thuê lính đánh thuê
                        msgBuf.append("Bạn không thuê lính đánh thuê");
                        break;
                    case 4: // Lính đánh thuê chưa chết
                        msgBuf.append("Lính đánh thuê của bạn chưa chết");
                        break;
                    case 5: // Không đủ vàng để hồi sinh
                        msgBuf.append("Không đủ vàng để hồi sinh lính đánh thuê");
                        break;
                }
                hireManager.clearSecondary(false);
                awaitingResult = false;
                MessageBox.getInstance().showText(msgBuf.toString());
                showingMessage = true;
                return;
            }
        } else if (kind == 3) { // Đuổi lính đánh thuê
            // Reply to the request sent from the kind 3 confirmation. As with revive, a message
            // always follows, and dismissing it closes the screen.
            if (awaitingResult && hireManager.stateSet) {
                StringBuffer msgBuf = new StringBuffer();
                switch (hireManager.stateFlag) {
                    case 0:
                        msgBuf.append("Đã bắn thành công");
                        // On success, releaseSlot(30) is called and the static companion is
                        // cleared. A successful store in kind 2 takes the same two steps.
                        GameContext.getInstance().releaseSlot((short) 30);
                        ActorEntity.companion = null;
                        break;
                    case 1:
                        msgBuf.append("Không có NPC tại vị trí này");
                        break;
                    case 2:
                        msgBuf.append("NPC này không phải là quản trị viên lính đánh thuê");
                        break;
                    case 3:
                        msgBuf.append("Bạn không thuê lính đánh thuê");
                        break;
                    case 4:
                        msgBuf.append("Lính đánh thuê của bạn đã chết, hãy hồi sinh lính đánh thuê trước");
                        break;
                }
                hireManager.stateSet = false;
                awaitingResult = false;
                MessageBox.getInstance().showText(msgBuf.toString());
                showingMessage = true;
                return;
            }
        } else if (kind == 2) { // Quản lý lính đánh thuê
            switch (this.state) {
                case 11: // Màn quản lý - chờ phản hồi
                    if (awaitingResult) {
                        StatePacket packet = PacketDispatcher.getMercenaryHandler();
                        // flagSet answers sendStatus, which is sent from init and again after a
                        // successful store or recall. Each such reply rebuilds the list from the
                        // secondary table.
                        if (packet.flagSet) {
                            GameDataTable mercTable = GameDataTable.getSecondary();
                            if (this.selectMenu == null) {
                                this.selectMenu = new SelectableListView();
                            }
                            this.selectMenu.setup(mercTable.getCount(), 32, true, true, false);
                            this.selectMenu.setItemPainter(this);
                            this.selectMenu.setSelectionListener(this);
                            this.selectMenu.setHeaderPainter(this);
                            this.selectMenu.setFooterPainter(this);
                            WidgetStack.getInstance().pop();
                            WidgetStack.getInstance().push(this.selectMenu);
                            awaitingResult = false;
                            packet.flagSet = false;
                            return;
                        }
                    }
                    break;
                case 14: // Cất lính đánh thuê - chờ kết quả
                    if (awaitingResult) {
                        StatePacket packet = PacketDispatcher.getMercenaryHandler();
                        if (packet.titleSet) {
                            StringBuffer msgBuf = new StringBuffer();
                            // Kept so onKey can decide, when this message is dismissed, whether to
                            // request the list again.
                            hireState = packet.titleMode;
                            msgBuf.append(packet.titleText);
                            packet.titleSet = false;
                            MessageBox.getInstance().showText(msgBuf.toString());
                            showingMessage = true;
                            awaitingResult = false;
                            // A successful store clears the companion exactly as a successful
                            // dismissal does in kind 3.
                            if (hireState == 0) {
                                GameContext.getInstance().releaseSlot((short) 30);
                                ActorEntity.companion = null;
                            }
                            return;
                        }
                    }
                    break;
                case 15: // Gọi lại lính đánh thuê - chờ kết quả
                    if (awaitingResult) {
                        StatePacket packet = PacketDispatcher.getMercenaryHandler();
                        if (packet.isReady()) {
                            StringBuffer msgBuf = new StringBuffer();
                            // Kept for the same refresh decision in onKey, for the recall path.
                            reviveState = packet.nameMode;
                            msgBuf.append(packet.nameText);
                            packet.clearReady(false);
                            MessageBox.getInstance().showText(msgBuf.toString());
                            showingMessage = true;
                            awaitingResult = false;
                            return;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Tạo các icon hàng cho hai nhóm lính đánh thuê
     */
    private void initIcons() {
        // Only null slots are created, so repeated calls keep existing icons. Level icons are
        // named 1 to 5 and rating icons 6 to 10, each followed by the first image suffix; for
        // example, index 2 gets name 3 plus the suffix in levelIcons and 8 plus the suffix in
        // ratingIcons.
        for (int i = 0; i < 5; i++) {
            if (this.levelIcons[i] == null) {
                this.levelIcons[i] = new Effect2(true, (byte) 20,
                        new StringBuffer(String.valueOf(i + 1)).append(LabelTable.IMAGE_SUFFIXES[0])
                                .toString());
            }
        }
        for (int i = 0; i < 5; i++) {
            if (this.ratingIcons[i] == null) {
                this.ratingIcons[i] = new Effect2(true, (byte) 20,
                        new StringBuffer(String.valueOf(i + 6)).append(LabelTable.IMAGE_SUFFIXES[0])
                                .toString());
            }
        }
    }

    /**
     * Nạp các icon và kiểm tra icon cuối của mỗi bộ đã sẵn sàng chưa
     */
    private boolean iconsReady() {
        boolean levelsReady = false;
        boolean ratingsReady = false;
        // init calls this right after initIcons to start every load early. Any icon still not
        // loaded when its row is drawn is loaded again by paintRow.
        for (int i = 0; i < 5; i++) {
            levelIcons[i].load();
        }
        for (int i = 0; i < 5; i++) {
            ratingIcons[i].load();
        }
        for (int i = 0; i < 5; i++) {
            levelsReady = levelIcons[i].isLoaded();
        }
        for (int i = 0; i < 5; i++) {
            ratingsReady = ratingIcons[i].isLoaded();
        }
        if (levelsReady && ratingsReady) {
            return true;
        }
        return false;
    }

    /**
     * Starts the flow. It fills any missing images, then sends the first request (kinds 0 and 2)
     * or shows the first prompt based on the local mount (kinds 1 and 3).
     */
    public final void init() {
        if (this.smallIcons == null) {
            this.smallIcons = new Image[5];
        }
        if (this.bigIcons == null) {
            this.bigIcons = new Image[5];
        }
        // The loops run from 1 to 5, so the slot is i - 1: smallIcons[0] gets UI image 1 and
        // bigIcons[0] gets image 6.
        for (int i = 1; i < 6; i++) {
            if (this.smallIcons[i - 1] == null) {
                this.smallIcons[i - 1] = GraphicsUtil.loadUiImage(new StringBuffer(String.valueOf(i)).toString());
            }
        }
        for (int i = 1; i < 6; i++) {
            if (this.bigIcons[i - 1] == null) {
                this.bigIcons[i - 1] = GraphicsUtil.loadUiImage(new StringBuffer(String.valueOf(i + 5)).toString());
            }
        }
        if (kind != 2) {
            Mount mount = GameContext.getInstance().getMount();
            switch (kind) {
                case 0: // Màn hình Thuê lính đánh thuê công khai
                    // The pending flag is cleared before sending, so update's state 21 check waits
                    // for the reply to this request.
                    PacketDispatcher.getMercenaryHandler().clearPending(false);
                    // The player's tile coordinates go with this request. The hire, revive and
                    // dismiss requests carry the same pair, while the kind 2 requests do not.
                    PacketDispatcher.getMercenaryHandler().sendBytesA(Scene.context.getTileX(), Scene.context.getTileY());
                    initIcons();
                    iconsReady();
                    awaitingResult = true;
                    state = 21;
                    return;
                case 1: // Màn hình Hồi sinh lính đánh thuê
                    if (mount == null) {
                        MessageBox.getInstance().showText("Bạn chưa thuê lính đánh thuê, vì vậy đừng gây rắc rối.");
                        showingMessage = true;
                        return;
                    }
                    // A revive is offered when the stats status is non-zero or the mount reports
                    // dead. The prompt includes reviveCost formatted by GameUtil.getLabel, and no
                    // request goes out until onKey gets code 0 from the confirmation.
                    if (mount.getStats().status != 0 || GameContext.getInstance().getMount().isDead()) {
                        int reviveCost = GameContext.getInstance().getMount().getStats().reviveCost;
                        StringBuffer msgBuf = new StringBuffer();
                        msgBuf.append("Chi phí để hồi sinh một lính đánh thuê");
                        msgBuf.append(GameUtil.getLabel(0, reviveCost));
                        msgBuf.append(',');
                        msgBuf.append("Bạn có chắc chắn về sự hồi sinh?");
                        MessageBox.getSecondaryInstance().showConfirm(msgBuf.toString());
                        showingConfirm = true;
                        return;
                    }
                    MessageBox.getInstance().showText("Lính đánh thuê của bạn vẫn khỏe mạnh.");
                    showingMessage = true;
                    return;
                case 3: // Màn hình Sa thải lính đánh thuê
                    if (mount == null) {
                        MessageBox.getInstance().showText("Bạn chưa thuê lính đánh thuê, vì vậy đừng gây rắc rối.");
                        showingMessage = true;
                        return;
                    }
                    // Dismissal is refused when status is 1 or the mount is dead. In any other
                    // case the screen goes straight to the confirmation.
                    if (mount.getStats().status == 1 || GameContext.getInstance().getMount().isDead()) {
                        MessageBox.getInstance().showText("Lính đánh thuê của bạn đã chết. Hãy hồi sinh lính đánh thuê trước.");
                        showingMessage = true;
                        return;
                    }
                    showingConfirm = true;
                    MessageBox.getSecondaryInstance().showConfirm(
                            "Nếu bạn sa thải một lính đánh thuê, trang bị và thuốc men của lính đánh thuê sẽ bị phá hủy. Bạn có chắc chắn muốn sa thải anh ta không?");
                    return;
                default:
                    return;
            }
        } else {
            if (kind == 2) {
                // infoPanel is created only here, and paint draws it for kind 2, so init must run
                // before the first paint.
                this.infoPanel = new TextPanel();
                StringBuffer txtBuf = new StringBuffer();
                txtBuf.append(GameConfig.digitOneLabel);
                txtBuf.append("lưu trữ,");
                txtBuf.append(GameConfig.zeroKeyLabel);
                txtBuf.append("Lấy ra");
                this.infoPanel.setText(txtBuf.toString());
                // flagSet is cleared before sendStatus, so update in state 11 waits for this
                // reply.
                PacketDispatcher.getMercenaryHandler().flagSet = false;
                PacketDispatcher.getMercenaryHandler().sendStatus();
                initIcons();
                iconsReady();
                awaitingResult = true;
                state = 11;
                return;
            }
        }
    }

    /**
     * Keys are routed by priority: an open message box takes the key first, then an open
     * confirmation, then the list or option menu of the current state. Each stage returns, so one
     * key press reaches only one of them.
     */
    public final void onKey(int keyCode) {
        if (showingMessage) {
            if (kind != 2) {
                // Code 1 dismisses the message. Kinds 1 and 3 have no further step, so dismissing
                // closes the screen; kind 0 keeps its state and returns to its list or option
                // menu.
                KeyResult msgResult = MessageBox.getInstance().handleKey2(keyCode);
                if (msgResult.code == 1) {
                    if (this.kind == 1 || this.kind == 3) {
                        closeScreen();
                    } else {
                        showingMessage = false;
                    }
                    return;
                }
                return;
            }
            if (this.kind == 2) {
                KeyResult msgResult = MessageBox.getInstance().handleKey2(keyCode);
                if (msgResult.code == 1) {
                    showingMessage = false;
                    // After a successful recall (state 15, result 0) or store (state 14, result
                    // 0), the list is requested again and awaitingResult is set, so update in
                    // state 11 rebuilds it. In every case the screen ends in state 11.
                    if (this.reviveState == 0 && this.state == 15) {
                        PacketDispatcher.getMercenaryHandler().flagSet = false;
                        PacketDispatcher.getMercenaryHandler().sendStatus();
                        this.state = 11;
                        awaitingResult = true;
                    }
                    if (this.hireState == 0 && this.state == 14) {
                        PacketDispatcher.getMercenaryHandler().flagSet = false;
                        PacketDispatcher.getMercenaryHandler().sendStatus();
                        this.state = 11;
                        awaitingResult = true;
                    }
                    this.state = 11;
                }
            }
            return;
        }
        if (this.showingConfirm) {
            if (kind != 2) {
                // Code 0 sends the flow's request. The shared tail below sets awaitingResult so
                // update starts polling; the state itself is left as it was, which is 26 for kind
                // 0.
                KeyResult confirmResult = MessageBox.getSecondaryInstance().handleKey2(keyCode);
                if (confirmResult.code == 0) {
                    Connection2 protocol;
                    ReaderState writer;
                    StatePacket statePacket;
                    switch (this.kind) {
                        case 0: // Thuê lính đánh thuê
                            // The cursor index reads the id and flag from the primary table, the
                            // same row whose cost the confirmation showed.
                            short selected = this.selectMenu.getCursorIndex();
                            short hireId = GameDataTable.getPrimary().getId(selected);
                            byte hireFlag = GameDataTable.getPrimary().getFlag(selected);
                            // countSet is cleared before the packet is written, so update in state
                            // 26 reacts only to this reply.
                            PacketDispatcher.getMercenaryHandler().countSet = false;
                            protocol = PacketDispatcher.getMercenaryHandler();
                            byte ctxX = Scene.context.getTileX();
                            byte ctxY = Scene.context.getTileY();
                            byte flag = hireFlag;
                            short id = hireId;
                            byte y = ctxY;
                            byte x = ctxX;
                            // Hire packet written under index 2: five zero bytes, tile x, tile y,
                            // the entry id as a short, then the entry's flag byte.
                            writer = new ReaderState();
                            writer.setIndex(2);
                            writer.writeBytes(new byte[5]);
                            writer.writeByte(x);
                            writer.writeByte(y);
                            writer.writeShort(id);
                            writer.writeByte(flag);
                            protocol.writeTo(writer);
                            break;
                        case 1: // Hồi sinh lính đánh thuê
                            statePacket = PacketDispatcher.getMercenaryHandler();
                            // The secondary reply flag is cleared first, so update's kind 1 branch
                            // waits for this revive reply.
                            statePacket.clearSecondary(false);
                            PacketDispatcher.getMercenaryHandler().sendBytesC(Scene.context.getTileX(), Scene.context.getTileY());
                            break;
                        case 3: // Sa thải lính đánh thuê
                            statePacket = PacketDispatcher.getMercenaryHandler();
                            statePacket.sendBytesB(Scene.context.getTileX(), Scene.context.getTileY());
                            break;
                        default:
                            awaitingResult = true;
                            this.showingConfirm = false;
                            return;
                    }
                    awaitingResult = true;
                    this.showingConfirm = false;
                    return;
                }
                // Code 1 cancels. Kind 0 stays in state 26 with its option menu, while kinds 1 and
                // 3 close the screen because the prompt was their only step.
                if (confirmResult.code == 1) {
                    if (this.kind == 0) {
                        this.showingConfirm = false;
                    } else {
                        closeScreen();
                    }
                    return;
                }
                return;
            }
            if (this.kind == 2) {
                KeyResult confirmResult = MessageBox.getSecondaryInstance().handleKey2(keyCode);
                if (confirmResult.code == 0) {
                    Connection2 protocol;
                    ReaderState writer;
                    // State 12 comes from the store prompt. The request carries only index 70 and
                    // moves to state 14, where update waits for titleSet.
                    if (this.state == 12) { // Xác nhận cất lính đánh thuê
                        PacketDispatcher.getMercenaryHandler().titleSet = false;
                        protocol = PacketDispatcher.getMercenaryHandler();
                        writer = new ReaderState();
                        writer.setIndex(70);
                        protocol.writeTo(writer);
                        this.state = 14;
                        awaitingResult = true;
                    } else if (this.state == 13) { // Xác nhận gọi lại lính đánh thuê
                        // Recall sends the selected row's code from the secondary table as an int
                        // under index 72, then waits in state 15 for the ready reply.
                        byte code = GameDataTable.getSecondary().getCode(this.selectMenu.getCursorIndex());
                        PacketDispatcher.getMercenaryHandler().clearReady(false);
                        protocol = PacketDispatcher.getMercenaryHandler();
                        writer = new ReaderState();
                        writer.setIndex(72);
                        writer.writeInt(code);
                        protocol.writeTo(writer);
                        this.state = 15;
                        awaitingResult = true;
                    }
                    awaitingResult = true;
                    this.showingConfirm = false;
                    return;
                }
                // Cancelling either prompt returns to the list in state 11 without sending
                // anything.
                if (confirmResult.code == 1) {
                    this.showingConfirm = false;
                    this.state = 11;
                }
            }
            return;
        }
        if (this.kind == 0) {
            switch (this.state) {
                case 21: // Chọn trong danh sách lính đánh thuê có sẵn để thuê
                    KeyResult listResult;
                    // handleKey returns null when the key produced no result. Code 0 opens the
                    // two-item option menu 30 pixels left of the list's inner right edge, at the
                    // selected row's y, and moves to 26; code 1 leaves the screen.
                    if (this.selectMenu != null && (listResult = this.selectMenu.handleKey(keyCode)) != null) {
                        if (listResult.code == 0) {
                            int listY = this.selectMenu.getSelectedY();
                            int listX = this.selectMenu.getInnerX() + (this.selectMenu.getInnerWidth() - 30);
                            OptionMenu.getInstance().show(tabLabels, listX, listY);
                            this.state = 26;
                        } else if (listResult.code == 1) {
                            closeScreen();
                        }
                    }
                    return;
                case 26: // Sub-menu: tab actions
                    KeyResult menuResult;
                    // Code 1 from the option menu closes it and returns to list input in state 21.
                    if ((menuResult = OptionMenu.getInstance().handleKey2(keyCode)).code == 1) {
                        this.state = 21;
                    } else if (menuResult.code == 0) {
                        // Option values follow the order of tabLabels: 0 asks to confirm the hire
                        // cost and 1 shows the entry's name and label.
                        int selectedOpt = menuResult.value;
                        switch (selectedOpt) {
                            case 0: { // Chọn hạng mục thuê lính đánh thuê
                                // getWeight of the selected row serves as the hire cost, here and
                                // in paintFooter, so the prompt and the footer show the same
                                // number.
                                int hireCost = GameDataTable.getPrimary().getWeight(this.selectMenu.getCursorIndex());
                                StringBuffer msgBuf = new StringBuffer();
                                msgBuf.append("Phí thuê là");
                                msgBuf.append(GameUtil.getLabel(0, hireCost));
                                msgBuf.append("Thuê?");
                                MessageBox.getSecondaryInstance().showConfirm(msgBuf.toString());
                                this.showingConfirm = true;
                                return;
                            }
                            case 1: { // Kiểm tra thông tin lính đánh thuê
                                StringBuffer msgBuf = new StringBuffer();
                                String name = GameDataTable.getPrimary().getName(this.selectMenu.getCursorIndex());
                                String level = GameDataTable.getPrimary().getLabel(this.selectMenu.getCursorIndex());
                                msgBuf.append(TextBlock.colorText(65535, name));
                                msgBuf.append("/m");
                                msgBuf.append(level);
                                MessageBox.getInstance().showText(msgBuf.toString());
                                this.showingMessage = true;
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
        if (this.kind == 2) {
            switch (this.state) {
                case 11: // Màn quản lý lính đánh thuê được chọn
                    // Keys are ignored while a list request is in flight.
                    if (!awaitingResult) {
                        // The list gets keys only when it has rows, but the action keys below are
                        // still checked, so a store can start from an empty list.
                        if (this.selectMenu != null && this.selectMenu.getItemCount() > 0) {
                            this.selectMenu.handleKey(keyCode);
                        }
                        // Key 22 leaves through pop, which for kind 2 also removes the list
                        // widget.
                        if (keyCode == 22) {
                            pop();
                            return;
                        }
                        // Key 6 starts a store only while TouchInput.getHeadY() is 49. With no
                        // mount, a message is shown instead of the prompt.
                        if (keyCode == 6 && TouchInput.getHeadY() == 49) {
                            Mount mount;
                            if ((mount = GameContext.getInstance().getMount()) == null) {
                                MessageBox.getInstance().showText("Bạn chưa có lính đánh thuê, hãy thuê họ trước!");
                                this.showingMessage = true;
                                return;
                            }
                            MessageBox.getSecondaryInstance().showConfirm("Bạn có chắc chắn muốn cất lính đánh thuê hiện tại không?");
                            this.showingConfirm = true;
                            this.state = 12;
                            return;
                        }
                        // Key 10 starts a recall of the selected row; with an empty list a message
                        // is shown instead.
                        if (keyCode == 10) {
                            if (this.selectMenu.getItemCount() == 0) {
                                MessageBox.getInstance().showText("Hiện tại không có lính đánh thuê được quản lý!");
                                this.showingMessage = true;
                                return;
                            }
                            MessageBox.getSecondaryInstance().showConfirm("Bạn có chắc chắn muốn gọi lại lính đánh thuê hiện đang được chọn không?");
                            this.showingConfirm = true;
                            this.state = 13;
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Pops the top widget, then the scene. It is called only for kinds 0, 1 and 3, for which pop()
     * adds no second widget pop.
     */
    private void closeScreen() {
        WidgetStack.getInstance().pop();
        pop();
    }

    /**
     * Layers are drawn back to front: background and widgets, prompt, option menu, loading
     * indicator, message, then confirmation, so the most recent dialog sits on top.
     */
    public final void paint(Graphics g) {
        if (kind != 2) {
            if (this.state == 21 || this.state == 26) {
                UiRenderer.drawScreen(g, 0);
                WidgetStack.getInstance().paintAll(g);
                GameUtil.drawStringDefault(g, selectPrompt, 25, 30, 65280);
            }
            if (this.state == 26) {
                OptionMenu.getInstance().paint(g);
            }
            if (awaitingResult) {
                UiRenderer.drawLoading(g);
            }
            if (showingMessage) {
                MessageBox.getInstance().paint(g);
            }
            if (showingConfirm) {
                MessageBox.getSecondaryInstance().paint(g);
                return;
            }
            return;
        }
        if (kind != 2) {
            return;
        }
        // Kind 2 always draws the full screen, whatever its state.
        UiRenderer.drawScreen(g, 0);
        WidgetStack.getInstance().paintAll(g);
        g.setColor(65280);
        g.drawString(title, 25, 30, 20);
        if (awaitingResult) {
            UiRenderer.drawLoading(g);
        }
        if (showingMessage) {
            MessageBox.getInstance().paint(g);
        }
        if (showingConfirm) {
            MessageBox.getSecondaryInstance().paint(g);
        }
        // The hint panel is drawn last, above any open dialog.
        infoPanel.paint(g);
    }

    /**
     * Kind 2 pushed its list onto the widget stack, so it pops that widget before leaving the
     * scene.
     */
    public final void pop() {
        if (kind == 2) {
            WidgetStack.getInstance().pop();
        }
        super.pop();
    }

    public final void paintRow(Graphics g, int index, int x, int y) {
        // kind 0 reads the primary table and every other kind the secondary one, so the same
        // painter serves both lists. The clip keeps each row inside 306 by 28 pixels.
        GameDataTable mercData = kind == 0 ? GameDataTable.getPrimary() : GameDataTable.getSecondary();
        if (mercData != null) {
            g.setClip(x, y, 306, 28);
            // Tier picks the set: tier up to 5 uses smallIcons and levelIcons, above 5 bigIcons
            // and ratingIcons, each indexed by level minus 1. For example, tier 7 and level 3 draw
            // bigIcons[2] and ratingIcons[2].
            if (mercData.getTier(index) <= 5) { // Row nhỏ
                g.drawImage(this.smallIcons[mercData.getLevel(index) - 1], x + 2, y + 2, 20);
            } else { // Row lớn
                g.drawImage(this.bigIcons[mercData.getLevel(index) - 1], x + 2, y + 2, 20);
            }
            g.setColor(65535);
            int baselineY = y + 14;
            // The name starts at x + 40, lifted from the row's middle line (y + 14) by half the
            // font baseline plus 2 pixels.
            g.drawString(mercData.getName(index), x + 40, baselineY - Fonts.font.getBaselinePosition() / 2 - 2, 20);
            if (mercData.getTier(index) <= 5) {
                // An icon that is not loaded yet is asked to load instead of being drawn, so it
                // appears on a later repaint. The icon's x of 132 is fixed and does not follow the
                // row's x.
                if (levelIcons[mercData.getLevel(index) - 1].isLoaded()) {
                    g.drawImage(levelIcons[mercData.getLevel(index) - 1].getImage(), 132, baselineY, 6);
                } else {
                    levelIcons[mercData.getLevel(index) - 1].load();
                }
            } else if (ratingIcons[mercData.getLevel(index) - 1].isLoaded()) {
                g.drawImage(ratingIcons[mercData.getLevel(index) - 1].getImage(), 132, baselineY, 6);
            } else {
                ratingIcons[mercData.getLevel(index) - 1].load();
            }
            // The value is drawn from the fixed x of 242, and font glyph 18 follows one pixel
            // after the position drawNumber returns.
            int valueY = baselineY - 6;
            int numEnd = UiRenderer.drawNumber(g, 0, mercData.getValue(index), 242, valueY + 2);
            GraphicsUtil.drawFontChar(g, 18, numEnd + 1, valueY);
        }
    }

    public final void paintItem(Graphics g, int x, int y, boolean selected) {
        // The clip is reset to the full screen first, so a clip left by earlier drawing cannot cut
        // the item off.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(1645849);
        g.fillRect(x, y, 28, 28);
        g.setColor(0);
        g.drawRect(x, y, 27, 27);
        g.setColor(6052956);
        g.drawRect(x + 1, y + 1, 25, 25);
        // After the 28-pixel square slot, x moves 31 pixels right, and the row area 275 pixels
        // wide is filled in a color that depends on selection.
        x += 31;
        if (selected) {
            g.setColor(7232632);
        } else {
            g.setColor(1645849);
        }
        g.drawLine(x + 1, y, x + 154, y);
        g.drawLine(x + 1, y + 27, x + 154, y + 27);
        g.fillRect(x, y + 1, 275, 27);
    }

    public final void paintHeader(Graphics g, int x, int y) {
        // Frames the list header at 310 by 32, starting one pixel left of and two pixels above the
        // given point.
        GraphicsUtil.drawNewBoxFrame(g, x - 1, y - 2, 310, 32);
    }

    public final void paintFooter(Graphics g, int x, int y) {
        // Only kind 0 has a footer. It shows the selected entry's hire cost in a panel whose right
        // edge is at x + 124, sized as three character widths plus the money width plus 16.
        if (kind == 0) {
            int hireCost = GameDataTable.getPrimary().getWeight(this.selectMenu.getCursorIndex());
            int panelWidth = 3 * Fonts.charWidth + GameUtil.getMoneyWidth((byte) 0, hireCost) + 16;
            int panelX = x + 125 - panelWidth - 1;
            int panelY = y + 30;
            int panelH = Fonts.lineHeight + 4;
            GraphicsUtil.drawPanel(g, panelX, panelY, panelWidth, panelH, 1645849, 255);
            g.setColor(0xFFFFFF); // WHITE constant
            int labelY = panelY + panelH / 2;
            g.drawString(missionLabel, panelX + 8, labelY - Fonts.lineHeight / 2, 20);
            int iconY = labelY - 4;
            int costEnd = panelX + panelWidth - 10;
            int coins = hireCost;
            Graphics drawTarget = g;
            // The cost is split into base-100 groups: for example, 123456 gives lowUnits 56,
            // highCoins 1234, midCoins 34 and highestCoins 12.
            int lowUnits = coins % 100;
            int highCoins = (coins - lowUnits) / 100;
            int midCoins = highCoins % 100;
            int highestCoins = (highCoins - midCoins) / 100;
            // Groups are drawn from the right end leftward, each with its coin sprite frame (2,
            // then 1, then 0) to the right of its digits. The lowest group is also drawn when both
            // higher groups are zero, so a cost of 0 still shows.
            if (lowUnits > 0 || (midCoins == 0 && highestCoins == 0)) {
                GraphicsUtil.getCoinSprites().drawFrame(drawTarget, costEnd - 8, iconY, 2);
                costEnd -= 10;
                // Low and middle groups below 10 get an extra zero drawn, so they show two digits.
                // The highest group is never padded.
                if (lowUnits < 10) {
                    costEnd = UiRenderer.drawNumberRight(drawTarget, 0, 0, costEnd, iconY);
                }
                costEnd = UiRenderer.drawNumberRight(drawTarget, 0, lowUnits, costEnd, iconY);
            }
            if (midCoins > 0) {
                GraphicsUtil.getCoinSprites().drawFrame(drawTarget, costEnd - 8, iconY, 1);
                costEnd -= 10;
                if (midCoins < 10) {
                    costEnd = UiRenderer.drawNumberRight(drawTarget, 0, 0, costEnd, iconY);
                }
                costEnd = UiRenderer.drawNumberRight(drawTarget, 0, midCoins, costEnd, iconY) + 2;
            }
            if (highestCoins > 0) {
                GraphicsUtil.getCoinSprites().drawFrame(drawTarget, costEnd - 8, iconY, 0);
                costEnd -= 10;
                UiRenderer.drawNumberRight(drawTarget, 0, highestCoins, costEnd, iconY);
            }
        }
    }
}
