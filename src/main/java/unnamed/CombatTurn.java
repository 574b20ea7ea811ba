/*
 * Works out one attack turn. begin records an attacker, a skill definition and a skill index. It
 * rolls the attacker's damage for each kind (elements 0 to 3, physical 4, magic 5), copies the
 * attacker's hit, crit, stun and steal chances, and queues the skill's side effects. addTarget
 * collects distinct targets, and resolve turns the prepared state into a hit event and applied
 * effects on each target not yet handled, then updates aggro. The damage arrays filled by begin
 * are shared by every target of the turn, while the effect queue can gain or lose entries during
 * resolve, so one target's outcome can change what later targets receive. A turn object is reused
 * by calling reset, which restores the defaults before the next begin.
 */
package unnamed;

/**
 * Holds the state of one turn. begin, or at least setUnit, must run before addTarget, because
 * addTarget reads the attacker's id. begin adds onto attributes and onto the lazily rolled
 * baseDamage instead of starting them over, so it expects a new or freshly reset instance.
 */
public final class CombatTurn {
    private byte mode;
    /**
     * Skill definition given to begin. resolve branches on its type and reads its camp and tail
     * bytes for each target.
     */
    private NpcDef skill;
    /**
     * Distinct targets in the order they were added. resolve walks them from the last one back to
     * cursor.
     */
    private ObjectList targets;
    /**
     * Rolled attack value for each kind, indexed 0 to 3 for elements, 4 for physical and 5 for
     * magic. Slot 6 is only filled by type 2 skills.
     */
    private int[] attributes;
    /**
     * Percent bonus for each kind, indexed like attributes. For type 1 and 6 skills, slot 4 starts
     * from the skill's valueO, and resolve raises it for a single target only temporarily.
     */
    private short[] bonuses;
    /**
     * Attack bonus percent taken from the player's config (unit type 0) or from the mount owner's
     * config (type 3), and 0 for other units. It scales the physical attack and the steal amounts.
     */
    private int level;
    /**
     * Life steal (slot 0) and mana steal (slot 1) amounts, each a percent of the scaled base
     * damage. They are paid to the attacker once for every target a type 1 or 6 hit lands on.
     */
    private int[] reflectDamage;

    private Character unit;
    /**
     * Value returned by getState. It defaults to 1, and begin may replace it according to the
     * skill's flagN.
     */
    private byte state;
    /**
     * Index of the first target resolve has not handled yet. resolve sets it to the target count,
     * so a later call only handles targets added since the previous one.
     */
    private byte cursor;
    /**
     * Skill index passed on to the hit roll in resolve.
     */
    private int index;
    /**
     * Base damage, rolled once between the attacker's minimum and maximum base damage and then
     * reused. 0 means not rolled yet, which lets pair effect 2313 and the type 1 or 6 damage setup
     * in begin share the same roll.
     */
    private int baseDamage;

    /**
     * Attacker's pierce for each kind. It is subtracted from the target's defense or resistance of
     * the same kind.
     */
    private int[] baseValues;
    /**
     * Slot 0 holds a percent and slot 1 a flat amount of dodge pierce, both taken off the target's
     * dodge. Slot 2 is a percent of the target's current HP that gets added to type 2 damage.
     */
    private int[] resists;
    // Chances and bonuses taken from the attacker's stats and the skill
    private int[] chances;

    /**
     * Set once element 3 damage has been turned into a queued 524 effect. While it is set, a hit
     * whose damage comes out at 0 or less is not raised to 1. Only initFields clears it, so it
     * stays set for every later target and resolve call until reset.
     */
    private boolean bonusApplied;

    /**
     * Effects queued for the targets. resolve applies every queued entry to each target it handles
     * and clears the queue only after the last one. Entries added or removed while handling one
     * target therefore also affect the targets handled after it.
     */
    private ObjectList effects;

    /**
     * Allocates the target list, the chance array and the effect queue once. The per-turn arrays
     * come from initFields so that reset can renew them.
     */
    public CombatTurn() {
        targets = new ObjectList();
        chances = new int[12];
        effects = new ObjectList(3, 1);
        initFields();
    }

    /**
     * Renews the per-turn arrays and scalars. state starts at 1, while baseDamage and bonusApplied
     * start at their unset values.
     */
    private void initFields() {
        attributes = new int[7];
        bonuses = new short[7];
        reflectDamage = new int[2];
        baseValues = new int[7];
        resists = new int[3];
        state = 1;
        mode = 0;
        level = 0;
        baseDamage = 0;
        cursor = 0;
        bonusApplied = false;
    }

    /**
     * Adds the target unless the same object is already listed; the check compares references. A
     * new target is marked as hit and its aggressor id is set to the attacker's id. A duplicate
     * changes nothing, and unit must already be set.
     */
    public final void addTarget(Character target) {
        int found = 0;
        for (int i = 0; i < targets.size(); i++) {
            Character existing = (Character) targets.get(i);
            if (existing == target) {
                found = 1;
            }
        }
        if (found == 0) {
            target.setAggressorId(unit.getId());
            target.setHit(true);
            targets.add(target);
        }
    }

    public final int getTargetCount() {
        return targets.size();
    }

