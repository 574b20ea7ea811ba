/*
 * Keeps one timed stat modifier for a Character, adding a change to the stats returned by
 * getStats() and later undoing it. The change is chosen by the numeric type. The static factories
 * build an effect, register it with the subject's combat object, and apply it at once unless it is
 * instant with a nonzero duration. applyEffect adds the change, and revert takes it back using the
 * applied flag together with savedValue and delta, which applyEffect fills in for some types.
 * tierChanged counts timeLeft down by the frame time, and sendUpdate queues a SkillCell for
 * instant effects.
 */
package unnamed;

import com.evrabex.GameLoop;

public final class StatEffect {
    /**
     * Selects the case in applyEffect, revert and sendUpdate; a value with no case there leaves
     * stats untouched.
     */
    public short type;
    /**
     * Counts down in two ways: apply subtracts 1 on every call, and tierChanged subtracts
     * GameLoop.frameTime while the value is still positive.
     */
    public int timeLeft;
    public int amount;
    /**
     * Restored by revert for types 516, 1032, 1034, 29449 and 29450. applyEffect overwrites it
     * only for 29449 and 29450; otherwise it keeps the saved argument of createWithModifiers, or 0
     * from the other factories.
     */
    private int savedValue;
    public byte mode;
    /**
     * Read only by revert for type 4610, where it picks which status flag to clear.
     */
    public int subtype;
    public byte extra;
    public boolean instant;
    /**
     * Guards against stacking: apply runs applyEffect only while this is false, and revert undoes
     * only while it is true, clearing it so a second revert does nothing.
     */
    public boolean applied;
    public boolean enabled;
    /**
     * Whole thousands left in timeLeft, stored as a byte, so durations of 128000 or more wrap;
     * tierChanged compares against it.
     */
    private byte tier;
    /**
     * Actual change made by applyEffect, kept so revert subtracts exactly that. In the code here
     * only cases 517 and 1037 of applyEffect set it, while revert also reads it for 518 and 1036.
     */
    private int delta;
    /**
     * Passed to SkillCell.setActive by sendUpdate.
     */
    public boolean reverse;
    /**
     * Character whose getStats() values are changed and whose combat object receives any
     * SkillCell.
     */
    private Character owner;
    /**
     * Null when the one-argument constructor is used. For the elemental types 1025 to 1031 it is
     * compared by reference with owner, so a null target always takes the resistance branch.
     */
    private Character target;

    /**
     * Private, so instances come only from the static factories, which each register the effect
     * with the subject's combat object.
     */
    private StatEffect(Character owner) {
        this.owner = owner;
    }

    private StatEffect(Character owner, Character target) {
        this.owner = owner;
        this.target = target;
    }

    /**
     * Delegates with isInstant true, saved 0, extra 0, subtype 0 and mode 0, so the built effect
     * has mode 0 whatever mode is passed. As an instant effect, it is applied at once only when
     * duration is 0.
     */
    public static void createInstant(Character subject, short effectType, int duration, int amount, byte mode) {
        createWithModifiers(subject, effectType, duration, amount, 0, true, (byte) 0, 0, (byte) 0);
    }

    /**
     * All fields are set before addEffect, so the combat object never sees a half-built effect. A
     * non-instant effect is applied now. An instant one is applied now only when duration is 0;
     * otherwise it waits for a later apply call. Example: isInstant true with duration 2500 gives
     * tier 2 and no stat change yet.
     */
    public static void createWithModifiers(Character subject, short effectType, int duration, int amount, int saved, boolean isInstant, byte extra, int subtype, byte mode) {
        StatEffect effect = new StatEffect(subject);
        effect.type = effectType;
        effect.timeLeft = duration;
        // Integer division, so 2500 gives 2 and 999 gives 0.
        effect.tier = (byte) (duration / 1000);
        effect.amount = amount;
        effect.savedValue = saved;
        effect.instant = isInstant;
        effect.subtype = subtype;
        effect.extra = extra;
        effect.mode = mode;
        // Registration comes before apply, so a deferred instant effect is still held by the
        // combat object for its later application.
        subject.getCombat().addEffect(effect);
        if (!isInstant) {
            effect.apply();
            return;
        }
        // Zero-length instant effects have no later moment, so they take effect here. apply then
        // leaves timeLeft at -1, so tierChanged reports nothing.
        if (duration == 0) {
            effect.apply();
        }
    }

    /**
     * Same flow as createWithModifiers, but it keeps the target and fixes savedValue and subtype
     * at 0 regardless of the arguments. A target equal to the subject makes the elemental types
     * raise a boost instead of lowering a resistance.
     */
    public static void createAttached(Character subject, Character target, short effectType, int duration, int amount, int saved, boolean isInstant, byte extra, int unused, byte mode) {
        StatEffect effect = new StatEffect(subject, target);
        effect.type = effectType;
        effect.timeLeft = duration;
        effect.tier = (byte) (duration / 1000);
        effect.amount = amount;
        effect.savedValue = 0;
        effect.instant = isInstant;
        effect.subtype = 0;
        effect.extra = extra;
        effect.mode = mode;
        subject.getCombat().addEffect(effect);
        if (!isInstant) {
            effect.apply();
            return;
        }
        if (duration == 0) {
            effect.apply();
        }
    }

