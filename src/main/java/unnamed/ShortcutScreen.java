package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Opened with '*' on the map: the quick command grid (ShortcutHelpPanel) over the world. A
 * chosen command, a digit key 1-9 or the right soft key sends or cancels and closes the screen.
 */
public final class ShortcutScreen extends Scene {
    private ShortcutHelpPanel panel;

    public ShortcutScreen() {
    }

    public final void init() {
        this.panel = new ShortcutHelpPanel();
        this.state = 101;
    }

    public final void onKey(int key) {
        if (this.panel.onKey(key).code == 1) {
            this.panel = null;
            this.pop();
        }
    }

    public final void update() {
        if (this.panel != null) {
            this.panel.update();
        }
    }

    public final void paint(Graphics g) {
        if (this.panel != null) {
            this.panel.render(g);
        }
    }
}
