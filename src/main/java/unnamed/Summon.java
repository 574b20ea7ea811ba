package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A creature a skill called up (actor type 6; NpcDef.summonId names its kind). It stands beside
 * its caster for the skill's duration and is drawn as its own event kind. selected is shared by
 * all summons: GameController clears it before each world paint, and a summon that is the player's
 * target sets it when drawn, so after the paint it tells whether the player's target is a summon
 * on screen.
 */
public final class Summon extends Character {
    public static boolean selected;

    private byte kind;

    public Summon(byte kind) {
        this.kind = kind;
        this.type = 6;
        this.buffs = new BuffManager(this);
    }

    /** The summon kind, matched against NpcDef.summonId. */
    public final byte getSummonKind() {
        return this.kind;
    }

    public final void paint(Graphics g) {
        if (this.avatar == null || !this.active) {
            return;
        }
        this.avatar.drawAt(g, this.avatar.getActionIndex(), this.avatar.getCurrentFrame(), this.screenX, this.screenY);
        if (GameContext.getInstance().getPlayer().getTargetId() == this.id) {
            selected = true;
        }
    }
}
