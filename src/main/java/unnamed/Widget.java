/*
 * Base for stacked UI elements: WidgetStack sends keys to the topmost widget that is both visible
 * and active, but paints every active widget whether or not it is visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    protected boolean visible = true;
    protected boolean active = true;
    protected byte priority;

    public abstract KeyResult handleKey2(int keyCode);

    public abstract void paint(Graphics g);

    public abstract byte getType();

    public final boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
}
