package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Another player in view (actor type 6, drawn as its own event kind): GameContext keeps up to 10
 * of them. The region list (88/REGION) brings each one's record with its map position and look
 * (EquipBase): a player already in a slot gets the new record and walks its route (Layer) to the
 * new position, a new one is added by AddItemTask.
 *
 * A player stays in its slot while it is busy or locked: the region list sets both for every
 * player it names (setSelected, setHighlighted), and both drop once the player has walked to the
 * position it was given, or when 88/META mode 2 lets it go. So the next region list takes away the
 * players it no longer names and that stand where they were last sent.
 *
 * sequence counts the route tiles walked since the player came into view; a value (88/META mode
 * 0) is the action the player plays once it has walked that far (ActorValueTask waits for it).
 *
 * selected is shared by all of them: GameController clears it before each world paint, and a
 * player that is the local player's target sets it when drawn, so after the paint it tells
 * whether the target is another player on screen.
 */
public final class Summon extends Character {
    public static boolean selected;

    /** Pixels walked per tick, along each axis. */
    private static final int STEP = 4;

    private EquipBase item;
    private Layer layer;
    private int sequence;

    public Summon(EquipBase item) {
        this.type = 6;
        this.buffs = new BuffManager(this);
        this.layer = new Layer(this);
        this.item = item;
        this.id = (short) item.member.id;
        this.posX = item.x;
        this.posY = item.y;
        HeroAvatar hero = new HeroAvatar();
        hero.setAppearanceMode(item.member.camp, item.member.type, item.member.gender, item.equipAppearance);
        hero.applyFrameData(item.frameData);
        hero.setStateAndVariant((byte) 0, this.facing);
        this.avatar = hero;
        this.active = true;
    }

    /** The player's record, map position and look from the latest region list. */
    public final EquipBase getItem() {
        return this.item;
    }

    public final HeroAvatar getRenderer() {
        return (HeroAvatar) this.avatar;
    }

    /** The route to the position of the latest region list. */
    public final Layer getLayer() {
        return this.layer;
    }

    /** Set while the latest region list names the player (kept as the busy mark). */
    public final void setSelected(boolean selected) {
        this.setBusy(selected);
    }

    /** Set while the latest region list names the player (kept as the lock). */
    public final void setHighlighted(boolean highlighted) {
        this.locked = highlighted;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final int getSequence() {
        return this.sequence;
    }

    /** Plays action value (a HeroAvatar action) facing the way the player faces. */
    public final void setValue(short value) {
        this.changeState((byte) -1);
        ((HeroAvatar) this.avatar).setStateAndVariant((byte) value, this.facing);
    }

    /** Lets the player go: it stops where it stands, and the next region list may take it away. */
    public final void detach() {
        this.layer.clear();
        this.item.x = this.posX;
        this.item.y = this.posY;
    }

    /**
     * One tick: walks one step toward the next route tile (tile centres, then the exact position
     * of the record) and plays the walk, or stands and plays the running action.
     */
    public final void update() {
        HeroAvatar hero = (HeroAvatar) this.avatar;
        int[] tile = this.layer.getNextTile();
        int goalX;
        int goalY;
        if (tile != null) {
            goalX = (tile[0] << 4) + Layer.width / 2;
            goalY = (tile[1] << 4) + Layer.height / 2;
        } else {
            goalX = this.item.x;
            goalY = this.item.y;
        }
        int dx = goalX - this.posX;
        int dy = goalY - this.posY;
        if (dx == 0 && dy == 0) {
            if (tile != null) {
                this.layer.advance();
                this.sequence++;
            } else {
                if (this.state >= 0 && this.state <= 3) {
                    this.changeState((byte) -1);
                    hero.setStateAndVariant((byte) 0, this.facing);
                }
                this.setBusy(false);
                this.locked = false;
            }
            hero.update();
            return;
        }
        int stepX = Math.max(-STEP, Math.min(STEP, dx));
        int stepY = Math.max(-STEP, Math.min(STEP, dy));
        this.posX = (short) (this.posX + stepX);
        this.posY = (short) (this.posY + stepY);
        // Walking states 0 to 3 are left, down, right and up; facing 0 is right and 1 left.
        byte walk;
        if (Math.abs(dx) >= Math.abs(dy)) {
            walk = dx < 0 ? (byte) 0 : (byte) 2;
            this.facing = dx < 0 ? (byte) 1 : (byte) 0;
        } else {
            walk = dy > 0 ? (byte) 1 : (byte) 3;
        }
        this.changeState(walk);
        if (hero.getActionIndex() != 2 || hero.getVariant() != this.facing) {
            hero.setStateAndVariant((byte) 2, this.facing);
        }
        hero.update();
    }

    public final void paint(Graphics g) {
        if (this.avatar == null || !this.active) {
            return;
        }
        ((HeroAvatar) this.avatar).paint(g, this.screenX, this.screenY);
        if (GameContext.getInstance().getPlayer().getTargetId() == this.id) {
            selected = true;
        }
    }
}