    /**
     * Prepares the turn for one use of a skill. It resets cursor, picks the attack bonus, queues
     * effects from the skill's id and value pairs, then fills damage, bonuses, chances and state
     * according to skill.type (1 and 6, 2, 3 or 5). Any other type only queues effects.
     */
    public final void begin(Character player, NpcDef skill, int skillIndex) {
        cursor = 0;
        unit = player;
        index = skillIndex;
        this.skill = skill;

        int avatarType = unit.getType();
        if (avatarType == 0) {
            level = unit.getConfig().attackBonus;
        } else if (avatarType == 3) {
            level = ((Mount) unit).getOwner().attackBonus;
        } else {
            level = 0;
        }

        NpcDef ref = this.skill;
        CombatTurn turn = this;
        byte tailB = ref.tailB;

        byte pairCount;
        // Nothing is queued from pairs when the skill has none.
        if ((pairCount = ref.pairCount) > 0) {

            byte camp = ref.camp;
            byte race = ref.race;

            // Skill 3107 does not walk its pairs. Instead it queues two fixed effects: 29440 with
            // the value of attribute 2313 and 29449 with the value of attribute 523, both lasting
            // the attribute 4354 duration.
            if (ref.id == 3107) {
                int duration = ref.getAttr(4354);
                int value = ref.getAttr(523);
                RewardEntry baseEffect = RewardEntry.create((short) 29440, ref.getAttr(2313), duration, camp, race, tailB);
                RewardEntry extraEffect = RewardEntry.create((short) 29449, value, duration, camp, race, tailB);
                turn.addEffect(baseEffect);
                turn.addEffect(extraEffect);
            } else {
                int valuePDuration;
                // valueO and valueP each queue an effect (29451 and 514 respectively), but only
                // when the value is positive and attribute 4354 gives a positive duration.
                if (ref.valueO > 0) {
                    int valueODuration;
                    if ((valueODuration = ref.getAttr(4354)) > 0) {
                        turn.addEffect(RewardEntry.create((short) 29451, ref.valueO, valueODuration, camp, race, tailB));
                    }
                }
                if (ref.valueP > 0) {
                    if ((valuePDuration = ref.getAttr(4354)) > 0) {
                        turn.addEffect(RewardEntry.create((short) 514, ref.valueP, valuePDuration, camp, race, tailB));
                    }
                }
                // For each pair, the code either queues an effect (apply set), adds straight to
                // attributes (2313 without a duration), or ignores the pair when its id is not
                // listed in the switch.
                for (int i1 = 0; i1 < pairCount; i1++) {
                    int apply = 0;
                    int flag = 0;
                    int duration = 0;
                    // Ids 4354 and 4353 hold the duration and the proc rate that the other pairs
                    // read, so they are skipped as effects of their own.
                    if ((ref.pairIds[i1] != 4354) && (ref.pairIds[i1] != 4353)) {
                        switch (ref.pairIds[i1]) {
                            case 2305:
                            case 2306:
                            case 2307:
                            case 2308:
                            // Effects 2305 to 2309 proc when a Fonts.random(100) roll is under
                            // attribute 4353, which defaults to 100 when unset. They are queued
                            // flagged, and resolve drops them from the queue again after a miss or
                            // block.
                            case 2309: {
                                int rate;
                                if ((rate = ref.getAttr(4353)) == 0) {
                                    rate = 100;
                                }

                                int roll;
                                if ((roll = Fonts.random(100)) < rate) {
                                    apply = 1;
                                    flag = 1;
                                }
                                break;
                            }
                            // 2310 uses the same proc roll but is queued unflagged, so its pair
                            // value becomes the effect's value and its duration stays 0.
                            case 2310: {
                                int rate;
                                if ((rate = ref.getAttr(4353)) == 0) {
                                    rate = 100;
                                }

                                int roll;
                                if ((roll = Fonts.random(100)) < rate) {
                                    apply = 1;
                                }
                                break;
                            }
                            // Without a duration, 2313 adds a percent of the base damage, given by
                            // the pair value, straight to element attacks 0 to 2. For example,
                            // base 40 and pair value 25 give 40 * 125 / 100 - 40 = 10 on each.
                            // With a duration it is queued like the listed ids below.
                            case 2313: {
                                if ((duration = ref.getAttr(4354)) == 0) {
                                    if (turn.baseDamage == 0) {
                                        turn.baseDamage = Fonts.random(turn.unit.getStats().getMinBaseDamage(), turn.unit.getStats().getMaxBaseDamage());
                                    }
                                    int bonus = turn.baseDamage * (100 + ref.pairValues[i1]) / 100 - turn.baseDamage;

                                    turn.attributes[1] += bonus;
                                    turn.attributes[0] += bonus;
                                    turn.attributes[2] += bonus;
                                    break;
                                }
                                apply = 1;
                                break;
                            }
                            // These ids are queued without a roll, taking the pair value as their
                            // value and attribute 4354 as their duration.
                            case 266:
                            case 269:
                            case 514:
                            case 516:
                            case 517:
                            case 518:
                            case 519:
                            case 520:
                            case 521:
                            case 773:
                            case 775:
                            case 777:
                            case 778:
                            case 779:
                            case 780:
                            case 781:
                            case 782:
                            case 783:
                            case 792:
                            case 1025:
                            case 1026:
                            case 1027:
                            case 1028:
                            case 1029:
                            case 1030:
                            case 1031:
                            case 1032:
                            case 1034:
                            case 2311:
                            case 2312:
                            case 2316:
                            case 2317:
                            case 2326:
                            case 4097:
                            case 4098:
                            case 4871:
                            case 4873: {
                                duration = ref.getAttr(4354);
                                apply = 1;
                                break;
                            }
                            case 523:
                            case 524: {
                                apply = 1;
                                flag = 1;
                                break;
                            }
                            default: {
                                break;
                            }
                        }

                        // Flagged entries take 0 as their value and the pair value as their
                        // duration. The others take the pair value as their value and the duration
                        // chosen above.
                        if (apply != 0) {
                            if (flag != 0) {
                                turn.addEffect(RewardEntry.create(ref.pairIds[i1], 0, ref.pairValues[i1], camp, ref.pairKinds[i1], tailB));
                            } else {
                                turn.addEffect(RewardEntry.create(ref.pairIds[i1], ref.pairValues[i1], duration, camp, ref.pairKinds[i1], tailB));
                            }
                        }
                    }
                }
            }
        }

        // For types 1 and 6, the skill's damage range for each listed kind is rolled into
        // attributes 0 to 5. The listed kinds must be below 6 to fit these arrays.
        if (skill.type == 1 || skill.type == 6) {
            int[] lows = new int[6];
            int[] highs = new int[6];
            int basicAttackBonus = skill.valueO;

            for (int i = 0; i < skill.listSize; i++) {
                lows[skill.listKinds[i]] = skill.listA[i];
                highs[skill.listKinds[i]] = skill.listB[i];
            }
            int i1;
            for (i1 = 0; i1 < 6; i1++) {
                int i2 = Fonts.random(lows[i1], highs[i1]);
                attributes[i1] += i2;
            }

            // valueO becomes the physical percent bonus. It replaces what bonuses[4] held rather
            // than adding to it.
            bonuses[4] = (short) basicAttackBonus;
            ActorEntity stats = unit.getStats();

            // Chance slots are: 0 extra hit, 1 crit, 2 stun, 3 hit rate, 4 block rate, 5 sure hit,
            // 6 life steal, 7 mana steal, and 8 and 9 the bonuses against race 3 and race 2
            // targets. Most of them add a skill attribute to the attacker's matching stat.
            int hitRate = CombatFormulas.increaseByPercent(stats.getHitRate(), stats.getHitRateBonus());
            chances[0] = stats.getExtraHitChance() + skill.getAttr(522);
            chances[3] = hitRate + skill.getAttr(513);
            chances[4] = stats.getBlockRate();
            chances[2] = stats.getStunChance() + skill.getAttr(521);
            chances[1] = stats.getCritRate() + skill.getAttr(520);
            chances[5] = stats.getSureHit() + skill.getAttr(1038);

            // Sure hit is capped at 1, so any positive value acts as 1 in resolve, where it skips
            // both the dodge and the block roll.
            if (chances[5] > 1) {
                chances[5] = 1;
            }
            chances[6] = stats.getLifeSteal() + skill.getAttr(1281);
            chances[7] = stats.getManaSteal() + skill.getAttr(1282);
            chances[8] = stats.getRaceThreeBonus() + skill.getAttr(272);
            chances[9] = stats.getRaceTwoBonus() + skill.getAttr(271);
            // flagN 0 gives state 1, and flagN 2 gives 6. flagN 3 gives attribute 2314, or 1 when
            // that attribute is 0. Any other flagN leaves state unchanged.
            if (skill.flagN == 0) {
                state = 1;
            } else if (skill.flagN == 2) {
                state = 6;
            } else if (skill.flagN == 3) {
                state = (byte) skill.getAttr(2314);
                if (state == 0) {
                    state = 1;
                }

            }

            loadStats(stats);
            int[] normalBaseDamages = new int[7];
            int[] damageVariations = new int[7];
            // Reuses a base damage that pair effect 2313 may already have rolled earlier in begin.
            if (baseDamage == 0) {
                baseDamage = Fonts.random(stats.getMinBaseDamage(), stats.getMaxBaseDamage());
            }
            // Attributes 2320 to 2324 add a percent of the base damage to elements 0 to 3 and to
            // magic. For example, base 50 with attribute 2320 at 30 adds 50 * 30 / 100 = 15 to
            // element 0.
            attributes[0] += baseDamage * skill.getAttr(2320) / 100;
            attributes[1] += baseDamage * skill.getAttr(2321) / 100;
            attributes[2] += baseDamage * skill.getAttr(2322) / 100;
            attributes[3] += baseDamage * skill.getAttr(2323) / 100;
            attributes[5] += baseDamage * skill.getAttr(2324) / 100;

            int minAtk = stats.getAttackMin();
            int maxAtk = stats.getAttackMax();
            // The physical range is the base damage plus the attacker's attack range. The minimum
            // is clamped down to the maximum so the roll always gets an ordered range.
            if (minAtk > maxAtk) {
                minAtk = maxAtk;
            }
            normalBaseDamages[4] = baseDamage + minAtk;
            damageVariations[4] = baseDamage + maxAtk;

            normalBaseDamages[5] = stats.getMagicAttackMin();
            damageVariations[5] = stats.getMagicAttackMax();

            normalBaseDamages[0] = stats.getMinElement0Attack();
            damageVariations[0] = stats.getMaxElement0Attack();

            normalBaseDamages[1] = stats.getMinElement1Attack();
            damageVariations[1] = stats.getMaxElement1Attack();

            normalBaseDamages[2] = stats.getMinElement2Attack();
            damageVariations[2] = stats.getMaxElement2Attack();

            normalBaseDamages[3] = stats.getMinElement3Attack();
            damageVariations[3] = stats.getMaxElement3Attack();
            int i2;
            // Only slots 0 to 5 are rolled here, so slot 6 keeps whatever it held.
            for (i2 = 0; i2 < 6; i2++) {
                int rolled = Fonts.random(normalBaseDamages[i2], damageVariations[i2]);
                attributes[i2] += rolled;
            }

            // Steal amounts use the base damage raised by the attack bonus: base 80 with level 25
            // gives 100, and a life steal of 10 then gives 10. When a special is equipped, the
            // player's or the mount's specialAttackBonus replaces level.
            int scaledDamage = baseDamage * (level + 100) / 100;
            if (unit.getType() == 0 && EquipSlots.getInstance().hasSpecial()) {
                scaledDamage = baseDamage * (((PlayerCharacter2) unit).getConfig().specialAttackBonus + 100) / 100;
            }
            if (unit.getType() == 3 && ((PlayerCharacter) ((Mount) unit).getData()).getBag().hasSpecial()) {
                scaledDamage = baseDamage * (((Mount) unit).getConfig().specialAttackBonus + 100) / 100;
            }
            reflectDamage[0] = scaledDamage * chances[6] / 100;
            reflectDamage[1] = scaledDamage * chances[7] / 100;

            int mainBonus = stats.getPhysicalBonus();
            bonuses[4] += mainBonus;
            // Sets state from attribute 2314 a second time, with the same result as the flagN
            // check above.
            if (skill.flagN == 3) {
                state = (byte) skill.getAttr(2314);
                if (state == 0) {
                    state = 1;
                }
            }
        } else if (skill.type == 2) {
            // Type 2 rolls each listed kind between the skill's range plus the attacker's base
            // attack for that kind, over all 7 slots. It then zeroes chances, so no crit, stun,
            // extra hit or race bonus roll applies to it.
            ActorEntity sourceStats = unit.getStats();

            loadStats(sourceStats);
            int[] minSkillBaseDamages = new int[7];
            int[] maxSkillBaseDamages = new int[7];
            for (int i = 0; i < skill.listSize; i++) {
                minSkillBaseDamages[skill.listKinds[i]] = skill.listA[i] + unit.getStats().getBaseAttack(skill.listKinds[i], false);
                maxSkillBaseDamages[skill.listKinds[i]] = skill.listB[i] + unit.getStats().getBaseAttack(skill.listKinds[i], true);
            }
            int i1;
            for (i1 = 0; i1 < 7; i1++) {
                int i2 = Fonts.random(minSkillBaseDamages[i1], maxSkillBaseDamages[i1]);
                attributes[i1] += i2;
            }
            // addBonuses adds the magic and element bonuses, leaving the physical bonus in slot 4
            // as it is.
            addBonuses(unit.getStats());
            if (skill.flagN == 3) {
                state = (byte) skill.getAttr(2314);
                if (state == 0) {
                    state = 1;
                }
            }
            clearChances();
        } else if (skill.type == 3) {
            addBonuses(unit.getStats());
            if (skill.flagN == 3) {
                state = (byte) skill.getAttr(2314);
                if (state == 0) {
                    state = 1;
                }
            }
            clearChances();
        } else if (skill.type == 5) {
            if (skill.flagN == 3) {
                state = (byte) skill.getAttr(2314);
            }
            clearChances();
        }
    }

