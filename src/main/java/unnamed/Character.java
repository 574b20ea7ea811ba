package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Shared state of every actor standing in the world: the local player (PlayerCharacter2), the
 * mercenary (Mount), monsters and NPCs (Actor) and the pet (Pet). The callers tell the actor kinds
 * apart by type: 0 the player, 1 a monster, 3 the mercenary; GameController leaves types 2, 5
 * and 6 out of the animation pass.
 *
 * posX and posY are world pixels; a tile is 16 pixels, so the tile is the position shifted right
 * by 4. screenX and screenY are the position minus the view origin, set by updateScreenPos.
 * state is the action state: -1 idle, 0 to 3 walking left, down, right and up (the four
 * direction keys map to them), 5 attacking, 100 a skill animation and 101 casting.
 */
public abstract class Character {
    public short id;
    public byte type;
    public byte faction;
    public boolean active;

    public short posX;
    public short posY;
    public int screenX;
    public int screenY;
    private boolean onScreen;
    public byte facing; // 0 right, 1 left, 2 down, 3 up

    public byte state = -1;
    public boolean acting;
    public byte attackType;
    public boolean comboActive;
    public byte comboIndex;
    public byte comboLength;
    public boolean canAttack = true;
    public boolean canCast = true;
    public boolean canMove = true;
    public int potionDelay;

    // Move bookkeeping sent with the position: moveSeq counts the steps taken, lastMoveSeq the
    // last step the server acknowledged.
    public byte moveSeq;
    public byte lastMoveSeq;
    public byte moveFlag;
    public boolean moving;
    public boolean locked;

    protected Actor2 avatar;
    protected ActorEntity entity;
    protected CharacterData data;
    protected BuffManager buffs;
    protected MovementController movement;
    protected AutoPilot autoPilot;
    protected SkillController skillSelector;
    protected IntValue hpValue = new IntValue();
    protected IntValue mpValue = new IntValue();

    private short statusFlags;
    private short targetId = -1;
    private short aggressorId = -1;
    private byte actionId = -1;
    private boolean busy;
    private boolean auto;
    private boolean hit;
    private boolean stunned;
    private int idleTicks;
    private Vector enemies = new Vector();
    private Vector autoPath = new Vector();

    private ActorInfo animation;
    private short displayFrame;
    private int duration;
    private short height;

    public final short getId() {
        return this.id;
    }

    public final void setId(short id) {
        this.id = id;
    }

    public final byte getType() {
        return this.type;
    }

    /** The same actor type as getType, under the name the effect code uses. */
    public final byte getKind() {
        return this.type;
    }

    /** The same actor type as getType, under the name the skill code uses. */
    public final byte getActorType() {
        return this.type;
    }

