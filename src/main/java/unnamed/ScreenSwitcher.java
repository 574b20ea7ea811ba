package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The progress bar of the loading screens, also used as a frame counter by the disconnect
 * teardown. init sets the total and makes it the target; update moves the value toward the target
 * by speed each frame, advance makes the value jump ahead, and setProgress moves the target.
 */
public final class ScreenSwitcher {
    private static ScreenSwitcher instance;
    private int total;
    private int width;
    private int value;
    private int target;
    private int speed = 1;
    private int style;

    public static ScreenSwitcher getInstance() {
        if (instance == null) {
            instance = new ScreenSwitcher();
        }
        return instance;
    }

    public final void init(int total, int width) {
        this.total = total;
        this.width = width;
        this.value = 0;
        this.target = total;
        this.speed = 1;
    }

    /**
     * As init, but the target stays at 0, so the bar moves only as far as setProgress lets it.
     */
    public final void setPosition(int total, int width) {
        this.init(total, width);
        this.target = 0;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Style 2 draws the bar in the battle colours.
     */
    public final void setStyle(int style) {
        this.style = style;
    }

    public final void update() {
        if (this.value < this.target) {
            this.value += this.speed;
            if (this.value > this.target) {
                this.value = this.target;
            }
        }
    }

    /**
     * The value jumps by amount, up to the target.
     */
    public final void advance(int amount) {
        this.value += amount;
        if (this.value > this.target) {
            this.value = this.target;
        }
    }

    /**
     * The target is kept within the total.
     */
    public final void setProgress(int target) {
        this.target = target > this.total ? this.total : target;
    }

    public final int getValue() {
        return this.value;
    }

    public final int getTarget() {
        return this.target;
    }

    public final boolean isComplete() {
        return this.value >= this.total;
    }

    /**
     * Draws the bar centred on the screen with its top at y.
     */
    public final void paint(Graphics g, int y) {
        int x = (GameConfig.screenWidth - this.width) / 2;
        GameUtil.setClipScreen(g);
        g.setColor(this.style == 2 ? 6697728 : 3355443);
        g.fillRect(x, y, this.width, 8);
        g.setColor(16777215);
        g.drawRect(x, y, this.width - 1, 7);
        if (this.total > 0) {
            g.setColor(this.style == 2 ? 16750848 : 3381759);
            g.fillRect(x + 1, y + 1, (this.width - 2) * this.value / this.total, 6);
        }
    }

    /**
     * With showText, text is drawn centred above the bar.
     */
    public final void paint(Graphics g, int y, boolean showText, String text) {
        this.paint(g, y);
        if (showText && text != null) {
            g.setColor(16777215);
            g.setFont(Fonts.font);
            // Anchor 33 is BOTTOM | HCENTER.
            g.drawString(text, GameConfig.halfWidth, y - 2, 33);
        }
    }
}