    /**
     * Copies the attacker's pierce for each kind into baseValues, and its dodge pierce into
     * resists slot 0 (percent) and slot 1 (flat).
     */
    private void loadStats(ActorEntity stats) {
        baseValues[4] = stats.getPhysicalPierce();
        baseValues[5] = stats.getMagicPierce();
        baseValues[0] = stats.getElement0Pierce();
        baseValues[1] = stats.getElement1Pierce();
        baseValues[2] = stats.getElement2Pierce();
        baseValues[3] = stats.getElement3Pierce();
        resists[1] = stats.getDodgePierceFlat();
        resists[0] = stats.getDodgePiercePercent();
    }

    private void clearChances() {
        for (int i = 0; i < chances.length; i++) {
            chances[i] = 0;
        }
    }

    /**
     * Adds the attacker's magic and element 0 to 3 bonuses to bonuses. Slot 4 of the local array
     * stays 0, so the physical bonus is untouched.
     */
    private void addBonuses(ActorEntity stats) {
        int[] bonus = new int[7];
        bonus[5] = stats.getMagicBonus();
        bonus[0] = stats.getElement0Bonus();
        bonus[1] = stats.getElement1Bonus();
        bonus[2] = stats.getElement2Bonus();
        bonus[3] = stats.getElement3Bonus();

        for (int i = 0; i < 6; i++) {
            bonuses[i] += bonus[i];
        }
    }

