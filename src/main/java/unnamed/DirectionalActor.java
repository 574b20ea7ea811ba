/*
 * Plays an actor that faces one of two ways. `pose` 0 selects mirrored action rows through
 * getAdjustedAction, and pose 1, the default, uses the rows as given. resetFrame is overridden so
 * that `lastFrame` and `currentPart` come from the row that is actually drawn. createInfo switches
 * the actor through measuring states to size its body and attack boxes, then restores the caller's
 * action and pose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DirectionalActor extends Actor2 {
    private byte pose = 1;
    private byte previousAction;

    public DirectionalActor(SpriteHolder spriteHolder, Effect2 spriteSource) {
        super(spriteHolder, spriteSource);
    }

    public final boolean update() {
        if (isLoaded()) {
            return advanceFrame();
        }
        return false;
    }

    public final void draw(Graphics g, int x, int y) {
        drawAt(g, (short) getAdjustedAction(), this.frameIndex, x, y);
    }

    // Pose 0 uses the mirrored action set: the next action for 8, otherwise four actions further.
    private int getAdjustedAction() {
        int currentAction = this.action;
        if (this.pose == 0) {
            if (this.action == 8) {
                currentAction++;
            } else {
                currentAction += 4;
            }
        }
        return currentAction;
    }

    public final boolean setState(byte action) {
        return setStateWithPose(action, this.pose);
    }

    public final boolean setStateWithPose(byte action, byte pose2) {
        // Records the action that was current before this change.
        this.previousAction = this.action;
        this.pose = pose2;
        // An action of -1 is treated as action 0.
        if (action == -1) {
            this.action = 0;
            resetFrame();
        } else {
            this.action = action;
            resetFrame();
        }
        return true;
    }

    public final ActorInfo createInfo() {
        ActorInfo info = new ActorInfo();
        byte action = this.action;
        byte pose2 = this.pose;
        SpriteSet sprite = this.spriteHolder.getSprite();
        // Action 1 in pose 0 reads row 5 and in pose 1 reads row 1. Frame 0 of each row is
        // measured, and Rect.union gives one box that covers both facings.
        setStateWithPose((byte) 1, (byte) 0);
        Rect boxLeft = sprite.getActionFrameBounds(getAdjustedAction(), 0);
        setStateWithPose((byte) 1, (byte) 1);
        Rect boxRight = sprite.getActionFrameBounds(getAdjustedAction(), 0);
        Rect b = Rect.union(boxLeft, boxRight);
        info.setBodyX((short) b.x);
        // Body y and depth are fixed at -20 and 20. Only x, width and height come from the sprite.
        info.setBodyY((short) -20);
        info.setBodyWidth((short) b.width);
        info.setBodyDepth((short) 20);
        info.setSpriteHeight((short) b.height);
        // Action 2 in pose 0 reads row 6. After resetFrame, lastFrame belongs to that row, so the
        // measured frame is its second-to-last.
        setStateWithPose((byte) 2, (byte) 0);
        int last = this.lastFrame;
        Rect b1 = sprite.getActionFrameBounds(getAdjustedAction(), last - 1);
        Rect b2 = sprite.getActionFrameBounds(getAdjustedAction(), last - 1);
        Rect b3 = Rect.union(b1, b2);
        info.setAttackX((short) 0);
        info.setAttackY((short) -20);
        // An attack box wider than the body depth plus 20 is halved. With a depth of 20, a width
        // of 50 becomes 25.
        if (b3.width > info.getBodyDepth() + 20) {
            b3.width /= 2;
        }
        info.setAttackWidth((short) b3.width);
        info.setAttackDepth((short) 20);
        // Restores the caller's action and pose. resetFrame runs again, so frameIndex comes back
        // as 0 rather than its earlier value.
        setStateWithPose(action, pose2);
        return info;
    }

    protected final void resetFrame() {
        SpriteSet sprite = this.spriteHolder.getSprite();
        if (sprite != null) {
            this.frameIndex = 0;
            int adjustedAction = getAdjustedAction();
            this.currentPart = sprite.actions[adjustedAction][this.frameIndex];
            this.lastFrame = (short) (sprite.actions[adjustedAction].length - 1);
        }
    }

    public final void setPose(byte pose2) {
        this.pose = pose2;
    }
}
