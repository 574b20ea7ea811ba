/*
 * Builds character-sheet numbers from a PlayerCharacter2's config and ActorEntity. fillStats puts
 * base stats, per-kind damage ranges and one triple per equipped skill into statValues, using
 * CombatFormulas for percent scaling and damage totals. fillEquipStats copies entity values into
 * equipValues. Both read the player given to the one-argument constructor; the no-argument
 * constructor leaves it null, so the fill methods need the other. Readers use the public arrays by
 * index, so index positions are the contract.
 */
package unnamed;

public final class StatsCalculator {
    private PlayerCharacter2 player;
    public int[] statValues = new int[74];
    public int[] equipValues = new int[31];
    private int[] tempValues = new int[12];

    public StatsCalculator(PlayerCharacter2 player) {
        this.player = player;
    }

    public StatsCalculator() {
    }

    public final void fillStats() {
        // Every slot starts at -1, so slots not written below read as -1. These include 0, 24-26,
        // and skill slots past the last equipped skill.
        for (int i = 0; i < this.statValues.length; i++) {
            this.statValues[i] = -1;
        }
        CharacterData characterData = this.player.getConfig();
        ActorEntity actorEntity = this.player.getEntity();
        this.statValues[1] = characterData.maxHp;
        // Slot 2 holds the MP-to-attack-power ratio in hundredths and slot 3 the next two digits.
        // A ratio of 1/3 gives 33 and 3333%100=33; 1.5 gives 150 and 0.
        double d = (double) characterData.maxMp / characterData.attackPower;
        this.statValues[2] = (int) (d * 100.0d);
        this.statValues[3] = ((int) (d * 10000.0d)) % 100;
        // Attack and defence are the base values raised by their percent bonus, so base 80 with 25
        // percent gives 100.
        this.statValues[4] = CombatFormulas.increaseByPercent(
                actorEntity.getBaseAttack(), actorEntity.getAttackPercent());
        this.statValues[5] = CombatFormulas.increaseByPercent(
                actorEntity.getBaseDefense(), actorEntity.getDefensePercent());
        this.statValues[6] = actorEntity.getSpeed();
        this.statValues[7] = characterData.hitRate;
        this.statValues[8] = characterData.dodgeRate;
        this.statValues[9] = characterData.critRate;
        this.statValues[10] = characterData.blockRate;
        this.statValues[11] = actorEntity.getPhysicalResists()[0];
        this.statValues[12] = actorEntity.getMagicResists()[0];
        this.statValues[13] = actorEntity.getStatusResists()[0];
        this.statValues[14] = actorEntity.getSpecialResists()[0];
        this.statValues[15] = actorEntity.getMaxHp();
        this.statValues[16] = actorEntity.getMaxMp();
        // per damage kind: low value, high value and bonus rate
        int[] lowDamage = new int[7];
        int[] highDamage = new int[7];
        int[] rates = new int[7];
        lowDamage[4] = actorEntity.getAttackMin() + actorEntity.getMinAttackBonus();
        highDamage[4] = actorEntity.getAttackMax() + actorEntity.getMaxAttackBonus();
        rates[4] = actorEntity.getAttackRate();
        // Subtype 5 uses dodgeRate as the extra damage multiplier, and every other subtype uses
        // hitRate. The same choice repeats for each total below.
        if (characterData.subtype != 5) {
            this.statValues[21] = CombatFormulas.applyBonusPercent(lowDamage[4],
                    rates[4], characterData.hitRate);
            this.statValues[22] = CombatFormulas.applyBonusPercent(highDamage[4],
                    rates[4], characterData.hitRate);
            this.statValues[23] = 0;
        } else {
            this.statValues[21] = CombatFormulas.applyBonusPercent(lowDamage[4],
                    rates[4], characterData.dodgeRate);
            this.statValues[22] = CombatFormulas.applyBonusPercent(highDamage[4],
                    rates[4], characterData.dodgeRate);
            this.statValues[23] = 0;
        }
        // Each damage kind fills a triple of low, high and a constant. For fire, cold and
        // lightning the constant (2, 3, 4) is the slot that kind takes in computeDamageTotals'
        // array, the numbering slot 20 also uses. Zero-percent calls leave the values unchanged.
        lowDamage[5] = actorEntity.getMagicAttackMin();
        highDamage[5] = actorEntity.getMagicAttackMax();
        // Every rate except attack adds a tenth of critRate, truncated, so critRate 45 adds 4.
        rates[5] = actorEntity.getMagicRate() + characterData.critRate / 10;
        this.statValues[27] = CombatFormulas.increaseByPercent(lowDamage[5], 0);
        this.statValues[28] = CombatFormulas.increaseByPercent(highDamage[5], 0);
        this.statValues[29] = 0;
        lowDamage[0] = actorEntity.getMinFireDamage();
        highDamage[0] = actorEntity.getMaxFireDamage();
        rates[0] = actorEntity.getFireRate() + characterData.critRate / 10;
        this.statValues[30] = lowDamage[0];
        this.statValues[31] = highDamage[0];
        this.statValues[32] = 2;
        lowDamage[1] = actorEntity.getMinColdDamage();
        highDamage[1] = actorEntity.getMaxColdDamage();
        rates[1] = actorEntity.getColdRate() + characterData.critRate / 10;
        this.statValues[33] = CombatFormulas.increaseByPercent(lowDamage[1], 0);
        this.statValues[34] = CombatFormulas.increaseByPercent(highDamage[1], 0);
        this.statValues[35] = 3;
        lowDamage[2] = actorEntity.getMinLightningDamage();
        highDamage[2] = actorEntity.getMaxLightningDamage();
        rates[2] = actorEntity.getLightningRate() + characterData.critRate / 10;
        this.statValues[36] = CombatFormulas.increaseByPercent(lowDamage[2], 0);
        this.statValues[37] = CombatFormulas.increaseByPercent(highDamage[2], 0);
        this.statValues[38] = 4;
        lowDamage[3] = actorEntity.getMinPoisonDamage();
        highDamage[3] = actorEntity.getMaxPoisonDamage();
        rates[3] = actorEntity.getPoisonRate() + characterData.critRate / 10;
        // Poison is shown per second: low damage divided by whole seconds of duration. A duration
        // of 3500 gives 3 s, turning 90 into 30. Under 1000 it gives 0 s and the damage stays
        // undivided.
        if (actorEntity.getPoisonDuration() > 0) {
            this.statValues[39] = CombatFormulas.increaseByPercent(lowDamage[3], 0);
            this.statValues[40] = actorEntity.getPoisonDuration() / 1000;
            if (this.statValues[40] != 0) {
                this.statValues[39] = this.statValues[39]
                        / this.statValues[40];
            }
            this.statValues[41] = 5;
        } else {
            this.statValues[39] = 0;
            this.statValues[40] = 0;
            this.statValues[41] = 5;
        }
        // Slot 18 is the low total and slot 19 the high total. Poison (index 3) is in neither,
        // because computeDamageTotals does not read attr[3].
        if (characterData.subtype != 5) {
            this.statValues[18] = CombatFormulas.computeDamageTotalsNoResist(
                    lowDamage, rates, null, characterData.hitRate)[0];
        } else {
            this.statValues[18] = CombatFormulas.computeDamageTotalsNoResist(
                    lowDamage, rates, null, characterData.dodgeRate)[0];
        }
        int[] computeDamageTotalsNoResist = CombatFormulas
                .computeDamageTotalsNoResist(highDamage, rates, null,
                        characterData.hitRate);
        // For subtype 5 the high total is recomputed with dodgeRate, so both totals use the same
        // multiplier.
        if (characterData.subtype == 5) {
            computeDamageTotalsNoResist = CombatFormulas
                    .computeDamageTotalsNoResist(highDamage, rates, null,
                            characterData.dodgeRate);
        }
        this.statValues[19] = computeDamageTotalsNoResist[0];
        // The low total is capped at the high total, so the shown range cannot run backwards.
        if (this.statValues[18] > this.statValues[19]) {
            this.statValues[18] = this.statValues[19];
        }
        // Slot 20 is the dominant-kind index taken from the high total.
        this.statValues[20] = computeDamageTotalsNoResist[1];
        // three values per equipped skill, starting at index 42
        int i2 = 42;
        SkillBar skillBar = SkillBar.getInstance();
        // Empty slots are skipped without taking a triple, so later skills' triples move up. Six
        // skills fill at most slots 42-59.
        for (int i3 = 0; i3 < 6; i3++) {
            Countdown countdown = skillBar.getEquipped(i3);
            if (countdown != null) {
                NpcDef npcDef = countdown.owner;
                // Types 1 and 6 start from the player's damage, and type 2 starts from zero damage
                // with the player's rates. Any other type writes a zero triple.
                if (npcDef.type == 1 || npcDef.type == 2 || npcDef.type == 6) {
                    int[] skillLow = new int[6];
                    int[] skillHigh = new int[6];
                    int[] skillRates = new int[6];
                    if (npcDef.type == 1 || npcDef.type == 6) {
                        for (int i4 = 0; i4 < 6; i4++) {
                            skillLow[i4] = lowDamage[i4];
                            skillHigh[i4] = highDamage[i4];
                        }
                    }
                    for (int i5 = 0; i5 < 6; i5++) {
                        skillRates[i5] = rates[i5];
                    }
                    // Attribute 2313 adds that percent of weapon damage to kinds 0-2 unless
                    // attribute 4354 is nonzero. Min weapon 40 with 25 gives 40*125/100-40=10.
                    int attr = npcDef.getAttr(2313);
                    if (attr > 0 && npcDef.getAttr(4354) == 0) {
                        int minWeapon = actorEntity.getMinWeaponDamage();
                        int maxWeapon = actorEntity.getMaxWeaponDamage();
                        int i6 = ((minWeapon * (attr + 100)) / 100) - minWeapon;
                        int i7 = ((maxWeapon * (attr + 100)) / 100) - maxWeapon;
                        skillLow[0] = skillLow[0] + i6;
                        skillLow[1] = skillLow[1] + i6;
                        skillLow[2] = skillLow[2] + i6;
                        skillHigh[0] = skillHigh[0] + i7;
                        skillHigh[1] = skillHigh[1] + i7;
                        skillHigh[2] = skillHigh[2] + i7;
                    }
                    // Attributes 2322, 2320, 2321, 2323 and 2324 each add their percent of weapon
                    // damage to kinds 2, 0, 1, 3 and 5 in turn, whatever the skill type.
                    skillLow[2] = skillLow[2]
                            + actorEntity.getMinWeaponDamage() * npcDef.getAttr(2322) / 100;
                    skillHigh[2] = skillHigh[2]
                            + actorEntity.getMaxWeaponDamage() * npcDef.getAttr(2322) / 100;
                    skillLow[0] = skillLow[0]
                            + actorEntity.getMinWeaponDamage() * npcDef.getAttr(2320) / 100;
                    skillHigh[0] = skillHigh[0]
                            + actorEntity.getMaxWeaponDamage() * npcDef.getAttr(2320) / 100;
                    skillLow[1] = skillLow[1]
                            + actorEntity.getMinWeaponDamage() * npcDef.getAttr(2321) / 100;
                    skillHigh[1] = skillHigh[1]
                            + actorEntity.getMaxWeaponDamage() * npcDef.getAttr(2321) / 100;
                    skillLow[3] = skillLow[3]
                            + actorEntity.getMinWeaponDamage() * npcDef.getAttr(2323) / 100;
                    skillHigh[3] = skillHigh[3]
                            + actorEntity.getMaxWeaponDamage() * npcDef.getAttr(2323) / 100;
                    skillLow[5] = skillLow[5]
                            + actorEntity.getMinWeaponDamage() * npcDef.getAttr(2324) / 100;
                    skillHigh[5] = skillHigh[5]
                            + actorEntity.getMaxWeaponDamage() * npcDef.getAttr(2324) / 100;
                    // valueP raises the attack rate for this skill only. skillRates is a copy, so
                    // rates stays unchanged for later skills.
                    skillRates[4] = skillRates[4] + npcDef.valueP;
                    byte listSize = npcDef.listSize;
                    // Each list entry adds listA to the low and listB to the high damage of its
                    // kind. Kinds outside 0-5 are ignored.
                    for (int i8 = 0; i8 < listSize; i8++) {
                        switch (npcDef.listKinds[i8]) {
                            case 0:
                                skillLow[0] = skillLow[0] + npcDef.listA[i8];
                                skillHigh[0] = skillHigh[0] + npcDef.listB[i8];
                                break;
                            case 1:
                                skillLow[1] = skillLow[1] + npcDef.listA[i8];
                                skillHigh[1] = skillHigh[1] + npcDef.listB[i8];
                                break;
                            case 2:
                                skillLow[2] = skillLow[2] + npcDef.listA[i8];
                                skillHigh[2] = skillHigh[2] + npcDef.listB[i8];
                                break;
                            case 3:
                                skillLow[3] = skillLow[3] + npcDef.listA[i8];
                                skillHigh[3] = skillHigh[3] + npcDef.listB[i8];
                                break;
                            case 4:
                                skillLow[4] = skillLow[4] + npcDef.listA[i8];
                                skillHigh[4] = skillHigh[4] + npcDef.listB[i8];
                                break;
                            case 5:
                                skillLow[5] = skillLow[5] + npcDef.listA[i8];
                                skillHigh[5] = skillHigh[5] + npcDef.listB[i8];
                                break;
                            default:
                                break;
                        }
                    }
                    // A first list entry of kind 3 switches the slot to damage per second.
                    // Attribute 524 under 1000 gives 0 seconds, and the total is then left
                    // undivided.
                    if (npcDef.listSize <= 0 || npcDef.listKinds[0] != 3) {
                        int i9 = i2 + 1;
                        // The triple holds the low total, the high total, and the dominant-kind
                        // index of the high total.
                        this.statValues[i2] = CombatFormulas
                                .computeDamageTotals(
                                        skillLow,
                                        skillRates,
                                        countdown,
                                        characterData.subtype != 5 ? characterData.hitRate
                                                : characterData.dodgeRate)[0];
                        int[] highTotals = CombatFormulas
                                .computeDamageTotals(
                                        skillHigh,
                                        skillRates,
                                        countdown,
                                        characterData.subtype != 5 ? characterData.hitRate
                                                : characterData.dodgeRate);
                        int i10 = i9 + 1;
                        this.statValues[i9] = highTotals[0];
                        i2 = i10 + 1;
                        this.statValues[i10] = highTotals[1];
                    } else {
                        // damage per second over the skill's duration
                        int seconds = npcDef.getAttr(524) / 1000;
                        // Uses the player's poison rate from rates, not skillRates. listA[0]=300,
                        // rate 20 and attribute 524 of 3000 give 360/3=120, followed by 3 seconds
                        // and marker 5.
                        this.statValues[i2] = CombatFormulas
                                .increaseByPercent(npcDef.listA[0],
                                        rates[3]);
                        if (seconds != 0) {
                            this.statValues[i2] = this.statValues[i2] / seconds;
                        }
                        int i11 = i2 + 1;
                        this.statValues[i11] = seconds;
                        this.statValues[i11 + 1] = 5;
                        i2 = i11 + 2;
                    }
                } else {
                    this.statValues[i2] = 0;
                    this.statValues[i2 + 1] = 0;
                    this.statValues[i2 + 2] = 0;
                    i2 += 3;
                }
            }
        }
        // Slot 17 comes from the config's speedA and is written last.
        this.statValues[17] = this.player.getConfig().speedA;
    }

