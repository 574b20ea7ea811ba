package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One fighter of a turn-based battle, read by NodeTable and placed by BattleScreen.initUnits.
 *
 * slot is the battle position: below 50 one side, 50 and up the other; 0-3 and 50-53 are the
 * front rows. kind is 0 for a player, 1 for a monster and 3 for a companion. cell holds the
 * formation row and index, homeX/homeY the resting point, x/y the current point.
 *
 * ActionPlanner hands a unit one script entry at a time through action, with index 0 once it is
 * dispatched; update() plays it and sets index 1 when it is over. For a skill the planner also
 * fills flags (16 skill, 1 moves out and back, 8 the effect flies from targetX to originX),
 * targetX/targetY (where the unit goes), the effect sprite and drawX/drawY (where the effect is
 * drawn).
 */
public final class BattleUnit {
    /**
     * Pixels a moving unit covers per update.
     */
    private static final int MOVE_STEP = 15;

    public byte slot;
    public byte kind;
    public byte[] cell = new byte[2];
    public short homeX;
    public short homeY;
    public short x;
    public short y;
    public int width;
    public int height;
    /**
     * Where effects aimed at this unit are drawn: its centre.
     */
    public short anchorX;
    public short anchorY;

    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    /**
     * HP and MP as bar lengths out of 18 pixels.
     */
    public int hpBar;
    public int mpBar;

    /**
     * 0 standing, 1 unable to act this round, 2 out of the battle.
     */
    public byte state;
    public boolean visible = true;
    public boolean selected;
    public boolean marked;
    public int flags;

    public ActorDef action;
    public byte target = -1;
    public short itemId;
    public byte animType;
    public byte extra;
    public SlotSprite sprite;
    public int drawX;
    public int drawY;
    public short targetX;
    public short targetY;
    public int offsetX;
    public int offsetY;
    public int offsetA;
    public int offsetB;
    public int originX;

    public EquipBase equipment;
    public EffectData2 monsterInfo;
    public Actor2 avatar;
    /**
     * A monster's name plate (asset type 17, "<key>.png"), drawn by BattleScene beside its sprite
     * in the enemy list; made with the monster info and requested again by requestImages.
     */
    public Effect2 titleImage;
    /**
     * For a companion (kind 3): the player's mercenary in the world, whose actor state 5 (the
     * swing state) makes ActionPlanner draw its effect at the target.
     */
    public Character mercenary;
    public FloatTextQueue buffs = new FloatTextQueue();
    /**
     * Status effects shown on the unit, taken from the script entries that hit it.
     */
    private Vector statuses = new Vector(2, 2);
    /**
     * Step of the action being played: 0 going out, 1 effect playing, 2 coming back.
     */
    private byte phase;

    public BattleUnit() {
        this.buffs.setTarget(this);
    }

    public final void setSlot(byte slot) {
        this.slot = slot;
    }

    public final void setEquipment(EquipBase equipment) {
        this.equipment = equipment;
        if (this.kind == 0) {
            // A player is drawn with its own look, as other players on the map are (Summon).
            HeroAvatar hero = new HeroAvatar();
            hero.setAppearanceMode(equipment.member.camp, equipment.member.type, equipment.member.gender, equipment.equipAppearance);
            hero.applyFrameData(equipment.frameData);
            this.avatar = hero;
            // The unit record carries no mana cap; the local player's own unit takes its stats'.
            PlayerCharacter2 player = GameContext.getInstance().getPlayer();
            if (player != null && equipment.member.id == player.getId()) {
                this.maxMp = player.getStats().getMaxMp();
            }
        }
    }

    public final void setEffect(EffectData2 info) {
        this.monsterInfo = info;
        if (this.kind == 1) {
            this.titleImage = new Effect2(true, (byte) 17, new StringBuffer(String.valueOf(info.getKey())).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
        } else if (this.kind == 3) {
            this.mercenary = GameContext.getInstance().getMount();
            // as the own unit, the mercenary's takes its mana cap from its stats
            this.maxMp = this.mercenary.getStats().getMaxMp();
        }
    }

    /**
     * The status effect with this id has run out: it is taken off the unit.
     */
    public final void addSkill(short id) {
        for (int i = this.statuses.size() - 1; i >= 0; i--) {
            if (((BuffIcon) this.statuses.elementAt(i)).getId() == id) {
                this.statuses.removeElementAt(i);
            }
        }
    }

    public final void setHp(int hp) {
        this.hp = hp;
        this.updateHpBar();
    }

    public final void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
        this.updateHpBar();
    }

    private void updateHpBar() {
        if (this.maxHp > 0) {
            this.hpBar = this.hp * 18 / this.maxHp;
        }
    }

    /**
     * A monster's sprite is built from its type id (sprite tables of asset type 6, image of type 7,
     * as for every NPC) and its loading is requested again on each call until both parts are in.
     */
    public final void requestImages() {
        if (this.monsterInfo == null) {
            return;
        }
        if (this.avatar == null) {
            String key = String.valueOf(this.monsterInfo.getKey());
            this.avatar = FixedSprite.create(new SpriteHolder(true, (byte) 6, key),
                    new Effect2(true, (byte) 7, new StringBuffer(key).append(LabelTable.IMAGE_SUFFIXES[0]).toString()));
        }
        this.avatar.getHolder().load(false);
        this.avatar.getSource().requestLoad(false);
        if (this.titleImage != null) {
            this.titleImage.requestLoad(false);
        }
    }

