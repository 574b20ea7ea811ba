package unnamed;

/**
 * The brain that fights for an actor: the player's auto-play, and the mercenary's and monsters'
 * behaviour. Once started it keeps a target (the nearest monster inside the hunting area around
 * home), walks to it and attacks when the owner's attack box reaches the target's body. Mode 0 is
 * off, mode 1 hunting, mode 2 casting (the owner stands while a cast runs). For the player the
 * attack goes through input.sendKey(99), the automatic skill key, so it passes the same checks as
 * a key press; other owners enter the attack state themselves.
 */
public final class AutoPilot {
    // Range order as setRanges takes it: left, right, up and down of home, then sight, in tiles.
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int UP = 2;
    private static final int DOWN = 3;
    private static final int SIGHT = 4;

    private Character owner;
    private PlayerCharacter2 input;
    private MovementController movement;
    private byte mode;
    private short homeX;
    private short homeY;
    private byte[] ranges = new byte[5];

    public AutoPilot(Character owner, PlayerCharacter2 input, MovementController movement) {
        this.owner = owner;
        this.input = input;
        this.movement = movement;
    }

    public final byte getMode() {
        return this.mode;
    }

    /** Mode 0 turns the brain off: the walk it started stops too. */
    public final void setMode(byte mode) {
        this.mode = mode;
        if (mode == 0) {
            this.movement.stop();
        }
    }

    public final void setHomeX(short x) {
        this.homeX = x;
    }

    public final void setHomeY(short y) {
        this.homeY = y;
    }

    public final void setRanges(byte left, byte right, byte up, byte down, byte sight) {
        this.ranges[LEFT] = left;
        this.ranges[RIGHT] = right;
        this.ranges[UP] = up;
        this.ranges[DOWN] = down;
        this.ranges[SIGHT] = sight;
    }

    /** Starts hunting from the current home with no target chosen yet. */
    public final void start() {
        this.owner.clearTarget();
        this.mode = 1;
    }

    /** The aggressor becomes the target and the hunt starts at once. */
    public final void engage() {
        this.owner.setTargetId(this.owner.getAggressorId());
        if (this.mode == 0) {
            this.mode = 1;
        }
    }

    /** The owner turns toward its aggressor without taking it as a target. */
    public final void alert() {
        Character aggressor = GameContext.getInstance().findActor(this.owner.getAggressorId());
        if (aggressor != null) {
            this.owner.setDirection(aggressor.getX() > this.owner.getX() ? (byte) 0 : (byte) 1);
        }
    }

    /** Drops target and aggressor and walks back home. */
    public final void reset() {
        this.owner.clearTarget();
        this.owner.setAggressorId((short) -1);
        this.movement.stop();
        this.movement.moveTowards(this.homeX, this.homeY);
    }

    /** 0 when the target stands to the right, 1 when it stands left; the facing without one. */
    public final byte getAttackDirection() {
        Character target = GameContext.getInstance().findActor(this.owner.getTargetId());
        if (target == null) {
            return this.owner.getDirection();
        }
        return target.getX() > this.owner.getX() ? (byte) 0 : (byte) 1;
    }

    /** The owner attacks where it stands. */
    public final void startAction() {
        this.movement.stop();
        if (this.input != null) {
            // The key casts the chosen slot: a ready attack skill of the auto-fight settings
            // (slot 2 before 1), else the normal attack (slot 0).
            SkillController skills = this.owner.getSkillController();
            skills.activeIndex = 2;
            while (skills.activeIndex > 0 && (skills.getActiveSlot() == null || skills.getActiveSlot().value != 0)) {
                skills.activeIndex--;
            }
            this.input.sendKey(99);
        } else {
            this.owner.setDirection(getAttackDirection());
            this.owner.acting = true;
            this.owner.changeState((byte) 5);
        }
    }

    /** Walks to where the target stands. */
    public final void moveToTarget() {
        Character target = GameContext.getInstance().findActor(this.owner.getTargetId());
        if (target != null) {
            this.movement.moveTowards(target.getX(), target.getY());
        }
    }

    public final void update() {
        if (this.mode == 0) {
            return;
        }
        Character target = GameContext.getInstance().findActor(this.owner.getTargetId());
        if (target == null || !target.isTargetable()) {
            this.owner.clearTarget();
            target = findTarget();
            if (target == null) {
                if (this.owner.getX() != this.homeX || this.owner.getY() != this.homeY) {
                    if (!this.movement.isMoving()) {
                        this.movement.moveTowards(this.homeX, this.homeY);
                    }
                }
                return;
            }
            this.owner.setTargetId(target.getId());
        }
        if (this.mode == 2 || this.owner.acting) {
            return;
        }
        if (reaches(target)) {
            startAction();
        } else if (!this.movement.isMoving()) {
            moveToTarget();
        }
    }

    /** Whether the owner's attack box, on the side of the target, overlaps the target's body. */
    private boolean reaches(Character target) {
        ActorInfo own = this.owner.getAnimation();
        ActorInfo other = target.getAnimation();
        if (own == null || other == null) {
            return false;
        }
        short[] a = own.getAttackBox(target.getX() > this.owner.getX() ? (byte) 0 : (byte) 1);
        short[] b = other.getBodyBox(target.getFrame());
        return Rect.intersects(a[0] + this.owner.getX(), a[1] + this.owner.getY(), a[2], a[3],
                b[0] + target.getX(), b[1] + target.getY(), b[2], b[3]);
    }

    /**
     * The nearest live monster within sight of the owner whose tile lies inside the hunting area
     * around home. Actor slots 1 to 29 are scanned, as PlayerCharacter2.handleDeath does.
     */
    private Character findTarget() {
        int homeTileX = this.homeX >> 4;
        int homeTileY = this.homeY >> 4;
        Character best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 1; i < 30; i++) {
            Character c = GameContext.getInstance().getActor(i);
            if (c == null || c == this.owner || c.getType() != 1 || !c.isTargetable()) {
                continue;
            }
            int tx = c.getTileX();
            int ty = c.getTileY();
            if (tx < homeTileX - this.ranges[LEFT] || tx > homeTileX + this.ranges[RIGHT]
                    || ty < homeTileY - this.ranges[UP] || ty > homeTileY + this.ranges[DOWN]) {
                continue;
            }
            int distance = Math.max(Math.abs(tx - this.owner.getTileX()), Math.abs(ty - this.owner.getTileY()));
            if (distance <= this.ranges[SIGHT] && distance < bestDistance) {
                best = c;
                bestDistance = distance;
            }
        }
        return best;
    }
}
