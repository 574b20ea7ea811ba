/*
 * Draws scroll arrows that bob by up to 2 pixels, driven by a frame counter that cycles from 0 to
 * 5. Each draw call advances the counter, so a paint that draws both arrows moves it twice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollArrows extends Widget {
    private static ScrollArrows instance;
    private int frame;

    public static ScrollArrows getInstance() {
        if (instance == null) {
            instance = new ScrollArrows();
        }
        return instance;
    }

    @Override
    public final void paint(Graphics g) {
    }

    @Override
    public final byte getType() {
        return 0;
    }

    @Override
    public final KeyResult handleKey2(int key) {
        return null;
    }

    public final void drawSides(Graphics g, int cx, int x1, int x2) {
        this.drawSidesAnimated(g, cx, x1, x2, true);
    }

    private void drawSidesAnimated(Graphics g, int cx, int x1, int x2, boolean animate) {
        // frame / 2 yields offsets 0, 0, 1, 1, 2, 2; as the offset grows, the left arrow moves
        // left and the right arrow moves right, with both drawn at x1 - 5.
        int offset = this.frame / 2;
        GraphicsUtil.drawTooltipArrow(g, 2, cx - 7 - offset, x1 - 5);
        GraphicsUtil.drawTooltipArrow(g, 3, x2 + 1 + offset, x1 - 5);
        this.frame = (this.frame + 1) % 6;
    }

    public final void drawDown(Graphics g, int cx, int cy) {
        GraphicsUtil.drawTooltipArrow(g, 1, cx, cy + this.frame / 2);
        this.frame = (this.frame + 1) % 6;
    }

    public final void drawUp(Graphics g, int cx, int cy) {
        GraphicsUtil.drawTooltipArrow(g, 0, cx, cy - this.frame / 2);
        this.frame = (this.frame + 1) % 6;
    }
}
