package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's pet, following its owner. Its template type tells what kind of pet it is; a
 * type-1 pet falls with its owner (PlayerCharacter2.handleDeath sets its HP to -1).
 */
public final class Pet extends Character {
    private MonsterTemplate template;

    public Pet(MonsterTemplate template) {
        this.template = template;
        this.buffs = new BuffManager(this);
    }

    public final MonsterTemplate getTemplate() {
        return this.template;
    }

    public final void paint(Graphics g) {
        if (this.avatar != null && this.active) {
            this.avatar.drawAt(g, this.avatar.getActionIndex(), this.avatar.getCurrentFrame(), this.screenX, this.screenY);
        }
    }
}