    private void addEffect(RewardEntry effect) {
        effects.add(effect);
    }

    /**
     * Handles each target added since the last call, starting from the last one added and working
     * back to cursor. For each target it builds a hit event using the damage rules of the skill's
     * type, applies every queued effect, and updates aggro. At the end it clears the queue and
     * moves cursor past the handled targets.
     */
    public final void resolve() {
        if (targets == null) {
            return;
        }

        for (int i = targets.size() - 1; i >= cursor; i--) {
            Character entry = (Character) targets.get(i);
            ActorEntity ts = entry.getStats();

            byte type = skill.type;

            if (type == 1 || type == 6) {
                // Hit, block or miss roll, then physical, magic and element damage
                ActorEntity unitStats = unit.getStats();
                ActorEntity targetStats = ts;
                Character target = entry;
                ActorEntity attackerStats = unitStats;
                CombatTurn turn = this;
                SkillCell event = new SkillCell(target);
                SkillCell hitEvent = event;

                int hitChance = turn.chances[3];
                int idx = turn.index;
                int sureHit = turn.chances[5];

                // The target's dodge, after its own bonus, is cut by the attacker's percent and
                // then flat dodge pierce and floored at 0. For example, dodge 40 with 25 percent
                // and 5 flat gives 40 * 75 / 100 - 5 = 25.
                int dodgeChance = CombatFormulas.increaseByPercent(targetStats.getDodge(), targetStats.getDodgeBonus());
                int dodgeChance2 = dodgeChance * (100 - turn.resists[0]) / 100 - turn.resists[1];

                if (dodgeChance2 < 0) {
                    dodgeChance2 = 0;
                }
                int targetLevel = targetStats.getLevel();

                boolean hit;
                // A sure hit rolls against zero dodge.
                if (sureHit > 0) {
                    hit = CombatFormulas.rollChance(hitChance, 0, idx, targetLevel);
                } else {
                    hit = CombatFormulas.rollChance(hitChance, dodgeChance2, idx, targetLevel);
                }

                short blockRate;

                // outcome is 0 for a hit, 1 for a miss and 2 for a block. The block roll only
                // happens on a hit that is not a sure hit.
                int outcome = 0;
                if (!hit) {
                    outcome = 1;
                } else if (!(sureHit == 1) && CombatFormulas.rollPercent(blockRate = targetStats.getBlockRate())) {
                    outcome = 2;
                }

                // A miss also clears the hit mark that addTarget set.
                if (outcome == 1) {
                    hitEvent.overlay = 1;
                    target.setHit(false);
                } else if (outcome == 2) {
                    hitEvent.overlay = 2;
                } else {
                    byte status;
                    int doubleFlag;
                    int execute;
                    int addDamage;
                    // A landed hit removes the skill camp's buff, and also any 2308 buff together
                    // with state 4, from the target.
                    if ((status = turn.skill.camp) > 0) {
                        target.getBuffs().remove(status);
                    }
                    if (target.getBuffs() != null) {
                        if (target.getBuffs().hasBuff(2308)) {
                            target.getBuffs().removeBuff((short) 2308);
                            target.getBuffs().removeState((byte) 4);
                        }
                    }
                    // Race bonuses raise the physical bonus for this target only. savedBonus
                    // restores it once physicalAttack is computed, so the next target starts from
                    // the same value.
                    short savedBonus = turn.bonuses[4];
                    if (targetStats.getKind() == 1) {
                        if (targetStats.getRace() == 3) {
                            turn.bonuses[4] += turn.chances[8];
                        } else if (targetStats.getRace() == 2) {
                            turn.bonuses[4] += turn.chances[9];
                        }
                    }
                    doubleFlag = 0;
                    int critRoll;
                    // Crit, stun and extra hit each need a positive chance and a roll under that
                    // chance minus the target's matching resist.
                    if (turn.chances[1] > 0 && ((critRoll = Fonts.random(100)) < turn.chances[1] - targetStats.getCritResist())) {
                        doubleFlag = 1;
                    }
                    int flag2 = 0;
                    int stunRoll;
                    if (turn.chances[2] > 0 && (
                            (stunRoll = Fonts.random(100)) < (turn.chances[2] - targetStats.getStunResist()))) {
                        flag2 = 1;
                    }
                    int flag = 0;
                    int extraRoll;
                    if (turn.chances[0] > 0 && ((extraRoll = Fonts.random(100)) < turn.chances[0] - targetStats.getExtraHitResist())) {
                        flag = 1;
                    }
                    execute = 0;
                    // A stun adds the target's stun damage through divideByFlag, with the flag set
                    // for kind 1 targets of rank 2. This amount skips the defense reduction below.
                    if (flag2 != 0) {
                        execute = CombatFormulas.divideByFlag(targetStats.getStunDamage(), targetStats.getKind() == 1 && targetStats.getRank() == 2);
                        target.setStunned(true);
                    }
                    // Physical attack is built from the rolled value, the bonus percent and level.
                    // For category 5 attackers, specialAttackBonus takes the place of level.
                    int physicalAttack = CombatFormulas.applyBonusPercent(turn.attributes[4], turn.bonuses[4], turn.level);
                    if (turn.unit.getType() == 0 && turn.unit.getConfig().category == 5) {
                        physicalAttack = CombatFormulas.applyBonusPercent(turn.attributes[4], turn.bonuses[4], ((PlayerCharacter2) turn.unit).getConfig().specialAttackBonus);
                    }
                    if (turn.unit.getType() == 3 && ((Mount) turn.unit).getOwner().category == 5) {
                        physicalAttack = CombatFormulas.applyBonusPercent(turn.attributes[4], turn.bonuses[4], ((Mount) turn.unit).getConfig().specialAttackBonus);
                    }
                    turn.bonuses[4] = savedBonus;
                    int critBonus;
                    // A crit scales the attack by the hit modifier, floored at 0. For example, 200
                    // with a modifier of 50 becomes 200 * 150 / 100 = 300.
                    if ((critBonus = CombatFormulas.hitModifier(attackerStats, targetStats)) < 0) {
                        critBonus = 0;
                    }
                    addDamage = physicalAttack;
                    if (doubleFlag != 0) {
                        addDamage = physicalAttack * (critBonus + 100) / 100;
                        hitEvent.setActive(true);
                    }
                    int criticalDamage = addDamage;
                    StatEffect buff;
                    // Buff 4097 on the attacker gives it an event worth that buff's percent of the
                    // damage before defense. This is skipped when the matching hasSpecial check is
                    // true.
                    if ((buff = turn.unit.getBuffs().getBuff(4097)) != null) {
                        int skipSteal = 0;
                        if (turn.unit instanceof PlayerCharacter2 && EquipSlots.getInstance().hasSpecial()) {
                            skipSteal = 1;
                        }
                        if (turn.unit instanceof Mount && ((PlayerCharacter) ((Mount) turn.unit).getData()).getBag().hasSpecial()) {
                            skipSteal = 1;
                        }
                        if (skipSteal == 0) {
                            SkillCell selfEvent = new SkillCell(turn.unit);
                            selfEvent.setAmount(CombatFormulas.percentOf(criticalDamage, buff.amount));
                            selfEvent.setParam(turn.unit.getType());
                            turn.unit.getBuffs().add(selfEvent);
                        }
                    }
                    StatEffect reflectHeal;
                    int healBeforeHealthCap;
                    // Buff 4098 on the target applies effect 523 to the attacker, using the buff
                    // amount.
                    if ((reflectHeal = target.getBuffs().getBuff(4098)) != null) {
                        healBeforeHealthCap = reflectHeal.amount;
                        EffectProcessor.getInstance().applyEffect((short) 523, healBeforeHealthCap, 0, (byte) 0, turn.unit, null, (byte) 1, reflectHeal.reverse);
                    }
                    int physicalDamage;
                    // Physical damage uses the lower of the target's two defense values, less the
                    // attacker's physical pierce, together with the target's defense rate, and is
                    // floored at 0.
                    if ((physicalDamage = CombatFormulas.reduceWithFlat(criticalDamage,
                            (target.getStats().getPhysicalDefense()[0] > target.getStats().getPhysicalDefense()[1]
                                    ? target.getStats().getPhysicalDefense()[1]
                                    : target.getStats().getPhysicalDefense()[0]) - turn.baseValues[4],
                            target.getStats().getPhysicalDefenseRate())) < 0) {
                        physicalDamage = 0;
                    }
                    int totalShortDamage = execute + physicalDamage;
                    int magicDamage;
                    // Magic damage adds the element damage from computeDamageReflect and subtracts
                    // the target's magic reduction, floored at 0. computeDamageReflect may also
                    // queue effects 523 and 524 and set bonusApplied.
                    if ((magicDamage = CombatFormulas.reduceByPercent(turn.getHealthCap(),
                            (target.getStats().getMagicDefense()[0] > target.getStats().getMagicDefense()[1]
                                    ? target.getStats().getMagicDefense()[1]
                                    : target.getStats().getMagicDefense()[0]) - turn.baseValues[5])
                            + turn.computeDamageReflect(targetStats) - target.getStats().getMagicReduction()) < 0) {
                        magicDamage = 0;
                    }
                    totalShortDamage += magicDamage;

                    // The extra-hit effect joins the shared queue, so targets handled after this
                    // one in the same call receive it too.
                    if (flag != 0) {
                        turn.addEffect(RewardEntry.create((short) 1, CombatFormulas.levelDamage(attackerStats, targetStats), 5000, (byte) 0, (byte) 2, (byte) 1));
                    }
                    // Steal is paid as a hidden event on the attacker with a negative amount,
                    // using mode 1 for mana.
                    if (turn.reflectDamage[0] > 0) {
                        SkillCell lifeEvent = new SkillCell(turn.unit);
                        lifeEvent.setVisible(false);
                        lifeEvent.setAmount(-turn.reflectDamage[0]);
                        turn.unit.getBuffs().add(lifeEvent);
                    }
                    if (turn.reflectDamage[1] > 0) {
                        SkillCell manaEvent = new SkillCell(turn.unit);
                        manaEvent.setMode((byte) 1);
                        manaEvent.setVisible(false);
                        manaEvent.setAmount(-turn.reflectDamage[1]);
                        turn.unit.getBuffs().add(manaEvent);
                    }
                    StatEffect bonusDamage;
                    // Buff 2317 on the target adds its percent of the physical damage.
                    if ((bonusDamage = target.getBuffs().getBuff(2317)) != null) {
                        totalShortDamage += CombatFormulas.percentOf(physicalDamage, bonusDamage.amount);
                    }
                    int damageReduction;
                    // Damage reduction is capped at 100 before its share is taken off the total.
                    if ((damageReduction = target.getStats().getDamageReduction()) > 100) {
                        damageReduction = 100;
                    }
                    criticalDamage = totalShortDamage - CombatFormulas.percentIncrease(totalShortDamage, damageReduction);
                    // The mana shield absorbs its percent of the damage at a cost of 150 percent
                    // in MP. With too little MP, the whole MP is spent and absorbs MP * 100 / 150,
                    // so 60 MP absorbs 40.
                    if (target.getStats().getManaShield() > 0) {
                        int shield = target.getStats().getMp();
                        int permanentShield;
                        int block = (permanentShield = CombatFormulas.percentOf(criticalDamage, target.getStats().getManaShield())) * 150 / 100;
                        if (shield > block) {
                            SkillCell shieldEvent = new SkillCell(target);
                            shieldEvent.setAmount(block);
                            shieldEvent.setMode((byte) 1);
                            target.getBuffs().add(shieldEvent);
                        } else {
                            SkillCell shieldEvent = new SkillCell(target);
                            shieldEvent.setAmount(shield);
                            shieldEvent.setMode((byte) 1);
                            permanentShield = shield * 100 / 150;
                            target.getBuffs().add(shieldEvent);
                        }
                        criticalDamage -= permanentShield;
                    }
                    hitEvent.setAmount(criticalDamage);
                    target.getBuffs().removeExpired();
                }
                // After a miss or block, the proc effects 2305 to 2309 are dropped from the queue,
                // both for this target and for the rest of the call.
                if (hitEvent.overlay > 0) {
                    for (int i6 = turn.effects.size() - 1; i6 >= 0; i6--) {
                        RewardEntry effect = (RewardEntry) turn.effects.get(i6);
                        if ((effect.itemId == 2306) || (effect.itemId == 2307) || (effect.itemId == 2305) || (effect.itemId == 2308) || (effect.itemId == 2309)) {
                            turn.effects.removeAt(i6);
                        }
                    }
                }
                // A landed hit deals at least 1 damage unless a poison effect was queued earlier
                // in this turn.
                if ((hitEvent.getAmount() <= 0) && (hitEvent.overlay == 0) && !turn.bonusApplied) {
                    hitEvent.setAmount(1);
                }
                event = hitEvent;

                event.setParam(entry.getType());
                event.setVariant(this.unit.getType());
                entry.getBuffs().add(event);
            } else if (type == 2) {
                ActorEntity unitStats = this.unit.getStats();
                ActorEntity statsA = unitStats;
                ActorEntity targetStats = ts;
                Character target = entry;
                CombatTurn turn = this;
                SkillCell event = new SkillCell(target);
                SkillCell hitEvent = event;

                int defenseMin = CombatFormulas.reduceByPercent(turn.getHealthCap(),
                        (target.getStats().getMagicDefense()[0] > target.getStats().getMagicDefense()[1]
                                ? target.getStats().getMagicDefense()[1]
                                : target.getStats().getMagicDefense()[0]) - turn.baseValues[5]);
                defenseMin += turn.computeDamageReflect(target.getStats());
                defenseMin -= target.getStats().getMagicReduction();

                if (defenseMin < 0) {
                    defenseMin = 0;
                }

                // This local shadows the field of the same name. It holds the damage before the
                // crit and serves as the base for buff 2317's percent.
                int baseDamage = defenseMin;
                defenseMin = 0;

                defenseMin += baseDamage;
                // Here rollEvade decides a crit, which raises the damage by damageBonus percent
                // and marks the event active.
                if (CombatFormulas.rollEvade(statsA, targetStats)) {
                    defenseMin = defenseMin * (100 + CombatFormulas.damageBonus(statsA, targetStats)) / 100;
                    event.setActive(true);
                }
                StatEffect buff;
                if ((buff = target.getBuffs().getBuff(2317)) != null) {
                    defenseMin += CombatFormulas.increaseByPercent(baseDamage, buff.amount) - baseDamage;
                }
                int damageReduction;
                if ((damageReduction = target.getStats().getDamageReduction()) > 100) {
                    damageReduction = 100;
                }
                int perc = CombatFormulas.percentIncrease(defenseMin, damageReduction);
                defenseMin -= perc;
                if (target.getStats().getManaShield() > 0) {
                    int shield = target.getStats().getMp();
                    int permanentShield;
                    int block = (permanentShield = CombatFormulas.percentOf(defenseMin, target.getStats().getManaShield())) * 150 / 100;
                    if (shield > block) {
                        SkillCell shieldEvent = new SkillCell(target);
                        shieldEvent.setAmount(block);
                        shieldEvent.setMode((byte) 1);
                        target.getBuffs().add(shieldEvent);
                    } else {
                        SkillCell shieldEvent = new SkillCell(target);
                        shieldEvent.setAmount(shield);
                        shieldEvent.setMode((byte) 1);
                        permanentShield = shield * 100 / 150;
                        target.getBuffs().add(shieldEvent);
                    }
                    defenseMin -= permanentShield;
                }
                // A positive resists[2] adds that percent of current HP, for target types 0, 1 and
                // 3 only.
                if (turn.resists[2] > 0) {
                    if (target.getType() == 1 || target.getType() == 0 || target.getType() == 3) {
                        int health;
                        baseDamage = (health = target.getCurrentHp()) * turn.resists[2] / 100;
                    } else {
                        baseDamage = 0;
                    }
                    defenseMin += baseDamage;
                }
                event.setMode((byte) 0);
                hitEvent.setAmount(defenseMin);
                // The hit deals at least 1 damage unless a poison effect was queued earlier in
                // this turn.
                if ((hitEvent.getAmount() <= 0) && !turn.bonusApplied) {
                    hitEvent.setAmount(1);
                }
                target.getBuffs().removeExpired();
                event.setParam(entry.getType());
                event.setVariant(this.unit.getType());
                // Unlike types 1 and 6, the camp buff is removed after the damage is worked out,
                // just before the event is added.
                if (turn.skill.camp > 0) {
                    entry.getBuffs().remove(turn.skill.camp);
                }
                entry.getBuffs().add(event);
            } else if (type == 3) {
                // Type 3 deals no damage. It removes and clears the camp buff, then spawns a
                // sprite for tailA lasting attribute 4354, with tail byte 0 when the target is the
                // attacker.
                int attr = skill.getAttr(4354);
                if (skill.camp > 0) {
                    entry.getBuffs().remove(skill.camp);
                    entry.getBuffs().clear(skill.camp);
                }
                ActorSprite.spawn(entry, this.skill.tailA, attr, true, 0, this.skill.camp, entry == unit ? (byte) 0 : this.skill.tailB);
            }

            RewardEntry effect;
            // Every queued effect is applied to this target, starting from the newest. Entries
            // with quality 3 act on the attacker instead of the target.
            for (int i1 = effects.size() - 1; i1 >= 0; i1--) {
                effect = (RewardEntry) effects.get(i1);
                int price = effect.price;
                byte kind = effect.kind;
                Character attacker = effect.quality == 3 ? this.unit : entry;

                EffectProcessor.getInstance().applyEffect(effect.itemId, price, effect.count, (byte) kind, attacker, this.unit, entry == unit ? (byte) 0 : skill.tailB, effect.flag);
            }

            Character targetActor = entry;
            short originKey = this.unit.getId();
            // Aggro only changes for other targets whose aggressor id is still -1.
            if ((targetActor.getAggressorId() != -1) || (targetActor == this.unit)) {
                continue;
            }
            // A player target with no current target takes the attacker as its aggressor, and
            // action 8, but only if it already counts the attacker as an enemy.
            if (targetActor.getType() == 0) {
                if ((targetActor.getTargetId() == -1) && targetActor.getEnemies().contains(this.unit)) {
                    targetActor.setAggressorId(originKey);
                    targetActor.setActionId((byte) 8);
                }

            } else {
                // For other targets, a player attacker takes the target as its own aggressor. The
                // target engages if the attacker is already its enemy, and is otherwise alerted,
                // except when a player hits a type 3 target.
                if (this.unit.getType() == 0) {
                    this.unit.setAggressorId(targetActor.getId());
                }
                targetActor.setAggressorId(originKey);
                if (targetActor.getEnemies().contains(this.unit)) {
                    targetActor.getBrain().engage();
                } else if ((this.unit.getType() != 0) || (targetActor.getType() != 3)) {
                    targetActor.getBrain().alert();
                }
            }
        }

        effects.clear();
        cursor = (byte) targets.size();
    }

