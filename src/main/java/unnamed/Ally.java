package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Another player's character standing with the local player on the map (actor type 5). The world
 * only places and draws it; it takes no part in the local fights.
 */
public final class Ally extends Character {
    public Ally(short id) {
        this.id = id;
        this.type = 5;
        this.active = true;
        this.buffs = new BuffManager(this);
    }

    public final void paint(Graphics g) {
        if (this.avatar != null) {
            this.avatar.drawAt(g, this.avatar.getActionIndex(), this.avatar.getCurrentFrame(), this.screenX, this.screenY);
        }
    }
}
