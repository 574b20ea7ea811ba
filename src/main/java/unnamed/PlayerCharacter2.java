/*
 * The local player's character, driven once per frame by update(). That call runs the millisecond
 * timers, the auto-play checks and automatic potion use below the configured HP and MP
 * percentages, then one step of the behaviour for the current state, buff expiry and a slow
 * regeneration tick every five seconds. onKeyPress turns key codes into changes of Character's
 * shared state. Direction keys 1, 2, 5 and 6 give walking states 0 to 3, key 8 gives an attack
 * (state 5), and skill keys 49 to 54 and the auto-play code 99 give states 5, 100 or 101.
 * onKeyRelease and stopMove send walking back to idle (-1). handleDeath swaps the entity for
 * ActorEntity.EMPTY and sets dead, so paint draws a tombstone; setState keeps the last live entity
 * for respawn to restore. paint, paintOverlay and paintHud draw the hero, its shadow, flag, buffs
 * and upgrade effect.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;

/**
 * The local player's character. It drives input, auto-play, automatic potion use, regeneration,
 * death handling and drawing on top of Character's shared actor state. The moveBlocked flag acts as
 * the "running" latch set by a quick double press.
 */
public final class PlayerCharacter2 extends Character
{
    /**
     * Set by every update and cleared by paint, which adds one to animCount each time it finds the
     * flag set, so animCount counts the ticks that reached a paint.
     */
    public boolean animDirty;
    /**
     * Raised once per update; as a byte it wraps from 127 to -128.
     */
    public byte tickCount;
    public byte animCount;
    /**
     * update sets it back to zero while it is below 2, and the walking step raises it by one.
     */
    public byte idleCount;
    /**
     * Tombstone animation counter, reset to 0 by handleDeath; paint shows sprite frame introFrame
     * / 3, so each frame lasts three paints.
     */
    public byte introFrame;

    private boolean dead;
    /**
     * Cleared by an attack key, stopMove, enter, a walking step that fails to move, and a slow
     * repeat of the same direction key.
     */
    private boolean moveBlocked;
    private boolean autoPlay;
    private boolean resting;
    /**
     * The last non-EMPTY entity passed to setState; respawn puts it back after handleDeath
     * replaced it.
     */
    private ActorEntity liveEntity;
    private int[] statValues;
    private boolean pendingAction = false;

    private int animFrame;
    private int potionCooldown; // ms before the out-of-potion message may show again
    /**
     * Milliseconds left, counted down in update by the frame time; startSkillCooldown sets it to
     * 3000 and isSkillReady is true only at 0.
     */
    private int skillCooldown;
    private short respawnTimer; // ticks before the idle animation plays again

    private int hp;
    private int mp;
    private int baseHp;
    private int baseMp;

    private int soulPoints;
    private int tempCount;
    private int skillPoints;
    private int energy;

    /**
     * Wall-clock millis of the last regeneration tick in update, which runs at most once every
     * 5000 ms.
     */
    private long lastSaveTime;

    private CharacterData config;
    private HeroAssets target;

    /**
     * A single Rect that getHitBox refills and returns on every call.
     */
    private Rect hitBox = new Rect();

    private SpriteSet upgradeEffect;
    private int upgradeEffectState; // 0=idle, 1=playing, 2=done
    private int upgradeEffectFrame; // current frame

    private SpriteSet pendingEffect;
    private int pendingEffectState; // animation state: 0=idle, 1=playing, 2=done
    private int pendingEffectFrame; // current animation frame

    public final int getHp() { return hp; }
    public final void setHp(int v) { hp = v; }
    public final int getMp() { return mp; }
    public final void setMp(int v) { mp = v; }
    public final int getBaseHp() { return baseHp; }
    public final void setBaseHp(int v) { baseHp = v; }
    public final int getBaseMp() { return baseMp; }
    public final void setBaseMp(int v) { baseMp = v; }

    public final boolean isPendingAction() { return pendingAction; }
    public final void setPendingAction(boolean v) { pendingAction = v; }
    /** A walk started by tryUseItem is dropped: any key press takes over from it. */
    public final void cancelPending()
    {
        if(pendingAction)
        {
            pendingAction = false;
            movement.stop();
        }
    }

    /**
     * The walk toward (i, i1) counts as pending only when moveTowards accepts it. When update sees
     * movement.hasArrived() it clears the flag, sends notify command 1 and returns to idle.
     */
    public final void tryUseItem(int i, int i1)
    {
        if(movement.moveTowards(i, i1)) pendingAction = true;
    }

    /**
     * All controllers share this character, and the auto-pilot is given the same
     * MovementController, so manual steps and auto-play steer one movement state.
     */
    public PlayerCharacter2()
    {
        movement = new MovementController(this);
        autoPilot = new AutoPilot(this, this, movement);
        skillSelector = new SkillController(this);
        buffs = new BuffManager(this);
        dead = false;
        moveBlocked = false;
    }

    /**
     * Used on entering a map: ends any action, drops the queued path and clears the running latch,
     * so the player starts standing still.
     */
    public final void enter()
    {
        acting = false;
        super.clearPath();
        resetMoveBlock(false);
    }

    /**
     * Marks the player alive, and builds the avatar only if none exists; a later call keeps the
     * current avatar. When the avatar is null, config must already be set by setConfig, since the
     * appearance is read from it.
     */
    public final void createMoveQueue()
    {
        dead = false;
        if(avatar == null)
        {
            HeroAvatar hero = new HeroAvatar();
            hero.setAppearanceMode(config.subtype, config.category, config.tier, config.count);
            hero.setStateAndVariant((byte) 2, facing);
            avatar = hero;
            setActive(true);
        }
    }

