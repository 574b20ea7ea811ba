package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Opened with '#' on the map when another player stands next to the local player
 * (GameContext.getSelectedMember): the actions on that player that the chat record list also
 * offers for a player link (chat, action, inspect, team, friend, blacklist, report). A chosen
 * action runs its panel until the panel closes; the opening key or the right soft key closes the
 * menu and returns to the world. States: 105 action menu, 111 action panel.
 */
public final class PlayerMenuScene extends Scene {
    private static final String[] LABELS = {"tr\u00f2 chuy\u1ec7n", "l\u00e0m h\u00e0nh \u0111\u1ed9ng",
            "Ki\u1ec3m tra", "L\u1eadp nh\u00f3m", "b\u1ea1n", "danh s\u00e1ch \u0111en", "b\u00e1o c\u00e1o"};

    private static EquipBase target;
    private static int openKey = -1;

    private Panel subScreen;

    public PlayerMenuScene() {
    }

    public static void setTarget(EquipBase member) {
        target = member;
    }

    /**
     * The key that opened the menu; pressing it again closes the menu.
     */
    public static void setKey(int key) {
        openKey = key;
    }

    public final void init() {
        OptionMenu.getInstance().show(LABELS, GameConfig.halfWidth - 3 * Fonts.charWidth, GameConfig.topRect.height / 3);
        this.state = 105;
    }

    public final void onKey(int key) {
        if (this.state == 105) {
            if (key == openKey) {
                this.close();
                return;
            }
            KeyResult result = OptionMenu.getInstance().handleKey2(key);
            if (result.code == 0) {
                this.runAction(result.value);
            } else if (result.code == 1) {
                this.close();
            }
        } else if (this.state == 111) {
            if (this.subScreen.onKey(key).code == 1) {
                this.subScreen = null;
                this.state = 105;
            }
        }
    }

    private void runAction(int action) {
        int id = target.member.id;
        String name = target.member.name;
        switch (action) {
            case 0:
                ChatSendScreen.setTarget(id, name);
                ChatSendScreen.setMode(3);
                ChatSendScreen.setSendType((byte) 0);
                ChatSendScreen.getInstance().showForm();
                this.subScreen = ChatSendScreen.getInstance();
                break;
            case 1:
                this.subScreen = new ActionSelectPanel(id, (byte) 3);
                break;
            case 2:
                this.subScreen = new EquipmentScreen(id, (byte) 5);
                break;
            case 3:
                this.subScreen = new InvitePanel((byte) 2, id, name);
                break;
            case 4:
                this.subScreen = new FriendActionDialog((byte) 0, id, name);
                break;
            case 5:
                this.subScreen = new FriendActionDialog((byte) 1, id, name);
                break;
            default:
                ChatSendScreen.setTarget(id, name);
                ChatSendScreen.setMode(3);
                ChatSendScreen.setSendType((byte) 3);
                ChatSendScreen.getInstance().showForm();
                this.subScreen = ChatSendScreen.getInstance();
                break;
        }
        this.state = 111;
    }

    private void close() {
        openKey = -1;
        target = null;
        this.pop();
    }

    public final void update() {
        if (this.subScreen != null) {
            this.subScreen.update();
        }
    }

    public final void paint(Graphics g) {
        if (this.state == 105) {
            OptionMenu.getInstance().paint(g);
        } else if (this.state == 111) {
            this.subScreen.render(g);
        }
    }
}