    /**
     * Always builds type 524, marked instant, with the given reverse flag; it is applied now only
     * when duration is 0. applyEffect and revert have no case for 524, so its visible effect comes
     * through sendUpdate, which sets the cell amount for this type.
     */
    public static void createForced(Character subject, Character target, short unused1, int duration, int amount, int unused2, boolean unused3, byte extra, int unused4, byte mode, boolean reverse) {
        StatEffect effect = new StatEffect(subject, target);
        effect.type = 524;
        effect.timeLeft = duration;
        effect.tier = (byte) (duration / 1000);
        effect.amount = amount;
        effect.savedValue = 0;
        effect.instant = true;
        effect.subtype = 0;
        effect.extra = extra;
        effect.mode = mode;
        effect.reverse = reverse;
        subject.getCombat().addEffect(effect);
        if (duration == 0) {
            effect.apply();
        }
    }

    /**
     * Safe to call repeatedly: the stat change happens on the first call only, but every call
     * lowers timeLeft by 1. A non-instant effect created with 3000 is therefore left at 2999,
     * which tierChanged then sees as a drop from tier 3 to tier 2.
     */
    public final void apply() {
        if (!applied) {
            applied = true;
            applyEffect();
        }
        timeLeft--;
    }

    /**
     * Adds this effect's change to the owner's stats according to type. Most cases add amount to
     * the current value, and revert later subtracts it, so the two must stay paired. Types with no
     * case here, including 524 and 1 to 16, change nothing. Casts to short or byte wrap on
     * overflow.
     */
    public final void applyEffect() {
        ActorEntity entity = owner.getStats();
        int amt = amount;
        switch (type) {
            // Both bounds are set from the old minimum, so the old maximum is discarded. Example:
            // min 50, max 80, amount 10 gives min 60 and max 60.
            case 263: {
                int val = entity.getMagicAttackMin();
                entity.setMagicAttackMin(val + amt);
                entity.setMagicAttackMax(val + amt);
                break;
            }
            case 264: {
                int val = entity.getSkillAttackMin();
                entity.setSkillAttackMin(val + amt);
                entity.setSkillAttackMax(val + amt);
                break;
            }
            case 266:
                entity.setHitRate((short) (entity.getHitRate() + amount));
                break;
            case 269:
                entity.setEvasionRate((short) (entity.getEvasionRate() + amount));
                break;
            case 514:
                entity.setCritDamage((short) (entity.getCritDamage() + amt));
                break;
            case 516:
                entity.setBlockRate((short) (entity.getBlockRate() + amt));
                break;
            case 517: {
                int calculatedValue = 0;
                // The increase depends on owner kind. Kinds 0 and 3 scale amount by the data's
                // dodgeRate minus 15, divided by four times maxHp; a maxHp of 0 there throws
                // ArithmeticException. Kind 1 divides by 100 before multiplying by 5. Any other
                // kind adds nothing.
                if (owner.getKind() == 0) {
                    calculatedValue = amount * (owner.getData().dodgeRate - 15) / (owner.getData().maxHp << 2);
                } else if (owner.getKind() == 3) {
                    Mount mount = (Mount) owner;
                    calculatedValue = amount * (mount.getOwnerData().dodgeRate - 15) / (mount.getOwnerData().maxHp << 2);
                } else if (owner.getKind() == 1) {
                    // Integer division comes first, so amount 250 gives 2 * 5 = 10, and any amount
                    // below 100 gives 0.
                    calculatedValue = amount / 100 * 5;
                }
                int newVal = entity.getCritRate() + calculatedValue;
                // The result is capped at 35. Example: crit 30 plus 10 is 40, capped to 35, so
                // delta becomes 5 and revert takes back only those 5.
                if (newVal > 35) {
                    newVal = 35;
                }
                delta = newVal - entity.getCritRate();
                entity.setCritRate((short) newVal);
                break;
            }
            case 518: {
                // Only kinds 0 and 3 have an attack speed rating to change; other kinds skip the
                // case entirely.
                if (owner.getKind() != 0 && owner.getKind() != 3) {
                    break;
                }
                short bonusMaxHP = entity.getAttackSpeedRating();
                entity.setAttackSpeedRating((short) (bonusMaxHP + amt));
                // Attack speed is derived from the new rating through toBucket, not raised
                // directly. Example: rating 180 plus 30 is 210, which gives bucket 4.
                entity.setAttackSpeed(toBucket(bonusMaxHP + amt));
                break;
            }
            // Lowers move speed by amount percent, with a floor of 5. Example: speed 20 with
            // amount 30 removes 6 and leaves 14; speed 6 with amount 50 removes 3 and is clamped
            // from 3 up to 5.
            case 519: {
                int oldDodge = entity.getMoveSpeed();
                int reduction = oldDodge * amount / 100;
                int newDodge = oldDodge - reduction;
                if (newDodge < 5) {
                    newDodge = 5;
                }
                entity.setMoveSpeed((short) newDodge);
                // For kind 0 the percent result is overwritten by the bucket of the raised rating,
                // so the floor of 5 only holds for other kinds.
                if (owner.getKind() == 0) {
                    short val = entity.getMoveSpeedRating();
                    entity.setMoveSpeedRating((short) (val + amt));
                    entity.setMoveSpeed(toBucket(val + amt));
                }
                break;
            }
            case 520:
                entity.setHpRegen((short) (entity.getHpRegen() + amt));
                break;
            case 521:
                entity.setMpRegen((short) (entity.getMpRegen() + amt));
                break;
            case 522:
                entity.setLifeSteal((short) (entity.getLifeSteal() + amt));
                break;
            case 769:
                // Only element 0 of the resistance array is read; the setter receives the sum.
                entity.setFireResistance((short) (entity.getFireResistances()[0] + amount));
                break;
            case 770:
                entity.setIceResistance((short) (entity.getIceResistances()[0] + amount));
                break;
            case 771:
                entity.setLightningResistance((short) (entity.getLightningResistances()[0] + amount));
                break;
            case 772:
                entity.setPoisonResistance((short) (entity.getPoisonResistances()[0] + amount));
                break;
            case 775:
                entity.setLightResistance((short) (entity.getLightResistances()[0] + amount));
                break;
            case 777:
                entity.setDarkResistance((short) (entity.getDarkResistances()[0] + amount));
                break;
            case 778:
                entity.setCounterRate((byte) (entity.getCounterRate() + amount));
                break;
            case 779:
                entity.setPierceRate((byte) (entity.getPierceRate() + amount));
                break;
            case 780:
                entity.setStunResist((short) (entity.getStunResist() + amount));
                break;
            case 781:
                entity.setFreezeResist((short) (entity.getFreezeResist() + amount));
                break;
            case 782:
                entity.setSilenceResist((short) (entity.getSilenceResist() + amount));
                break;
            case 783:
                entity.setSleepResist((short) (entity.getSleepResist() + amount));
                break;
            case 792:
                entity.setReflectRate((short) (entity.getReflectRate() + amount));
                break;
            case 1025:
                // A self-targeted effect raises the matching elemental boost; otherwise the same
                // amount is taken off the owner's matching resistance. revert reverses each
                // branch.
                if (owner == target) {
                    entity.setFireBoost((short) (entity.getFireBoost() + amount));
                } else {
                    entity.setFireResistance((short) (entity.getFireResistances()[0] - amount));
                }
                break;
            case 1026:
                if (owner == target) {
                    entity.setIceBoost((short) (entity.getIceBoost() + amount));
                } else {
                    entity.setIceResistance((short) (entity.getIceResistances()[0] - amount));
                }
                break;
            case 1027:
                if (owner == target) {
                    entity.setLightningBoost((short) (entity.getLightningBoost() + amount));
                } else {
                    entity.setLightningResistance((short) (entity.getLightningResistances()[0] - amount));
                }
                break;
            case 1028:
                if (owner == target) {
                    entity.setPoisonBoost((short) (entity.getPoisonBoost() + amount));
                } else {
                    entity.setPoisonResistance((short) (entity.getPoisonResistances()[0] - amount));
                }
                break;
            case 1030:
                if (owner == target) {
                    entity.setLightBoost((short) (entity.getLightBoost() + amount));
                } else {
                    entity.setLightResistance((short) (entity.getLightResistances()[0] - amount));
                }
                break;
            case 1031:
                if (owner == target) {
                    entity.setDarkBoost((short) (entity.getDarkBoost() + amount));
                } else {
                    entity.setDarkResistance((short) (entity.getDarkResistances()[0] - amount));
                }
                break;
            // Lowers block rate by amount, but revert for 1032 restores savedValue rather than
            // adding amount back.
            case 1032:
                entity.setBlockRate((short) (entity.getBlockRate() - amount));
                break;
            case 1034:
                entity.setCritDamage((short) (entity.getCritDamage() - amount));
                break;
            case 1036:
                // Only kind 0 has its rating lowered and its speed re-bucketed; other kinds are
                // unchanged by this type.
                if (owner.getKind() == 0) {
                    short bonusMaxHP = entity.getAttackSpeedRating();
                    entity.setAttackSpeedRating((short) (bonusMaxHP - amt));
                    entity.setAttackSpeed(toBucket(bonusMaxHP - amt));
                }
                break;
            // Raises move speed by amount percent, capped at 15, and keeps the actual rise in
            // delta. Example: speed 10 with amount 80 gives 18, capped to 15, so delta is 5.
            case 1037: {
                int oldDodge = entity.getMoveSpeed();
                int reduction = oldDodge * amount / 100;
                delta = oldDodge;
                int newDodge = oldDodge + reduction;
                if (newDodge > 15) {
                    newDodge = 15;
                }
                delta = newDodge - delta;
                entity.setMoveSpeed((short) newDodge);
                // As in 519, kind 0 ends with the bucket of the lowered rating in place of the
                // percent result; delta still holds the percent-based rise.
                if (owner.getKind() == 0) {
                    short val = entity.getMoveSpeedRating();
                    entity.setMoveSpeedRating((short) (val - amt));
                    entity.setMoveSpeed(toBucket(val - amt));
                }
                break;
            }
            // Raises the MP recover rate by amount percent and lowers the MP cost rate by the same
            // percent, with a floor of 1. Example: recover 20 and cost 10 with amount 50 give 30
            // and 5; with amount 100 or more, cost falls to 0 or below and becomes 1. The byte
            // casts wrap above 127.
            case 1039: {
                byte mpRecover = entity.getMpRecoverRate();
                int mpRecoverAdd = mpRecover * amount / 100;
                entity.setMpRecoverRate((byte) (mpRecoverAdd + mpRecover));
                byte mpCost = entity.getMpCostRate();
                int mpCostReduction = mpCost * amount / 100;
                int newMpCost = mpCost - mpCostReduction;
                if (newMpCost <= 0) {
                    newMpCost = 1;
                }
                entity.setMpCostRate((byte) newMpCost);
                break;
            }
            // No stat is changed here; a SkillCell carrying the negated amount is queued, with
            // mode 0 for 2052 and 2316 and mode 1 for 2053.
            case 2052:
            case 2316: {
                SkillCell cell = new SkillCell(owner);
                cell.setAmount(-amount);
                cell.setMode((byte) 0);
                owner.getCombat().add(cell);
                break;
            }
            case 2053: {
                SkillCell cell = new SkillCell(owner);
                cell.setAmount(-amount);
                cell.setMode((byte) 1);
                owner.getCombat().add(cell);
                break;
            }
            case 2054: {
                SkillCell cell = new SkillCell(owner);
                // The amount sent is CombatFormulas.percentIncrease of max HP and amount, negated,
                // with mode 0. Case 2055 does the same with max MP and mode 1.
                int percentAdd = CombatFormulas.percentIncrease(entity.getMaxHp(), amount);
                cell.setAmount(-percentAdd);
                cell.setMode((byte) 0);
                owner.getCombat().add(cell);
                break;
            }
            case 2055: {
                int mp = entity.getMaxMp();
                int percentAdd = CombatFormulas.percentIncrease(mp, amount);
                SkillCell cell = new SkillCell(owner);
                cell.setAmount(-percentAdd);
                cell.setMode((byte) 1);
                owner.getCombat().add(cell);
                break;
            }
            // Has an empty case in applyEffect and revert, so it changes nothing.
            case 2317:
                break;
            // Sets status flag 256; revert clears it again, and so does revert for type 4610 with
            // subtype 2326.
            case 2326:
                owner.addStatusFlag((short) 256);
                break;
            // For kinds 0 and 3, max HP is recomputed from the data's baseAttack, attackRate plus
            // amount and bonusAttack. The stored attackRate is raised only after that call, so the
            // formula counts amount once, and revert can later subtract it from the raised rate.
            // Other kinds get increaseByPercent of base max HP.
            case 4871: {
                if (owner.getKind() == 0) {
                    CharacterData stats = owner.getData();
                    int oldAttack = entity.getMaxHp();
                    int baseAtk = stats.baseAttack;
                    int increased = CombatFormulas.increaseWithFlat(baseAtk, stats.attackRate + amount, stats.bonusAttack);
                    entity.setMaxHp(increased);
                    SkillCell cell = new SkillCell(owner);
                    cell.setMode((byte) 0);
                    // The gap is measured from the larger of the old max and current HP, and a
                    // cell is sent only if the gap is positive. Example: old max 100, HP 80 and
                    // new max 130 give 130 - 100 = 30.
                    int diff = increased - Math.max(oldAttack, entity.getHp());
                    if (diff > 0) {
                        cell.setAmount(-diff);
                        owner.getCombat().add(cell);
                    }
                    stats.attackRate += amount;
                } else if (owner.getKind() == 3) {
                    Mount mount = (Mount) owner;
                    CharacterData stats = mount.getOwnerData();
                    int oldAttack = entity.getMaxHp();
                    int increased = CombatFormulas.increaseWithFlat(stats.baseAttack, stats.attackRate + amount, stats.bonusAttack);
                    entity.setMaxHp(increased);
                    SkillCell cell = new SkillCell(owner);
                    cell.setMode((byte) 0);
                    // For kind 3, the gap is taken from HP when HP is below the old max. Example:
                    // old max 100, HP 80 and new max 120 give 120 - 80 = 40.
                    int diff = increased - oldAttack;
                    if (entity.getHp() < oldAttack) {
                        diff = increased - entity.getHp();
                    }
                    if (diff > 0) {
                        cell.setAmount(-diff);
                        owner.getCombat().add(cell);
                    }
                    ((PlayerCharacter) stats).attackRate += amount;
                } else {
                    int base = entity.getBaseMaxHp();
                    entity.setMaxHp(CombatFormulas.increaseByPercent(base, amount));
                }
                break;
            }
            // Kind 0 recomputes max MP with defenseRate plus amount. Unlike 4871, defenseRate
            // itself is not raised, and revert recomputes without subtracting. Other kinds get
            // increaseByPercent of base max MP.
            case 4873: {
                if (owner.getKind() == 0) {
                    CharacterData stats = owner.getData();
                    int oldDefense = entity.getMaxMp();
                    int baseDef = stats.baseDefense;
                    int increased = CombatFormulas.increaseWithFlat(baseDef, stats.defenseRate + amount, stats.bonusDefense);
                    entity.setMaxMp(increased);
                    // The gap is measured from the larger of the old max and previousMaxMp, which
                    // revert for 4873 stores. Any nonzero gap, negative included, is sent with its
                    // sign flipped.
                    int diff = increased - Math.max(oldDefense, entity.previousMaxMp);
                    if (diff != 0) {
                        SkillCell cell = new SkillCell(owner);
                        cell.setMode((byte) 1);
                        cell.setAmount(-diff);
                        owner.getCombat().add(cell);
                    }
                } else {
                    int base = entity.getBaseMaxMp();
                    entity.setMaxMp(CombatFormulas.increaseByPercent(base, amount));
                }
                break;
            }
            // Adds amt to both bounds of all three attack pairs: plain, magic and skill.
            case 29440: {
                int val = amt;
                int maxHP = entity.getAttackMin();
                int maxMP = entity.getAttackMax();
                int hp = maxHP + val;
                int mp = maxMP + val;
                entity.setAttackMin(hp);
                entity.setAttackMax(mp);
                int minHP = entity.getMagicAttackMin();
                int minMP = entity.getMagicAttackMax();
                int minHPSnapshot = minHP + val;
                int minMPSnapshot = minMP + val;
                entity.setMagicAttackMin(minHPSnapshot);
                entity.setMagicAttackMax(minMPSnapshot);
                int minAtk = entity.getSkillAttackMin();
                int minDef = entity.getSkillAttackMax();
                int minAtkSnapshot = minAtk + val;
                int minDefSnapshot = minDef + val;
                entity.setSkillAttackMin(minAtkSnapshot);
                entity.setSkillAttackMax(minDefSnapshot);
                break;
            }
            case 29441: {
                int val = entity.getAttackMin();
                entity.setAttackMin(val + amt);
                break;
            }
            case 29442: {
                int val = entity.getAttackMax();
                entity.setAttackMax(val + amt);
                break;
            }
            case 29447: {
                int val = entity.getDefenseMin();
                entity.setDefenseMin(val + amt);
                break;
            }
            case 29448: {
                int val = entity.getDefenseMax();
                entity.setDefenseMax(val + amt);
                break;
            }
            case 29449: {
                // The current armor value is saved first so revert can restore it exactly. The
                // value is then only ever raised to amt, never lowered: armor 300 with amt 500
                // becomes 500, while armor 700 stays 700.
                savedValue = entity.getArmorValue();
                int val = entity.getArmorValue();
                if (val < amt) {
                    val = amt;
                }
                entity.setArmorValue(val);
                break;
            }
            case 29450: {
                // The current resist value is saved for revert. A working copy is raised to at
                // least 4000 and averaged with amt. Example: 3000 with amt 6000 gives (4000 +
                // 6000) / 2 = 5000.
                savedValue = entity.getResistValue();
                int baseMinDef = savedValue;
                if (baseMinDef < 4000) {
                    baseMinDef = 4000;
                }
                entity.setResistValue((baseMinDef + amt) / 2);
                break;
            }
            case 29451:
                entity.setExpBonus((short) (entity.getExpBonus() + amt));
                break;
        }
    }