    /**
     * Returns the element 0 to 2 damage left after the target's resistances. Element 1 damage also
     * queues or extends effect 523. Element 3 damage is not returned but is queued as a 524
     * poison, which sets bonusApplied.
     */
    private int computeDamageReflect(ActorEntity defenderStats) {
        // Target's element resistances minus the attacker's element pierce
        int[] entryDamageReduction = new int[4];
        // Kind 0 defenders use the lower of their two resist values for each element, while other
        // defenders use the first value.
        if (defenderStats.getKind() == 0) {

            if (defenderStats.getElement0Resist()[0] > defenderStats.getElement0Resist()[1]) {
                entryDamageReduction[0] = defenderStats.getElement0Resist()[1] - baseValues[0];
            } else {
                entryDamageReduction[0] = defenderStats.getElement0Resist()[0] - baseValues[0];
            }
            if (defenderStats.getElement1Resist()[0] > defenderStats.getElement1Resist()[1]) {
                entryDamageReduction[1] = defenderStats.getElement1Resist()[1] - baseValues[1];
            } else {
                entryDamageReduction[1] = defenderStats.getElement1Resist()[0] - baseValues[1];
            }

            if (defenderStats.getElement2Resist()[0] > defenderStats.getElement2Resist()[1]) {
                entryDamageReduction[2] = defenderStats.getElement2Resist()[1] - baseValues[2];
            } else {
                entryDamageReduction[2] = defenderStats.getElement2Resist()[0] - baseValues[2];
            }

            if (defenderStats.getElement3Resist()[0] > defenderStats.getElement3Resist()[1]) {
                entryDamageReduction[3] = defenderStats.getElement3Resist()[1] - baseValues[3];
            } else {
                entryDamageReduction[3] = defenderStats.getElement3Resist()[0] - baseValues[3];
            }
        }
        else{
            entryDamageReduction[0] = defenderStats.getElement0Resist()[0] - baseValues[0];
            entryDamageReduction[1] = defenderStats.getElement1Resist()[0] - baseValues[1];
            entryDamageReduction[2] = defenderStats.getElement2Resist()[0] - baseValues[2];
            entryDamageReduction[3] = defenderStats.getElement3Resist()[0] - baseValues[3];
        }

        // Element attacks with their bonuses
        int[] unitMaxDamage = new int[4];
        // Attackers that are not an Actor add a tenth of config statBonus to each element bonus.
        // For example, statBonus 55 adds 5.
        if (!(this.unit instanceof Actor)) {
            unitMaxDamage[0] = CombatFormulas.increaseByPercent(this.attributes[0], this.bonuses[0] + (this.unit.getConfig().statBonus / 10));
            if (unitMaxDamage[0] < 0)
            {
                unitMaxDamage[0] = 0;
            }
            unitMaxDamage[1] = CombatFormulas.increaseByPercent(this.attributes[1], this.bonuses[1] + (this.unit.getConfig().statBonus / 10));
            if (unitMaxDamage[1] < 0)
            {
                unitMaxDamage[1] = 0;
            }
            unitMaxDamage[2] = CombatFormulas.increaseByPercent(this.attributes[2], this.bonuses[2] + (this.unit.getConfig().statBonus / 10));
            if (unitMaxDamage[2] < 0)
            {
                unitMaxDamage[2] = 0;
            }
            unitMaxDamage[3] = CombatFormulas.increaseByPercent(this.attributes[3], this.bonuses[3] + (this.unit.getConfig().statBonus / 10));
        } else {

            unitMaxDamage[0] = CombatFormulas.increaseByPercent(this.attributes[0], this.bonuses[0]);
            if (unitMaxDamage[0] < 0){
                unitMaxDamage[0] = 0;
            }
            unitMaxDamage[1] = CombatFormulas.increaseByPercent(this.attributes[1], this.bonuses[1]);
            if (unitMaxDamage[1] < 0)
            {
                unitMaxDamage[1] = 0;
            }
            unitMaxDamage[2] = CombatFormulas.increaseByPercent(this.attributes[2], this.bonuses[2]);
            if (unitMaxDamage[2] < 0)
            {
                unitMaxDamage[2] = 0;
            }
            unitMaxDamage[3] = CombatFormulas.increaseByPercent(this.attributes[3], this.bonuses[3]);
        }

        int[] reflects = CombatFormulas.scaleByResist(unitMaxDamage, entryDamageReduction);

        // If effect 523 is already queued, its count is raised to the attacker's minimum element 1
        // duration whenever the queued value, or the 29449 buff amount, falls below that minimum.
        // Otherwise a new 523 entry is queued, lasting attribute 523 or the 29449 buff amount, but
        // at least that minimum.
        if (reflects[1] > 0) {
            RewardEntry effect = this.findEffect(523);
            StatEffect unitDamageReflect = this.unit.getBuffs().getBuff(29449);
            RewardEntry newEffect = null;
            if (effect != null) {
                int rPF = effect.price;
                if (unitDamageReflect != null) {
                    rPF = unitDamageReflect.amount;
                }
                ActorEntity unitStats = this.unit.getStats();
                if (rPF < unitStats.getMinElement1Duration()) {
                    effect.count = unitStats.getMinElement1Duration();
                }
            } else {
                int mPM = this.skill.getAttr(523);
                if (unitDamageReflect != null) {
                    mPM = unitDamageReflect.amount;
                }
                ActorEntity unitStats = this.unit.getStats();
                if (mPM < unitStats.getMinElement1Duration()) {
                    mPM = unitStats.getMinElement1Duration();
                }

                newEffect = RewardEntry.create((short) 523, 0, mPM, this.skill.camp, this.skill.race, (byte) 1);
                this.addEffect(newEffect);
            }
        }

        // The poison duration comes from attribute 524 or the 29450 buff, is at least the
        // attacker's minimum element 3 duration, and becomes 2000 when still 0. The damage per
        // tick then divides by whole thousands of that duration: 90 over 3000 gives 30, and any
        // duration under 2000 divides by 1.
        if (reflects[3] > 0) {
            ActorEntity unitStats = this.unit.getStats();
            int poisonReflect = this.skill.getAttr(524);
            StatEffect buff = this.unit.getBuffs().getBuff(29450);
            if (buff != null) {
                poisonReflect = buff.amount;
            }
            int minPoisonReflect = unitStats.getMinElement3Duration();
            if (poisonReflect < minPoisonReflect) {
                poisonReflect = minPoisonReflect;
            }
            if (poisonReflect == 0) {
                poisonReflect = 2000;
            }
            // Damage per second of the effect's duration
            int damagePerTick = reflects[3] / Math.max(1, poisonReflect / 1000);

            // A rollEvade success raises the tick damage by damageBonus percent and queues the
            // poison as critical.
            boolean isCriticalPoison = false;
            if (CombatFormulas.rollEvade(this.unit.getStats(), defenderStats)) {
                damagePerTick = damagePerTick * (100 + CombatFormulas.damageBonus(this.unit.getStats(), defenderStats)) / 100;
                isCriticalPoison = true;

            }
            // The poison queued for an earlier target gives way to this target's own.
            RewardEntry queuedPoison = this.findEffect(524);
            if (queuedPoison != null) {
                this.effects.remove(queuedPoison);
            }
            this.addEffect(RewardEntry.createFlagged((short) 524, damagePerTick, poisonReflect, (byte) 0, (byte) 0, (byte) 1, isCriticalPoison));
            this.bonusApplied = true;
        }
        // Element 3 is left out of the sum because the queued poison deals it instead.
        int reflectDamage = 0;
        reflectDamage += reflects[0];
        reflectDamage += reflects[1];
        reflectDamage += reflects[2];

        return reflectDamage;
    }

