/*
 * Tracks a playback position inside one action of a SpriteSet. `action` picks a row of the set's
 * `actions` table, `frameIndex` walks along that row, and `currentPart` caches the frame number
 * stored at that position. Sprite data comes from a SpriteHolder and the image from an Effect2
 * source, and drawing is skipped until both report loaded. After any change to `action`,
 * resetFrame must run so that `lastFrame` matches the new row's length. Subclasses supply update,
 * setState and createInfo.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor2 {
    protected byte action;
    protected short frameIndex;
    protected short lastFrame;
    protected short currentPart;
    protected SpriteHolder spriteHolder;
    protected Effect2 spriteSource;

    public final boolean isLoaded() {
        if (!this.spriteHolder.isLoaded() || !this.spriteSource.isLoaded()) {
            return false;
        }
        return true;
    }

    protected void resetFrame() {
        SpriteSet sprite = this.spriteHolder.getSprite();
        if (sprite != null) {
            this.frameIndex = 0;
            this.currentPart = sprite.actions[this.action][this.frameIndex];
            // lastFrame is the row length minus one, so a row of 6 frames gives 5, and isLastFrame
            // and getFrameCount both derive from it.
            this.lastFrame = (short) (sprite.actions[this.action].length - 1);
        }
    }

    public final void startAt(int action2, int frame) {
        this.action = (byte) action2;
        resetFrame();
        // The index is set after resetFrame, so `currentPart` still holds frame 0's value until
        // the next advanceFrame call.
        this.frameIndex = (short) frame;
    }

    public final void drawAt(Graphics g, short actionIndex, short frameIndex2, int x, int y) {
        if (this.spriteHolder.isLoaded() && this.spriteSource.isLoaded()) {
            SpriteSet.drawActionFrame(g, this.spriteHolder.getSprite(), this.spriteSource.getImage(), actionIndex, frameIndex2, x, y);
        }
    }

    public final boolean advanceFrame() {
        SpriteSet sprite = this.spriteHolder.getSprite();
        if (sprite != null) {
            // Wraps around: with lastFrame 5, frame 5 goes back to 0 instead of 6, so an action
            // loops for as long as it is advanced.
            if (this.frameIndex < this.lastFrame) {
                this.frameIndex++;
            } else {
                this.frameIndex = 0;
            }
            if (this.frameIndex < sprite.actions[this.action].length) {
                this.currentPart = sprite.actions[this.action][this.frameIndex];
            }
        }
        // Returns false on every path, whether or not a frame was advanced.
        return false;
    }

    public final short getCurrentFrame() {
        return this.frameIndex;
    }

    public final byte getActionIndex() {
        return this.action;
    }

    /** How many frames the current action's list holds. */
    public final int getFrameCount() {
        return this.lastFrame + 1;
    }

    public final int getLastFrame() {
        return this.lastFrame;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final boolean isLastFrame() {
        if (this.frameIndex == this.lastFrame) {
            return true;
        }
        return false;
    }

    public final Effect2 getSource() {
        return this.spriteSource;
    }

    public final SpriteHolder getHolder() {
        return this.spriteHolder;
    }

    public abstract boolean update();

    public abstract boolean setState(byte b);

    public abstract ActorInfo createInfo();

    protected Actor2() {
    }

    public Actor2(SpriteHolder spriteHolder2, Effect2 spriteSource2) {
        this.spriteHolder = spriteHolder2;
        this.spriteSource = spriteSource2;
    }
}
