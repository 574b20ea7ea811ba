package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Root scene of the interface state that shows a server dialog (game state reply 0x31, held by
 * GameStateMessage.getDialog()): the title over the description, hint, extra and footer texts,
 * with the two button labels at the soft keys. The text scrolls with up and down; either soft key
 * or the centre key closes the dialog and returns to the world. pending keeps the scene so that
 * GameController can resume it after a map load.
 */
public final class TeamInvite extends Scene {
    public static TeamInvite pending;

    private DialogInfo dialog;
    private TextBlock body;
    private int firstLine;
    private int visibleLines;
    private Rect bounds;

    public TeamInvite() {
        this.bounds = new Rect(8, 30, GameConfig.screenWidth - 16, GameConfig.topRect.height - 60);
    }

    public final void init() {
        this.dialog = PacketDispatcher.getRoleHandler().getDialog();
        StringBuffer text = new StringBuffer();
        if (this.dialog != null) {
            this.append(text, this.dialog.description);
            this.append(text, this.dialog.hint);
            this.append(text, this.dialog.extra);
            this.append(text, this.dialog.footer);
        }
        this.body = TextBlock.create(text.toString(), Fonts.font, this.bounds.width - 20);
        this.visibleLines = (this.bounds.height - 2 * Fonts.lineHeight - 20) / Fonts.lineHeight;
        this.firstLine = 0;
        this.state = 101;
    }

    private void append(StringBuffer text, String part) {
        if (part != null && part.length() > 0) {
            if (text.length() > 0) {
                text.append("/m");
            }
            text.append(part);
        }
    }

    public final void onKey(int key) {
        if (key == 21 || key == 22 || key == 5) {
            PacketDispatcher.getRoleHandler().clearDialog(this.dialog);
            this.dialog = null;
            this.pop();
        } else if (key == 3) {
            if (this.firstLine > 0) {
                --this.firstLine;
            }
        } else if (key == 1) {
            if (this.firstLine + this.visibleLines < this.body.getLineCount()) {
                ++this.firstLine;
            }
        }
    }

    /**
     * The dialog only waits for a key.
     */
    public final void update() {
    }

    public final void paint(Graphics g) {
        UiRenderer.drawPanel(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height, 2305320);
        if (this.dialog == null) {
            return;
        }
        UiRenderer.drawOutlinedText(g, this.dialog.title, 0, GameConfig.halfWidth, this.bounds.y + 6, 16776960, 0, 17);
        this.body.draw(g, this.bounds.x + 10, this.bounds.y + 10 + Fonts.lineHeight, this.firstLine, this.visibleLines, Fonts.lineHeight, 16777215);
        int buttonY = this.bounds.y + this.bounds.height - Fonts.lineHeight - 5;
        if (this.dialog.buttons[0] != null) {
            GameUtil.drawStringDefault(g, this.dialog.buttons[0], this.bounds.x + 8, buttonY, 16777215);
        }
        if (this.dialog.buttons[1] != null) {
            GameUtil.drawStringColored(g, this.dialog.buttons[1], this.bounds.x + this.bounds.width - 8, buttonY, 24, 16777215);
        }
    }
}
