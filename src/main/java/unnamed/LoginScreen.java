/*
 * Runs the login front end as one scene-level state machine: a title menu, an account screen with
 * login, registration and password-change forms, a two-tab credential screen, a server picker and
 * a paged info text. The current screen lives in super.state, and super.phase holds the screen to
 * go back to once a message box (state 103) is dismissed. onKey and commandAction react to canvas
 * keys and form commands by sending requests and moving to a wait state. update then polls
 * one-shot flags on the account handler (hasMeta, hasState, hasConfig, hasOwner, hasInfo), clears
 * each one and moves to the next state. paint draws from state and phase. setState builds the
 * menus and views a state needs, so those states must be entered through it before onKey or paint
 * touch their views. username and password are working copies of the credentials kept in
 * GameSettings.
 */
package unnamed;

import com.evrabex.GameLoop;
import com.evrabex.MainCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Scene for the login screens. It also serves as the row painter for the server list and as the
 * command listener for the shared ConfirmForm.
 */
public final class LoginScreen extends Scene implements RowPainter, CommandListener {

    /**
     * Frame indices into selectorSprites for a highlighted title-menu entry, indexed by item id.
     * Frames 0–6 come from the left column of the menu image.
     */
    private byte[] serverMenuIds = new byte[]{0, 1, 2, 3, 4, 5, 6};
    /**
     * Same as above for an entry that is not highlighted. Frames 7–13 come from the right column,
     * which starts 61 px over (see init).
     */
    private byte[] serverMenuIdsAlt = new byte[]{7, 8, 9, 10, 11, 12, 13};
    private SpriteBase selectorSprites;
    /**
     * Item id shown on each title-menu row. There are seven rows, with id 0 first, only when a
     * saved server and password exist (see setState(101)).
     */
    private int[] menuItemIds;
    private SingleItemView menuList;
    /**
     * buttonSprites frame per account-menu item id (0–7), used by drawAccountList. Id 2 is the
     * last-login text row and draws no sprite, so its -1 is never used as a frame.
     */
    private byte[] optionTypes = new byte[]{0, 1, -1, 14, 2, 7, 8, 26};
    /**
     * Item id shown on each account-menu row. Rows 0–2 are always account, password and the
     * last-login line, and the button ids follow.
     */
    private int[] accountMenuIds;
    private SingleItemView accountMenu;
    /**
     * The four text fields are rebuilt each time a form opens and read back in commandAction.
     * confirmField holds the confirmation in the register form but the new password in the
     * change-password form.
     */
    private TextField accountField;
    private TextField passwordField;
    private TextField confirmField;
    private TextField newPasswordConfirmField;
    /**
     * Working credentials. setState(stateMain) reloads them from GameSettings, and the input forms
     * and the recover tabs overwrite them.
     */
    private String username;
    private String password;
    /**
     * When true, setState(stateServerList) keeps the server table and list it already built. Every
     * new login path sets it to false first so that the next server list is built from fresh
     * config.
     */
    private boolean pendingLogin;
    /**
     * Set while the secondary box asks whether to open browserUrl. While set, title-menu keys go
     * only to that box.
     */
    private boolean launchingBrowser;
    private String browserUrl;
    /**
     * Set while the primary MessageBox holds an informational text. The next key that returns code
     * 1 clears it, and until then other handling is skipped.
     */
    private boolean messagePending;
    /**
     * Set while the secondary MessageBox holds a confirm that must be answered before the screen
     * takes keys again.
     */
    private boolean waitingResponse;
    /**
     * Set on the recover screen after its confirm is shown. The next real key (not -1) sends the
     * login.
     */
    private boolean awaitingRetry;
    /**
     * State codes for this scene. They stay below 100 (or equal the sub-mode values used as plain
     * numbers), so they never clash with the literal states 101, 103, 106 and 110 that this class
     * also uses.
     */
    private byte stateMain = 2;
    private byte stateLoggedIn = 3;
    private byte stateRegister = 4;
    private byte stateRegisterWait = 5;
    private byte stateInputAccount = 7;
    private byte stateInputPassword = 8;
    private byte stateServerList = 10;
    private byte stateLoggingIn = 11;
    private byte stateChangePassword = 12;
    private byte stateChangePasswordWait = 13;
    private byte stateRecover = 14;
    private byte stateChangePasswordNew = 15;
    private byte stateSendWait = 16;
    private byte stateSendReady = 17;
    /**
     * State that stateSendWait/stateSendReady return to. paint also uses it to choose what to draw
     * under the send message.
     */
    private byte returnState;
    private byte sendType;
    /**
     * Starts at -1 so the first send of any type never matches the one-minute throttle in
     * setState(stateSendWait).
     */
    private byte lastSendType = -1;
    /**
     * Title-menu item id that opened the browser prompt. Item 6 also stops the game loop when the
     * prompt closes.
     */
    private int lastLinkType;
    /**
     * Time of the last accepted send from System.currentTimeMillis, compared against 60000 ms in
     * setState.
     */
    private long lastSendTime;
    /**
     * {x, y, width, height} cells in the welcome image used by buttonSprites, picked by index. For
     * example, index 15 is the account screen header (drawAccountList), 28 the server screen
     * header, and 29 and 30 the wide 87×26 buttons on the recover tabs.
     */
    private short[][] tileRects = new short[][]{
            {0, 0, 25, 13},
            {25, 0, 25, 13},
            {50, 0, 25, 13},
            {0, 13, 37, 13},
            {37, 13, 37, 13},
            {74, 13, 37, 13},
            {111, 13, 37, 13},
            {0, 26, 49, 13},
            {49, 26, 49, 13},
            {98, 26, 49, 13},
            {0, 39, 49, 13},
            {49, 39, 49, 13},
            {98, 39, 49, 13},
            {0, 52, 49, 13},
            {49, 52, 49, 13},
            {98, 52, 49, 13},
            {0, 65, 49, 13},
            {49, 65, 49, 13},
            {98, 65, 49, 13},
            {0, 78, 49, 13},
            {49, 78, 49, 13},
            {98, 78, 49, 13},
            {0, 91, 49, 13},
            {49, 91, 49, 13},
            {98, 91, 49, 13},
            {0, 104, 49, 13},
            {49, 104, 49, 13},
            {0, 117, 61, 13},
            {61, 117, 61, 13},
            {0, 130, 49, 13},
            {49, 130, 49, 13}
    };
    /**
     * Registration reply texts indexed directly by stateKind in update. Index 0 is the success
     * text, so stateKind must stay within 0–7.
     */
    private String[] messages = new String[]{"Chúc mừng bạn đã đăng ký thành công! Trò chơi này nhằm mục đích nghiên cứu và học tập. Vui lòng không tham gia vào các hành vi lừa dối hoặc quảng cáo trong trò chơi. Mọi vi phạm sẽ dẫn đến việc tài khoản của bạn bị cấm. Cảm ơn sự hợp tác của bạn!", "Server đang bảo trì, vui lòng thử lại sau.", "Rất tiếc, đăng ký vẫn chưa mở.", "Số tài khoản chỉ có thể bao gồm 3-11 chữ cái hoặc số.", "Mật khẩu chỉ có thể bao gồm độ dài 6-8 ký tự.", "Mật khẩu nhập 2 lần không khớp, vui lòng nhập lại.", "Tài khoản này đã được sử dụng, vui lòng nhập lại.", "Đăng ký không thành công: Máy chủ đang bận, vui lòng thử lại sau."};
    /**
     * Form hint lines: [0] is the heading, [1] the account rule, [2] the password rule and [3] the
     * agreement note. Forms append only the ones that fit their fields.
     */
    private String[] hints = new String[]{"[Gợi ý]", "Số tài khoản: 3-11 chữ hoặc số", "Mật khẩu: dài 6-8 chữ cái hoặc số", "Thỏa thuận người dùng: Vui lòng đọc kỹ và đồng ý trước khi đánh dấu vào ô"};
    private ChoiceGroup agreeChoice;
    private SpriteBase buttonSprites;
    /**
     * Sub-mode of the recover screen: 102 means the tabs have focus, 8 and 88 mean the rows of tab
     * page 0 or 1, and 9, 10 and 89 mean a text form opened from those rows is on screen.
     */
    private byte subState;
    /**
     * Highlighted row on the recover screen: 0–2 on page 0 and 0–1 on page 1.
     */
    private byte cursorIndex;
    private TextBlock titleText;
    private String hintText;
    private TextBlock statusText;
    private String newPassword;
    /**
     * Key-help bar for the recover screen. It is built once by the first setupInputFields call and
     * reused after that.
     */
    private TextPanel bottomBar = null;
    private BoundedListView serverMenu;
    private ServerTable serverTable;
    /**
     * Focus on the server screen: 119 means the area tabs take keys and 120 means the server list
     * does.
     */
    private byte serverMode;
    /**
     * One icon per area for the normal and selected looks, rebuilt with the server table in
     * setState(stateServerList).
     */
    private ImageFrame[] areaIconsNormal;
    private ImageFrame[] areaIconsSelected;
    /**
     * Shared by every instance and built once by initAreaSprites. Both use the same "area" image.
     */
    private static SpriteBase areaSpritesNormal;
    private static SpriteBase areaSpritesSelected;
    /**
     * Bounds of the server list, read by paintRow to right-align the status label.
     */
    protected PopupFrame layoutHelper;
    private TextBlock scrollText;
    /**
     * Lines of info text per page, set when the info reply arrives.
     */
    private byte itemHeight;
    /**
     * First line drawn. It equals (currentPage - 1) * itemHeight.
     */
    private byte scrollOffset;
    /**
     * Number of pages after the first. The page counter runs from 1 to maxPage + 1.
     */
    private byte maxPage;
    private byte currentPage;
    private final String separator = "|";
    /**
     * Title-menu rows drawn are firstVisibleIndex up to, but not including, firstVisibleIndex +
     * visibleCount. With seven items the window is 0–5 or 1–6.
     */
    private int firstVisibleIndex;
    private int visibleCount;
    private static int sequence = 0;

    public LoginScreen() {
    }