    public final void update() {
        if (this.avatar != null && this.avatar.isLoaded()) {
            this.avatar.update();
        }
        this.buffs.update();
        for (int i = 0; i < this.statuses.size(); i++) {
            ((BuffIcon) this.statuses.elementAt(i)).update();
        }
        this.anchorX = this.x;
        this.anchorY = (short) (this.y - (this.height >> 1));

        if (this.action == null || this.action.index != 0) {
            return;
        }
        if (this.action.subType == 1) {
            this.playSkill();
        } else {
            // Items, escape and defence have no movement: their results are shown at once.
            if (this.action.subType == 3 && this.action.group == 1) {
                // A successful escape takes the unit out of the battle.
                this.state = 2;
                this.visible = false;
            }
            this.deliverResults();
            this.finishAction();
        }
    }

    private void playSkill() {
        switch (this.phase) {
            case 0:
                if ((this.flags & 1) == 0 || this.moveTowards(this.targetX, this.targetY)) {
                    if (this.sprite != null) {
                        this.sprite.show(true);
                    }
                    this.phase = 1;
                }
                break;
            case 1:
                boolean playing = false;
                if (this.sprite != null && this.sprite.isLoaded()) {
                    playing = this.sprite.update();
                    if ((this.flags & 8) != 0) {
                        // The effect travels from the unit's point to originX while it plays.
                        int last = this.sprite.getLastFrame() > 0 ? this.sprite.getLastFrame() : 1;
                        this.drawX = this.targetX + (this.originX - this.targetX) * this.sprite.getFrameIndex() / last;
                        this.drawY = this.targetY;
                    }
                }
                if (!playing) {
                    this.deliverResults();
                    this.sprite = null;
                    this.phase = 2;
                }
                break;
            default:
                if ((this.flags & 1) == 0 || this.moveTowards(this.homeX, this.homeY)) {
                    this.finishAction();
                }
                break;
        }
    }

    /**
     * Moves up to MOVE_STEP on each axis; true once the point is reached.
     */
    private boolean moveTowards(int toX, int toY) {
        int dx = toX - this.x;
        int dy = toY - this.y;
        if (dx > MOVE_STEP) {
            dx = MOVE_STEP;
        } else if (dx < -MOVE_STEP) {
            dx = -MOVE_STEP;
        }
        if (dy > MOVE_STEP) {
            dy = MOVE_STEP;
        } else if (dy < -MOVE_STEP) {
            dy = -MOVE_STEP;
        }
        this.x = (short) (this.x + dx);
        this.y = (short) (this.y + dy);
        return this.x == toX && this.y == toY;
    }

    /**
     * Every target group of the entry gets its number texts queued and its status effects shown;
     * the acting unit gets the entry's own text and status list.
     */
    private void deliverResults() {
        ActorDef entry = this.action;
        for (int i = 0; i < entry.groupCount; i++) {
            BattleUnit unit = BattleScreen.getInstance().findUnit(entry.groupIds[i]);
            if (unit == null) {
                continue;
            }
            if (entry.groupFrames != null && entry.groupFrames[i] != null) {
                for (int j = 0; j < entry.groupFrames[i].length; j++) {
                    unit.buffs.add(entry.groupFrames[i][j]);
                }
            }
            if (entry.layers != null && entry.layers[i] != null) {
                for (int j = 0; j < entry.layers[i].length; j++) {
                    unit.statuses.addElement(entry.layers[i][j]);
                }
            }
        }
        if (entry.header != null) {
            this.buffs.add(entry.header);
        }
        if (entry.layerList != null) {
            for (int i = 0; i < entry.layerList.length; i++) {
                this.statuses.addElement(entry.layerList[i]);
            }
        }
    }

    private void finishAction() {
        this.x = this.homeX;
        this.y = this.homeY;
        this.phase = 0;
        this.flags = 0;
        this.action.index = 1;
    }

    /**
     * Body, then status effects, the HP/MP bars above the head and the floating number. The skill
     * effect is drawn by BattleScreen after all units.
     */
    public final void draw(Graphics g) {
        if (!this.visible) {
            return;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        if (this.avatar instanceof HeroAvatar) {
            ((HeroAvatar) this.avatar).paint(g, this.x, this.y);
        } else if (this.avatar instanceof FixedSprite) {
            ((FixedSprite) this.avatar).paintSprite(g, this.x, this.y);
        }
        for (int i = 0; i < this.statuses.size(); i++) {
            ((BuffIcon) this.statuses.elementAt(i)).draw(g, this, this.x, this.y);
        }
        if (this.state != 2) {
            int barY = this.y - this.height - 6;
            GameUtil.fillColoredRect(g, this.x - 9, barY, this.hpBar, 2, 642391);
            if (this.kind == 0 || this.kind == 3) {
                GameUtil.fillColoredRect(g, this.x - 9, barY + 3, this.mpBar, 2, 807165);
            }
        }
        if (this.selected && BattleScreen.getInstance().enemySelectImage != null) {
            g.drawImage(BattleScreen.getInstance().enemySelectImage, this.x, this.y - this.height - 8, Graphics.BOTTOM | Graphics.HCENTER);
        }
        this.buffs.draw(g, this.x, this.y, this.kind);
    }
}