    /**
     * Does nothing for non-instant effects. Otherwise it queues a visible SkillCell, bound to the
     * target when one is set, with mode 0 and active set to reverse. The cell's amount is set here
     * only for types 1, 2, 524, 2052, 2053 and 2316; for any other type it is left as SkillCell
     * builds it.
     */
    public final void sendUpdate() {
        if (instant) {
            SkillCell cell = (target != null) ? new SkillCell(owner, target) : new SkillCell(owner);
            cell.setVisible(true);
            cell.setMode((byte) 0);
            cell.setActive(reverse);
            switch (type) {
                case 1:
                case 2:
                case 524:
                    cell.setAmount(amount);
                    break;
                case 2052:
                case 2053:
                case 2316:
                    cell.setAmount(-amount);
                    // Only 2053 switches to mode 1, matching the mode that applyEffect uses for
                    // that type.
                    if (type == 2053) cell.setMode((byte) 1);
                    break;
            }
            owner.getCombat().add(cell);
        }
    }

    // Maps a rating to a level from 1 (rating >= 400) to 11 (rating >= 0); negative ratings pass through.
    private static short toBucket(int value) {
        // Each threshold is the lower bound of its level. Example: 150 gives 5, 149 gives 6, 19
        // gives 10, and -3 is returned as -3.
        if (value >= 400) return 1;
        if (value >= 320) return 2;
        if (value >= 260) return 3;
        if (value >= 200) return 4;
        if (value >= 150) return 5;
        if (value >= 120) return 6;
        if (value >= 90) return 7;
        if (value >= 65) return 8;
        if (value >= 40) return 9;
        if (value >= 20) return 10;
        if (value >= 0) return 11;
        return (short) value;
    }

