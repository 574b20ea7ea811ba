package unnamed;

/**
 * Moves one actor over the map. step takes one step in the walking direction held in the actor's
 * state (0 left, 1 down, 2 right, 3 up) and turns the actor that way; a step into a blocked tile
 * is not taken. moveTowards sets a destination that update then walks to through the owner's
 * walking state, one step per tick, the horizontal distance first. Steps are 5 pixels sideways
 * and 4 up or down, as the player's walk uses (PlayerCharacter2: "The step size is 5. States 1
 * and 3 step 4 instead.").
 */
public final class MovementController {
    private Character owner;
    private short destX;
    private short destY;
    private boolean hasDestination;
    private boolean arrived = true;
    private boolean walking;
    private short lastX;
    private short lastY;

    public MovementController(Character owner) {
        this.owner = owner;
    }

    /** Takes one step of the given size in the owner's walking direction. */
    public final void step(byte size) {
        byte dir = this.owner.state;
        int x = this.owner.posX;
        int y = this.owner.posY;
        switch (dir) {
            case 0:
                x -= size;
                this.owner.facing = 1;
                break;
            case 1:
                y += size;
                this.owner.facing = 2;
                break;
            case 2:
                x += size;
                this.owner.facing = 0;
                break;
            case 3:
                y -= size;
                this.owner.facing = 3;
                break;
            default:
                return;
        }
        HeroAvatar2 grid = Session.getInstance().getCollision();
        if (grid != null && grid.isBlocked(x >> 4, y >> 4)) {
            return;
        }
        this.owner.posX = (short) x;
        this.owner.posY = (short) y;
        this.owner.moving = true;
    }

    /**
     * Starts a walk to the pixel position (x, y). Returns false, and starts nothing, when the
     * owner already stands there or the destination tile is blocked.
     */
    public final boolean moveTowards(int x, int y) {
        if (this.owner.posX == x && this.owner.posY == y) {
            return false;
        }
        HeroAvatar2 grid = Session.getInstance().getCollision();
        if (grid != null && grid.isBlocked(x >> 4, y >> 4)) {
            return false;
        }
        this.destX = (short) x;
        this.destY = (short) y;
        this.hasDestination = true;
        this.arrived = false;
        return true;
    }

    public final boolean hasArrived() {
        return this.arrived;
    }

    public final boolean isMoving() {
        return this.hasDestination;
    }

    /** Drops the destination; the owner stays where it stands. */
    public final void stop() {
        this.hasDestination = false;
        this.walking = false;
        this.owner.moving = false;
    }

    /**
     * One tick of the walk to the destination. The owner is turned toward it and its walking
     * state takes the steps; the last step of each axis is shortened here so the owner lands on
     * it, and the owner then stands idle for the tick. A walking step that was blocked ends the
     * walk without arriving.
     */
    public final void update() {
        if (!this.hasDestination) {
            return;
        }
        if (this.walking && this.owner.posX == this.lastX && this.owner.posY == this.lastY) {
            end();
            return;
        }
        int dx = this.destX - this.owner.posX;
        int dy = this.destY - this.owner.posY;
        int left;
        byte size;
        if (dx != 0) {
            this.owner.state = dx < 0 ? (byte) 0 : (byte) 2;
            left = Math.abs(dx);
            size = 5;
        } else {
            this.owner.state = dy > 0 ? (byte) 1 : (byte) 3;
            left = Math.abs(dy);
            size = 4;
        }
        this.lastX = this.owner.posX;
        this.lastY = this.owner.posY;
        if (left > size) {
            this.walking = true;
            return;
        }
        step((byte) left);
        boolean blocked = this.owner.posX == this.lastX && this.owner.posY == this.lastY;
        this.arrived = this.owner.posX == this.destX && this.owner.posY == this.destY;
        if (blocked || this.arrived) {
            end();
        } else {
            this.walking = false;
            this.owner.stopWalking();
        }
    }

    /** The walk is over: the owner stands idle where it is. */
    private void end() {
        stop();
        this.owner.stopWalking();
    }
}
