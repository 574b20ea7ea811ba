package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The actors standing in the current world, one instance for the whole game.
 *
 * Actor slots 0 to 30: slot 0 is the local player, 1 to 29 the other actors (party members are
 * stored from slot 1, see StepwiseLoadTask) and slot 30 the companion mercenary. The other players
 * in view (Summon, 10 slots, filled from the region list 88/REGION), pets and allies are kept
 * apart, as GameController walks them as separate event kinds.
 * The map's NPCs are handed over by the loader with setNpcCount and setNpc.
 *
 * The fills (per-actor appearance data from the combat handler) are kept by id across maps; setIds
 * names the ids the current map needs and setData files a loaded fill under the first of them that
 * has none yet, because StepwiseLoadTask requests the missing ones in that order, one at a time.
 */
public final class GameContext {
    private static GameContext instance;

    /** Slot of the companion mercenary. */
    private static final int COMPANION_SLOT = 30;

    private PlayerCharacter2 player;
    private Character[] actors = new Character[31];
    private Summon[] summons = new Summon[10];
    private Pet[] pets = new Pet[0];
    private Vector allies = new Vector();
    private Player2[] npcs = new Player2[0];
    private short[] fillIds = new short[0];
    private Hashtable fills = new Hashtable();
    private boolean active;
    private boolean locked;
    private int mapId;

    private GameContext() {
        this.reset();
    }

    public static GameContext getInstance() {
        if (instance == null) {
            instance = new GameContext();
        }
        return instance;
    }

    /**
     * Starts over with a fresh local player and every other slot empty.
     */
    public final void reset() {
        this.player = new PlayerCharacter2();
        this.actors = new Character[31];
        this.actors[0] = this.player;
        this.summons = new Summon[10];
        this.pets = new Pet[0];
        this.allies.removeAllElements();
        this.npcs = new Player2[0];
        this.fillIds = new short[0];
        this.fills.clear();
        this.active = false;
        this.locked = false;
    }

    public final PlayerCharacter2 getPlayer() {
        return this.player;
    }

    /**
     * The actor in slot index, or null for an empty slot or an index outside 0 to 30.
     */
    public final Character getActor(int index) {
        if (index < 0 || index >= this.actors.length) {
            return null;
        }
        return this.actors[index];
    }

    /** Puts an actor in slot index (the map's monsters go to slots 1 and up). */
    public final void setActor(int index, Character actor) {
        this.actors[index] = actor;
    }

    public final void releaseSlot(short index) {
        this.actors[index] = null;
    }

    public final Mount getMount() {
        return (Mount) this.actors[COMPANION_SLOT];
    }

    public final void setMount(Mount mount) {
        this.actors[COMPANION_SLOT] = mount;
    }

    /**
     * The actor with this id in any actor slot, or null when none has it.
     */
    public final Character findActor(int id) {
        for (int i = 0; i < this.actors.length; i++) {
            Character actor = this.actors[i];
            if (actor != null && actor.getId() == id) {
                return actor;
            }
        }
        return null;
    }

    /**
     * True while the actor with this id is marked busy by its own state.
     */
    public final boolean isBusy(int id) {
        Character actor = this.findActor(id);
        return actor != null && actor.isBusy();
    }

    /**
     * True while the actor with this id is locked on a target. A hunting brain (mode above 0)
     * keeps its choice there too, but it attacks anew each time, so that holds no lock.
     */
    public final boolean hasTarget(int id) {
        Character actor = this.findActor(id);
        return actor != null && actor.getTargetId() != -1 && (actor.getBrain() == null || actor.getBrain().getMode() == 0);
    }

    public final void removeTarget(int id) {
        Character actor = this.findActor(id);
        if (actor != null) {
            actor.clearTarget();
        }
    }

    public final Summon getSummon(int index) {
        if (index < 0 || index >= this.summons.length) {
            return null;
        }
        return this.summons[index];
    }

    /** Empties slot index of the other players in view. */
    public final void removeSummon(int index) {
        this.summons[index] = null;
    }

    /**
     * Puts another player in view in the first empty of the 10 slots; false when all are taken.
     */
    public final boolean addSummon(Summon summon) {
        for (int i = 0; i < this.summons.length; i++) {
            if (this.summons[i] == null) {
                this.summons[i] = summon;
                return true;
            }
        }
        return false;
    }

