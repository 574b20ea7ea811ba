package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A monster or NPC in the world (actor type 1 and up, never the player or the mercenary). It
 * carries the template it was spawned from, reacts to damage through its controller, and once
 * killed remembers how it died (deathType 1 for the variant-3 kill, 0 otherwise) for its death
 * animation.
 */
public final class Actor extends Character {
    private MonsterTemplate template;
    private boolean dead;
    private byte deathType;
    private int index = -1;
    private int damageTaken;

    public Actor(MonsterTemplate template) {
        this.template = template;
        this.type = 1;
        this.buffs = new BuffManager(this);
    }

    public final MonsterTemplate getTemplate() {
        return this.template;
    }

    /** Aggressive monsters attack on sight; the template says which ones are. */
    public final boolean isAggressive() {
        return this.template.isAggressive();
    }

    public final AutoPilot getController() {
        return this.autoPilot;
    }

    /**
     * A hit wakes the monster: it takes the damage into account and its controller engages,
     * unless it is already dead.
     */
    public final void onDamaged(int amount) {
        this.damageTaken += amount;
        if (!this.dead && this.autoPilot != null) {
            this.autoPilot.engage();
        }
    }

    public final int getDamageTaken() {
        return this.damageTaken;
    }

    public final boolean isDead() {
        return this.dead;
    }

    public final void setDead(boolean dead) {
        this.dead = dead;
        if (dead) {
            this.acting = false;
            clearTarget();
        }
    }

    public final byte getDeathType() {
        return this.deathType;
    }

    public final void setDeathType(byte deathType) {
        this.deathType = deathType;
    }

    /** The slot this actor fills in its group; -1 when it has none. */
    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Gives the monster the look of its kind and its place (index) among the map's monsters.
     */
    public final void attach(GradientFill fill, int index) {
        this.avatar = fill.createAvatar();
        this.index = index;
    }

    public final void paint(Graphics g) {
        if (this.avatar != null && this.active) {
            this.avatar.drawAt(g, this.avatar.getActionIndex(), this.avatar.getCurrentFrame(), this.screenX, this.screenY);
        }
    }
}