    /**
     * Returns the first queued effect with that id, or null when there is none.
     */
    private RewardEntry findEffect(int id) {
        int count = effects.size();
        for (int i1 = 0; i1 < count; i1++) {
            RewardEntry effect = (RewardEntry) effects.get(i1);
            if (id == effect.itemId) {
                return effect;
            }
        }
        return null;
    }

    /**
     * Magic attack with its percent bonus, plus statBonus / 10 for attackers that are not an
     * Actor. Both damage branches use it as the magic damage before defense.
     */
    private int getHealthCap() {
        if (!(this.unit instanceof Actor)) {
            return CombatFormulas.increaseByPercent(attributes[5], bonuses[5] + (this.unit.getConfig().statBonus / 10));
        } else {
            return CombatFormulas.increaseByPercent(attributes[5], bonuses[5]);
        }
    }

    /**
     * Sets the attacker without running the rest of begin, which is enough for addTarget.
     */
    public final void setUnit(Character u) {
        unit = u;
    }

    public final byte getState() {
        return state;
    }

    public final void setState(byte xState) {
        state = xState;
    }

    public final byte getCursor() {
        return cursor;
    }

    /**
     * Clears the attacker, skill, targets, queue and chances, then renews the per-turn fields, so
     * the instance can take a new begin.
     */
    public final void reset() {
        unit = null;
        skill = null;
        targets.clear();
        effects.clear();
        clearChances();
        initFields();
    }
}