    /**
     * The other player in view standing on tile (tileX, tileY), or null when none stands there.
     */
    public final Summon findActor(byte tileX, byte tileY) {
        for (int i = 0; i < this.summons.length; i++) {
            Summon summon = this.summons[i];
            if (summon != null && summon.getTileX() == tileX && summon.getTileY() == tileY) {
                return summon;
            }
        }
        return null;
    }

    /**
     * The record of the other player in view standing on the local player's tile or one of the
     * eight around it (as ItemBag takes "nearby"), or null when none does.
     */
    public static EquipBase getSelectedMember() {
        GameContext context = getInstance();
        int tileX = context.player.getTileX();
        int tileY = context.player.getTileY();
        for (int i = 0; i < context.summons.length; i++) {
            Summon summon = context.summons[i];
            if (summon != null && summon.isActive() && Math.abs(summon.getTileX() - tileX) <= 1
                    && Math.abs(summon.getTileY() - tileY) <= 1) {
                return summon.getItem();
            }
        }
        return null;
    }

    public final short getPetCount() {
        return (short) this.pets.length;
    }

    public final Pet getPet(int index) {
        if (index < 0 || index >= this.pets.length) {
            return null;
        }
        return this.pets[index];
    }

    public final int getAllyCount() {
        return this.allies.size();
    }

    public final Ally getAlly(int index) {
        return (Ally) this.allies.elementAt(index);
    }

    public final Ally getAllyById(int id) {
        for (int i = 0; i < this.allies.size(); i++) {
            Ally ally = (Ally) this.allies.elementAt(i);
            if (ally.getId() == id) {
                return ally;
            }
        }
        return null;
    }

    public final void setNpcCount(int count) {
        this.npcs = new Player2[count];
    }

    public final void setNpc(int index, Player2 npc) {
        this.npcs[index] = npc;
    }

    public final void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * While locked (set during teardown and loading) the actors are not updated.
     */
    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * One tick: the player runs its own update, every other active actor its shared per-tick work.
     */
    public final void update() {
        if (!this.active || this.locked) {
            return;
        }
        this.player.update();
        for (int i = 1; i < this.actors.length; i++) {
            Character actor = this.actors[i];
            if (actor != null && actor.isActive()) {
                actor.updateCommon();
            }
        }
        for (int i = 0; i < this.summons.length; i++) {
            if (this.summons[i] != null && this.summons[i].isActive()) {
                this.summons[i].update();
            }
        }
    }

    public final void setIds(short[] ids) {
        this.fillIds = ids;
    }

    public final GradientFill getFill(short id) {
        return (GradientFill) this.fills.get(new Short(id));
    }

    public final void setData(GradientFill fill) {
        for (int i = 0; i < this.fillIds.length; i++) {
            Short key = new Short(this.fillIds[i]);
            if (this.fills.get(key) == null) {
                this.fills.put(key, fill);
                return;
            }
        }
    }

    public final int getCount() {
        return this.fillIds.length;
    }

    public final GradientFill getFillAt(int index) {
        return this.getFill(this.fillIds[index]);
    }

    /**
     * Keeps the status effects of the other actors running out while the world is not updated
     * (during loading); the player's are ticked by its caller.
     */
    public final void updateStatus() {
        for (int i = 1; i < this.actors.length; i++) {
            Character actor = this.actors[i];
            if (actor != null && actor.isActive() && actor.getBuffs() != null) {
                actor.getBuffs().update();
            }
        }
    }

    /**
     * True when the box from, placed at (fromX, fromY), overlaps the box to placed at (toX, toY)
     * and the straight line between the two points crosses no blocked tile of the current map.
     * A box is {x, y, width, depth} relative to its point (ActorInfo).
     */
    public static boolean isInSight(short[] from, short[] to, int fromX, int fromY, int toX, int toY) {
        if (!Rect.intersects(fromX + from[0], fromY + from[1], from[2], from[3], toX + to[0], toY + to[1], to[2], to[3])) {
            return false;
        }
        HeroAvatar2 grid = Session.getInstance().getCollision();
        if (grid == null) {
            return true;
        }
        int steps = Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY)) / 8 + 1;
        for (int i = 0; i <= steps; i++) {
            int x = fromX + (toX - fromX) * i / steps;
            int y = fromY + (toY - fromY) * i / steps;
            if (grid.isBlocked(x >> 4, y >> 4)) {
                return false;
            }
        }
        return true;
    }

    /** The in-world menu panel, which the NPC command menu hides while it is open. */
    public final MenuPanel getHud() {
        return MenuPanel.getInstance();
    }
}
