package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The panel GameController paints over the world and the interface (hidden while the NPC command
 * menu, a chat screen or a BaseScreen3 with an NPC context is current) and BattleScreen paints over a battle.
 * No file of the recovered program hands it anything to show (its callers only clear, update
 * and paint it, and the class it stood for is not among the recovered files), so it holds nothing
 * and these calls are hooks that act on no content.
 */
public final class MenuPanel {
    private static MenuPanel instance;
    private byte mode = -1;
    private boolean visible = true;

    public static MenuPanel getInstance() {
        if (instance == null) {
            instance = new MenuPanel();
        }
        return instance;
    }

    /** Nothing is held, so there is nothing to drop; the panel shows again with no entry chosen. */
    public final void clear() {
        this.mode = -1;
        this.visible = true;
    }

    /** The chosen entry, -1 for none (the NPC command menu sets -1 when it opens). */
    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /** The NPC command menu hides the panel while it is open. */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Nothing is held, so there is nothing to advance. */
    public final void update() {
    }

    /** Nothing is held, so nothing is drawn. */
    public final void paint(Graphics g) {
    }
}