    /**
     * Every slot 0-30 is written on each call, so no earlier values linger. Stat and skill points
     * are floored at 0.
     */
    public final void fillEquipStats() {
        ActorEntity entity = this.player.getEntity();
        this.equipValues[0] = entity.getStatPoints();
        if (this.equipValues[0] < 0) {
            this.equipValues[0] = 0;
        }
        this.equipValues[1] = entity.getSkillPoints();
        if (this.equipValues[1] < 0) {
            this.equipValues[1] = 0;
        }
        // Slots 23 and 24 show 13 minus the attack and cast delays, so a delay of 5 shows as 8.
        this.equipValues[23] = 13 - entity.getAttackDelay();
        this.equipValues[24] = 13 - entity.getCastDelay();
        this.equipValues[2] = entity.getDefense();
        this.equipValues[3] = entity.getBlockRate();
        this.equipValues[25] = entity.getHitValue();
        this.equipValues[4] = entity.getCritRate();
        this.equipValues[26] = entity.getDamageBonus();
        this.equipValues[5] = entity.getDodgeChance();
        this.equipValues[27] = entity.getPowerRating();
        this.equipValues[6] = entity.getHpRegen();
        this.equipValues[7] = entity.getMpRegen();
        this.equipValues[11] = entity.getMoveSpeed();
        this.equipValues[12] = entity.getGoldFind();
        this.equipValues[13] = entity.getMagicFind();
        this.equipValues[14] = entity.getLifeSteal();
        this.equipValues[15] = entity.getManaSteal();
        this.equipValues[28] = entity.getThorns();
        this.equipValues[16] = entity.getCritResist();
        this.equipValues[29] = entity.getDamageReduction();
        this.equipValues[17] = entity.getMagicReduction();
        this.equipValues[30] = entity.getIgnoreDefense();
        this.equipValues[18] = entity.getStrength();
        this.equipValues[19] = entity.getDexterity();
        this.equipValues[20] = entity.getVitality();
        this.equipValues[21] = entity.getEnergy();
        this.equipValues[22] = entity.getExperienceBonus();
        this.equipValues[8] = entity.getCrushingBlow();
        this.equipValues[9] = entity.getOpenWounds();
        this.equipValues[10] = entity.getDeadlyStrike();
    }
}