    public final void paint(Graphics g)
    {
        // While dead, only the tombstone is drawn, but animDirty is still consumed so animCount
        // keeps counting.
        if(dead)
        {
            SpriteSet.drawDefault(g, GraphicsUtil.tombstoneAction, 0, introFrame / 3, screenX, screenY);
            // The counter stops on the last frame. With four tombstone frames, introFrame stops at
            // 11 and 11 / 3 = 3 stays on screen.
            if(introFrame + 1 < GraphicsUtil.tombstoneAction.frames[0].length * 3)
                introFrame++;
            if(animDirty)
            {
                animDirty = false;
                animCount++;
            }
        }
        else
        {
            if(animDirty)
            {
                animDirty = false;
                animCount++;
            }
            HeroAvatar hero = (HeroAvatar)avatar;
            if(hero != null)
            {
                // State 100 is the attackType-10 skill animation. A shadow goes under the hero
                // first, and only facings 0 and 1 draw the hero here.
                if(state == 100)
                {
                    GraphicsUtil.getShadow().drawFrameTransformed(g, screenX, screenY, 1, 3);
                    switch(facing)
                    {
                    case 0: // '\0'
                        hero.paint(g, screenX, screenY);
                        break;

                    case 1: // '\001'
                        hero.paint(g, screenX, screenY);
                        break;
                    }
                }
                else
                {
                    hero.paint(g, screenX, screenY);
                }
            }
            // Drawing after this is limited to the full screen width and the height of the top
            // area.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        }
    }

    /**
     * Drawn in a separate pass from paint: a shadow 2 px below the feet, skipped while dead.
     */
    public final void paintOverlay(Graphics g)
    {
        if(dead) return;
        GraphicsUtil.getShadow().drawFrameTransformed(g, screenX, screenY + 2, 1, 3);
    }

    public final void paintHud(Graphics g)
    {
        if(dead) return;
        // animFrame cycles 0 to 15, and animFrame / 4 gives flag frames 0 to 3, each lasting four
        // HUD paints.
        animFrame = (animFrame + 1) % 16;
        GraphicsUtil.heroFlagSprites.drawFrameTransformed(g, screenX, screenY - 60, animFrame / 4, 17);
        if(buffs.getIconCount() > 0)
            buffs.drawIcons(g, screenX, screenY - 40);
        if(buffs.getTextCount() > 0)
        {
            buffs.drawTexts(g, screenX, screenY);
            buffs.drawTimers(g, 100, 10);
        }

        // Each effect frame shows for two paints. Once the counter passes the last frame the state
        // becomes 2, and the next paint drops the sprite.
        if(upgradeEffectState == 1)
        {
            SpriteSet.drawDefault(g, upgradeEffect, 0, upgradeEffectFrame / 2, screenX, screenY);
            if(++upgradeEffectFrame / 2 >= upgradeEffect.frames[0].length)
                upgradeEffectState = 2;
        }
        else if(upgradeEffectState == 2)
            upgradeEffect = null;
        // A server-flagged upgrade starts the "upgrade1" variant only while the game is in its
        // in-game state. Clearing upgradeDone makes it play once per flag.
        if(PacketDispatcher.getNpcServiceHandler().upgradeDone && (GameController.getInstance().getState() == GameController.STATE_IN_GAME))
        {
            upgradeEffect = new SpriteSet("ui_action", "upgrade1");
            upgradeEffect.image = GraphicsUtil.loadUiImage("upgrade1");
            upgradeEffectState = 1;
            upgradeEffectFrame = 0;
            PacketDispatcher.getNpcServiceHandler().upgradeDone = false;
        }
        if(pendingEffectState == 1)
        {
            SpriteSet.drawDefault(g, null, 0, pendingEffectFrame / 2, screenX, screenY);
            if(++pendingEffectFrame / 2 >= ((SpriteSet) (null)).frames[0].length)
            {
                pendingEffectState = 2;
                return;
            }
        }
        else
        if(pendingEffectState == 2)
            pendingEffect = null;
    }

    public final void update()
    {
        // The subtraction is done in long and narrowed back, then clamped so the cooldown never
        // goes negative.
        if(potionCooldown > 0)
        {
            potionCooldown = (int)((long)potionCooldown - (long)GameLoop.frameTime);
            if(potionCooldown < 0) potionCooldown = 0;
        }
        SkillBar.getInstance().updateEquipped();
        tickCount++;
        animDirty = true;
        // Labelled so that an attack or cast animation still playing in auto-play can skip
        // autoPilot.update and the weapon check for this tick.
        autoCheck:
        if(autoPlay)
        {
            skillSelector.update();
            byte kind;
            // Action 7 is the cast animation. Outside state 101 it keeps advancing, facing the
            // skill target, until getFrameIndex reaches getFrameCount.
            if((kind = avatar.getActionIndex()) == 7 && state != 101)
            {
                int max = avatar.getFrameCount();
                int cur;
                if((cur = avatar.getFrameIndex()) < max)
                {
                    castOnTarget(entity.getSkillTargetId());
                    break autoCheck;
                }
            }
            else
            if(state != 5 && state != 101 && (kind > 2 && kind < 9 ? true : false) != false)
            {
                int max = avatar.getFrameCount();
                int cur;
                if((cur = avatar.getFrameIndex()) < max)
                {
                    attackTarget(entity.getAttackTargetId());
                    break autoCheck;
                }
            }
            autoPilot.update();
            // When equipment state 1 is lost, auto-play ends. The server is told (values 1, 0),
            // the auto-pilot mode goes to 0, walking states go idle, and a message reports that
            // auto-play has been turned off.
            if(EquipSlots.getInstance().getState() != 1)
            {
                PacketDispatcher.getRoleHandler().hasMap = false;
                PacketDispatcher.getRoleHandler().sendValues((byte)1, (byte)0, null, null);
                autoPlay = false;
                autoPilot.setMode((byte) 0);
                switch(getActionState())
                {
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                    changeState((byte)-1);
                    break;
                }
                MessageLog.getInstance().append("Vũ khí bị vô hiệu hóa, tính năng treo máy tự động bị vô hiệu hóa");
            }
        }
        // potionDelay is the inherited delay between automatic potions. While it runs, nothing is
        // drunk and it is only counted down, in the else branch.
        if(potionDelay == 0)
        {
            if(!dead)
            {
                int hpPercent;
                // The primary setting is an HP percentage taken only when it is 1 to 100. For
                // example, 30 with max HP 500 gives threshold 150, so HP 149 uses a potion and HP
                // 150 does not.
                if((hpPercent = GameSettings.getInstance().getPrimaryPoints()) > 0 && hpPercent <= 100)
                {
                    int threshold = hpPercent * entity.getMaxHp() / 100;
                    if(getCurrentHp() < threshold)
                    {
                        int slot;
                        // Kind-10 items of subtype 11 are tried first, then subtype 13. The MP
                        // branch falls back to 13 as well, so subtype 13 serves both bars.
                        if((slot = BagScreen.getInstance().findSlot(10, 11, 0)) == -1)
                            slot = BagScreen.getInstance().findSlot(10, 13, 0);
                        // Without any potion, the message appears at most once per 60000 ms.
                        // potionCooldown is shared, so an HP message also silences the MP message
                        // for that minute.
                        if(slot >= 0)
                            equipItem(BagScreen.getInstance().get(slot));
                        else if(potionCooldown == 0)
                        {
                            MessageLog.getInstance().append("Thuốc HP đã được sử dụng hết");
                            potionCooldown = 60000;
                        }
                    }
                }
                int mpPercent;
                if((mpPercent = GameSettings.getInstance().getSecondaryPoints()) > 0 && mpPercent <= 100)
                {
                    // The same rule for MP: 20% of max MP 300 gives threshold 60, and potions of
                    // subtype 12 are tried first.
                    int threshold = mpPercent * entity.getMaxMp() / 100;
                    if(getCurrentMp() < threshold)
                    {
                        int slot;
                        if((slot = BagScreen.getInstance().findSlot(10, 12, 0)) == -1)
                            slot = BagScreen.getInstance().findSlot(10, 13, 0);
                        if(slot >= 0)
                            equipItem(BagScreen.getInstance().get(slot));
                        else if(potionCooldown == 0)
                        {
                            MessageLog.getInstance().append("Thuốc mana đã được sử dụng hết");
                            potionCooldown = 60000;
                        }
                    }
                }
            }
        }
        else
        {
            potionDelay = (int)((long)potionDelay - (long)GameLoop.frameTime);
            if(potionDelay < 0) potionDelay = 0;
        }
        updateCommon();
        // Runs after updateCommon and before the state step, which may raise it again.
        if(idleCount < 2) idleCount = 0;
        // Finishes a tryUseItem walk once movement reports arrival.
        if(pendingAction && (movement.hasArrived()))
        {
            pendingAction = false;
            PacketDispatcher.getNotifyHandler().sendCommand((byte)1);
            changeState((byte)-1);
        }
        switch(state)
        {
        case -1: // '\377'
            // In idle, nothing happens while GameContext marks this id busy. A non-idle avatar
            // action is first switched to action 0, and the idle animation starts on a later tick.
            if(GameContext.getInstance().isBusy(getId()))
                break;
            acting = false;
            if(((HeroAvatar)avatar).getActionIndex() != 0)
            {
                ((HeroAvatar)avatar).setState((byte)0);
                break;
            }
            // The idle animation plays through. When it wraps back to frame 0, respawnTimer pauses
            // it for 80 ticks before it plays again.
            if(respawnTimer > 0) respawnTimer--;
            if(respawnTimer == 0)
            {
                avatar.advanceFrame();
                if(avatar.getFrameIndex() == 0)
                    respawnTimer = 80;
            }
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
            acting = false;
            StatEffect effect;
            // While buff 4609 is active the walking states do nothing, so the player neither moves
            // nor animates.
            if((effect = buffs.getBuff(4609)) == null)
            {
                // Step size 5, or 4 for states 1 and 3 (keys 6 and 1).
                byte b = 5;
                if(state == 3 || state == 1) b = 4;
                if(idleCount < 2) idleCount++;
                moveTo(b);
                HeroAvatar hero = (HeroAvatar) avatar;
                hero.advanceFrame();
                byte kind = avatar.getActionIndex();
                if(state == 3 || state == 1)
                {
                    if(kind != 2)
                        hero.setStateAndVariant((byte) 2, facing);
                }
                else
                if(state == 0 || state == 2)
                {
                    if(hero.getActionIndex() != 2)
                        hero.setStateAndVariant((byte) 2, facing);
                    else
                    if(facing != hero.getVariant())
                        hero.setStateAndVariant((byte) 2, facing);
                }
            }
            break;

        case 5: // '\005'
            // The swing continues only while GameContext holds a target for this id. Otherwise the
            // combo ends and the player goes idle.
            if(GameContext.getInstance().hasTarget((int) getId()))
            {
                attackTarget(entity.getAttackTargetId());
            }
            else
            {
                acting = false;
                comboActive = false;
                changeState((byte)-1);
            }
            break;

        // The state-100 animation plays to its last frame and holds there; update never leaves
        // state 100 by itself.
        case 100: // 'd'
            if(!((HeroAvatar)avatar).isLastFrame())
            {
                ((HeroAvatar)avatar).advanceFrame();
            }
            break;

        // The cast keeps advancing while a target exists, and update never leaves state 101 by
        // itself either.
        case 101: // 'e'
            if(GameContext.getInstance().hasTarget((int) getId()))
            {
                castOnTarget(entity.getSkillTargetId());
            }
            break;

        default:
            break;
        }
        buffs.update();
        buffs.removeExpired();
        // Regeneration runs only while HP is above 0, and at most once per 5000 ms. The timestamp
        // is renewed even when both bars are full.
        if(hpValue.get() > 0)
        {
            if(System.currentTimeMillis() - lastSaveTime > 5000L)
            {
                lastSaveTime = System.currentTimeMillis();
                int max = getStats().getMaxHp();
                if(hpValue.get() < max && getStats().getHpRegen() > 0)
                {
                    int gain;
                    // HP gain is a tenth of the regen stat, at least 1: regen 25 gives 2 and regen
                    // 5 gives 1. Nothing is gained when regen is 0.
                    if((gain = getStats().getHpRegen() / 10) <= 0)
                        gain = 1;
                    hpValue.add(gain);
                    if(hpValue.get() > max)
                        hpValue.set(max);
                    entity.setHp(hpValue.get());
                }
                int maxMp = getStats().getMaxMp();
                if(mpValue.get() < maxMp)
                {
                    // MP gain is (max + max * mpRegen / 100) / 50. For example, max 200 with
                    // mpRegen 50 gives (200 + 100) / 50 = 6, and mpRegen 0 still gives 4.
                    int gainMp = (maxMp + maxMp * getStats().getMpRegen() / 100) / 50;
                    mpValue.add(gainMp);
                    if(mpValue.get() > maxMp)
                        mpValue.set(maxMp);
                    entity.setMp(mpValue.get());
                }
            }
        }
        if(skillCooldown > 0)
        {
            skillCooldown = (int)((long)skillCooldown - (long)GameLoop.frameTime);
            if(skillCooldown < 0) skillCooldown = 0;
        }
    }

    /**
     * One tick of the running attack on the actor with this id: the hero turns toward it and the
     * swing animation plays on. A target that has left the world leaves the facing as it was.
     */
    private void attackTarget(int targetId)
    {
        faceActor(targetId);
        avatar.advanceFrame();
    }

    /** One tick of the running cast on the actor with this id, as attackTarget does for swings. */
    private void castOnTarget(int targetId)
    {
        faceActor(targetId);
        avatar.advanceFrame();
    }

    // Facing 0 when the target stands to the right, 1 otherwise, as the skill code measures it.
    private void faceActor(int targetId)
    {
        Character target = GameContext.getInstance().findActor(targetId);
        if(target != null)
            setDirection(target.getX() > posX ? (byte) 0 : (byte) 1);
    }

    /**
     * Fills both bars to the stat maxima and copies them into the current entity. After respawn
     * that entity is the restored live record.
     */
    public final void refreshBars()
    {
        hpValue.set(getStats().getMaxHp());
        entity.setHp(hpValue.get());
        mpValue.set(getStats().getMaxMp());
        entity.setMp(mpValue.get());
    }

    /**
     * Returns true while HP is above 0. Each call at HP 0 or below runs the whole death sequence
     * again and returns false.
     */
    public final boolean handleDeath()
    {
        if(getCurrentHp() <= 0)
        {
            // Auto-play is switched off the same way as in update's weapon check. The server is
            // told, the mercenary menu is updated and a message is logged.
            if(autoPlay)
            {
                PacketDispatcher.getRoleHandler().hasMap = false;
                PacketDispatcher.getRoleHandler().sendValues((byte)1, (byte)0, null, null);
                setAutoPlay(false);
                MessageLog.getInstance().append("Tính năng tự động đã tắt");
                MercenaryMenuScreen.getInstance().setAutoOff(5, (byte) 88);
            }
            GameContext.getInstance().removeTarget((int) getId());
            GraphicsUtil.loadTombstone();
            clearEffects();
            clearPath();
            acting = false;
            // setState stored the live entity before this swap, so respawn can restore it.
            entity = ActorEntity.EMPTY;
            dead = true;
            introFrame = 0;
            Pet pet = GameContext.getInstance().getPet(0);
            // A pet of template type 1 gets HP -1 when its owner dies.
            if (pet != null && pet.getTemplate().getType() == 1)
            {
                pet.getStats().setHp(-1);
            }
            // Actor ids 1 to 29 are scanned. Each aggressive actor drops its target entry and has
            // its controller reset, so nothing keeps attacking the corpse.
            for (int i = 1; i < 30; i++)
            {
                Actor actor = (Actor) GameContext.getInstance().getActor(i);
                if (actor != null && actor.isAggressive())
                {
                    GameContext.getInstance().removeTarget((int) actor.getId());
                    actor.getController().reset();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Feeds a key code through onKeyPress as if pressed, with the code given for both TouchNode
     * values. hasNext is set so a skill key marks the event consumed.
     */
    public final void sendKey(int touchY)
    {
        TouchNode event = new TouchNode(touchY, touchY);
        event.hasNext = true;
        onKeyPress(event);
    }

    public final CharacterData getConfig() { return config; }

    public final void onKeyPress(TouchNode event)
    {
        int key;
        // Code 98 is a touch on the skill bar: six 44×60 boxes at y = 261, starting at x = 21 and
        // spaced 55 px. A touch at x = 80 falls in box 1 (76 to 120) and becomes key 50. A touch
        // outside every box keeps 98 and leads to no action.
        if ((key = event.touchY) == 98) {
            for (byte i = 0; i < 6; i += 1) {
                if (TouchInput.isInRect((26 + (i * 55) - 5), 261, 44, 60)) {
                    key = i + 49;
                    break;
                }
            }
        }
        // States 100, 101 and 5 ignore every key, so a running attack or cast cannot be
        // interrupted and a pending walk is kept.
        if (state == 100)
        {
            return;
        }
        if (state == 101)
        {
            return;
        }
        if (state == 5)
        {
            return;
        }
        cancelPending();
        HeroAvatar hero = (HeroAvatar) avatar;
        // Direction keys act only when this id is not busy and canMove holds: 1 gives state 3, 2
        // gives 0, 5 gives 2 and 6 gives 1, each after dropping the path.
        if (!GameContext.getInstance().isBusy(getId()) && canMove) {
            switch (key) {
                case 1:
                    clearPath();
                    changeState((byte) 3);
                    event.consumed = true;
                    break;
                case 2:
                    clearPath();
                    changeState((byte) 0);
                    event.consumed = true;
                    break;
                case 5:
                    clearPath();
                    changeState((byte) 2);
                    event.consumed = true;
                    break;
                case 6:
                    clearPath();
                    changeState((byte) 1);
                    event.consumed = true;
                    break;
            }
        }
        if (key == 8) {
            if (canAttack) {
                // The recorded value is (base - 33) * (base / 7) - base: base 40 gives 7 * 5 - 40
                // = -5.
                int base = GameController.getInstance().getBaseDelay();
                GameController.getInstance().recordAction((byte) 5, (((base - 33) * (base / 7)) - base));
                comboIndex = 0;
                moveBlocked = false;
                byte direction = getDirection();
                // With a special equipped, the attack happens only if its template is ready and
                // castSpecial succeeds, and then uses action 25. Otherwise a normal attack always
                // enters state 5.
                if (EquipSlots.getInstance().hasSpecial()) {
                    if (SkillBar.getSecondaryTemplate().isReady()
                            && SkillCaster.castSpecial(SkillBar.getSecondaryTemplate(), this, config.category, direction)) {
                        changeState((byte) 5);
                        acting = true;
                        attackType = (byte) 3;
                        hero.setState((byte) 25);
                    }
                } else {
                    SkillCaster.normalAttack(this, config.category, direction);
                    changeState((byte) 5);
                    acting = true;
                    attackType = (byte) 3;
                    // During a combo, a previous special frame o continues with frame o + 1; any
                    // other case restarts at action 3.
                    if (comboActive) {
                        byte o = hero.getPreviousState();
                        if (HeroAvatar.isSpecialFrame(o)) {
                            hero.setStateAndVariant((byte) (o + 1), direction);
                        } else {
                            hero.setState((byte) 3);
                        }
                    } else {
                        hero.setState((byte) 3);
                    }
                }
            }
        } else if (key >= 49 && key <= 54) {
            SkillBar instance = SkillBar.getInstance();
            // Keys 49 to 54 map to skill-bar slots 0 to 5. An empty slot or a passive skill (owner
            // type 0) only logs a message.
            Countdown equipped = instance.getEquipped(key - 49);
            if (equipped == null) {
                MessageLog.getInstance().append("Không có kỹ năng phím tắt nào được đặt");
                acting = false;
                return;
            }
            if (equipped.owner.type == (byte) 0) {
                MessageLog.getInstance().append("Kỹ năng bị động không thể giải phóng, vui lòng đặt lại kỹ năng phím tắt!");
                acting = false;
                return;
            }
            if (equipped != null && equipped.owner.isReady()) {
                int base2 = GameController.getInstance().getBaseDelay();
                // Recorded value (base / 3) + (base % 7) + 2 * base: base 40 gives 13 + 5 + 80 =
                // 98.
                GameController.getInstance().recordAction((byte) 6, ((base2 / 3) + (base2 % 7)) + (base2 << 1));
                NpcDef npcDef = equipped.owner;
                boolean flag2 = false;
                byte level = ItemDataTable.getInstance().getLevel(npcDef.id);
                // Skills of levels 3, 10 and 11 need canAttack, or the last step of an active
                // combo. Every other level needs canCast.
                if (level == (byte) 3 || level == (byte) 10 || level == (byte) 11) {
                    if (canAttack) {
                        flag2 = true;
                    } else if (comboActive) {
                        if (comboIndex == comboLength - 1) {
                            if (state != (byte) 5) {
                                flag2 = true;
                            }
                        }
                    }
                } else if (canCast) {
                    flag2 = true;
                }
                if (flag2) {
                    int value = equipped.value;
                    // A countdown value other than 0 means the skill is still cooling, and only a
                    // message is logged.
                    if (value == 0) {
                        // Checks run in order, with a message on the first failure: weapon, slot-3
                        // rule, required equipment slot, then MP at least the cost.
                        if (hasWeapon(npcDef.shape)) {
                            if (meetsLevelRequirement(npcDef)) {
                                if (!meetsItemRequirement(npcDef)) {
                                    MessageLog.getInstance().append("Yêu cầu thiết bị phù hợp");
                                    acting = false;
                                } else {
                                    value = getCurrentMp();
                                    if (value >= equipped.owner.cost) {
                                        byte castDirection = getDirection();
                                        if (SkillCaster.castSkill(npcDef, this, config.category, castDirection)) {
                                            // A slot's cooldown length is copied from the skill
                                            // the first time it is cast. After a successful cast
                                            // the MP cost is taken, the entity's MP is synced and
                                            // the countdown restarts.
                                            if (equipped.maxValue == 0) {
                                                equipped.maxValue = npcDef.cooldown;
                                            }
                                            setCurrentMp(value - equipped.owner.cost);
                                            entity.setMp(getCurrentMp());
                                            equipped.reset();
                                            attackType = level;
                                            // The skill level chooses the state: 10 gives state
                                            // 100 with action 8, 3 gives 5 with action 3, 11 gives
                                            // 5 with action 25, and any other level gives 101 with
                                            // action 7.
                                            if (attackType != (byte) 3 && attackType != (byte) 10 && attackType != (byte) 11) {
                                                changeState((byte) 101);
                                                acting = true;
                                                hero.setState((byte) 7);
                                            } else if (attackType == (byte) 10) {
                                                changeState((byte) 100);
                                                acting = true;
                                                hero.setState((byte) 8);
                                            } else if (attackType == (byte) 3) {
                                                changeState((byte) 5);
                                                acting = true;
                                                hero.setState((byte) 3);
                                            } else if (attackType == (byte) 11) {
                                                changeState((byte) 5);
                                                acting = true;
                                                hero.setState((byte) 25);
                                            }
                                            if (npcDef.type == 1 && npcDef.extraByte == 2) {
                                                acting = true;
                                            }
                                        }
                                    } else {
                                        MessageLog.getInstance().append("Không đủ mana");
                                        acting = false;
                                    }
                                }
                            } else {
                                MessageLog.getInstance().append("Không trang bị lá chắn");
                                acting = false;
                            }
                        } else {
                            MessageLog.getInstance().append("Không được trang bị vũ khí");
                            acting = false;
                        }
                    } else {
                        MessageLog.getInstance().append("Kỹ năng đang hồi");
                        acting = false;
                    }
                }
            } else {
                MessageLog.getInstance().append("Không có kỹ năng phím tắt nào được đặt");
                acting = false;
            }
            if (event.hasNext) {
                event.consumed = true;
            }
        } else if (key == 99) {
            // Code 99 is the auto-play attack. It uses the SkillController's active slot when MP
            // and readiness allow, and otherwise falls back to a normal or special attack, always
            // in the auto-pilot's attack direction.
            Countdown slot = skillSelector.getActiveSlot();
            NpcDef npcDef2 = slot == null ? null : slot.owner;
            int value2 = getCurrentMp();
            if (slot == null || value2 < slot.owner.cost || !slot.owner.isReady()) {
                // Clearing activeIndex makes the selector choose again on its next update.
                skillSelector.activeIndex = (byte) -1;
                byte i = autoPilot.getAttackDirection();
                setDirection(i);
                if (EquipSlots.getInstance().hasSpecial()) {
                    if (SkillBar.getSecondaryTemplate().isReady()
                            && SkillCaster.castSpecial(SkillBar.getSecondaryTemplate(), this, config.category, i)) {
                        changeState((byte) 5);
                        acting = true;
                        attackType = (byte) 3;
                        hero.setStateAndVariant((byte) 25, getDirection());
                    }
                } else {
                    SkillCaster.normalAttack(this, config.category, i);
                    changeState((byte) 5);
                    acting = true;
                    attackType = (byte) 3;
                    if (comboActive) {
                        byte b2 = hero.getPreviousState();
                        if (HeroAvatar.isSpecialFrame(b2)) {
                            hero.setStateAndVariant((byte) (b2 + 1), i);
                        } else {
                            hero.setState((byte) 3);
                        }
                    } else {
                        hero.setState((byte) 3);
                    }
                }
            } else {
                byte bVal = autoPilot.getAttackDirection();
                setDirection(bVal);
                if (SkillCaster.castSkill(npcDef2, this, config.category, bVal)) {
                    byte level2 = ItemDataTable.getInstance().getLevel(npcDef2.id);
                    // The skill-bar entry for the same skill is restarted along with the
                    // selector's slot, so both show the same cooldown.
                    Countdown equipped2 = SkillBar.getInstance().findEquippedBySkill(slot.owner.id);
                    if (slot.maxValue == 0) {
                        slot.maxValue = npcDef2.cooldown;
                        if (equipped2 != null) {
                            equipped2.maxValue = npcDef2.cooldown;
                        }
                    }
                    slot.reset();
                    if (equipped2 != null) {
                        equipped2.reset();
                    }
                    setCurrentMp(value2 - slot.owner.cost);
                    entity.setMp(getCurrentMp());
                    attackType = level2;
                    if (attackType == (byte) 3 || attackType == (byte) 10 || attackType == (byte) 11) {
                        acting = true;
                        if (attackType == (byte) 10) {
                            changeState((byte) 100);
                            hero.setStateAndVariant((byte) 8, getDirection());
                        } else if (attackType == (byte) 3) {
                            changeState((byte) 5);
                            hero.setState((byte) 3);
                        } else if (attackType == (byte) 11) {
                            changeState((byte) 5);
                            hero.setStateAndVariant((byte) 25, getDirection());
                        }
                    } else {
                        // A cast of a level other than 3, 10 or 11 puts the auto-pilot in mode 2
                        // and stops movement, so the player stands while casting.
                        autoPilot.setMode((byte) 2);
                        movement.stop();
                        changeState((byte) 101);
                        acting = true;
                        hero.setStateAndVariant((byte) 7, getDirection());
                    }
                    if (npcDef2.type == 1 && npcDef2.extraByte == 2) {
                        acting = true;
                    }
                }
            }
            TouchInput.flush();
        }
        // Only the direction keys go on to the running-latch logic below.
        switch (key) {
            case 1:
            case 2:
            case 5:
            case 6:
                break;
            default:
                return;
        }
        // The key code of the event before this one, compared with this key to detect a repeat
        // press.
        int touchY = event.prev.touchY;
        if (comboActive) {
            comboActive = false;
        }
        if (moveBlocked) {
            // While running, the same key pressed more than 200 ms after the previous press ends
            // the run.
            if (touchY == key && event.timeMillis - event.prev.timeMillis > 200) {
                moveBlocked = false;
                return;
            }
            return;
        } else if (System.currentTimeMillis() - event.prev.timeMillis < 400 && touchY == key) {
            // a quick second press of the same direction starts running
            moveBlocked = true;
            TouchInput.consumeHead();
            return;
        } else {
            return;
        }
    }

    /**
     * While the running latch is set, releasing the key keeps the walking state, so the player
     * keeps moving.
     */
    public final void onKeyRelease()
    {
        if(!moveBlocked)
        {
            switch(state)
            {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
                changeState((byte)-1);
                break;
            }
        }
    }

    /**
     * For weapon type 1, the first filled slot among 2, 3 and 1 decides: true if its slot kind is
     * not 0, and false when all three are empty. Any other type returns true.
     */
    public static boolean hasWeapon(byte weaponType)
    {
        ItemView item = null;
        byte slotIdx = 0;
        if (weaponType == (byte) 1) {
            item = EquipSlots.getInstance().getSlot((byte) 2);
            slotIdx = (byte) 2;
            if (item == null) {
                item = EquipSlots.getInstance().getSlot((byte) 3);
                slotIdx = (byte) 3;
                if (item == null) {
                    item = EquipSlots.getInstance().getSlot((byte) 1);
                    slotIdx = (byte) 1;
                    if (item == null) {
                        return false;
                    }
                }
            }
        }
        return (item == null || EquipSlots.getInstance().getSlotKinds()[slotIdx] != (byte) 0) ? true : false;
    }

    /**
     * Only skills of kind 1 have a rule: slot 3 must hold an item of subtype 200. Every other kind
     * passes.
     */
    public static boolean meetsLevelRequirement(NpcDef skillDef)
    {
        if (skillDef.kind != 1) {
            return true;
        }
        ItemView item = EquipSlots.getInstance().getSlot((byte) 3);
        if (item == null) {
            return false;
        }
        return item.item.getSubtype() == (short) 200;
    }

    /**
     * A positive radius names an equipment-slot type that must be present; 0 or less needs
     * nothing.
     */
    public static boolean meetsItemRequirement(NpcDef def)
    {
        if (def.radius > 0) {
            return EquipSlots.getInstance().hasSlotOfType(def.radius);
        }
        return true;
    }

    public final int getTempCount()
    {
        return tempCount;
    }

    public final void setTempCount(int tempCount)
    {
        this.tempCount = tempCount;
    }

    public final int getSoulPoints()
    {
        return soulPoints;
    }

    public final void setSoulPoints(int soulPoints)
    {
        this.soulPoints = soulPoints;
    }

    /**
     * Dialog (1, 0) is the invitation popup. It is closed once no invitation is pending, and shown
     * again only for an invitation that appeared during this step while no popup was open and
     * auto-play is off.
     */
    public final void moveTo(byte direction)
    {
        if (DialogManager.getInstance().find((byte) 1, (byte) 0) != null
                && Session.getInstance().getMapData().getPendingInvitation() == null) {
            DialogManager.getInstance().closeDialog((byte) 1, (byte) 0);
        }
        ItemRef itemRef = null;
        boolean popupExists = DialogManager.getInstance().find((byte) 1, (byte) 0) != null;
        if (!popupExists) {
            itemRef = Session.getInstance().getMapData().getPendingInvitation();
        }
        short oldX = this.posX;
        short oldY = this.posY;
        // Comparing positions before and after the step detects a blocked move, which ends
        // running.
        movement.step(direction);
        if (oldX == this.posX && oldY == this.posY) {
            moveBlocked = false;
        }
        if (isManualControl()) {
            if (!(popupExists || itemRef != null)) {
                itemRef = Session.getInstance().getMapData().getPendingInvitation();
                if (itemRef != null) {
                    DialogManager.getInstance().show(Popup.createFromInvitation(itemRef));
                }
            }
        }
    }

    /**
     * A 24×16 box whose bottom edge is at posY. Facing 1 starts it 16 px left of posX and facing 0
     * starts it 8 px left, so posX 100 with facing 1 spans 84 to 108. The same Rect is refilled on
     * each call.
     */
    public final Rect getHitBox()
    {
        hitBox.x = posX - (facing == (byte) 1 ? 16 : 8);
        hitBox.y = posY - 16;
        hitBox.width = 24;
        hitBox.height = 16;
        return hitBox;
    }

    /**
     * When a config already exists, its guild id, title, honor and guild rank are written into the
     * new object, replacing that object's own four values.
     */
    public final void setConfig(CharacterData config)
    {
        if (this.config != null) {
            config.guildId = this.config.guildId;
            config.titleId = this.config.titleId;
            config.honor = this.config.honor;
            config.guildRank = this.config.guildRank;
        }
        this.config = config;
    }

    public final void setState(ActorEntity state)
    {
        entity = state;
        // EMPTY is the dead player's record; the live one is kept for respawn, and its HP and MP
        // are where the bars stand now.
        if(state != ActorEntity.EMPTY)
        {
            liveEntity = state;
            hpValue.set(state.getHp());
            mpValue.set(state.getMp());
        }
    }

    /**
     * Readies the player to stand up again (DeathScene runs it when the death prompt opens and
     * again for a revive at the respawn point; GameController when a fall on map type 6 starts
     * the wait to rise in place): the record it had before dying comes back in place
     * of EMPTY, which handleDeath leaves, so that the revive's refreshBars fills the bars from it,
     * and the walk it was on is dropped. It stays dead until the revive sets it alive.
     */
    public final void respawn()
    {
        if(entity == ActorEntity.EMPTY && liveEntity != null)
            entity = liveEntity;
        clearPath();
    }

    /**
     * Keeps the character-panel stat table (StatsCalculator.statValues) last shown, which the
     * position-and-stats snapshot sends to the server (attack 4, speed 6, slots 18 and 19).
     */
    public final void updateStats(int[] values)
    {
        statValues = values;
    }

    /** The stat table kept by updateStats; null until the stat screen has been opened. */
    public final int[] getStatValues()
    {
        return statValues;
    }

    /*
     * The wallet arrives with the counters of InventoryState reply 35: tempCount is the money in
     * copper (100 copper make a silver, 100 silver a gold; the trade screen splits it so), then
     * skill points, and five counters the code names energy, baseMp, hp, baseHp and mp (single
     * updates: type codes 3, 4, 2, 5 and 6). The screens draw them with coin icons; the code does
     * not say which counter is which currency, so the icon is taken to follow the type code:
     * energy the gold coupons (icon 3), baseMp the bought currency (icon 4), baseHp icon 5 and mp
     * icon 6 (the shop header), hp icon 8.
     */
    public final int getMoney()
    {
        return tempCount;
    }

    /** The bought currency (coin icon 4), which the recharge and exchange screens spend. */
    public final int getGold()
    {
        return baseMp;
    }

    /** The gold coupons (coin icon 3). */
    public final int getCouponCount()
    {
        return energy;
    }

    /**
     * Caps HP at config.getTotalAttack() and MP at config.getTotalDefense(); neither bar is
     * raised.
     */
    public final void clampBars()
    {
        if (hpValue.get() > config.getTotalAttack()) {
            hpValue.set(config.getTotalAttack());
        }
        if (mpValue.get() > config.getTotalDefense()) {
            mpValue.set(config.getTotalDefense());
        }
    }

    /**
     * The local "upgrade" variant. paintHud starts "upgrade1" from the server flag, and both play
     * through the same state fields.
     */
    public final void startUpgradeEffect()
    {
        upgradeEffect = new SpriteSet("ui_action", "upgrade");
        upgradeEffect.image = GraphicsUtil.loadUiImage("upgrade");
        upgradeEffectState = 1;
        upgradeEffectFrame = 0;
    }

    /**
     * Ends running and sends a walking state back to idle; any other state is left as it is.
     */
    public final void stopMove()
    {
        moveBlocked = false;
        switch (state) {
            case (byte) 0:
            case (byte) 1:
            case (byte) 2:
            case (byte) 3:
                changeState((byte) -1);
                return;
            default:
                return;
        }
    }

    public final HeroAssets getTarget()
    {
        return target;
    }

    public final void setTarget(HeroAssets target)
    {
        this.target = target;
    }

    public final int getSkillPoints()
    {
        return skillPoints;
    }

    public final void setSkillPoints(int skillPoints)
    {
        this.skillPoints = skillPoints;
    }

    /**
     * Clears all buff lists and drops entity, config and avatar. createMoveQueue then needs a new
     * config set first.
     */
    public final void release()
    {
        buffs.clearBuffs();
        buffs.clearIcons();
        buffs.clearTexts();
        entity = null;
        config = null;
        avatar = null;
    }

    public final void setDead(boolean dead)
    {
        this.dead = dead;
    }

    public final boolean isDead()
    {
        return dead;
    }

    public final boolean isAutoPlay()
    {
        return autoPlay;
    }

    public final boolean isManualControl()
    {
        if (autoPlay) {
            return false;
        }
        return true;
    }

    /**
     * Turning on makes the current position the auto-pilot's home, with all five ranges set to 12.
     * Turning off only clears the flag, and callers reset the auto-pilot mode themselves.
     */
    public final void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
        if (autoPlay) {
            autoPilot.setHomeX(posX);
            autoPilot.setHomeY(posY);
            autoPilot.setRanges((byte) 12, (byte) 12, (byte) 12, (byte) 12, (byte) 12);
            autoPilot.start();
        }
    }

    /**
     * Besides the inherited effect, tells the server the item was used and removes one from the
     * bag; automatic potion use relies on this.
     */
    public final void equipItem(ItemView item)
    {
        super.equipItem(item);
        PacketDispatcher.getGroupHandler().sendUse(item.item.getId());
        BagScreen.getInstance().reduceById(item.item.getId(), 1);
    }

    public final boolean isSkillReady()
    {
        return skillCooldown == 0;
    }

    public final void startSkillCooldown()
    {
        skillCooldown = 3000;
    }

    /**
     * Always clears the running latch.
     */
    public final void resetMoveBlock(boolean blocked)
    {
        moveBlocked = false;
    }

    public final boolean isMoveBlocked()
    {
        return moveBlocked;
    }

    public final int getEnergy()
    {
        return energy;
    }

    public final void setEnergy(int energy)
    {
        this.energy = energy;
    }

    /**
     * Resting (sitting to train): while set, GameController swallows every key but the stand-up
     * key, which clears it and tells the server (map status 1); on a training map (map type 6) it
     * drops every key. The player stands still while resting.
     */
    public final boolean isResting()
    {
        return resting;
    }

    /**
     * Entering rest also stops movement; leaving rest changes nothing else.
     */
    public final void setResting(boolean resting)
    {
        this.resting = resting;
        if(resting)
            stop();
    }

    /**
     * A teleport: the player stops and stands at once on the map pixel (x, y).
     */
    public final void moveTo(short x, short y)
    {
        stop();
        this.posX = x;
        this.posY = y;
    }
}