    public final byte getFaction() {
        return this.faction;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final short getX() {
        return this.posX;
    }

    public final short getY() {
        return this.posY;
    }

    public final void setX(short x) {
        this.posX = x;
    }

    public final void setY(short y) {
        this.posY = y;
    }

    public final int getTileX() {
        return this.posX >> 4;
    }

    public final int getTileY() {
        return this.posY >> 4;
    }

    /** rx and ry are the world position of the view's top left corner. */
    public final void updateScreenPos(int rx, int ry) {
        this.screenX = this.posX - rx;
        this.screenY = this.posY - ry;
        // On screen while any of the body (up to 128 pixels above the feet, 64 to each side)
        // can fall inside the view.
        this.onScreen = this.screenX > -64 && this.screenX < GameConfig.topRect.width + 64
                && this.screenY > 0 && this.screenY < GameConfig.topRect.height + 128;
    }

    public final boolean isOnScreen() {
        return this.onScreen;
    }

    public final void setOnScreen(boolean onScreen) {
        this.onScreen = onScreen;
    }

    public final byte getDirection() {
        return this.facing;
    }

    public final void setDirection(byte direction) {
        this.facing = direction;
    }

    /**
     * The walking states 0 to 3 carry the direction walked; MovementController.step reads it and
     * turns the actor.
     */
    public void changeState(byte newState) {
        this.state = newState;
    }

    public final byte getState() {
        return this.state;
    }

    public final byte getActionState() {
        return this.state;
    }

    public final byte getActionId() {
        return this.actionId;
    }

    public final void setActionId(byte actionId) {
        this.actionId = actionId;
    }

    /** Drops the running action: the actor stands idle and acts no more. */
    public final void stopAction() {
        this.acting = false;
        this.comboActive = false;
        this.actionId = -1;
        changeState((byte) -1);
    }

    /** A walking actor goes idle; any other action goes on. */
    public final void stopWalking() {
        if (this.state >= 0 && this.state <= 3) {
            changeState((byte) -1);
        }
    }

    public final void stop() {
        clearPath();
        stopWalking();
    }

    public final void resetMotion() {
        this.moving = false;
        this.moveFlag = 0;
        if (this.movement != null) {
            this.movement.stop();
        }
    }

    public final void clearPath() {
        this.autoPath.removeAllElements();
        if (this.movement != null) {
            this.movement.stop();
        }
    }

    public final Vector getAutoPath() {
        return this.autoPath;
    }

    public final boolean isAuto() {
        return this.auto;
    }

    public final void setAuto(boolean auto) {
        this.auto = auto;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final void resetIdleTimer() {
        this.idleTicks = 0;
    }

    public final int getIdleTicks() {
        return this.idleTicks;
    }

    /**
     * Per-tick work shared by all actors: a walk toward a destination goes on one step, and the
     * idle time is counted.
     */
    public final void updateCommon() {
        if (this.movement != null) {
            this.movement.update();
        }
        if (this.state == -1) {
            this.idleTicks++;
        } else {
            this.idleTicks = 0;
        }
    }

    /** An actor may act when it is alive, not locked, not busy and not stunned. */
    public final boolean canAct() {
        return isAlive() && !this.locked && !this.busy && !this.stunned;
    }

    /** Talking to an NPC needs the actor idle or walking. */
    public final boolean canTalk() {
        return canAct() && this.state <= 3;
    }

    public final boolean isAlive() {
        return !isDead();
    }

    public boolean isDead() {
        return getCurrentHp() <= 0;
    }

    /** Dead actors and actors that are not active cannot be targeted. */
    public final boolean isTargetable() {
        return this.active && !isDead();
    }

    public final short getTargetId() {
        return this.targetId;
    }

    public final void setTargetId(short targetId) {
        this.targetId = targetId;
    }

    public final void clearTarget() {
        this.targetId = -1;
    }

    public final short getAggressorId() {
        return this.aggressorId;
    }

    public final void setAggressorId(short aggressorId) {
        this.aggressorId = aggressorId;
    }

    /** The actors this one fights; CombatTurn checks an attacker against it. */
    public final Vector getEnemies() {
        return this.enemies;
    }

    public final void setHit(boolean hit) {
        this.hit = hit;
    }

    public final boolean isHit() {
        return this.hit;
    }

    public final void setStunned(boolean stunned) {
        this.stunned = stunned;
    }

    public final boolean isStunned() {
        return this.stunned;
    }

    // Status flags, one bit each (1, 2, 4, 8, 16, 32, 256 are the ones the effects use).
    public final boolean hasFlag(short flag) {
        return (this.statusFlags & flag) != 0;
    }

    public final boolean hasState(short flag) {
        return (this.statusFlags & flag) != 0;
    }

    public final void setFlag(short flag) {
        this.statusFlags |= flag;
    }

    public final void addStatusFlag(short flag) {
        this.statusFlags |= flag;
    }

    public final void clearFlag(short flag) {
        this.statusFlags &= ~flag;
    }

    public final void removeStatusFlag(short flag) {
        this.statusFlags &= ~flag;
    }

    public final ActorEntity getStats() {
        return this.entity;
    }

    public final ActorEntity getEntity() {
        return this.entity;
    }

    public final ActorEntity getActor() {
        return this.entity;
    }

    public final void setEntity(ActorEntity entity) {
        this.entity = entity;
    }

    /** The character record read with the character (CharacterData.read) or the mercenary's. */
    public CharacterData getConfig() {
        return this.data;
    }

    public final CharacterData getData() {
        return getConfig();
    }

    public int getHp() {
        return this.hpValue.get();
    }

    public void setHp(int hp) {
        this.hpValue.set(hp);
    }

    public int getMp() {
        return this.mpValue.get();
    }

    public void setMp(int mp) {
        this.mpValue.set(mp);
    }

    public final int getCurrentHp() {
        return this.hpValue.get();
    }

    public final void setCurrentHp(int hp) {
        this.hpValue.set(hp);
    }

    public final int getCurrentMp() {
        return this.mpValue.get();
    }

    public final void setCurrentMp(int mp) {
        this.mpValue.set(mp);
    }

    /** Buff timers, status icons and pending HP/MP changes all live in the buff manager. */
    public final BuffManager getBuffs() {
        return this.buffs;
    }

    public final BuffManager getEffects() {
        return this.buffs;
    }

    public final BuffManager getCombat() {
        return this.buffs;
    }

    public final BuffManager getSummons() {
        return this.buffs;
    }

    public final void clearEffects() {
        this.buffs.clearBuffs();
        this.buffs.clearIcons();
        this.buffs.clearTexts();
    }

    /**
     * Uses a consumable on this actor: every effect the item carries (ItemData.getEffects, each an
     * effect id with its values {amount, duration in ms}) is applied to it through
     * EffectProcessor, as the effects of a skill are. No other potion is taken (potionDelay)
     * until the longest of those durations has run out.
     */
    public void equipItem(ItemView item) {
        SetBonus effects = item.item.getEffects();
        if (effects == null) {
            return;
        }
        int longest = 0;
        for (int i = 0; i < effects.getCount(); i++) {
            int[] values = effects.getBonusAttrs()[i];
            int amount = values.length > 0 ? values[0] : 0;
            int duration = values.length > 1 ? values[1] : 0;
            EffectProcessor.getInstance().applyEffect(effects.getPieceIds()[i], amount, duration, (byte) 0, this, this, (byte) 1, false);
            if (duration > longest) {
                longest = duration;
            }
        }
        this.potionDelay = longest;
    }

    /** The skills the actor fights with, in their cooldown slots (assignItems, arrangeSlots). */
    public final SkillController getSkillController() {
        return this.skillSelector;
    }

    public final AutoPilot getBrain() {
        return this.autoPilot;
    }

    public final AutoPilot getMover() {
        return this.autoPilot;
    }

    public final Actor2 getSprite() {
        return this.avatar;
    }

    /** The body and attack boxes the actor took from its sprite when the map loaded. */
    public final ActorInfo getAnimation() {
        return this.animation;
    }

    public final void setAnimation(ActorInfo animation) {
        this.animation = animation;
    }

    /** The frame the actor's sprite stands at; its body box is read for that frame. */
    public final int getFrame() {
        return this.avatar.getFrameIndex();
    }

    /** The sprite frame the interface shows for this actor. */
    public final short getDisplayFrame() {
        return this.displayFrame;
    }

    public final void setDisplayFrame(short frame) {
        this.displayFrame = frame;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final short getHeight() {
        return this.height;
    }

    public final short getSpriteHeight() {
        return this.height;
    }

    public final void setHeight(short height) {
        this.height = height;
    }

    public abstract void paint(Graphics g);

    /** The shadow under the actor, drawn before every actor body. */
    public void paintShadow(Graphics g) {
        if (this.avatar != null) {
            GraphicsUtil.getShadow().drawFrameTransformed(g, this.screenX, this.screenY + 2, 1, 3);
        }
    }

    /** Buff icons and pending numbers, drawn after every actor body. */
    public void paintTop(Graphics g) {
        if (this.buffs != null) {
            if (this.buffs.getIconCount() > 0) {
                this.buffs.drawIcons(g, this.screenX, this.screenY - this.height - 8);
            }
            if (this.buffs.getTextCount() > 0) {
                this.buffs.drawTexts(g, this.screenX, this.screenY);
            }
        }
    }
}
