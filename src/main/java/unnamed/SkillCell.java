/*
 * Holds a pending HP or MP change, or a status label, for a character; it is painted as a floating
 * number or text and then applied. Creating one for an Actor records an action with the game
 * controller. paint picks number, image or text output from mode. apply writes the change to the
 * target and its ActorEntity, marks the cell done, and reports the icon type for HP changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillCell {
    private Character target;
    private Character secondaryTarget;
    private int amount;
    private boolean active;
    private boolean visible = true;
    private boolean done = false;
    private byte mode;
    private byte iconType;
    private byte variant;
    public byte overlay;
    private byte extra;
    private int param;
    private byte tag;

    public SkillCell(Character target) {
        this.target = target;
        this.applyInitEffect();
    }

    public SkillCell(Character target, Character secondaryTarget) {
        this.target = target;
        this.secondaryTarget = secondaryTarget;
        this.applyInitEffect();
    }

    public SkillCell(Character target, byte modeVal, boolean flag, int amountVal) {
        this.target = target;
        this.mode = modeVal;
        this.active = false;
        this.amount = amountVal;
        this.applyInitEffect();
    }

    /**
     * Only Actor targets record anything: a value derived from the controller's base delay is
     * logged as action type 2.
     */
    private void applyInitEffect() {
        if (this.target instanceof Actor) {
            int delay = GameController.getInstance().getBaseDelay();
            int value = (delay ^ 0x22b8) * (delay % 5);
            GameController.getInstance().recordAction((byte) 2, value);
        }
    }

    public final void setAmount(int amount) {
        this.amount = amount;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The clip is first set to the top rectangle's width and the given height. Text modes widen it
     * to the full screen height.
     */
    public final void paint(javax.microedition.lcdui.Graphics graphics, int baseX, int baseY, int clipHeight) {
        graphics.setClip(0, 0, GameConfig.topRect.width, clipHeight);
        // Modes below 4 draw numbers. Modes 0 and 1 pass different kind arguments to drawNumber
        // for either sign, and mode 2 draws only positive amounts. An amount of 0 draws no number
        // but still gets the overlay sign.
        if (this.mode < 4) {
            if (this.amount > 0) {
                if (this.mode == 0) {
                    GraphicsUtil.drawNumber(graphics, this.iconType, 0, this.amount,
                            this.active, baseX, baseY);
                } else if (this.mode == 1) {
                    GraphicsUtil.drawNumber(graphics, this.iconType, 1, this.amount,
                            this.active, baseX, baseY);
                } else if (this.mode == 2) {
                    // the shifted x is also used by the overlay below
                    baseX -= 30;
                    GameUtil.drawImageClipped(graphics, GraphicsUtil.damageNumImage, baseX, baseY, 121,
                            104, 53, 17);
                    GameUtil.drawImageClipped(graphics, GraphicsUtil.damageNumImage, baseX + 54, baseY, 0,
                            104, 11, 15);
                    NumberDrawer.drawNumber(graphics, 0, this.amount, baseX + 66, baseY);
                }
            } else if (this.amount < 0) {
                if (this.mode == 0) {
                    GraphicsUtil.drawNumber(graphics, this.iconType, 0, this.amount,
                            this.active, baseX, baseY);
                } else if (this.mode == 1) {
                    GraphicsUtil.drawNumber(graphics, this.iconType, 1, this.amount,
                            this.active, baseX, baseY);
                }
            }
            if (this.overlay == 1) {
                GraphicsUtil.drawPlusSign(graphics, this.iconType, baseX, baseY);
            } else if (this.overlay == 2) {
                GraphicsUtil.drawMinusSign(graphics, this.iconType, baseX, baseY);
            }
        } else {
            graphics.setClip(0, 0, GameConfig.topRect.width, GameConfig.screenHeight);
            // Modes 4 and up look up a name with id mode-3, so mode 4 uses name 1. A positive
            // amount is appended to the name.
            String v1 = TextTable.getInstance().getName(
                    (short) (this.mode - 3));
            if (this.amount > 0) {
                UiRenderer.drawOutlinedText(graphics, new StringBuffer(String.valueOf(v1))
                        .append(this.amount).toString(), 4,
                        baseX, baseY, 0xffffff, 0xe72e2, 17);
            } else {
                UiRenderer
                        .drawOutlinedText(graphics, v1, 4, baseX, baseY,
                                0xffffff, 0xe72e2, 17);
            }
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isDone() {
        return this.done;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Mode 0 subtracts amount from HP, so a positive amount damages and a negative one heals; the
     * result is clamped to 0..maxHp and the icon type is returned. Mode 1 does the same for MP and
     * returns -1. Any other mode changes nothing and also returns -1. done is set in every case.
     */
    public final byte apply() {
        byte num = this.iconType;
        ActorEntity ae = this.target.getEntity();
        int v2, val;
        switch (this.mode) {
            case 0:
                v2 = this.target.getHp();
                val = v2 - this.amount;
                // onDamaged runs before the dead check, so it is called even for a target that is
                // already dead.
                if (this.amount > 0 && this.target instanceof Actor) {
                    ((Actor) this.target).onDamaged(this.amount);
                }
                // A dead target keeps its HP. HP 50 with amount 80 gives -30, clamped to 0. HP 90,
                // max 100, with amount -30 gives 120, clamped to 100.
                if (!this.target.isDead()) {
                    if (val <= 0) {
                        val = 0;
                        // Only icon type 1 kills, and the target must then be an Actor. Variant 3
                        // gives death type 1 and any other variant gives 0. A second action, type
                        // 3, is then recorded from the base delay.
                        if (num == 1) {
                            byte deathType = 0;
                            if (this.variant == 0) {
                                deathType = 0;
                            } else if (this.variant == 3) {
                                deathType = 1;
                            }
                            ((Actor) this.target).setDeathType(deathType);
                            ((Actor) this.target).setDead(true);
                            int delay = GameController.getInstance().getBaseDelay();
                            int value = (delay >> 2) + delay % 100;
                            GameController.getInstance().recordAction((byte) 3, value);
                        }
                    } else if (val > ae.getMaxHp()) {
                        val = ae.getMaxHp();
                    }
                    this.target.setHp(val);
                    this.target.getEntity().setHp(this.target.getHp());
                }
                this.done = true;
                return num;
            case 1:
                v2 = this.target.getMp();
                val = v2 - this.amount;
                if (val < 0) {
                    val = 0;
                } else if (val > ae.getMaxMp()) {
                    val = ae.getMaxMp();
                }
                // Draining MP to exactly 0 removes buffs 779 and 778 and state 23. Unlike HP, MP
                // changes even on a dead target.
                if (val == 0) {
                    this.target.getBuffs().removeBuff(779);
                    this.target.getBuffs().removeBuff(778);
                    this.target.getBuffs().removeState((byte) 23);
                }
                this.target.setMp(val);
                this.target.getEntity().setMp(this.target.getMp());
                break;
        }
        this.done = true;
        return -1;
    }

    public final void setIconType(byte iconType) {
        // Icon type 3 is stored as 0, so this setter never leaves 3 for paint or apply.
        if (iconType == 3) {
            iconType = 0;
        }
        this.iconType = iconType;
    }

    public final void setVariant(byte variant) {
        this.variant = variant;
    }

    public final byte getExtra() {
        return this.extra;
    }

    public final void setExtra(byte extra) {
        this.extra = extra;
    }

    public final int getParam() {
        return this.param;
    }

    public final void setParam(int param) {
        this.param = param;
    }

    public final byte getTag() {
        return this.tag;
    }

    public final void setTag(byte tag) {
        this.tag = tag;
    }

    public final int getAmount() {
        return this.amount;
    }
}
