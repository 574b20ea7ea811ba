package unnamed;

/**
 * The animation record an actor takes from its sprite when the map loads: how long one pass of
 * the animation runs, the attack box per facing and the body box per frame. Boxes are four shorts,
 * x, y, width and depth, relative to the actor's feet; index 0 faces right, 1 faces left.
 */
public final class ActorAnim {
    private int duration;
    private short[][] attackBoxes;
    private short[][] bodyBoxes;
    private int frame;

    public ActorAnim(int duration, short[][] attackBoxes, short[][] bodyBoxes) {
        this.duration = duration;
        this.attackBoxes = attackBoxes;
        this.bodyBoxes = bodyBoxes;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final short[] getAttackBox(byte facing) {
        return this.attackBoxes[facing];
    }

    public final short[] getBodyBox(int frame) {
        return this.bodyBoxes[frame];
    }

    public final int getFrame() {
        return this.frame;
    }

    /** Steps to the next frame, wrapping after the last body box. */
    public final void nextFrame() {
        this.frame = (this.frame + 1) % this.bodyBoxes.length;
    }

    /** Starts the animation over from its first frame. */
    public final void reset() {
        this.frame = 0;
    }
}
