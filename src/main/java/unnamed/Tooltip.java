package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the one invitation popup shown over the world (a guild invite, for example). It takes
 * keys and paints only while visible and active; show makes it both again.
 */
public final class Tooltip {
    private static Tooltip instance;
    private Popup popup;
    private boolean visible;
    private boolean active;

    public static Tooltip getInstance() {
        if (instance == null) {
            instance = new Tooltip();
        }
        return instance;
    }

    /**
     * Replaces any popup still shown.
     */
    public final void show(Popup popup) {
        this.popup = popup;
        this.visible = true;
        this.active = true;
    }

    /**
     * True when the popup consumed the key; a popup that the key finished is dropped.
     */
    public final boolean handleKey(int key) {
        if (this.popup == null || !this.visible || !this.active) {
            return false;
        }
        boolean consumed = this.popup.handleKey(key);
        if (this.popup.done) {
            this.popup = null;
        }
        return consumed;
    }

    public final void paint(Graphics g) {
        if (this.popup != null && this.visible && this.active) {
            this.popup.render(g);
        }
    }

    public final void clear() {
        this.popup = null;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
}
