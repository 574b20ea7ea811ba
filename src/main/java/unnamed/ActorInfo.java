package unnamed;

/**
 * The boxes an actor takes from its sprite (Actor2.createInfo): the body box it can be hit in and
 * the attack box it reaches with a swing, both relative to the actor's feet and measured facing
 * right. A box is x, y, width and depth; y is negative, upward from the feet. spriteHeight is the
 * full height of the drawn figure.
 */
public final class ActorInfo {
    private short bodyX;
    private short bodyY;
    private short bodyWidth;
    private short bodyDepth;
    private short spriteHeight;
    private short attackX;
    private short attackY;
    private short attackWidth;
    private short attackDepth;

    public ActorInfo() {
    }

    public final void setBodyX(short x) {
        this.bodyX = x;
    }

    public final void setBodyY(short y) {
        this.bodyY = y;
    }

    public final void setBodyWidth(short width) {
        this.bodyWidth = width;
    }

    public final void setBodyDepth(short depth) {
        this.bodyDepth = depth;
    }

    public final short getBodyDepth() {
        return this.bodyDepth;
    }

    public final void setSpriteHeight(short height) {
        this.spriteHeight = height;
    }

    /** The full height of the drawn figure. */
    public final short getHeight() {
        return this.spriteHeight;
    }

    public final void setAttackX(short x) {
        this.attackX = x;
    }

    public final void setAttackY(short y) {
        this.attackY = y;
    }

    public final void setAttackWidth(short width) {
        this.attackWidth = width;
    }

    public final void setAttackDepth(short depth) {
        this.attackDepth = depth;
    }

    /**
     * The attack box for a facing: 0 faces right as measured, 1 faces left, the box mirrored
     * about the feet.
     */
    public final short[] getAttackBox(byte facing) {
        if (facing == 1) {
            return new short[]{(short) -(this.attackX + this.attackWidth), this.attackY, this.attackWidth, this.attackDepth};
        }
        return new short[]{this.attackX, this.attackY, this.attackWidth, this.attackDepth};
    }

    /** The body box; createInfo measures one box that serves every frame. */
    public final short[] getBodyBox(int frame) {
        return new short[]{this.bodyX, this.bodyY, this.bodyWidth, this.bodyDepth};
    }
}