    /**
     * Called every frame. It turns network replies flagged on the account handler into state
     * changes, then moves the two-step send states and the info-text load forward. Each flag is
     * cleared before it is handled, so one reply is acted on only once.
     */
    public final void update() {
        if (super.state == this.stateLoggedIn) {
            // Login reply. metaKind 0 means accepted and the config reply is still to come, 1–3
            // lead to the server list, and the other values are errors shown in a message box.
            if (PacketDispatcher.getAccountHandler().hasMeta) {
                PacketDispatcher.getAccountHandler().hasMeta = false;
                if (NetworkSetupScreen.getInstance().getTutorialPanel() != null) {
                    NetworkSetupScreen.getInstance().getTutorialPanel().reset();
                }
                byte kind = PacketDispatcher.getAccountHandler().metaKind;
                // For kinds 0–3, when saved settings exist, the saved area is wiped and saved, so
                // the last-login line and area preselection start over after this reply.
                if ((kind == 0 || kind == 1 || kind == 2 || kind == 3) && !GameSettings.getInstance().isSavedEmpty()) {
                    GameSettings.getInstance().setAreaId(-1);
                    GameSettings.getInstance().setAreaName("");
                    GameSettings.getInstance().setServerLabel("");
                    GameSettings.getInstance().save();
                }

                // Kind 0 keeps the overlay, because the login goes on into stateLoggingIn and
                // paint still shows it there.
                if (kind != 0) {
                    super.overlay = null;
                }

                // A login sent from the recover screen that comes back with anything other than 0
                // or 1 leaves that screen for the account screen, which then becomes the return
                // target too.
                if (super.phase == this.stateRecover && kind != 0 && kind != 1) {
                    this.setState(this.stateMain);
                    super.phase = this.stateMain;
                }

                // With session type 1, kinds 1–3 first show the session's command text over the
                // server list. state 103 returns to the list through phase.
                if ((kind == 1 || kind == 2 || kind == 3) && PacketDispatcher.getAccountHandler().session.type == 1) {
                    this.setState(this.stateServerList);
                    super.phase = super.state;
                    MessageBox.getInstance().showText(PacketDispatcher.getAccountHandler().session.toCommandString());
                    super.state = 103;
                    return;
                }

                switch (kind) {
                    // Accepted: pendingConnect tells the config handler below to go on to the
                    // title state after connecting.
                    case 0:
                        NetworkSetupScreen.getInstance().setPendingConnect(true);
                        super.state = this.stateLoggingIn;
                        break;
                    case 1:
                        // Builds the server list from the handler's config, unless pendingLogin
                        // says it is already built.
                        this.setState(this.stateServerList);
                        break;
                    case 2:
                        // Kinds 2 and 3 still open the server list, so that after the message is
                        // closed the user can choose another server.
                        this.setState(this.stateServerList);
                        super.phase = super.state;
                        MessageBox.getInstance().showText("Server game đang bảo trì, vui lòng thử lại sau.");
                        super.state = 103;
                        break;
                    case 3:
                        this.setState(this.stateServerList);
                        super.phase = super.state;
                        MessageBox.getInstance().showText("Máy chủ trò chơi không xác định.");
                        super.state = 103;
                        break;
                    // Kinds 4–6 share one wrong-credentials text. Error kinds leave phase
                    // unchanged, so closing the box goes back to the screen that sent the login.
                    case 4:
                        MessageBox.getInstance().showText("Tài khoản hoặc mật khẩu sai.");
                        super.state = 103;
                        break;
                    case 5:
                        MessageBox.getInstance().showText("Tài khoản hoặc mật khẩu sai.");
                        super.state = 103;
                        break;
                    case 6:
                        MessageBox.getInstance().showText("Tài khoản hoặc mật khẩu sai.");
                        super.state = 103;
                        break;
                    case 7:
                        MessageBox.getInstance().showText("Tài khoản đã bị đóng băng.");
                        super.state = 103;
                        break;
                    case 8:
                        MessageBox.getInstance().showText("Không thể kết nối với máy chủ trò chơi, vui lòng thử lại sau.");
                        super.state = 103;
                        break;
                    case 9:
                        MessageBox.getInstance().showText("Hoạt động nạp tiền tạm thời bị khóa.");
                        super.state = 103;
                        break;
                    default:
                        MessageBox.getInstance().showText("Đăng nhập không thành công.");
                        super.state = 103;
                        break;
                }
            }
        } else if (super.state == this.stateRegisterWait) {
            // Registration reply. stateKind indexes messages, and 0 means success.
            if (PacketDispatcher.getAccountHandler().hasState) {
                PacketDispatcher.getAccountHandler().hasState = false;
                byte kind = PacketDispatcher.getAccountHandler().stateKind;
                StringBuffer buffer = new StringBuffer();
                buffer.append(this.messages[kind]);
                if (kind == 0) {
                    // setState(stateMain) runs first to build the account menu, and the typed
                    // credentials then overwrite the values it loaded. They are saved with the
                    // server and area cleared, so the next login must pick a server.
                    this.setState(this.stateMain);
                    this.username = this.accountField.getString();
                    this.password = this.passwordField.getString();
                    GameSettings.getInstance().setAccount(this.username);
                    GameSettings.getInstance().setPassword(this.password);
                    GameSettings.getInstance().setServerId(-1);
                    GameSettings.getInstance().setAreaId(-1);
                    GameSettings.getInstance().setAreaName("");
                    GameSettings.getInstance().setServerLabel("");
                    GameSettings.getInstance().save();
                    // Cleared so that the setState call below builds a fresh server list from the
                    // config this reply brought.
                    this.pendingLogin = false;
                    this.setState(this.stateServerList);
                    // phase is the account screen, so backing out of the server list or closing a
                    // message returns there.
                    super.phase = this.stateMain;
                    // The success text goes in the secondary box. waitingResponse makes the next
                    // server-list key dismiss it.
                    MessageBox.getSecondaryInstance().showConfirm(buffer.toString());
                    this.waitingResponse = true;
                } else {
                    // Failure: the text is shown and closing it returns to phase, which
                    // showRegisterForm saved.
                    MessageBox.getInstance().showText(buffer.toString());
                    super.state = 103;
                }
            }
        } else if (super.state == this.stateLoggingIn) {
            // Reply to the server choice, or the follow-up to an accepted login. configKind 0
            // carries the game-server address to connect to.
            LoginState handler = PacketDispatcher.getAccountHandler();
            if (handler.hasConfig) {
                handler.hasConfig = false;
                byte kind = handler.configKind;
                if (kind != 0) {
                    super.overlay = null;
                }

                // The next screen depends on how the login started: the title "continue" entry set
                // pendingConnect and goes back to 101, quick login set retryFlag and goes back to
                // the account screen, and the rest open the server list.
                if (kind == 0) {
                    if (NetworkSetupScreen.getInstance().getPendingConnect()) {
                        super.state = 101;
                    } else if (NetworkSetupScreen.getInstance().getRetryFlag()) {
                        super.state = this.stateMain;
                    } else {
                        this.setState(this.stateServerList);
                    }

                    String address = handler.address;
                    int reconnect;
                    // Net mode 0 compares the address with the built-in address. If they match,
                    // the current link is reused through connectTo, otherwise it is closed and a
                    // new one is opened. Other net modes let handler.mode decide, where 1 means a
                    // new link.
                    if (GameSettings.getInstance().getNetMode() == 0) {
                        reconnect = handler.address.equals(MainMidlet.getLocalizedString()) ? 0 : 1;
                    } else {
                        reconnect = handler.mode == 1 ? 1 : 0;
                    }

                    if (reconnect == 0) {
                        PacketDispatcher.getSessionManager().connectTo(address, true);
                    } else {
                        PacketDispatcher.getSessionManager().closeConnection();
                        PacketDispatcher.getSessionManager().connect(address, true);
                        PacketDispatcher.setActive(true);
                    }

                    // From here NetworkSetupScreen owns the flow. The return skips the send and
                    // info handling below for this frame.
                    NetworkSetupScreen.getInstance().changeState((byte) 1);
                    return;
                }

                // Kinds 1–6 have their own texts. Any other non-zero kind shows no new text, but
                // state still becomes 103.
                if (kind == 1) {
                    MessageBox.getInstance().showText("Hệ thống bất thường, không có tài khoản đăng nhập.");
                } else if (kind == 2) {
                    MessageBox.getInstance().showText("Server đang bảo trì, vui lòng thử lại sau.");
                } else if (kind == 3) {
                    MessageBox.getInstance().showText("Hệ thống bất thường, không kết nối được với máy chủ trò chơi.");
                } else if (kind == 4) {
                    MessageBox.getInstance().showText("Đăng nhập đã hết thời gian chờ, vui lòng thử lại.");
                } else if (kind == 5) {
                    MessageBox.getInstance().showText("Bị người chơi khác đá ngoại tuyến khi đăng nhập vào máy chủ.");
                } else if (kind == 6) {
                    MessageBox.getInstance().showText("Máy chủ trò chơi đã đầy, vui lòng thử lại sau.");
                }

                // Every failure returns to the server list with phase set to it, so closing the
                // message lets the user pick again.
                this.setState(this.stateServerList);
                super.phase = this.stateServerList;
                super.state = 103;
            }
        } else {
            LoginState handler;
            // Password-change reply. It is checked only while stateChangePasswordWait is current,
            // and the assignment inside the condition fetches the handler once.
            if (super.state == this.stateChangePasswordWait && (handler = PacketDispatcher.getAccountHandler()).hasOwner) {
                handler.hasOwner = false;
                StringBuffer buffer = new StringBuffer();
                if (handler.ownerKind == 0) {
                    buffer.append("Mật khẩu đã được thay đổi thành công.");
                } else {
                    buffer.append(handler.ownerText);
                }

                // Secrets are cleared after ownerText has been copied into the buffer, since the
                // message uses that text.
                handler.clearSecrets();
                MessageBox.getInstance().showText(buffer.toString());
                // Closing the result message always lands on the account screen.
                super.phase = this.stateMain;
                super.state = 103;
            }
        }

        // The send runs one frame after stateSendWait is entered, so the "sending" message set up
        // by setState is painted at least once first.
        if (super.state == this.stateSendWait) {
            super.state = this.stateSendReady;
            return;
        }

        if (super.state == this.stateSendReady) {
            // Recorded as the last type actually sent. The one-minute throttle compares against
            // this value.
            this.lastSendType = this.sendType;
            byte type = this.sendType;
            PacketDispatcher.getAccountHandler();
            // the request text is built but not sent
            if (type == 2) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(PacketDispatcher.getAccountHandler().getToken());
                buffer.append("|");
                buffer.append(this.newPassword);
            } else if (type == 0) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(PacketDispatcher.getAccountHandler().getServer());
                buffer.append("|");
                buffer.append(this.username);
                buffer.append("|");
                buffer.append(this.password);
            } else if (type == 1) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(PacketDispatcher.getAccountHandler().getNick());
                buffer.append("|");
                buffer.append(this.password);
            }

            // Resets the touch panel state and selection before control goes back to returnState.
            TouchPanel.state = 3;
            TouchPanel.selectedKey = -1;
            super.state = this.returnState;
            return;
        }

        // Info text reply for state 106, which title item 5 requests. It is wrapped to the screen
        // width less 60 and split into pages.
        if (super.state == 106 && PacketDispatcher.getAccountHandler().hasInfo) {
            PacketDispatcher.getAccountHandler().hasInfo = false;
            this.scrollText = TextBlock.create(PacketDispatcher.getAccountHandler().info, Fonts.font, GameConfig.screenWidth - 60);
            // Lines per page from the height left after 56 px at the bottom and 31 px of chrome.
            // Example: a height of 320 and a line height of 16 give (320 - 87) / 16 = 14.
            this.itemHeight = (byte) ((GameConfig.screenHeight - 56 - 31) / Fonts.lineHeight);
            this.scrollOffset = 0;
            // Pages after the first. Example: 30 lines at 14 per page give (30 - 1) / 14 = 2, so the
            // counter runs from 1 to 3.
            this.maxPage = (byte) ((this.scrollText.getLineCount() - 1) / this.itemHeight);
            this.currentPage = 1;
            StringBuffer buffer = new StringBuffer();
            buffer.append(GameConfig.leftRightKeyLabel);
            buffer.append("lật trang,");
            buffer.append(GameConfig.rightSoftKeyLabel).append("đóng cửa");
            UiRenderer.showMessage(buffer.toString());
            // State 110 is the paged reader. onKey turns its pages and closes it.
            super.state = 110;
        }
    }

    /**
     * Builds both sprite frame tables the first time it runs, loads their images and opens the
     * title menu. The null checks keep the frame tables across later calls.
     */
    public final void init() {
        GraphicsUtil.loadExpandSprites();
        if (this.buttonSprites == null) {
            this.buttonSprites = new SpriteBase();
            this.buttonSprites.frames = this.tileRects;
        }

        if (this.selectorSprites == null) {
            this.selectorSprites = new SpriteBase();
            short[][] frames = new short[14][4];
            for (int i = 0; i < frames.length; ++i) {
                // Two columns of seven 61×16 cells. Example: i = 9 gives x = 9 / 7 * 61 = 61 and y
                // = (9 % 7) << 4 = 32.
                short x = (short) (i / 7 * 61);
                short y = (short) ((i % 7) << 4);
                frames[i] = new short[]{x, y, 61, 16};
            }

            this.selectorSprites.frames = frames;
        }

        this.loadSprites();
        this.setState((byte) 101);
    }

    /**
     * Reloads any image that releaseSprites dropped. buttonSprites and selectorSprites must
     * already exist, so init has to run before it.
     */
    public final void loadSprites() {
        if (this.buttonSprites.image == null) {
            GraphicsUtil.loadWelcome();
            this.buttonSprites.image = GraphicsUtil.welcomeImage;
        }

        if (this.selectorSprites.image == null) {
            GraphicsUtil.loadMainMenu();
            this.selectorSprites.image = GraphicsUtil.mainMenuImage;
        }

        GraphicsUtil.loadWing();
    }

    /**
     * Drops the scene's images and the shared GraphicsUtil copies together. loadSprites must run
     * again before this scene is painted.
     */
    public final void releaseSprites() {
        this.buttonSprites.image = null;
        GraphicsUtil.welcomeImage = null;
        this.selectorSprites.image = null;
        GraphicsUtil.mainMenuImage = null;
        GraphicsUtil.wingImage = null;
    }

    /**
     * Routes a key by state. Each open message box takes the key first, and the menus only see
     * keys when no box is waiting. Most branches return at once, so one key acts on one thing.
     */
    public final void onKey(int key) {
        // Title menu. Handling order: browser prompt, then message box, then the menu itself.
        if (super.state == 101) {
            if (this.launchingBrowser) {
                KeyResult result;
                // Secondary-box result: code 0 opens the link and code 1 closes the prompt, which
                // also stops the game loop for link 6. Any other code leaves the prompt open.
                if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code != 0) {
                    if (result.code == 1) {
                        if (this.lastLinkType == 6) {
                            GameLoop.running = false;
                        }

                        this.launchingBrowser = false;
                    }

                    return;
                }

                try {
                    // When platformRequest returns true, or the link came with exit (item 6), the
                    // game loop is stopped. If it throws, launchingBrowser stays set, so the
                    // confirm box is still painted and still takes keys.
                    if (((MIDlet) MainMidlet.getInstance()).platformRequest(this.browserUrl) || this.lastLinkType == 6) {
                        GameLoop.running = false;
                    }
                    this.launchingBrowser = false;
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            }

            // An open info message takes the key until it returns code 1.
            if (this.messagePending) {
                if (MessageBox.getInstance().handleKey2(key).code == 1) {
                    this.messagePending = false;
                }

                return;
            }

            // with seven entries only six are shown; scroll the visible window on wrap-around
            if (this.menuList.getItemCount() == 7) {
                // The window is set from the cursor as it stands before handleKey moves it.
                // Example: from row 6 key 1 leads to row 0, so the window starts at 0. From row 5
                // it leads to row 6, so the window starts at 1.
                if (key == 1) {
                    if (this.menuList.getCursorIndex() == 6) {
                        this.firstVisibleIndex = 0;
                    } else if (this.menuList.getCursorIndex() == 5) {
                        this.firstVisibleIndex = 1;
                    }
                } else if (key == 3) {
                    if (this.menuList.getCursorIndex() == 0) {
                        this.firstVisibleIndex = 1;
                    } else if (this.menuList.getCursorIndex() == 1) {
                        this.firstVisibleIndex = 0;
                    }
                }
            }

            KeyResult result;
            if ((result = this.menuList.handleKey(key)).code == 0) {
                int itemId;
                // Item 0 exists only when a saved server and password were present at
                // setState(101), and the check is repeated against freshly loaded settings. If it
                // now fails, the key does nothing.
                if ((itemId = this.menuItemIds[result.value]) == 0) {
                    this.pendingLogin = false;
                    GameSettings settings = GameSettings.getInstance();
                    settings.load();
                    if (settings.getServerId() >= 0 && settings.getPassword().length() > 0) {
                        // phase 101 makes paint draw the title screen under the loading animation,
                        // and errors return to it.
                        super.phase = super.state;
                        // The account menu is built only when it has never existed, so that a
                        // later return to the account screen has rows to draw.
                        if (this.accountMenuIds == null) {
                            this.setState(this.stateMain);
                        }

                        // pendingConnect true and retryFlag false make the config handler in
                        // update go back to the title state after connecting.
                        NetworkSetupScreen.getInstance().setPendingConnect(true);
                        NetworkSetupScreen.getInstance().setRetryFlag(false);
                        PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), false);
                        PacketDispatcher.getAccountHandler().hasMeta = false;
                        // Writes the loaded values back through the setters without saving, then
                        // logs in to the saved server. update waits for hasMeta in stateLoggedIn.
                        settings.setServerId(settings.getServerId());
                        settings.setAreaName(settings.getAreaName());
                        settings.setServerLabel(settings.getServerLabel());
                        settings.setAccount(settings.getAccount());
                        settings.setPassword(settings.getPassword());
                        PacketDispatcher.getAccountHandler().sendLogin(GameSettings.getInstance().getAccount(), GameSettings.getInstance().getPassword(), GameSettings.getInstance().getServerId());
                        super.state = this.stateLoggedIn;
                        return;
                    }
                } else {
                    // Item 1 reloads settings and opens the account screen, whose menu is rebuilt
                    // from those settings.
                    if (itemId == 1) {
                        GameSettings.getInstance().load();
                        this.setState(this.stateMain);
                        return;
                    }

                    if (itemId == 2) {
                        this.showRegisterForm();
                        return;
                    }

                    // The two parts of the text are joined with no space between them.
                    if (itemId == 3) {
                        StringBuffer buffer = new StringBuffer("Xin lỗi, chúng tôi hiện đang đóng cửa")
                                .append("Chức năng ràng buộc điện thoại di động.");
                        MessageBox.getInstance().showText(buffer.toString());
                        this.messagePending = true;
                        return;
                    }

                    if (itemId == 4) {
                        // The prompt only shows the question. The link itself opens on the next
                        // confirming key in the branch above.
                        this.launchingBrowser = true;
                        this.browserUrl = GameConfig.titleText;
                        this.lastLinkType = itemId;
                        MessageBox.getSecondaryInstance().showConfirm("Bạn có muốn truy cập trang web chính thức của \"Ancient II\" không? Những tin tức thú vị và chiến lược mới nhất đều có ở đó!");
                        return;
                    }

                    // Asks for the info text with a request of index 18 and clears hasInfo first,
                    // so only the new reply moves state 106 on.
                    if (itemId == 5) {
                        Connection2 handler = PacketDispatcher.getAccountHandler();
                        PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), false);
                        ReaderState request = new ReaderState();
                        request.setIndex(18);
                        handler.writeTo(request);
                        PacketDispatcher.getAccountHandler().hasInfo = false;
                        super.state = 106;
                        return;
                    }

                    if (itemId == 6) {
                        // With no second link configured, item 6 stops the game loop at once.
                        // Otherwise it asks before opening the link.
                        if (GameConfig.subtitleText == null || GameConfig.subtitleText.equals("")) {
                            GameLoop.running = false;
                            return;
                        }

                        this.lastLinkType = itemId;
                        this.launchingBrowser = true;
                        this.browserUrl = GameConfig.subtitleText;
                        MessageBox.getSecondaryInstance().showConfirm("Bạn có muốn truy cập trang web chính thức của \"Ancient II\" không? Những tin tức thú vị và chiến lược mới nhất đều có ở đó!");
                    }
                }
            }

            return;
        }

        // Account screen. Open boxes take the key first, then the account menu gets it.
        if (super.state == this.stateMain) {
            if (this.messagePending) {
                if (MessageBox.getInstance().handleKey2(key).code == 1) {
                    this.messagePending = false;
                }

                return;
            }

            // Confirm answer: code 1 drops the pending new password, and code 0 queues a type 2
            // send through stateSendWait with this screen as returnState. Other codes keep the box
            // open.
            if (this.waitingResponse) {
                KeyResult result;
                if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code == 1) {
                    this.newPassword = null;
                    this.waitingResponse = false;
                    return;
                }

                if (result.code == 0) {
                    this.waitingResponse = false;
                    this.returnState = super.state;
                    this.sendType = 2;
                    this.setState(this.stateSendWait);
                }

                return;
            }

            // a digit key on the account or password row opens its input form
            int digit;
            if ((this.accountMenu.getCursorIndex() == 0 || this.accountMenu.getCursorIndex() == 1) &&
                    key != -1 && (digit = TouchInput.getHeadY()) >= 48 && digit <= 57) {
                // 21 is the key handleKey treats as select here, so typing on these rows opens the
                // field form.
                key = 21;
            }

            KeyResult result;
            if ((result = this.accountMenu.handleKey(key)).code == 0) {
                int itemId;
                // Row ids: 0 account form, 1 password form, 3 quick login with the saved server, 4
                // login then choose a server, 5 change-password form, 6 info message, 7
                // registration.
                if ((itemId = this.accountMenuIds[result.value]) == 0) {
                    super.phase = super.state;
                    ConfirmForm form = ConfirmForm.getInstance();
                    form.deleteAll();
                    // The TextField starts with the current value and allows at most 11
                    // characters. Constraint 0 is MIDP's TextField.ANY.
                    this.accountField = new TextField("Nhập số tài khoản", this.username, 11, 0);
                    form.append(this.accountField);
                    form.append(this.hints[0]);
                    form.append(this.hints[1]);
                    form.setCommandListener(this);
                    MainMidlet.setScreen(form);
                    super.state = this.stateInputAccount;
                    return;
                }

                if (itemId == 1) {
                    super.phase = super.state;
                    ConfirmForm form = ConfirmForm.getInstance();
                    form.deleteAll();
                    // Password entry allows up to 8 characters. commandAction only rejects an
                    // empty entry.
                    this.passwordField = new TextField("Nhập mật khẩu", this.password, 8, 0);
                    form.append(this.passwordField);
                    form.append(this.hints[0]);
                    form.append(this.hints[2]);
                    form.setCommandListener(this);
                    MainMidlet.setScreen(form);
                    super.state = this.stateInputPassword;
                    return;
                }

                // pendingLogin is cleared so that any server list shown after this login is built
                // from new config.
                if (itemId == 3) {
                    this.pendingLogin = false;
                    // Quick login needs the typed credentials to equal the saved ones, so the
                    // saved server belongs to this account. Otherwise the next block logs in at
                    // server 0 with the saved server cleared.
                    if (GameSettings.getInstance().getServerId() >= 0
                            && this.username.equals(GameSettings.getInstance().getAccount())
                            && this.password.equals(GameSettings.getInstance().getPassword())) {
                        super.phase = super.state;
                        NetworkSetupScreen.getInstance().setPendingConnect(false);
                        // retryFlag makes an accepted config reply go back to this account screen
                        // rather than to the title or the server list.
                        NetworkSetupScreen.getInstance().setRetryFlag(true);
                        PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), false);
                        PacketDispatcher.getAccountHandler().hasMeta = false;
                        GameSettings settings = GameSettings.getInstance();
                        settings.setServerId(settings.getServerId());
                        settings.setAreaName(settings.getAreaName());
                        settings.setServerLabel(settings.getServerLabel());
                        settings.setAccount(this.username);
                        settings.setPassword(this.password);
                        // The area id is reset and saved before the login. The server id, area
                        // name and label are kept.
                        GameSettings.getInstance().setAreaId(-1);
                        GameSettings.getInstance().save();
                        PacketDispatcher.getAccountHandler().sendLogin(this.username, this.password, settings.getServerId());
                        super.state = this.stateLoggedIn;
                        return;
                    }

                    // With either field empty, nothing is sent and the key is ignored.
                    if (this.username.length() > 0 && this.password.length() > 0) {
                        super.phase = super.state;
                        PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), false);
                        PacketDispatcher.getAccountHandler().hasMeta = false;
                        GameSettings.getInstance().setAccount(this.username);
                        GameSettings.getInstance().setPassword(this.password);
                        GameSettings.getInstance().setServerId(-1);
                        GameSettings.getInstance().setAreaName("");
                        GameSettings.getInstance().setServerLabel("");
                        GameSettings.getInstance().setAreaId(-1);
                        GameSettings.getInstance().save();
                        PacketDispatcher.getAccountHandler().sendLogin(this.username, this.password, 0);
                        super.state = this.stateLoggedIn;
                        return;
                    }
                } else if (itemId == 4) {
                    this.pendingLogin = false;
                    if (this.username.length() > 0 && this.password.length() > 0) {
                        super.phase = super.state;
                        PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), false);
                        PacketDispatcher.getAccountHandler().hasMeta = false;
                        // Saved server details are wiped only when the credentials differ from the
                        // saved ones. The new credentials are set but saved later by other paths.
                        if (!this.username.equals(GameSettings.getInstance().getAccount()) || !this.password.equals(GameSettings.getInstance().getPassword())) {
                            GameSettings.getInstance().setServerId(-1);
                            GameSettings.getInstance().setAreaName("");
                            GameSettings.getInstance().setServerLabel("");
                            GameSettings.getInstance().setAreaId(-1);
                            GameSettings.getInstance().save();
                        }
                        GameSettings.getInstance().setAccount(this.username);
                        GameSettings.getInstance().setPassword(this.password);
                        PacketDispatcher.getAccountHandler().sendLogin(this.username, this.password, 0);
                        super.state = this.stateLoggedIn;
                        return;
                    }
                } else {
                    // Change-password form. It opens empty and does not use the current
                    // credentials. Its fields are read back in the stateChangePassword branch of
                    // commandAction.
                    if (itemId == 5) {
                        ConfirmForm form = ConfirmForm.getInstance();
                        form.deleteAll();
                        this.accountField = new TextField("Nhập số tài khoản", "", 11, 0);
                        this.passwordField = new TextField("Nhập mật khẩu gốc", "", 8, 0);
                        this.confirmField = new TextField("Nhập mật khẩu mới", "", 8, 0);
                        this.newPasswordConfirmField = new TextField("Xác nhận mật khẩu mới", "", 8, 0);
                        form.append(this.accountField);
                        form.append(this.passwordField);
                        form.append(this.confirmField);
                        form.append(this.newPasswordConfirmField);
                        form.append(this.hints[0]);
                        form.append(this.hints[1]);
                        form.append(this.hints[2]);
                        form.setCommandListener(this);
                        MainMidlet.setScreen(form);
                        super.state = this.stateChangePassword;
                        return;
                    }

                    // Informational text only. messagePending routes the next keys to the primary
                    // box.
                    if (itemId == 6) {
                        StringBuffer buffer = new StringBuffer("Xin lỗi, chúng tôi hiện đang đóng cửa")
                                .append("Chức năng khôi phục mật khẩu.");
                        MessageBox.getInstance().showText(buffer.toString());
                        this.messagePending = true;
                        return;
                    }

                    if (itemId == 7) {
                        this.showRegisterForm();
                        return;
                    }
                }
            } else {
                // Code 1 leaves the account screen for the title menu, which setState rebuilds.
                if (result.code == 1) {
                    this.setState((byte) 101);
                    return;
                }

                // Row 2 is the last-login text. When a 1 or 3 key lands the cursor there, the key
                // is applied again so that the cursor steps over it.
                if ((key == 3 || key == 1) && this.accountMenu.getCursorIndex() == 2) {
                    this.accountMenu.handleKey(key);
                    return;
                }
            }

            return;
        }

        // Server screen. The registration success box is handled first, then either the area tabs
        // or the server list, depending on serverMode.
        if (super.state == this.stateServerList) {
            if (this.waitingResponse) {
                // Any key closes the secondary box. With session type 1, the session's command
                // text then opens as a message whose phase is this screen.
                MessageBox.getSecondaryInstance().handleKey2(key);
                this.waitingResponse = false;
                if (PacketDispatcher.getAccountHandler().session.type == 1) {
                    super.phase = super.state;
                    MessageBox.getInstance().showText(PacketDispatcher.getAccountHandler().session.toCommandString());
                    super.state = 103;
                }

                return;
            }

            // Tabs have focus. Code 1 goes back to the account screen. Values 101 or 97 move focus
            // into the list, and 98 and 99 resize the list for the newly selected area.
            if (this.serverMode == 119) {
                KeyResult result;
                if ((result = UiRenderer.pageKeyAction(key)).code == 1) {
                    this.setState(this.stateMain);
                    return;
                }

                if (result.code == 0) {
                    if (result.value == 101 || result.value == 97) {
                        this.serverMode = 120;
                        this.refreshServerList();
                        return;
                    }

                    if (result.value == 98) {
                        this.refreshServerList();
                        return;
                    }

                    if (result.value == 99) {
                        this.refreshServerList();
                        return;
                    }
                }
            } else if (this.serverMode == 120) {
                // Key 3 on the first server row gives focus back to the tabs instead of moving the
                // cursor.
                if (key == 3 && this.serverMenu.getCursorIndex() == 0) {
                    this.serverMode = 119;
                    this.refreshServerList();
                    return;
                }

                KeyResult result;
                if ((result = this.serverMenu.handleKey(key)).code == 1) {
                    this.serverMode = 119;
                    this.refreshServerList();
                    return;
                }

                if (result.code == 0) {
                    // The server is found by the selected area tab and the list cursor. Its id and
                    // area name are saved as the last login.
                    int serverId = this.serverTable.servers[UiRenderer.getSelectedIndex()][this.serverMenu.getCursorIndex()].id;
                    super.phase = super.state;
                    GameSettings.getInstance().setServerId(serverId);
                    GameSettings.getInstance().setAreaName(this.serverTable.areaNames[UiRenderer.getSelectedIndex()]);
                    String serverName = this.serverTable.servers[UiRenderer.getSelectedIndex()][this.serverMenu.getCursorIndex()].name;
                    int markIndex;
                    // The label is cut before the first character with code 60 ('<'), and one more
                    // character before it is dropped too, because the end index is markIndex - 1.
                    if ((markIndex = serverName.indexOf(60)) != -1) {
                        serverName = serverName.substring(0, markIndex - 1);
                    }

                    GameSettings.getInstance().setServerLabel(serverName);
                    GameSettings.getInstance().save();
                    // hasConfig is cleared before the request goes out, so stateLoggingIn reacts
                    // only to the reply to this choice.
                    PacketDispatcher.getAccountHandler().hasConfig = false;
                    Connection2 handler = PacketDispatcher.getAccountHandler();
                    // Request index 6 carries 4 zero bytes followed by the chosen server id as an
                    // int.
                    ReaderState request = new ReaderState();
                    request.setIndex(6);
                    request.writeBytes(new byte[4]);
                    request.writeInt(serverId);
                    handler.writeTo(request);
                    super.state = this.stateLoggingIn;
                }
            }

            return;
        }

        // Message state. A closing key returns to the screen saved in phase.
        if (super.state == 103) {
            if (MessageBox.getInstance().handleKey2(key).code == 1) {
                super.state = super.phase;
            }

            return;
        }

        // Recover screen. Boxes come first, then the sub-mode decides between the tab bar, the
        // rows of page 0 and the rows of page 1.
        if (super.state == this.stateRecover) {
            // The secondary box keeps the key until it returns code 1. Code 0 also clears the
            // flag.
            if (this.waitingResponse) {
                KeyResult result;
                if ((result = MessageBox.getSecondaryInstance().handleKey2(key)).code != 0) {
                    if (result.code == 1) {
                        this.waitingResponse = false;
                    }

                    return;
                }

                this.waitingResponse = false;
                return;
            }

            // After the confirm, any real key sends the login at server 0 if both fields are
            // filled. The flag is cleared either way, so an empty field just drops the prompt.
            if (this.awaitingRetry) {
                if (key != -1) {
                    super.phase = super.state;
                    this.pendingLogin = false;
                    if (this.username.length() > 0 && this.password.length() > 0) {
                        super.phase = super.state;
                        PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), false);
                        PacketDispatcher.getAccountHandler().hasMeta = false;
                        GameSettings.getInstance().setAccount(this.username);
                        GameSettings.getInstance().setPassword(this.password);
                        PacketDispatcher.getAccountHandler().sendLogin(this.username, this.password, 0);
                        super.state = this.stateLoggedIn;
                    }

                    this.awaitingRetry = false;
                }

                return;
            }

            if (this.messagePending) {
                if (MessageBox.getInstance().handleKey2(key).code == 1) {
                    this.messagePending = false;
                }

                return;
            }

            // Tab bar. Key 22 leaves for phase, and if that is the server list with session type
            // 1, the command text is shown. Value 101 enters the rows of the current page, and 98
            // and 99 reload the page text and fields for page 0 or page 1.
            if (this.subState == 102) {
                if (key == 22) {
                    super.state = super.phase;
                    if (super.state == this.stateServerList && PacketDispatcher.getAccountHandler().session.type == 1) {
                        super.phase = super.state;
                        MessageBox.getInstance().showText(PacketDispatcher.getAccountHandler().session.toCommandString());
                        super.state = 103;
                    }

                    return;
                }

                KeyResult result;
                if ((result = UiRenderer.keyAction(key)).code == 0) {
                    if (result.value == 101) {
                        byte page;
                        if ((page = UiRenderer.getPageIndex()) == 0) {
                            this.subState = 8;
                        } else if (page == 1) {
                            this.subState = 88;
                        }

                        this.cursorIndex = 0;
                        return;
                    }

                    if (result.value == 98) {
                        this.setupInputFields(true);
                        this.subState = 102;
                        return;
                    }

                    if (result.value == 99) {
                        this.setupInputFields(false);
                        this.subState = 102;
                        return;
                    }
                }
            } else if (this.subState == 8) {
                if (key == 22) {
                    this.cursorIndex = 0;
                    this.subState = 102;
                    return;
                }

                // Key 1 moves down and stops at row 2, the button.
                if (key == 1) {
                    ++this.cursorIndex;
                    if (this.cursorIndex >= 2) {
                        this.cursorIndex = 2;
                        return;
                    }
                } else if (key == 3) {
                    // Moving up past row 0 gives focus back to the tab bar.
                    --this.cursorIndex;
                    if (this.cursorIndex < 0) {
                        this.cursorIndex = 0;
                        this.subState = 102;
                        return;
                    }
                } else if (key == 21 || key == 5) {
                    // Rows 0 and 1 open forms whose answers come back in commandAction as
                    // sub-modes 9 and 10.
                    if (this.cursorIndex == 0) {
                        ConfirmForm form = ConfirmForm.getInstance();
                        form.deleteAll();
                        this.accountField = new TextField("Nhập số tài khoản", this.username, 11, 0);
                        form.append(this.accountField);
                        form.append(this.hints[0]);
                        form.append(this.hints[1]);
                        form.setCommandListener(this);
                        MainMidlet.setScreen(form);
                        this.subState = 9;
                        return;
                    }

                    if (this.cursorIndex == 1) {
                        ConfirmForm form = ConfirmForm.getInstance();
                        form.deleteAll();
                        this.passwordField = new TextField("Nhập mật khẩu", this.password, 8, 0);
                        form.append(this.passwordField);
                        form.append(this.hints[0]);
                        form.append(this.hints[2]);
                        form.setCommandListener(this);
                        MainMidlet.setScreen(form);
                        this.subState = 10;
                        return;
                    }

                    if (this.cursorIndex == 2) {
                        // The button needs both fields filled. The confirm text comes from the
                        // handler, and awaitingRetry sends the login on the next key.
                        if (this.password.length() != 0 && this.username.length() != 0) {
                            MessageBox.getSecondaryInstance().showConfirm(PacketDispatcher.getAccountHandler().getPassword());
                            this.awaitingRetry = true;
                            return;
                        }

                        MessageBox.getInstance().showText("Vui lòng nhập thông tin đầy đủ!");
                        this.messagePending = true;
                        return;
                    }
                }
            } else if (this.subState == 88) {
                // Page 1 mirrors page 0 with two rows: the password row, then the button.
                if (key == 22) {
                    this.cursorIndex = 0;
                    this.subState = 102;
                    return;
                }

                if (key == 1) {
                    ++this.cursorIndex;
                    if (this.cursorIndex > 0) {
                        this.cursorIndex = 1;
                        return;
                    }
                } else if (key == 3) {
                    --this.cursorIndex;
                    if (this.cursorIndex < 0) {
                        this.cursorIndex = 0;
                        this.subState = 102;
                        return;
                    }
                } else if (key == 21 || key == 5) {
                    if (this.cursorIndex == 0) {
                        ConfirmForm form = ConfirmForm.getInstance();
                        form.deleteAll();
                        this.passwordField = new TextField("Nhập mật khẩu", this.password, 8, 0);
                        form.append(this.passwordField);
                        form.append(this.hints[0]);
                        form.append(this.hints[2]);
                        form.setCommandListener(this);
                        MainMidlet.setScreen(form);
                        this.subState = 89;
                        return;
                    }

                    if (this.cursorIndex == 1) {
                        // Only the password is required on this page. The button shows the
                        // handler's region text as the confirm.
                        if (this.password.length() == 0) {
                            MessageBox.getInstance().showText("Vui lòng nhập thông tin đầy đủ!");
                            this.messagePending = true;
                            return;
                        }

                        MessageBox.getSecondaryInstance().showConfirm(PacketDispatcher.getAccountHandler().getRegion());
                        this.awaitingRetry = true;
                    }
                }
            }

            return;
        }

        // Paged reader. Key 0 goes back a page and key 2 goes forward, staying within 1..maxPage +
        // 1. Example: itemHeight 14 and page 3 give scrollOffset 28. Keys 21, 5 and 22 go back to
        // the title.
        if (super.state == 110) {
            if (key == 0) {
                if (this.currentPage > 1) {
                    --this.currentPage;
                    this.scrollOffset = (byte) ((this.currentPage - 1) * this.itemHeight);
                }
            } else if (key == 2) {
                if (this.currentPage - 1 < this.maxPage) {
                    ++this.currentPage;
                    this.scrollOffset = (byte) ((this.currentPage - 1) * this.itemHeight);
                }
            } else if (key == 21 || key == 5 || key == 22) {
                super.state = 101;
            }
        }
    }

    /**
     * Opens the registration form. phase keeps the calling screen (title or account), and cancel
     * returns there. Validation and sending happen in commandAction under stateRegister.
     */
    private void showRegisterForm() {
        super.phase = super.state;
        ConfirmForm form = ConfirmForm.getInstance();
        form.deleteAll();
        this.accountField = new TextField("Nhập số tài khoản", "", 11, 0);
        this.passwordField = new TextField("Nhập mật khẩu", "", 8, 0);
        this.confirmField = new TextField("Xác nhận mật khẩu", "", 8, 0);
        form.append(this.accountField);
        form.append(this.passwordField);
        form.append(this.confirmField);
        // Choice type 2 is MIDP's Choice.MULTIPLE, giving one checkbox, which starts ticked.
        this.agreeChoice = new ChoiceGroup("", 2);
        this.agreeChoice.append("Đồng ý với thỏa thuận người dùng", null);
        this.agreeChoice.setSelectedIndex(0, true);
        form.append(this.agreeChoice);
        form.append(this.hints[0]);
        form.append(this.hints[1]);
        form.append(this.hints[2]);
        form.append(this.hints[3]);
        form.setCommandListener(this);
        MainMidlet.setScreen(form);
        super.state = this.stateRegister;
    }

    /**
     * Draws the top strip and then the screen for the current state. Wait and message states first
     * draw the screen they came from, taken from phase or returnState. Open boxes are painted
     * last.
     */
    public final void paint(Graphics g) {
        GameUtil.fillColoredRect(g, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height, 459264);
        // The title state and the info-loading state 106 share the title screen. 106 adds the
        // loading animation.
        if (super.state != 101 && super.state != 106) {
            if (super.state == this.stateMain) {
                this.drawAccountList(g);
            } else if (super.state == this.stateLoggedIn) {
                // An overlay, when present, replaces the underlying screen while the login reply
                // is awaited.
                if (super.overlay != null) {
                    super.overlay.paint(g);
                } else if (super.phase == 101) {
                    this.drawMainScreen(g);
                } else if (super.phase == this.stateMain) {
                    this.drawAccountList(g);
                }

                UiRenderer.drawLoading(g);
            } else if (super.state == this.stateServerList) {
                this.drawServerSelect(g);
            } else if (super.state == this.stateLoggingIn) {
                if (super.overlay != null) {
                    super.overlay.paint(g);
                } else if (super.phase == 101) {
                    this.drawMainScreen(g);
                } else if (super.phase == this.stateMain) {
                    this.drawAccountList(g);
                } else {
                    this.drawServerSelect(g);
                }

                UiRenderer.drawLoading(g);
            } else if (super.state == 103) {
                if (super.phase == 101) {
                    this.drawMainScreen(g);
                } else if (super.phase == this.stateMain) {
                    this.drawAccountList(g);
                } else if (super.phase == this.stateServerList) {
                    this.drawServerSelect(g);
                } else if (super.phase == this.stateRecover) {
                    this.drawAccountMenu(g);
                }

                MessageBox.getInstance().paint(g);
            } else if (super.state == this.stateRegisterWait) {
                this.drawMainScreen(g);
                UiRenderer.drawLoading(g);
            } else if (super.state == this.stateChangePasswordWait) {
                this.drawAccountList(g);
                UiRenderer.drawLoading(g);
            } else if (super.state == this.stateRecover) {
                this.drawAccountMenu(g);
            } else if (super.state != this.stateSendWait && super.state != this.stateSendReady) {
                if (super.state == 110) {
                    UiRenderer.drawBackground(g, 0);
                    UiRenderer.drawImageFrame(g, this.selectorSprites.image, 0, 112, 90, 12);
                    UiRenderer.drawPanel(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
                    g.setColor(16777215);
                    // Draws itemHeight lines starting at scrollOffset, so each page shows its own
                    // slice of the wrapped text.
                    this.scrollText.draw(g, 31, 35, this.scrollOffset, this.itemHeight, Fonts.lineHeight, 16777215);
                    int pageY = GameConfig.screenHeight - 56;
                    int pageX = GameConfig.screenWidth / 2 - 2;
                    GraphicsUtil.drawDigitAdvanceWide(g, 0, pageX, pageY);
                    // The current page is drawn left of pageX and the total (maxPage + 1) to its
                    // right.
                    GraphicsUtil.drawNum(g, 0, this.currentPage, pageX - 9, pageY);
                    GraphicsUtil.drawNum(g, 1, this.maxPage + 1, pageX + 5, pageY);
                    // The back arrow shows only after page 1, and the forward arrow only before
                    // the last page. Both move with animTick.
                    if (this.currentPage > 1) {
                        GraphicsUtil.drawTooltipArrow(g, 2, GameConfig.screenWidth / 2 - 20 - GraphicsUtil.animTick, pageY);
                    }

                    if (this.currentPage < this.maxPage + 1) {
                        GraphicsUtil.drawTooltipArrow(g, 3, GameConfig.screenWidth / 2 + 17 + GraphicsUtil.animTick, pageY);
                    }

                    // Shared animation counter: animState counts frames up to animIndex, then
                    // animDirty changes sign, so animTick swings back and forth. drawMainScreen
                    // advances the same counters.
                    ++GraphicsUtil.animState;
                    if (GraphicsUtil.animState == GraphicsUtil.animIndex) {
                        GraphicsUtil.animDirty = (byte) -GraphicsUtil.animDirty;
                        GraphicsUtil.animState = 0;
                    }

                    GraphicsUtil.animTick += GraphicsUtil.animDirty;
                    UiRenderer.drawMessage(g);
                }
            } else {
                if (this.returnState == this.stateMain) {
                    this.drawAccountList(g);
                } else if (this.returnState == this.stateRecover) {
                    this.drawAccountMenu(g);
                }

                MessageBox.getInstance().paint(g);
            }
        } else {
            this.drawMainScreen(g);
            if (super.state == 106) {
                UiRenderer.drawLoading(g);
            }
        }

        // Message boxes are drawn last so they sit above every screen; launchingBrowser,
        // waitingResponse and awaitingRetry use the secondary box.
        if (this.launchingBrowser) {
            MessageBox.getSecondaryInstance().paint(g);
        }

        if (this.messagePending) {
            MessageBox.getInstance().paint(g);
        }

        if (this.waitingResponse || this.awaitingRetry) {
            MessageBox.getSecondaryInstance().paint(g);
        }

    }

    /**
     * Draws the recover screen: the tab bar (highlighted while subState is 102), the hint line,
     * the page text from TextRenderer and the rows of the current tab page. The bottom bar from
     * setupInputFields must already exist.
     */
    private void drawAccountMenu(Graphics g) {
        UiRenderer.drawTabs(g, this.subState == 102);
        byte page = UiRenderer.getPageIndex();
        GameUtil.drawStringColored(g, this.hintText, GameConfig.halfWidth, 30, 17, 16777215);
        GameUtil.fillColoredRect(g, 18, 152, 322, 1, 16777215);
        GameUtil.setClipScreen(g);
        UiRenderer.drawOutlinedTextDefault(g, "[Lời nhắc]:", 0, 18, 158, 16777215, 0);
        TextRenderer.getInstance().paint(g);

        // Page 0 rows start at y 61 and step 30: account at 61, password at 91 and the wide button
        // at 121.
        if (page == 0) {
            int centerX = GameConfig.screenWidth >> 1;
            int rowY = 61;
            for (int row = 0; row < 3; ++row) {
                // Rows are highlighted only while the row sub-mode for this page has focus, so tab
                // focus shows none.
                boolean selected = row == this.cursorIndex && this.subState == 8;
                int color = selected ? 7232632 : 3285309;
                if (row == 0) {
                    if (selected) {
                        GraphicsUtil.drawRoundPrompt(g, centerX - 87 - 4, rowY + 14 - 12, centerX + 87);
                    }

                    GraphicsUtil.drawNewBoxFrameAlpha(g, 95, rowY, 57, 21, color);
                    this.buttonSprites.drawFrameInClip(g, 95, rowY, 57, 21, 0, 3);
                    GameUtil.fillColoredRect(g, 163, rowY, 94, 21, selected ? 11049389 : color);
                    GameUtil.drawStringColored(g, this.username, 166, rowY + (21 - Fonts.lineHeight) / 2, 20, 16776960);
                } else if (row == 1) {
                    if (selected) {
                        GraphicsUtil.drawRoundPrompt(g, centerX - 87 - 4, rowY + 14 - 12, centerX + 87);
                    }

                    GraphicsUtil.drawNewBoxFrameAlpha(g, 95, rowY, 57, 21, color);
                    this.buttonSprites.drawFrameInClip(g, 95, rowY, 57, 21, 1, 3);
                    GameUtil.fillColoredRect(g, 163, rowY, 94, 21, selected ? 11049389 : color);
                    // The password is shown as one '*' per character. An 8-character password
                    // gives eight stars.
                    StringBuffer stars = new StringBuffer();
                    for (int i = 0; i < this.password.length(); ++i) {
                        stars.append('*');
                    }

                    GameUtil.drawStringColored(g, stars.toString(), 166, rowY + (21 - Fonts.lineHeight) / 2, 20, 16776960);
                } else if (row == 2) {
                    if (selected) {
                        GraphicsUtil.drawRoundPrompt(g, centerX - 52 - 4, rowY + 14 - 12, centerX + 52);
                    }

                    GraphicsUtil.drawNewBoxFrameAlpha(g, 134, rowY, 87, 26, color);
                    this.buttonSprites.drawFrameInClip(g, 134, rowY, 87, 26, 29, 3);
                }

                rowY += 30;
            }
        } else if (page == 1) {
            int centerX = GameConfig.screenWidth >> 1;
            int rowY = 71;
            for (int row = 0; row < 2; ++row) {
                boolean selected = row == this.cursorIndex && this.subState == 88;
                int color = selected ? 7232632 : 3285309;
                if (row == 0) {
                    if (selected) {
                        GraphicsUtil.drawRoundPrompt(g, centerX - 87 - 4, rowY + 14 - 12, centerX + 87);
                    }

                    GraphicsUtil.drawNewBoxFrameAlpha(g, 95, rowY, 57, 21, color);
                    this.buttonSprites.drawFrameInClip(g, 95, rowY, 57, 21, 1, 3);
                    GameUtil.fillColoredRect(g, 163, rowY, 94, 21, selected ? 11049389 : color);
                    StringBuffer stars = new StringBuffer();
                    for (int i = 0; i < this.password.length(); ++i) {
                        stars.append('*');
                    }

                    GameUtil.drawStringColored(g, stars.toString(), 166, rowY + (21 - Fonts.lineHeight) / 2, 20, 16776960);
                } else if (row == 1) {
                    if (selected) {
                        GraphicsUtil.drawRoundPrompt(g, centerX - 52 - 4, rowY + 14 - 12, centerX + 52);
                    }

                    GraphicsUtil.drawNewBoxFrameAlpha(g, 134, rowY, 87, 26, color);
                    this.buttonSprites.drawFrameInClip(g, 134, rowY, 87, 26, 30, 3);
                }

                rowY += 36;
            }
        }

        this.bottomBar.paint(g);
        GraphicsUtil.placeholder();
    }

    /**
     * Draws the server screen: the header sprite, the area icons (selected look while the tabs
     * have focus), the server list with rows from paintRow, and the account status centred 30 px
     * above the bottom.
     */
    private void drawServerSelect(Graphics g) {
        UiRenderer.drawPart(g, this.buttonSprites, 28);
        UiRenderer.drawItemListAt(g, this.areaIconsNormal, this.areaIconsSelected, false, this.isServerMode(), 8, 12);
        this.serverMenu.paint(g);
        int x = (GameConfig.screenWidth - this.statusText.getWidth()) / 2;
        int y = GameConfig.screenHeight - 30;
        this.statusText.draw(g, x, y, 18, 16777215);
        GraphicsUtil.placeholder();
    }

    /**
     * Row callback of the server list. It draws the wrapped server name and a status label
     * coloured by the status byte: -1, 0, 1 and 2 each get their own label and colour, and any
     * other value gets an empty label.
     */
    public final void paintRow(Graphics g, int index, int x, int y) {
        // The name is wrapped to two thirds of the screen width, so the right third stays free for
        // the label.
        TextBlock.create(this.serverTable.servers[UiRenderer.getSelectedIndex()][index].name, Fonts.font, (GameConfig.screenWidth << 1) / 3).draw(g, x, y, 30, 16777215);
        byte status = this.serverTable.servers[UiRenderer.getSelectedIndex()][index].status;
        String label = "";
        if (status == -1) {
            label = "duy trì";
        } else if (status == 0) {
            label = "Tốt";
        } else if (status == 1) {
            label = "đông đúc";
        } else if (status == 2) {
            label = "Đầy";
        }

        // The label is right-aligned inside the list bounds: inner width less 20 px and room for
        // three characters.
        int labelX = x + this.layoutHelper.innerWidth - 20 - Fonts.charWidth * 3;
        status = this.serverTable.servers[UiRenderer.getSelectedIndex()][index].status;
        int color = -1;
        if (status == -1) {
            color = 10132122;
        } else if (status == 0) {
            color = 65280;
        } else if (status == 1) {
            color = 15229979;
        } else if (status == 2) {
            color = 16711680;
        }

        GameUtil.drawStringDefault(g, label, labelX, y, color);
    }

    /**
     * Draws the account screen from accountMenuIds. Ids 0–2 have fixed places (account at y 52,
     * password at 86 and the last-login line at 124), and all other ids are buttons stacked from y
     * 171.
     */
    private void drawAccountList(Graphics g) {
        UiRenderer.drawPart(g, this.buttonSprites, 15);
        int centerX = GameConfig.screenWidth >> 1;
        int buttonY = 171;
        for (int row = 0; row < this.accountMenuIds.length; ++row) {
            boolean selected = row == this.accountMenu.getCursorIndex();
            int color = selected ? 7232632 : 3285309;
            int itemId = this.accountMenuIds[row];
            // Frame for this id. It is used only by rows that draw a sprite, so the -1 for id 2 is
            // never drawn.
            byte frame = this.optionTypes[itemId];

            // 0: account, 1: password, 2: last login line, other ids: buttons
            GameUtil.setClipScreen(g);
            if (itemId == 0) {
                if (selected) {
                    GraphicsUtil.drawRoundPrompt(g, centerX - 97 - 4, 54, centerX + 97 + 30);
                }

                GraphicsUtil.drawNewBoxFrameAlpha(g, 90, 52, 57, 21, color);
                this.buttonSprites.drawFrameInClip(g, 90, 52, 57, 21, frame, 3);
                GameUtil.fillColoredRect(g, 158, 53, 134, 21, selected ? 11049389 : color);
                GameUtil.drawStringColored(g, this.username, 161, 53 + (21 - Fonts.lineHeight) / 2, 20, 16776960);
            } else if (itemId == 1) {
                if (selected) {
                    GraphicsUtil.drawRoundPrompt(g, centerX - 97 - 4, 88, centerX + 97 + 30);
                }

                GraphicsUtil.drawNewBoxFrameAlpha(g, 90, 86, 57, 21, color);
                this.buttonSprites.drawFrameInClip(g, 90, 86, 57, 21, frame, 3);
                GameUtil.fillColoredRect(g, 158, 88, 134, 21, selected ? 11049389 : color);
                StringBuffer stars = new StringBuffer();
                for (int i = 0; i < this.password.length(); ++i) {
                    stars.append('*');
                }
                GameUtil.drawStringColored(g, stars.toString(), 161, 88 + (21 - Fonts.lineHeight) / 2, 20, 16776960);
            } else if (itemId == 2) {
                String info;
                // Shows the saved area name and server label, or a "none" text when no area is
                // saved.
                if (GameSettings.getInstance().getAreaName().length() > 0) {
                    info = new StringBuffer("Lần đăng nhập cuối cùng:")
                            .append(GameSettings.getInstance().getAreaName()).append(" ")
                            .append(GameSettings.getInstance().getServerLabel()).toString();
                } else {
                    info = "Lần đăng nhập cuối cùng: Không có";
                }

                GameUtil.drawStringColored(g, info, centerX, 124 + (21 - Fonts.lineHeight) / 2, 17, 16777215);
            } else {
                GraphicsUtil.drawNewBoxFrameAlpha(g, 125, buttonY, 109, 26, color);
                if (selected) {
                    GraphicsUtil.drawRoundPrompt(g, centerX - 60 - 4, buttonY + 14 - 12, centerX + 60);
                }
                this.buttonSprites.drawFrameInClip(g, 150, buttonY, 57, 26, frame, 3);
                // Buttons step 29 px. The saved layout's ids 3, 4, 7, 5, 6 land at y 171, 200,
                // 229, 258 and 287.
                buttonY += 29;
            }
        }

        GraphicsUtil.placeholder();
        if (this.messagePending) {
            MessageBox.getInstance().paint(g);
        }
    }

    /**
     * Draws the splash and the visible title-menu window, 24 px apart from y 178. The wing image
     * sits 18 px above the highlighted entry. Arrows show when a seventh entry is hidden.
     */
    private void drawMainScreen(Graphics g) {
        GraphicsUtil.drawSplash(g, true);
        int centerX = GameConfig.screenWidth >> 1;
        int itemY = 178;
        for (int index = this.firstVisibleIndex; index < this.visibleCount + this.firstVisibleIndex; ++index) {
            boolean selected = index == this.menuList.getCursorIndex();
            int itemId = this.menuItemIds[index];
            if (selected) {
                GameUtil.resetClipFull(g);
                g.drawImage(GraphicsUtil.wingImage, centerX, itemY - 18, 17);
            }

            // Highlighted entries use the left-column frame and the others the right column, both
            // looked up by item id.
            this.selectorSprites.drawFrameTransformed(g, centerX, itemY, selected ? this.serverMenuIds[itemId] : this.serverMenuIdsAlt[itemId], 17);
            itemY += 24;
        }

        // Window 0 with seven entries hides the last one, so a down arrow is drawn. Window 1 hides
        // the first one, so an up arrow is drawn.
        if (this.firstVisibleIndex == 0 && this.menuList.getItemCount() == 7) {
            GraphicsUtil.drawTooltipArrow(g, 1, (GameConfig.screenWidth >> 1) - 5, 312 - GraphicsUtil.animTick);
        }

        if (this.firstVisibleIndex == 1) {
            GraphicsUtil.drawTooltipArrow(g, 0, (GameConfig.screenWidth >> 1) - 5, 169 - GraphicsUtil.animTick);
        }
        GraphicsUtil.animState++;
        if (GraphicsUtil.animState == GraphicsUtil.animIndex) {
            GraphicsUtil.animDirty = (byte) -GraphicsUtil.animDirty;
            GraphicsUtil.animState = 0;
        }
        GraphicsUtil.animTick += GraphicsUtil.animDirty;
    }

    /**
     * Handles OK and Cancel from the shared ConfirmForm for whichever form the current state or
     * recover sub-mode opened. Only the first failed check is reported, in an Alert over the form,
     * so the form stays open. Success switches back to the canvas and moves state.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (super.state == this.stateInputAccount) {
            if (command == ConfirmForm.getInstance().getOkCommand()) {
                String accountInput = this.accountField.getString();
                StringBuffer err = new StringBuffer();
                if (accountInput.length() == 0) {
                    err.append("Vui lòng nhập tài khoản bạn muốn đăng nhập.");
                }

                if (err.length() > 0) {
                    Alert alert = new Alert("gợi ý", err.toString(), null, AlertType.WARNING);
                    MainMidlet.setAlertScreen(alert, ConfirmForm.getInstance());
                } else {
                    MainMidlet.setScreen(MainCanvas.getInstance());
                    this.username = accountInput;
                    // A different account resets the saved server and area and saves at once. The
                    // same account changes nothing in settings.
                    if (!this.username.equals(GameSettings.getInstance().getAccount())) {
                        GameSettings.getInstance().setAccount(this.username);
                        GameSettings.getInstance().setPassword(this.password);
                        GameSettings.getInstance().setServerId(-1);
                        GameSettings.getInstance().setAreaName("");
                        GameSettings.getInstance().setServerLabel("");
                        GameSettings.getInstance().setAreaId(-1);
                        GameSettings.getInstance().save();
                    }

                    // setState reloads username and password from settings, which now hold the
                    // typed account.
                    this.setState(this.stateMain);
                }
            } else if (command == ConfirmForm.getInstance().getCancelCommand()) {
                MainMidlet.setScreen(MainCanvas.getInstance());
                super.state = this.stateMain;
            }
        } else if (super.state == this.stateInputPassword) {
            if (command == ConfirmForm.getInstance().getOkCommand()) {
                String passwordInput = this.passwordField.getString();
                StringBuffer err = new StringBuffer();
                if (passwordInput.length() == 0) {
                    err.append("Vui lòng nhập mật khẩu của bạn.");
                }

                if (err.length() > 0) {
                    Alert alert = new Alert("gợi ý", err.toString(), null, AlertType.WARNING);
                    MainMidlet.setAlertScreen(alert, ConfirmForm.getInstance());
                } else {
                    MainMidlet.setScreen(MainCanvas.getInstance());
                    // The password is kept only in memory here. The login actions save it later.
                    this.password = passwordInput;
                    super.state = this.stateMain;
                }
            } else if (command == ConfirmForm.getInstance().getCancelCommand()) {
                MainMidlet.setScreen(MainCanvas.getInstance());
                super.state = this.stateMain;
            }
        } else if (super.state == this.stateRegister) {
            if (command == ConfirmForm.getInstance().getOkCommand()) {
                String accountInput = this.accountField.getString();
                String passwordInput = this.passwordField.getString();
                String confirmInput = this.confirmField.getString();
                StringBuffer err = new StringBuffer();
                // Checks run in a fixed order: account empty or invalid, password empty,
                // confirmation empty or different, and the agreement box last.
                if (accountInput.length() == 0) {
                    err.append("Vui lòng nhập tài khoản bạn muốn đăng ký.");
                } else if (!Fonts.isValidName(accountInput, true, true)) {
                    err.append("Số tài khoản chỉ có thể bao gồm 3-11 chữ cái hoặc số.");
                } else if (passwordInput.length() == 0) {
                    err.append("Vui lòng nhập mật khẩu của bạn.");
                } else if (confirmInput.length() == 0) {
                    err.append("Vui lòng nhập mật khẩu xác nhận.");
                } else if (!passwordInput.equals(confirmInput)) {
                    err.append("Mật khẩu nhập 2 lần không khớp, vui lòng nhập lại.");
                } else if (this.agreeChoice != null && !this.agreeChoice.isSelected(0)) {
                    err.append("Bạn chưa chọn [Đồng ý với Thỏa thuận người dùng] và không thể đăng ký tài khoản. Bạn có thể đọc chi tiết [Thỏa thuận người dùng] trong menu bìa trò chơi.");
                }

                if (err.length() > 0) {
                    Alert alert = new Alert("gợi ý", err.toString(), null, AlertType.WARNING);
                    MainMidlet.setAlertScreen(alert, ConfirmForm.getInstance());
                } else {
                    // Opens the account link before building the registration request (index 2,
                    // level 6).
                    PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), true);
                    PacketDispatcher.getAccountHandler().hasState = false;
                    Connection2 handler = PacketDispatcher.getAccountHandler();
                    byte[] accountBytes = GameUtil.encodeUtf8WithLength(accountInput);
                    byte[] passwordBytes = GameUtil.encodeUtf8WithLength(passwordInput);
                    byte[] confirmBytes = GameUtil.encodeUtf8WithLength(confirmInput);
                    ReaderState reader = new ReaderState();
                    reader.setIndex(2);
                    reader.setLevel((byte) 6);
                    ResourceLoader.getInstance();
                    String platform = ResourceLoader.getPlatform();
                    byte[] platformBytes = GameUtil.encodeUtf8WithLength(platform);
                    // A zero block as long as the fields written after it: the three strings plus
                    // 5 bytes (net-mode byte, 2-byte cursor, platform-id byte, key-mode byte) plus
                    // the platform string.
                    reader.writeBytes(new byte[accountBytes.length + passwordBytes.length + confirmBytes.length + 5 + platformBytes.length]);
                    reader.writeBytes(accountBytes);
                    reader.writeBytes(passwordBytes);
                    reader.writeBytes(confirmBytes);
                    reader.writeByte(GameSettings.getInstance().getNetMode());
                    reader.writeShort(GameConfig.cursor);
                    reader.writeBytes(platformBytes);
                    reader.writeByte(GameConfig.platformId);
                    reader.writeByte(GameConfig.keyMode);
                    handler.writeTo(reader);
                    MainMidlet.setScreen(MainCanvas.getInstance());
                    // update reads the reply (hasState, cleared above) while this state is
                    // current.
                    super.state = this.stateRegisterWait;
                }
            } else if (command == ConfirmForm.getInstance().getCancelCommand()) {
                MainMidlet.setScreen(MainCanvas.getInstance());
                super.state = super.phase;
            }
        } else if (super.state == this.stateChangePassword) {
            if (command == ConfirmForm.getInstance().getOkCommand()) {
                String accountInput = this.accountField.getString();
                String currentInput = this.passwordField.getString();
                String newInput = this.confirmField.getString();
                String confirmInput = this.newPasswordConfirmField.getString();
                StringBuffer err = new StringBuffer();
                // Same validation pattern as registration, with the new password and its
                // confirmation compared at the end.
                if (accountInput.length() == 0) {
                    err.append("Vui lòng nhập số tài khoản của bạn.");
                } else if (!Fonts.isValidName(accountInput, true, true)) {
                    err.append("Số tài khoản chỉ có thể bao gồm 3-11 chữ cái hoặc số.");
                } else if (currentInput.length() == 0) {
                    err.append("Vui lòng nhập mật khẩu của bạn.");
                } else if (newInput.length() == 0) {
                    err.append("Vui lòng nhập mật khẩu mới.");
                } else if (confirmInput.length() == 0) {
                    err.append("Vui lòng nhập để xác nhận mật khẩu mới của bạn.");
                } else if (!confirmInput.equals(newInput)) {
                    err.append("Mật khẩu nhập 2 lần không khớp, vui lòng nhập lại.");
                }

                if (err.length() > 0) {
                    Alert alert = new Alert("gợi ý", err.toString(), null, AlertType.WARNING);
                    MainMidlet.setAlertScreen(alert, ConfirmForm.getInstance());
                } else {
                    PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), true);
                    PacketDispatcher.getAccountHandler().hasOwner = false;
                    Connection2 handler = PacketDispatcher.getAccountHandler();
                    byte[] accountBytes = GameUtil.encodeUtf8WithLength(accountInput);
                    byte[] currentBytes = GameUtil.encodeUtf8WithLength(currentInput);
                    byte[] newBytes = GameUtil.encodeUtf8WithLength(newInput);
                    byte[] confirmBytes = GameUtil.encodeUtf8WithLength(confirmInput);
                    ReaderState reader = new ReaderState();
                    reader.setIndex(8);
                    // The zero block again matches the four length-prefixed strings written after
                    // it, under request index 8.
                    reader.writeBytes(new byte[accountBytes.length + currentBytes.length + newBytes.length + confirmBytes.length]);
                    reader.writeBytes(accountBytes);
                    reader.writeBytes(currentBytes);
                    reader.writeBytes(newBytes);
                    reader.writeBytes(confirmBytes);
                    handler.writeTo(reader);
                    MainMidlet.setScreen(MainCanvas.getInstance());
                    // The reply sets hasOwner, which update shows before going back to the account
                    // screen.
                    super.state = this.stateChangePasswordWait;
                }
            } else if (command == ConfirmForm.getInstance().getCancelCommand()) {
                MainMidlet.setScreen(MainCanvas.getInstance());
                super.state = this.stateMain;
            }
        } else if (super.state == this.stateChangePasswordNew) {
            if (command == ConfirmForm.getInstance().getOkCommand()) {
                String newInput = this.confirmField.getString();
                String confirmInput = this.newPasswordConfirmField.getString();
                StringBuffer err = new StringBuffer();
                if (newInput.length() == 0) {
                    err.append("Vui lòng nhập mật khẩu mới.");
                } else if (confirmInput.length() == 0) {
                    err.append("Vui lòng nhập để xác nhận mật khẩu mới của bạn.");
                } else if (!confirmInput.equals(newInput)) {
                    err.append("Mật khẩu nhập 2 lần không khớp, vui lòng nhập lại.");
                } else if (confirmInput.length() < 6 || confirmInput.length() > 8 || newInput.length() < 6 || newInput.length() > 8) {
                    err.append("Độ dài mật khẩu chỉ có thể là 6-8 chữ cái và số");
                }

                if (err.length() > 0) {
                    Alert alert = new Alert("gợi ý", err.toString(), null, AlertType.WARNING);
                    MainMidlet.setAlertScreen(alert, ConfirmForm.getInstance());
                } else {
                    this.newPassword = newInput;
                    MainMidlet.setScreen(MainCanvas.getInstance());
                    MessageBox.getSecondaryInstance().showConfirm(PacketDispatcher.getAccountHandler().getTicket());
                    this.waitingResponse = true;
                    super.state = this.stateMain;
                }
            } else if (command == ConfirmForm.getInstance().getCancelCommand()) {
                MainMidlet.setScreen(MainCanvas.getInstance());
                super.state = this.stateMain;
            }
        } else if (super.state == this.stateRecover) {
            // Recover-screen forms. Sub-mode 89 (page 1 password) returns to 88, and 10 (page 0
            // password) and 9 (account) return to 8. Cancel returns the same way without changing
            // anything.
            if (this.subState == 89) {
                if (command == ConfirmForm.getInstance().getOkCommand()) {
                    String newInput = this.passwordField.getString();
                    StringBuffer err = new StringBuffer();
                    if (newInput.length() == 0) {
                        err.append("Vui lòng nhập mật khẩu mới.");
                    } else if (newInput.length() < 6 || newInput.length() > 8) {
                        err.append("Độ dài mật khẩu chỉ có thể là 6-8 chữ cái và số");
                    }

                    if (err.length() > 0) {
                        Alert alert = new Alert("gợi ý", err.toString(), null, AlertType.WARNING);
                        MainMidlet.setAlertScreen(alert, ConfirmForm.getInstance());
                    } else {
                        MainMidlet.setScreen(MainCanvas.getInstance());
                        this.password = newInput;
                        this.subState = 88;
                    }
                } else if (command == ConfirmForm.getInstance().getCancelCommand()) {
                    MainMidlet.setScreen(MainCanvas.getInstance());
                    this.subState = 88;
                }
            } else if (this.subState == 10) {
                if (command == ConfirmForm.getInstance().getOkCommand()) {
                    String newInput = this.passwordField.getString();
                    StringBuffer err = new StringBuffer();
                    if (newInput.length() == 0) {
                        err.append("Vui lòng nhập mật khẩu mới.");
                    } else if (newInput.length() < 6 || newInput.length() > 8) {
                        err.append("Độ dài mật khẩu chỉ có thể là 6-8 chữ cái và số");
                    }

                    if (err.length() > 0) {
                        Alert alert = new Alert("gợi ý", err.toString(), null, AlertType.WARNING);
                        MainMidlet.setAlertScreen(alert, ConfirmForm.getInstance());
                    } else {
                        MainMidlet.setScreen(MainCanvas.getInstance());
                        this.password = newInput;
                        this.subState = 8;
                    }
                } else if (command == ConfirmForm.getInstance().getCancelCommand()) {
                    MainMidlet.setScreen(MainCanvas.getInstance());
                    this.subState = 8;
                }
            } else if (this.subState == 9) {
                if (command == ConfirmForm.getInstance().getOkCommand()) {
                    String newInput = this.accountField.getString();
                    StringBuffer err = new StringBuffer();
                    if (newInput.length() == 0) {
                        err.append("Vui lòng nhập số tài khoản");
                    } else if (newInput.length() > 11 || newInput.length() < 3) {
                        err.append("Số tài khoản chỉ có thể bao gồm 3-11 chữ cái và số!");
                    } else if (!Fonts.isValidName(newInput, true, true)) {
                        err.append("Số tài khoản chỉ có thể bao gồm 3-11 chữ cái và số!");
                    }

                    if (err.length() > 0) {
                        Alert alert = new Alert("gợi ý", err.toString(), null, AlertType.WARNING);
                        MainMidlet.setAlertScreen(alert, ConfirmForm.getInstance());
                    } else {
                        MainMidlet.setScreen(MainCanvas.getInstance());
                        this.username = newInput;
                        this.subState = 8;
                    }
                } else if (command == ConfirmForm.getInstance().getCancelCommand()) {
                    MainMidlet.setScreen(MainCanvas.getInstance());
                    this.subState = 8;
                }
            }
        }
    }

    /**
     * Resets the dispatcher cache, rebuilds the account screen as both state and phase, and logs
     * in at server 0 with the saved credentials. update then handles the reply in stateLoggedIn.
     */
    public final void enterGame() {
        PacketDispatcher.clearCacheAndReset();
        this.pendingLogin = false;
        this.setState(this.stateMain);
        super.phase = this.stateMain;
        PacketDispatcher.getSessionManager().connect(MainMidlet.getLocalizedString(), false);
        PacketDispatcher.getAccountHandler().hasMeta = false;
        PacketDispatcher.getAccountHandler().sendLogin(GameSettings.getInstance().getAccount(), GameSettings.getInstance().getPassword(), 0);
        super.state = this.stateLoggedIn;
    }

    /**
     * Sets the state and builds what that state needs. Title, account, server list, recover and
     * send-wait have setup steps, and other states only get the assignment.
     */
    private void setState(byte newState) {
        super.state = newState;
        if (newState == 101) {
            GameSettings settings = GameSettings.getInstance();
            settings.load();
            // With a saved server and password, row 0 keeps the default id 0 ("continue"), giving
            // seven rows. Otherwise the six ids 1–6 are used.
            if (settings.getServerId() >= 0 && settings.getPassword().length() > 0) {
                menuItemIds = new int[7];
                menuItemIds[1] = 1;
                menuItemIds[2] = 2;
                menuItemIds[3] = 3;
                menuItemIds[4] = 4;
                menuItemIds[5] = 5;
                menuItemIds[6] = 6;
            } else {
                this.menuItemIds = new int[]{1, 2, 3, 4, 5, 6};
            }

            this.menuList = new SingleItemView();
            menuList.showAt(menuItemIds.length, (byte) 10);
            firstVisibleIndex = 0;
            // Seven entries show six at a time, so onKey's window shifting applies. Six or fewer
            // show all of them.
            visibleCount = menuItemIds.length == 7 ? 6 : menuItemIds.length;
            GraphicsUtil.resetAnim(0, 3, 1, 0);
            return;
        }

        if (newState == this.stateMain) {
            accountMenu = new SingleItemView();
            // The saved layout has 8 rows with quick login (id 3) on row 3, and the cursor starts
            // there. Otherwise there are 7 rows without it: account, password, last login, 4, 7,
            // 5, 6.
            if (GameSettings.getInstance().getServerId() >= 0 && GameSettings.getInstance().getPassword().length() > 0) {
                accountMenuIds = new int[8];
                accountMenuIds[1] = 1;
                accountMenuIds[2] = 2;
                accountMenuIds[3] = 3;
                accountMenuIds[4] = 4;
                accountMenuIds[5] = 7;
                accountMenuIds[6] = 5;
                accountMenuIds[7] = 6;
                accountMenu.showAt(accountMenuIds.length, (byte) 8);
                accountMenu.setCursorIndex((short) 3);
            } else {
                accountMenuIds = new int[7];
                accountMenuIds[1] = 1;
                accountMenuIds[2] = 2;
                accountMenuIds[3] = 4;
                accountMenuIds[4] = 7;
                accountMenuIds[5] = 5;
                accountMenuIds[6] = 6;
                accountMenu.showAt(accountMenuIds.length, (byte) 8);
            }

            // Every entry to the account screen resets the working credentials to the saved ones.
            this.username = GameSettings.getInstance().getAccount();
            this.password = GameSettings.getInstance().getPassword();
            return;
        }

        if (newState == this.stateServerList) {
            // The table, icons and list are built once per login attempt. The status line below is
            // rebuilt on every entry.
            if (!this.pendingLogin) {
                pendingLogin = true;
                serverMode = 119;
                serverTable = PacketDispatcher.getAccountHandler().config;
                LoginScreen.initAreaSprites();
                areaIconsNormal = new ImageFrame[serverTable.areaCount];
                areaIconsSelected = new ImageFrame[serverTable.areaCount];

                for (int i = 0; i < serverTable.areaCount; ++i) {
                    areaIconsNormal[i] = new ImageFrame(areaSpritesNormal, i);
                    areaIconsSelected[i] = new ImageFrame(areaSpritesSelected, i);
                }

                UiRenderer.setPageCount(serverTable.areaCount);
                if (GameSettings.getInstance().getAreaName().length() > 0) {
                    // The last saved area is selected again by name. Without one, the selected tab
                    // stays as UiRenderer had it.
                    UiRenderer.setSelectedIndex((byte) serverTable.findArea(GameSettings.getInstance().getAreaName()));
                }

                this.serverMenu = new BoundedListView();
                // The list is sized to the selected area's server count. refreshServerList resizes
                // it when the tab changes.
                serverMenu.setup((short) serverTable.servers[UiRenderer.getSelectedIndex()].length, false);
                serverMenu.setItemPainter(this);
                // The rows are laid out inside the list's own frame.
                this.layoutHelper = serverMenu.bounds;
                this.refreshServerList();
            }

            StringBuffer status = new StringBuffer();
            status.append("Trạng thái tài khoản:");
            // Account kind 1 gets one coloured label and every other kind the opposite label.
            if (PacketDispatcher.getAccountHandler().getKind() == 1) {
                status.append(TextBlock.colorText(65280, "ràng buộc"));
            } else {
                status.append(TextBlock.colorText(16711680, "Không bị ràng buộc"));
            }

            statusText = TextBlock.create(status.toString(), Fonts.font, 200);
            return;
        }

        // Loads the two tab ids, gives focus to the tab bar and fills page 0's text and fields.
        if (newState == this.stateRecover) {
            byte[] tabs = new byte[2];
            tabs[0] = 115;
            tabs[1] = 116;
            UiRenderer.setData(tabs);
            subState = 102;
            this.setupInputFields(true);
            return;
        }

        if (newState == this.stateSendWait) {
            // at most one message per minute for the same request type
            if (System.currentTimeMillis() - this.lastSendTime < 60000L && this.sendType == this.lastSendType) {
                // When throttled, the message is shown and state goes straight back to returnState
                // without a send. Example: a type 2 send 30 s after the last type 2 is refused,
                // while a different type is allowed.
                MessageBox.getInstance().showText("Khoảng thời gian giữa việc gửi hai tin nhắn văn bản phải là 1 phút");
                this.messagePending = true;
                super.state = this.returnState;
                return;
            }

            // Accepted: the time is stamped and the sending text is shown while stateSendWait is
            // painted over the returnState screen.
            this.lastSendTime = System.currentTimeMillis();
            MessageBox.getInstance().showText("Tin nhắn đang được gửi, vui lòng đợi...");
        }
    }

    /**
     * Prepares a recover tab page: the handler's account or email text for the body, the hint
     * line, the credentials and the starting row. loginPage true is page 0 (sub-mode 8) and false
     * is page 1 (sub-mode 88).
     */
    private void setupInputFields(boolean loginPage) {
        LoginState handler = PacketDispatcher.getAccountHandler();
        String text = loginPage ? handler.getAccount() : handler.getEmail();
        this.titleText = TextBlock.create(text, Fonts.font, 296);
        TextRenderer.getInstance().setText(text, 22, 185, 296, 80);
        this.hintText = loginPage ? "Vui lòng nhập số tài khoản và mật khẩu của bạn" :
                "Vui lòng nhập mật khẩu của tài khoản để được giải phóng";
        // Saved credentials fill in only when both working values are empty, so a partly typed
        // entry is kept.
        if (this.username.length() == 0 && this.password.length() == 0) {
            this.username = GameSettings.getInstance().getAccount();
            this.password = GameSettings.getInstance().getPassword();
        }

        // Page 1 always starts with an empty password to be typed fresh.
        this.password = loginPage ? this.password : "";
        if (loginPage) {
            this.subState = 8;
        } else {
            this.subState = 88;
        }
        this.cursorIndex = 0;
        // On page 0 with anything already filled, the cursor starts on the button row, row 2.
        if (loginPage && (this.password != null && this.password.length() != 0
                || this.username != null && this.username.length() != 0)) {
            this.subState = 8;
            this.cursorIndex = 2;
        }

        StringBuffer keyHelp = new StringBuffer();
        keyHelp.append(GameConfig.directionKeyLabel);
        keyHelp.append("Di chuyển con trỏ,");
        keyHelp.append(GameConfig.leftSoftKeyLabel);
        keyHelp.append("Xác nhận,");
        keyHelp.append(GameConfig.rightSoftKeyLabel);
        keyHelp.append("Trở lại");
        // The key-help bar is built on the first call only. Later calls keep its text.
        if (this.bottomBar == null) {
            this.bottomBar = new TextPanel();
            this.bottomBar.setText(keyHelp.toString());
        }
    }

    /**
     * Resizes the server list to the selected area. While the tabs have focus the cursor is set to
     * -1, so no server row is highlighted.
     */
    private void refreshServerList() {
        serverMenu.setup((short) serverTable.servers[UiRenderer.getSelectedIndex()].length, false);
        if (serverMode == 119) {
            serverMenu.setCursorIndex((short) -1);
        }

    }

    /**
     * Builds the shared area icon frames once: ten 24×12 cells in a row, normal at y 0 and
     * selected at y 12. Example: frame 3 is at (72, 0) normal and (72, 12) selected.
     */
    private static void initAreaSprites() {
        if (areaSpritesNormal == null) {
            areaSpritesNormal = new SpriteBase();
            areaSpritesSelected = new SpriteBase();
            areaSpritesNormal.image = areaSpritesSelected.image = GraphicsUtil.loadUiImage("area");
            int count = 10;
            short[][] frames = new short[count][];
            short[] frame = new short[4];
            frame[2] = 24;
            frame[3] = 12;
            frames[0] = frame;
            frame = new short[4];
            frame[0] = 24;
            frame[2] = 24;
            frame[3] = 12;
            frames[1] = frame;
            frame = new short[4];
            frame[0] = 48;
            frame[2] = 24;
            frame[3] = 12;
            frames[2] = frame;
            frame = new short[4];
            frame[0] = 72;
            frame[2] = 24;
            frame[3] = 12;
            frames[3] = frame;
            frame = new short[4];
            frame[0] = 96;
            frame[2] = 24;
            frame[3] = 12;
            frames[4] = frame;
            frame = new short[4];
            frame[0] = 120;
            frame[2] = 24;
            frame[3] = 12;
            frames[5] = frame;
            frame = new short[4];
            frame[0] = 144;
            frame[2] = 24;
            frame[3] = 12;
            frames[6] = frame;
            frame = new short[4];
            frame[0] = 168;
            frame[2] = 24;
            frame[3] = 12;
            frames[7] = frame;
            frame = new short[4];
            frame[0] = 192;
            frame[2] = 24;
            frame[3] = 12;
            frames[8] = frame;
            frame = new short[4];
            frame[0] = 216;
            frame[2] = 24;
            frame[3] = 12;
            frames[9] = frame;
            areaSpritesNormal.frames = frames;
            frames = new short[count][];
            frame = new short[4];
            frame[1] = 12;
            frame[2] = 24;
            frame[3] = 12;
            frames[0] = frame;
            frames[1] = new short[]{24, 12, 24, 12};
            frames[2] = new short[]{48, 12, 24, 12};
            frames[3] = new short[]{72, 12, 24, 12};
            frames[4] = new short[]{96, 12, 24, 12};
            frames[5] = new short[]{120, 12, 24, 12};
            frames[6] = new short[]{144, 12, 24, 12};
            frames[7] = new short[]{168, 12, 24, 12};
            frames[8] = new short[]{192, 12, 24, 12};
            frames[9] = new short[]{216, 12, 24, 12};
            areaSpritesSelected.frames = frames;
        }
    }

    /**
     * True while the area tabs have focus (mode 119). drawServerSelect passes it on to choose the
     * icon look.
     */
    private boolean isServerMode() {
        if (serverMode == 119) {
            return true;
        }

        return false;
    }
}
