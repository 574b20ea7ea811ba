package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * PK challenge from another player. GameController pushes it when the chat handler's 0x47 push
 * left a challengeId, with the player set busy. It names the challenger and asks; confirm accepts
 * and cancel refuses, answered like the PK prompt of Popup (battle handler 0x1002, type 1, 0
 * accept / 1 refuse). shown is set once the answer is sent; the scene then closes and frees the
 * player.
 */
public final class ChallengeScreen extends Scene {
    public static boolean shown = false;
    private int challengeId;
    private MessageBox view;

    public ChallengeScreen(int challengeId) {
        this.challengeId = challengeId;
    }

    public void init() {
        String name = PacketDispatcher.getRoleHandler().challengerName;
        StringBuffer sb = new StringBuffer();
        if (name != null) {
            sb.append(TextBlock.colorText(16776960, name));
        } else {
            sb.append("ID ").append(this.challengeId);
        }
        sb.append("T\u00f4i mu\u1ed1n PK v\u1edbi b\u1ea1n.");
        sb.append("/m");
        sb.append("/c");
        sb.append("B\u1ea1n c\u00f3 ch\u1ea5p nh\u1eadn n\u00f3 kh\u00f4ng?");
        this.view = new MessageBox();
        this.view.showConfirm(sb.toString());
        this.state = 0;
    }

    public void onKey(int key) {
        if (shown) {
            return;
        }
        KeyResult result = this.view.handleKey2(key);
        if (result.code == 0 || result.code == 1) {
            PacketDispatcher.getChallengeHandler().sendFlag((byte) 1, (byte) result.code);
            shown = true;
        }
    }

    public void update() {
        if (shown) {
            GameContext.getInstance().getPlayer().setBusy(false);
            this.pop();
        }
    }

    public void paint(Graphics g) {
        this.view.paint(g);
    }
}
