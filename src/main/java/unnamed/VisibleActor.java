/*
 * Plays an action that is drawn only once show has been called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VisibleActor extends FixedSprite {
    private boolean visible;

    private VisibleActor(SpriteHolder spriteHolder, Effect2 spriteSource) {
        super(spriteHolder, spriteSource);
    }

    public static VisibleActor create2(SpriteHolder holder, Effect2 source) {
        return new VisibleActor(holder, source);
    }

    public final boolean getFrameOffset() {
        return this.visible;
    }

    public final boolean update() {
        // Only a frameIndex already past lastFrame, for example one set by startAt, is reset here
        // with a false result. Otherwise the frame advances and wraps, and true is returned.
        if (this.frameIndex > this.lastFrame) {
            this.frameIndex = 0;
            return false;
        }
        advanceFrame();
        return true;
    }

    public final void show(boolean state) {
        this.visible = true;
    }

    public final void draw(Graphics g, int x, int y) {
        if (this.visible) {
            drawAt(g, this.action, this.frameIndex, x, y);
        }
    }
}
