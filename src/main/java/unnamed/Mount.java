package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The mercenary: actor type 3, fighting beside the local player. Its character record (player)
 * comes from the state packets; its attack and defense are copied from that record when a new one
 * arrives. getOwner and getOwnerData give the record of the local player it serves, which the
 * combat and effect code read for the owner's bonuses.
 */
public final class Mount extends Character {
    private PlayerCharacter player;
    private boolean riding;
    private int attack;
    private int defense;
    private int cost;

    public Mount() {
        this.type = 3;
        this.active = true;
        this.buffs = new BuffManager(this);
        this.skillSelector = new SkillController(this);
    }

    public final PlayerCharacter getPlayer() {
        return this.player;
    }

    public final void setPlayer(PlayerCharacter player) {
        this.player = player;
    }

    /** The mercenary's own record, under the names the skill and menu code use. */
    public final PlayerCharacter getConfig() {
        return this.player;
    }

    public final PlayerCharacter getProfile() {
        return this.player;
    }

    /** The mercenary's record under the name the mercenary screens use. */
    public final PlayerCharacter getCharacter() {
        return this.player;
    }

    /** A mercenary is usable once its record has arrived. */
    public final boolean isValid() {
        return this.player != null;
    }

    /** After a paid revive the mercenary stands again with full HP and MP. */
    public final void revive() {
        this.entity.setHp(this.entity.getMaxHp());
        this.entity.setMp(this.entity.getMaxMp());
        setHp(this.entity.getMaxHp());
        setMp(this.entity.getMaxMp());
        this.player.element = 0;
        this.active = true;
    }

    /**
     * Mode 0 (the record's type 0) withdraws the mercenary: it leaves the field and stops
     * fighting; mode 1 is set by making it active again.
     */
    public final void resetMode() {
        this.active = false;
        this.riding = false;
        stopAction();
        clearTarget();
    }

    public final ItemList getSkillBook() {
        return this.player.getSkillBook();
    }

    /** The record of the local player this mercenary serves. */
    public final CharacterData getOwner() {
        return GameContext.getInstance().getPlayer().getConfig();
    }

    public final CharacterData getOwnerData() {
        return getOwner();
    }

    public final boolean isRiding() {
        return this.riding;
    }

    public final void setRiding(boolean riding) {
        this.riding = riding;
    }

    public final int getAttack() {
        return this.attack;
    }

    public final void setAttack(int attack) {
        this.attack = attack;
    }

    public final int getDefense() {
        return this.defense;
    }

    public final void setDefense(int defense) {
        this.defense = defense;
    }

    public final int getCost() {
        return this.cost;
    }

    public final void setCost(int cost) {
        this.cost = cost;
    }

    /** Sends the mercenary away: it leaves the world and stops fighting. */
    public final void dismiss() {
        this.active = false;
        this.riding = false;
        stopAction();
        clearTarget();
    }

    public final void paint(Graphics g) {
        if (this.avatar != null && this.active) {
            this.avatar.drawAt(g, this.avatar.getActionIndex(), this.avatar.getCurrentFrame(), this.screenX, this.screenY);
        }
    }
}