    /**
     * Does nothing unless the effect is applied, and clears the flag first so it cannot undo
     * twice. Most cases use inverse arithmetic on the current value rather than a snapshot, so
     * changes made by other code in between are kept. Types 3 to 16 have cases only here and add
     * amount even though applyEffect never subtracted it.
     */
    public final void revert() {
        ActorEntity entity = owner.getStats();
        if (applied) {
            applied = false;
            switch (type) {
                case 3:
                    entity.setDefenseMin(entity.getDefenseMin() + amount);
                    break;
                case 4:
                    entity.setDefenseMax(entity.getDefenseMax() + amount);
                    break;
                case 5:
                    entity.setAttackMin(entity.getAttackMin() + amount);
                    break;
                case 6:
                    entity.setAttackMax(entity.getAttackMax() + amount);
                    break;
                case 7:
                    entity.setMagicAttackMin(entity.getMagicAttackMin() + amount);
                    break;
                case 8:
                    entity.setMagicAttackMax(entity.getMagicAttackMax() + amount);
                    break;
                case 9:
                    entity.setSkillAttackMin(entity.getSkillAttackMin() + amount);
                    break;
                case 10:
                    entity.setSkillAttackMax(entity.getSkillAttackMax() + amount);
                    break;
                case 11:
                    entity.setMagicDefenseMin(entity.getMagicDefenseMin() + amount);
                    break;
                case 12:
                    entity.setMagicDefenseMax(entity.getMagicDefenseMax() + amount);
                    break;
                case 13:
                    entity.setHealMin(entity.getHealMin() + amount);
                    break;
                case 14:
                    entity.setHealMax(entity.getHealMax() + amount);
                    break;
                case 15:
                    // Types 15 and 16 only raise the value up to amount and never lower it.
                    if (amount > entity.getResistValue()) {
                        entity.setResistValue(amount);
                    }
                    break;
                case 16:
                    if (amount > entity.getArmorValue()) {
                        entity.setArmorValue(amount);
                    }
                    break;
                case 263: {
                    int val = entity.getMagicAttackMin();
                    entity.setMagicAttackMin(val - amount);
                    entity.setMagicAttackMax(val - amount);
                    break;
                }
                case 264: {
                    int val = entity.getSkillAttackMin();
                    entity.setSkillAttackMin(val - amount);
                    entity.setSkillAttackMax(val - amount);
                    break;
                }
                case 266:
                    entity.setHitRate((short) (entity.getHitRate() - amount));
                    break;
                case 269:
                    entity.setEvasionRate((short) (entity.getEvasionRate() - amount));
                    break;
                case 514:
                    entity.setCritDamage((short) (entity.getCritDamage() - amount));
                    break;
                // Restores savedValue rather than adding amount back, so for these two types the
                // stored value decides the result.
                case 516:
                case 1032:
                    entity.setBlockRate((short) savedValue);
                    break;
                case 517:
                    // Subtracts the capped rise that applyEffect recorded, not the raw amount, so
                    // a cap hit on apply is undone exactly.
                    entity.setCritRate((short) (entity.getCritRate() - delta));
                    break;
                case 518:
                    // For kinds 0 and 3, the delta adjustment is then replaced by the bucket of
                    // the base rating; other kinds keep only this step.
                    entity.setAttackSpeed((short) (entity.getAttackSpeed() + delta));
                    if (owner.getKind() == 0 || owner.getKind() == 3) {
                        entity.setAttackSpeedRating(entity.getBaseAttackSpeedRating());
                        entity.setAttackSpeed(toBucket(entity.getAttackSpeedRating()));
                    }
                    break;
                case 519:
                    // Move speed is reset to its base value instead of reversing the percent cut,
                    // so another change made while the effect ran is lost too. Kind 0 is then
                    // re-bucketed from its base rating.
                    entity.setMoveSpeed(entity.getBaseMoveSpeed());
                    if (owner.getKind() == 0) {
                        entity.setMoveSpeedRating(entity.getBaseMoveSpeedRating());
                        entity.setMoveSpeed(toBucket(entity.getMoveSpeedRating()));
                    }
                    break;
                case 520:
                    entity.setHpRegen((short) (entity.getHpRegen() - amount));
                    break;
                case 521:
                    entity.setMpRegen((short) (entity.getMpRegen() - amount));
                    break;
                case 522:
                    entity.setLifeSteal((short) (entity.getLifeSteal() - amount));
                    break;
                case 769:
                    entity.setFireResistance((short) (entity.getFireResistances()[0] - amount));
                    break;
                case 770:
                    entity.setIceResistance((short) (entity.getIceResistances()[0] - amount));
                    break;
                case 771:
                    entity.setLightningResistance((short) (entity.getLightningResistances()[0] - amount));
                    break;
                case 772:
                    entity.setPoisonResistance((short) (entity.getPoisonResistances()[0] - amount));
                    break;
                case 775:
                    entity.setLightResistance((short) (entity.getLightResistances()[0] - amount));
                    break;
                case 777:
                    entity.setDarkResistance((short) (entity.getDarkResistances()[0] - amount));
                    break;
                case 778:
                    entity.setCounterRate((byte) (entity.getCounterRate() - amount));
                    break;
                case 779:
                    entity.setPierceRate((byte) (entity.getPierceRate() - amount));
                    break;
                case 780:
                    entity.setStunResist((short) (entity.getStunResist() - amount));
                    break;
                case 781:
                    entity.setFreezeResist((short) (entity.getFreezeResist() - amount));
                    break;
                case 782:
                    entity.setSilenceResist((short) (entity.getSilenceResist() - amount));
                    break;
                case 783:
                    entity.setSleepResist((short) (entity.getSleepResist() - amount));
                    break;
                case 792:
                    entity.setReflectRate((short) (entity.getReflectRate() - amount));
                    break;
                case 1025:
                    if (owner == target) {
                        entity.setFireBoost((short) (entity.getFireBoost() - amount));
                    } else {
                        entity.setFireResistance((short) (entity.getFireResistances()[0] + amount));
                    }
                    break;
                case 1026:
                    if (owner == target) {
                        entity.setIceBoost((short) (entity.getIceBoost() - amount));
                    } else {
                        entity.setIceResistance((short) (entity.getIceResistances()[0] + amount));
                    }
                    break;
                case 1027:
                    if (owner == target) {
                        entity.setLightningBoost((short) (entity.getLightningBoost() - amount));
                    } else {
                        entity.setLightningResistance((short) (entity.getLightningResistances()[0] + amount));
                    }
                    break;
                case 1028:
                    if (owner == target) {
                        entity.setPoisonBoost((short) (entity.getPoisonBoost() - amount));
                    } else {
                        entity.setPoisonResistance((short) (entity.getPoisonResistances()[0] + amount));
                    }
                    break;
                case 1030:
                    if (owner == target) {
                        entity.setLightBoost((short) (entity.getLightBoost() - amount));
                    } else {
                        entity.setLightResistance((short) (entity.getLightResistances()[0] + amount));
                    }
                    break;
                case 1031:
                    if (owner == target) {
                        entity.setDarkBoost((short) (entity.getDarkBoost() - amount));
                    } else {
                        entity.setDarkResistance((short) (entity.getDarkResistances()[0] + amount));
                    }
                    break;
                case 1034:
                    entity.setCritDamage((short) savedValue);
                    break;
                case 1036:
                    // Kind 0 ends with the bucket of its base rating, replacing the delta step;
                    // other kinds keep only the delta step.
                    entity.setAttackSpeed((short) (entity.getAttackSpeed() - delta));
                    if (owner.getKind() == 0) {
                        entity.setAttackSpeedRating(entity.getBaseAttackSpeedRating());
                        entity.setAttackSpeed(toBucket(entity.getAttackSpeedRating()));
                    }
                    break;
                case 1037:
                    // Takes back the capped rise recorded in delta. Example: delta 5 with speed 15
                    // gives 10.
                    entity.setMoveSpeed((short) (entity.getMoveSpeed() - delta));
                    if (owner.getKind() == 0) {
                        entity.setMoveSpeedRating(entity.getBaseMoveSpeedRating());
                        entity.setMoveSpeed(toBucket(entity.getMoveSpeedRating()));
                    }
                    break;
                case 1039:
                    // Both rates go back to their base values rather than reversing the
                    // percentages, because integer percent steps do not invert exactly.
                    entity.setMpRecoverRate(entity.getBaseMpRecoverRate());
                    entity.setMpCostRate(entity.getBaseMpCostRate());
                    break;
                case 2317:
                    break;
                case 2326:
                    owner.removeStatusFlag((short) 256);
                    break;
                // The subtype picks one status flag to clear; a subtype without a case clears
                // nothing.
                case 4610:
                    switch (subtype) {
                        case 2305:
                            owner.removeStatusFlag((short) 1);
                            break;
                        case 2307:
                            owner.removeStatusFlag((short) 4);
                            break;
                        case 2308:
                            owner.removeStatusFlag((short) 8);
                            break;
                        case 2326:
                            owner.removeStatusFlag((short) 256);
                            break;
                    }
                    break;
                case 4612:
                    owner.removeStatusFlag((short) 16);
                    break;
                case 4613:
                    owner.removeStatusFlag((short) 2);
                    break;
                // attackRate still includes amount here, so subtracting amount in the formula
                // returns to the pre-effect rate. The stored rate is lowered only afterwards,
                // mirroring the order in applyEffect.
                case 4871: {
                    if (owner.getKind() == 0) {
                        CharacterData stats = owner.getData();
                        int oldAttack = entity.getMaxHp();
                        int increased = CombatFormulas.increaseWithFlat(stats.baseAttack, stats.attackRate - amount, stats.bonusAttack);
                        entity.setMaxHp(increased);
                        int diff = oldAttack - increased;
                        // The drop is clamped to HP minus 1. The clamped value only decides
                        // whether a ResourceSyncTask is posted on the EventBus; it is not sent
                        // anywhere itself.
                        if (diff >= owner.getHp()) {
                            diff = owner.getHp() - 1;
                        }
                        if (diff != 0) {
                            EventBus.getInstance().add(new ResourceSyncTask());
                        }
                        stats.attackRate -= amount;
                    } else if (owner.getKind() == 3) {
                        Mount mount = (Mount) owner;
                        CharacterData stats = mount.getOwnerData();
                        int rawAttack = stats.baseAttack;
                        int increased = CombatFormulas.increaseWithFlat(rawAttack, stats.attackRate - amount, stats.bonusAttack);
                        entity.setMaxHp(increased);
                        // For kind 3, a cell with a positive amount is queued only when current HP
                        // exceeds the new max. Example: HP 120 with new max 100 gives 20.
                        int diff = entity.getHp() - increased;
                        if (diff > 0) {
                            SkillCell cell = new SkillCell(owner);
                            cell.setMode((byte) 0);
                            cell.setAmount(diff);
                            owner.getCombat().add(cell);
                        }
                        ((PlayerCharacter) stats).attackRate -= amount;
                    } else {
                        entity.setMaxHp(entity.getBaseMaxHp());
                    }
                    break;
                }
                case 4873: {
                    if (owner.getKind() == 0) {
                        CharacterData stats = owner.getData();
                        int oldDefense = entity.getMaxMp();
                        // The pre-revert max is stored in previousMaxMp, which a later applyEffect
                        // for 4873 uses as the floor of its gap.
                        entity.previousMaxMp = oldDefense;
                        // defenseRate is used unchanged, because applyEffect for 4873 never added
                        // amount to it.
                        int increased = CombatFormulas.increaseWithFlat(stats.baseDefense, stats.defenseRate, stats.bonusDefense);
                        entity.setMaxMp(increased);
                        int diff = oldDefense - increased;
                        // The drop is clamped to MP minus 1 and only decides whether a
                        // SecondResourceSyncTask is posted.
                        if (diff >= owner.getMp() - 1) {
                            diff = owner.getMp() - 1;
                        }
                        if (diff != 0) {
                            EventBus.getInstance().add(new SecondResourceSyncTask());
                        }
                    } else {
                        entity.setMaxMp(entity.getBaseMaxMp());
                    }
                    break;
                }
                // Mirrors applyEffect for 29440 by subtracting amount from all six attack bounds.
                case 29440: {
                    int val = amount;
                    int maxHP = entity.getAttackMin();
                    int maxMP = entity.getAttackMax();
                    int hp = maxHP - val;
                    int mp = maxMP - val;
                    entity.setAttackMin(hp);
                    entity.setAttackMax(mp);
                    int minHP = entity.getMagicAttackMin();
                    int minMP = entity.getMagicAttackMax();
                    int minHPSnapshot = minHP - val;
                    int minMPSnapshot = minMP - val;
                    entity.setMagicAttackMin(minHPSnapshot);
                    entity.setMagicAttackMax(minMPSnapshot);
                    int minAtk = entity.getSkillAttackMin();
                    int minDef = entity.getSkillAttackMax();
                    int minAtkSnapshot = minAtk - val;
                    int minDefSnapshot = minDef - val;
                    entity.setSkillAttackMin(minAtkSnapshot);
                    entity.setSkillAttackMax(minDefSnapshot);
                    break;
                }
                case 29441: {
                    int val = entity.getAttackMin();
                    entity.setAttackMin(val - amount);
                    break;
                }
                case 29442: {
                    int val = entity.getAttackMax();
                    entity.setAttackMax(val - amount);
                    break;
                }
                case 29447: {
                    int val = entity.getDefenseMin();
                    entity.setDefenseMin(val - amount);
                    break;
                }
                case 29448: {
                    int val = entity.getDefenseMax();
                    entity.setDefenseMax(val - amount);
                    break;
                }
                // Restores the value saved by applyEffect, discarding any other change made to
                // armor while the effect ran; 29450 does the same for resist.
                case 29449:
                    entity.setArmorValue(savedValue);
                    break;
                case 29450:
                    entity.setResistValue(savedValue);
                    break;
                case 29451:
                    entity.setExpBonus((short) (entity.getExpBonus() - amount));
                    break;
            }
        }
    }

    /**
     * Returns true when timeLeft has crossed into a lower thousand since the last change. The tier
     * is computed from timeLeft before the frame time is subtracted, so a crossing is reported one
     * call late. Example: tier 3 and timeLeft 3000 return false and leave 2990; the next call
     * finds 2 below 3, stores 2 and returns true. Once timeLeft is 0 or less, it always returns
     * false and no longer counts down.
     */
    public final boolean tierChanged() {
        if (timeLeft > 0) {
            byte newTier = (byte) (timeLeft / 1000);
            // frameTime is cast to int before subtracting, so any fraction is dropped, and
            // timeLeft may go negative on the last step.
            timeLeft = (int) (timeLeft - GameLoop.frameTime);
            if (newTier < tier) {
                tier = newTier;
                return true;
            }
        }
        return false;
    }
}
