package unnamed;

/**
 * The live stat record of one actor: current and maximum HP and MP, attack and defense ranges,
 * rates, speeds, element resistances and boosts, and the ids of the targets it attacks. The
 * timed effects (StatEffect) add to and take back from these values; CombatTurn, CombatFormulas
 * and StatsCalculator read them. Resistance getters return arrays whose first entry is the value
 * the effects change and the screens show; defense is kept as a {min, max} pair.
 *
 * instance is the local player's record as it came with the character; companion the record of
 * the companion mercenary, cleared when it is dismissed. EMPTY is the record a dead player falls
 * back to.
 *
 * Wire layout read by read (the record follows CharacterData in the enter-world reply 0/25 and in
 * game-state 2/1, and follows the mercenary record in state packet 5). The original layout is not
 * in the code, so this is the plainest one that fills what the callers read; the stand-in server
 * sends exactly this. Little-endian like every payload:
 *   byte state (0 normal, 1 dead)
 *   int hp, maxHp, mp, maxMp
 *   int statPoints, skillPoints, strength, dexterity, vitality, energy
 *   int attackMin, attackMax, magicAttackMin, magicAttackMax
 *   int defense, defenseMin, defenseMax, magicDefenseMin, magicDefenseMax
 *   int speed
 *   short attackSpeed, moveSpeed, attackSpeedRating, moveSpeedRating
 *   short hitRate, evasionRate, critRate, critDamage, blockRate
 *   byte attackDelay, castDelay
 *   short hpRegen, mpRegen; byte mpCostRate, mpRecoverRate
 *   4 x {short value, short cap}: physical, magic, status and special resistance
 *   4 x {short value, short cap}: element 0 to 3 resistance (fire, ice, lightning, poison)
 *   2 x {short value, short cap}: light and dark resistance
 *   int hitValue, damageBonus, dodgeChance, powerRating, goldFind, magicFind
 *   short lifeSteal
 *   int manaSteal, thorns, critResist, damageReduction, magicReduction, ignoreDefense,
 *       experienceBonus, crushingBlow, openWounds, deadlyStrike
 *   byte race, rank
 *   int the mercenary panel's rows: castSpeed, crushChance, critChance, critDamageBonus,
 *       hitChance, hitDamageBonus, tearChance, tearDamageBonus, hpDrain, mpDrain, healingBonus,
 *       physicalResist, physicalReduction, magicResist, crushResist, critReduction, spellResist,
 *       spellReduction, tearResist, tearReduction, rootResist (percent values)
 * The level and the kind (the type of the actor it belongs to: 0 the player, 3 the mercenary)
 * are not sent; the caller passes them. The base values the timed effects revert to (maximum HP
 * and MP, speed ratings, MP cost and recovery rates) start as the values read.
 */
public final class ActorEntity {
    public static final ActorEntity EMPTY = new ActorEntity();
    public static ActorEntity instance;
    public static ActorEntity companion;

    // Fields the mercenary and player screens read directly.
    public byte status;
    public byte classId;
    public int level;
    public int value;
    public int cooldown;
    public int reviveCost;
    // The maximum MP as revert last left it, so a reverted bonus is not reported twice.
    public int previousMaxMp;

    private int x;
    private int y;
    private int castSpeed;
    private int crushChance;
    private int critChance;
    private int critDamageBonus;
    private int hitChance;
    private int hitDamageBonus;
    private int tearChance;
    private int tearDamageBonus;
    private int hpDrain;
    private int mpDrain;
    private int healingBonus;
    private int physicalResist;
    private int physicalReduction;
    private int magicResist;
    private int crushResist;
    private int critReduction;
    private int spellResist;
    private int spellReduction;
    private int tearResist;
    private int tearReduction;
    private int rootResist;

    private short[] absorptions = new short[2];
    private int armorValue;
    private int attack;
    private int attackDelay;
    private int attackMax;
    private int attackMin;
    private int attackPercent;
    private int attackPower;
    private int attackRate;
    private short attackSpeed;
    private short attackSpeedRating;
    private int attackTargetId;
    private int baseAttack;
    private short baseAttackSpeedRating;
    private int baseDefense;
    private int baseMaxHp;
    private int baseMaxMp;
    private short baseMoveSpeed;
    private short baseMoveSpeedRating;
    private byte baseMpCostRate;
    private byte baseMpRecoverRate;
    private short blockRate;
    private int bonusPercent;
    private int castDelay;
    private int coldRate;
    private byte counterRate;
    private short critDamage;
    private short critRate;
    private int critResist;
    private int critValue;
    private int crushingBlow;
    private int damageBonus;
    private int damageReduction;
    private short darkBoost;
    private int darkMaxDamage;
    private int darkMinDamage;
    private int darkRate;
    private short[] darkResistances = new short[2];
    private int deadlyStrike;
    private int defense;
    private int defensePercent;
    private int defensePower;
    private int defenseRate;
    private int dexterity;
    private int dodge;
    private int dodgeBonus;
    private int dodgeChance;
    private int dodgePercent;
    private int dodgePierceFlat;
    private int dodgePiercePercent;
    private int dodgeValue;
    private int element0Bonus;
    private int element0Pierce;
    private short[] element0Resist = new short[2];
    private int element1Bonus;
    private int element1Pierce;
    private short[] element1Resist = new short[2];
    private int element2Bonus;
    private int element2Pierce;
    private short[] element2Resist = new short[2];
    private int element3Bonus;
    private int element3Pierce;
    private short[] element3Resist = new short[2];
    private int energy;
    private short evasionRate;
    private short expBonus;
    private int experienceBonus;
    private int extraHitChance;
    private int extraHitResist;
    private int extraOffset;
    private short fireBoost;
    private int fireMaxDamage;
    private int fireMinDamage;
    private int fireRate;
    private short[] fireResistances = new short[2];
    private short freezeResist;
    private int goldFind;
    private int healMax;
    private int healMin;
    private int hitPercent;
    private short hitRate;
    private int hitRateBonus;
    private int hitValue;
    private int hp;
    private short hpRegen;
    private short iceBoost;
    private int iceMaxDamage;
    private int iceMinDamage;
    private int iceRate;
    private short[] iceResistances = new short[2];
    private int ignoreDefense;
    private int kind;
    private short lifeSteal;
    private short lightBoost;
    private short[] lightResistances = new short[2];
    private short lightningBoost;
    private int lightningMaxDamage;
    private int lightningMinDamage;
    private int lightningRate;
    private short[] lightningResistances = new short[2];
    private int magicAttackMax;
    private int magicAttackMin;
    private int magicBonus;
    private int magicFind;
    private int magicPierce;
    private int magicRate;
    private int magicReduction;
    private short[] magicResists = new short[2];
    private int manaShield;
    private int manaSteal;
    private int maxAttackBonus;
    private int maxBaseDamage;
    private int maxColdDamage;
    private int maxElement0Attack;
    private int maxElement1Attack;
    private int maxElement2Attack;
    private int maxElement3Attack;
    private int maxFireDamage;
    private int maxHp;
    private int maxLightningDamage;
    private int maxMp;
    private int maxPhysicalAttack;
    private int maxPoisonDamage;
    private int maxWeaponDamage;
    private int minAttackBonus;
    private int minBaseDamage;
    private int minColdDamage;
    private int minElement0Attack;
    private int minElement1Attack;
    private int minElement1Duration;
    private int minElement2Attack;
    private int minElement3Attack;
    private int minElement3Duration;
    private int minFireDamage;
    private int minLightningDamage;
    private int minPoisonDamage;
    private int minWeaponDamage;
    private short moveSpeed;
    private short moveSpeedRating;
    private int mp;
    private byte mpCostRate;
    private byte mpRecoverRate;
    private short mpRegen;
    private int openWounds;
    private short[] penetrations = new short[2];
    private int percentStat;
    private int physicalBonus;
    private int physicalDefenseRate;
    private int physicalMaxBonus;
    private int physicalMaxDamage;
    private int physicalMinBonus;
    private int physicalMinDamage;
    private int physicalPierce;
    private int physicalRate;
    private short[] physicalResists = new short[2];
    private byte pierceRate;
    private short poisonBoost;
    private int poisonDuration;
    private int poisonMaxDamage;
    private int poisonMinDamage;
    private int poisonRate;
    private short[] poisonResistances = new short[2];
    private int powerRating;
    private int primaryResistChance;
    private int race;
    private int raceThreeBonus;
    private int raceTwoBonus;
    private int rank;
    private short reflectRate;
    private short[] reflections = new short[2];
    private int resistValue;
    private short[] resistances = new short[2];
    private int secondaryResistChance;
    private short silenceResist;
    private int skillAttackMax;
    private int skillAttackMin;
    private int skillPoints;
    private int skillTargetId;
    private short sleepResist;
    private int specialOffset;
    private short[] specialResists = new short[2];
    private int speed;
    private int statPoints;
    private int state;
    private short[] statusResists = new short[2];
    private int strength;
    private int stunChance;
    private int stunDamage;
    private short stunResist;
    private int sureHit;
    private int tertiaryResistChance;
    private int thorns;
    private int vitality;
    private int[] physicalDefense = new int[2];
    private int[] magicDefense = new int[2];

    /**
     * Reads one record in the layout given at the top of the class. level is the owner's level
     * (CharacterData.maxHp in the enter-world reply, the mercenary record's level in state
     * packet 5) and kind the type of the actor the record belongs to.
     */
    public static ActorEntity read(ReaderState r, int level, int kind) {
        ActorEntity e = new ActorEntity();
        e.level = level;
        e.kind = kind;
        e.state = r.readByte();
        e.status = (byte) e.state;
        e.hp = r.readInt();
        e.maxHp = r.readInt();
        e.mp = r.readInt();
        e.maxMp = r.readInt();
        e.statPoints = r.readInt();
        e.skillPoints = r.readInt();
        e.strength = r.readInt();
        e.dexterity = r.readInt();
        e.vitality = r.readInt();
        e.energy = r.readInt();
        e.attackMin = r.readInt();
        e.attackMax = r.readInt();
        e.magicAttackMin = r.readInt();
        e.magicAttackMax = r.readInt();
        e.defense = r.readInt();
        e.physicalDefense[0] = r.readInt();
        e.physicalDefense[1] = r.readInt();
        e.magicDefense[0] = r.readInt();
        e.magicDefense[1] = r.readInt();
        e.speed = r.readInt();
        e.attackSpeed = r.readShort();
        e.moveSpeed = r.readShort();
        e.attackSpeedRating = r.readShort();
        e.moveSpeedRating = r.readShort();
        e.hitRate = r.readShort();
        e.evasionRate = r.readShort();
        e.critRate = r.readShort();
        e.critDamage = r.readShort();
        e.blockRate = r.readShort();
        e.attackDelay = r.readByte();
        e.castDelay = r.readByte();
        e.hpRegen = r.readShort();
        e.mpRegen = r.readShort();
        e.mpCostRate = r.readByte();
        e.mpRecoverRate = r.readByte();
        readPair(r, e.physicalResists);
        readPair(r, e.magicResists);
        readPair(r, e.statusResists);
        readPair(r, e.specialResists);
        readPair(r, e.element0Resist);
        readPair(r, e.element1Resist);
        readPair(r, e.element2Resist);
        readPair(r, e.element3Resist);
        readPair(r, e.lightResistances);
        readPair(r, e.darkResistances);
        // The screens and effects name the four element pairs fire, ice, lightning and poison.
        copyPair(e.element0Resist, e.fireResistances);
        copyPair(e.element1Resist, e.iceResistances);
        copyPair(e.element2Resist, e.lightningResistances);
        copyPair(e.element3Resist, e.poisonResistances);
        e.hitValue = r.readInt();
        e.damageBonus = r.readInt();
        e.dodgeChance = r.readInt();
        e.powerRating = r.readInt();
        e.goldFind = r.readInt();
        e.magicFind = r.readInt();
        e.lifeSteal = r.readShort();
        e.manaSteal = r.readInt();
        e.thorns = r.readInt();
        e.critResist = r.readInt();
        e.damageReduction = r.readInt();
        e.magicReduction = r.readInt();
        e.ignoreDefense = r.readInt();
        e.experienceBonus = r.readInt();
        e.crushingBlow = r.readInt();
        e.openWounds = r.readInt();
        e.deadlyStrike = r.readInt();
        e.race = r.readByte();
        e.rank = r.readByte();
        e.castSpeed = r.readInt();
        e.crushChance = r.readInt();
        e.critChance = r.readInt();
        e.critDamageBonus = r.readInt();
        e.hitChance = r.readInt();
        e.hitDamageBonus = r.readInt();
        e.tearChance = r.readInt();
        e.tearDamageBonus = r.readInt();
        e.hpDrain = r.readInt();
        e.mpDrain = r.readInt();
        e.healingBonus = r.readInt();
        e.physicalResist = r.readInt();
        e.physicalReduction = r.readInt();
        e.magicResist = r.readInt();
        e.crushResist = r.readInt();
        e.critReduction = r.readInt();
        e.spellResist = r.readInt();
        e.spellReduction = r.readInt();
        e.tearResist = r.readInt();
        e.tearReduction = r.readInt();
        e.rootResist = r.readInt();
        e.baseMaxHp = e.maxHp;
        e.baseMaxMp = e.maxMp;
        e.previousMaxMp = e.maxMp;
        e.baseMoveSpeed = e.moveSpeed;
        e.baseMoveSpeedRating = e.moveSpeedRating;
        e.baseAttackSpeedRating = e.attackSpeedRating;
        e.baseMpCostRate = e.mpCostRate;
        e.baseMpRecoverRate = e.mpRecoverRate;
        return e;
    }

    private static void readPair(ReaderState r, short[] pair) {
        pair[0] = r.readShort();
        pair[1] = r.readShort();
    }

    private static void copyPair(short[] from, short[] to) {
        to[0] = from[0];
        to[1] = from[1];
    }

    public final short[] getAbsorptions() {
        return this.absorptions;
    }

    public final int getArmorValue() {
        return this.armorValue;
    }

    public final void setArmorValue(int value) {
        this.armorValue = value;
    }

    public final void setAttack(int value) {
        this.attack = value;
    }

    public final int getAttackDelay() {
        return this.attackDelay;
    }

    public final int getAttackMax() {
        return this.attackMax;
    }

    public final void setAttackMax(int value) {
        this.attackMax = value;
    }

    public final int getAttackMin() {
        return this.attackMin;
    }

    public final void setAttackMin(int value) {
        this.attackMin = value;
    }

    public final int getAttackPercent() {
        return this.attackPercent;
    }

    public final void setAttackPower(int value) {
        this.attackPower = value;
    }

    public final int getAttackRate() {
        return this.attackRate;
    }

    public final void setAttackRate(int value) {
        this.attackRate = value;
    }

    public final short getAttackSpeed() {
        return this.attackSpeed;
    }

    public final void setAttackSpeed(short value) {
        this.attackSpeed = value;
    }

    public final short getAttackSpeedRating() {
        return this.attackSpeedRating;
    }

    public final void setAttackSpeedRating(short value) {
        this.attackSpeedRating = value;
    }

    public final int getAttackTargetId() {
        return this.attackTargetId;
    }

    public final int getBaseAttack() {
        return this.baseAttack;
    }

    public final void setBaseAttack(int value) {
        this.baseAttack = value;
    }

    public final short getBaseAttackSpeedRating() {
        return this.baseAttackSpeedRating;
    }

    public final int getBaseDefense() {
        return this.baseDefense;
    }

    public final void setBaseDefense(int value) {
        this.baseDefense = value;
    }

    public final int getBaseMaxHp() {
        return this.baseMaxHp;
    }

    public final int getBaseMaxMp() {
        return this.baseMaxMp;
    }

    public final short getBaseMoveSpeed() {
        return this.baseMoveSpeed;
    }

    public final short getBaseMoveSpeedRating() {
        return this.baseMoveSpeedRating;
    }

    public final byte getBaseMpCostRate() {
        return this.baseMpCostRate;
    }

    public final byte getBaseMpRecoverRate() {
        return this.baseMpRecoverRate;
    }

    public final short getBlockRate() {
        return this.blockRate;
    }

    public final void setBlockRate(short value) {
        this.blockRate = value;
    }

    public final int getBonusPercent() {
        return this.bonusPercent;
    }

    public final int getCastDelay() {
        return this.castDelay;
    }

    public final int getColdRate() {
        return this.coldRate;
    }

    public final byte getCounterRate() {
        return this.counterRate;
    }

    public final void setCounterRate(byte value) {
        this.counterRate = value;
    }

    public final short getCritDamage() {
        return this.critDamage;
    }

    public final void setCritDamage(short value) {
        this.critDamage = value;
    }

    public final short getCritRate() {
        return this.critRate;
    }

    public final void setCritRate(short value) {
        this.critRate = value;
    }

    public final int getCritResist() {
        return this.critResist;
    }

    public final int getCritValue() {
        return this.critValue;
    }

    public final int getCrushingBlow() {
        return this.crushingBlow;
    }

    public final int getDamageBonus() {
        return this.damageBonus;
    }

    public final int getDamageReduction() {
        return this.damageReduction;
    }

    public final short getDarkBoost() {
        return this.darkBoost;
    }

    public final void setDarkBoost(short value) {
        this.darkBoost = value;
    }

    public final int getDarkMaxDamage() {
        return this.darkMaxDamage;
    }

    public final int getDarkMinDamage() {
        return this.darkMinDamage;
    }

    public final int getDarkRate() {
        return this.darkRate;
    }

    public final short[] getDarkResistances() {
        return this.darkResistances;
    }

    public final int getDeadlyStrike() {
        return this.deadlyStrike;
    }

    public final int getDefense() {
        return this.defense;
    }

    public final void setDefense(int value) {
        this.defense = value;
    }

    public final int getDefensePercent() {
        return this.defensePercent;
    }

    public final void setDefensePower(int value) {
        this.defensePower = value;
    }

    public final void setDefenseRate(int value) {
        this.defenseRate = value;
    }

    public final int getDexterity() {
        return this.dexterity;
    }

    public final int getDodge() {
        return this.dodge;
    }

    public final int getDodgeBonus() {
        return this.dodgeBonus;
    }

    public final int getDodgeChance() {
        return this.dodgeChance;
    }

    public final int getDodgePercent() {
        return this.dodgePercent;
    }

    public final int getDodgePierceFlat() {
        return this.dodgePierceFlat;
    }

    public final int getDodgePiercePercent() {
        return this.dodgePiercePercent;
    }

    public final int getDodgeValue() {
        return this.dodgeValue;
    }

    public final int getElement0Bonus() {
        return this.element0Bonus;
    }

    public final int getElement0Pierce() {
        return this.element0Pierce;
    }

    public final short[] getElement0Resist() {
        return this.element0Resist;
    }

    public final int getElement1Bonus() {
        return this.element1Bonus;
    }

    public final int getElement1Pierce() {
        return this.element1Pierce;
    }

    public final short[] getElement1Resist() {
        return this.element1Resist;
    }

    public final int getElement2Bonus() {
        return this.element2Bonus;
    }

    public final int getElement2Pierce() {
        return this.element2Pierce;
    }

    public final short[] getElement2Resist() {
        return this.element2Resist;
    }

    public final int getElement3Bonus() {
        return this.element3Bonus;
    }

    public final int getElement3Pierce() {
        return this.element3Pierce;
    }

    public final short[] getElement3Resist() {
        return this.element3Resist;
    }

    public final int getEnergy() {
        return this.energy;
    }

    public final short getEvasionRate() {
        return this.evasionRate;
    }

    public final void setEvasionRate(short value) {
        this.evasionRate = value;
    }

    public final short getExpBonus() {
        return this.expBonus;
    }

    public final void setExpBonus(short value) {
        this.expBonus = value;
    }

    public final int getExperienceBonus() {
        return this.experienceBonus;
    }

    public final int getExtraHitChance() {
        return this.extraHitChance;
    }

    public final int getExtraHitResist() {
        return this.extraHitResist;
    }

    public final int getExtraOffset() {
        return this.extraOffset;
    }

    public final short getFireBoost() {
        return this.fireBoost;
    }

    public final void setFireBoost(short value) {
        this.fireBoost = value;
    }

    public final int getFireMaxDamage() {
        return this.fireMaxDamage;
    }

    public final int getFireMinDamage() {
        return this.fireMinDamage;
    }

    public final int getFireRate() {
        return this.fireRate;
    }

    public final short[] getFireResistances() {
        return this.fireResistances;
    }

    public final short getFreezeResist() {
        return this.freezeResist;
    }

    public final void setFreezeResist(short value) {
        this.freezeResist = value;
    }

    public final int getGoldFind() {
        return this.goldFind;
    }

    public final int getHealMax() {
        return this.healMax;
    }

    public final int getHealMin() {
        return this.healMin;
    }

    public final void setHealMin(int value) {
        this.healMin = value;
    }

    public final void setHealMax(int value) {
        this.healMax = value;
    }

    public final int getHitPercent() {
        return this.hitPercent;
    }

    public final short getHitRate() {
        return this.hitRate;
    }

    public final void setHitRate(short value) {
        this.hitRate = value;
    }

    public final int getHitRateBonus() {
        return this.hitRateBonus;
    }

    public final int getHitValue() {
        return this.hitValue;
    }

    public final int getHp() {
        return this.hp;
    }

    public final void setHp(int value) {
        this.hp = value;
    }

    public final short getHpRegen() {
        return this.hpRegen;
    }

    public final void setHpRegen(short value) {
        this.hpRegen = value;
    }

    public final short getIceBoost() {
        return this.iceBoost;
    }

    public final void setIceBoost(short value) {
        this.iceBoost = value;
    }

    public final int getIceMaxDamage() {
        return this.iceMaxDamage;
    }

    public final int getIceMinDamage() {
        return this.iceMinDamage;
    }

    public final int getIceRate() {
        return this.iceRate;
    }

    public final short[] getIceResistances() {
        return this.iceResistances;
    }

    public final int getIgnoreDefense() {
        return this.ignoreDefense;
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getLevel() {
        return this.level;
    }

    public final short getLifeSteal() {
        return this.lifeSteal;
    }

    public final void setLifeSteal(short value) {
        this.lifeSteal = value;
    }

    public final short getLightBoost() {
        return this.lightBoost;
    }

    public final void setLightBoost(short value) {
        this.lightBoost = value;
    }

    public final short[] getLightResistances() {
        return this.lightResistances;
    }

    public final short getLightningBoost() {
        return this.lightningBoost;
    }

    public final void setLightningBoost(short value) {
        this.lightningBoost = value;
    }

    public final int getLightningMaxDamage() {
        return this.lightningMaxDamage;
    }

    public final int getLightningMinDamage() {
        return this.lightningMinDamage;
    }

    public final int getLightningRate() {
        return this.lightningRate;
    }

    public final short[] getLightningResistances() {
        return this.lightningResistances;
    }

    public final int getMagicAttackMax() {
        return this.magicAttackMax;
    }

    public final void setMagicAttackMax(int value) {
        this.magicAttackMax = value;
    }

    public final int getMagicAttackMin() {
        return this.magicAttackMin;
    }

    public final void setMagicAttackMin(int value) {
        this.magicAttackMin = value;
    }

    public final int getMagicBonus() {
        return this.magicBonus;
    }

    public final int getMagicFind() {
        return this.magicFind;
    }

    public final int getMagicPierce() {
        return this.magicPierce;
    }

    public final int getMagicRate() {
        return this.magicRate;
    }

    public final int getMagicReduction() {
        return this.magicReduction;
    }

    public final short[] getMagicResists() {
        return this.magicResists;
    }

    public final int getManaShield() {
        return this.manaShield;
    }

    public final int getManaSteal() {
        return this.manaSteal;
    }

    public final int getMaxAttackBonus() {
        return this.maxAttackBonus;
    }

    public final int getMaxBaseDamage() {
        return this.maxBaseDamage;
    }

    public final int getMaxColdDamage() {
        return this.maxColdDamage;
    }

    public final int getMaxElement0Attack() {
        return this.maxElement0Attack;
    }

    public final int getMaxElement1Attack() {
        return this.maxElement1Attack;
    }

    public final int getMaxElement2Attack() {
        return this.maxElement2Attack;
    }

    public final int getMaxElement3Attack() {
        return this.maxElement3Attack;
    }

    public final int getMaxFireDamage() {
        return this.maxFireDamage;
    }

    public final int getMaxHp() {
        return this.maxHp;
    }

    public final void setMaxHp(int value) {
        this.maxHp = value;
    }

    public final int getMaxLightningDamage() {
        return this.maxLightningDamage;
    }

    public final int getMaxMp() {
        return this.maxMp;
    }

    public final void setMaxMp(int value) {
        this.maxMp = value;
    }

    public final int getMaxPhysicalAttack() {
        return this.maxPhysicalAttack;
    }

    public final int getMaxPoisonDamage() {
        return this.maxPoisonDamage;
    }

    public final int getMaxWeaponDamage() {
        return this.maxWeaponDamage;
    }

    public final int getMinAttackBonus() {
        return this.minAttackBonus;
    }

    public final int getMinBaseDamage() {
        return this.minBaseDamage;
    }

    public final int getMinColdDamage() {
        return this.minColdDamage;
    }

    public final int getMinElement0Attack() {
        return this.minElement0Attack;
    }

    public final int getMinElement1Attack() {
        return this.minElement1Attack;
    }

    public final int getMinElement1Duration() {
        return this.minElement1Duration;
    }

    public final int getMinElement2Attack() {
        return this.minElement2Attack;
    }

    public final int getMinElement3Attack() {
        return this.minElement3Attack;
    }

    public final int getMinElement3Duration() {
        return this.minElement3Duration;
    }

    public final int getMinFireDamage() {
        return this.minFireDamage;
    }

    public final int getMinLightningDamage() {
        return this.minLightningDamage;
    }

    public final int getMinPoisonDamage() {
        return this.minPoisonDamage;
    }

    public final int getMinWeaponDamage() {
        return this.minWeaponDamage;
    }

    public final short getMoveSpeed() {
        return this.moveSpeed;
    }

    public final void setMoveSpeed(short value) {
        this.moveSpeed = value;
    }

    public final short getMoveSpeedRating() {
        return this.moveSpeedRating;
    }

    public final void setMoveSpeedRating(short value) {
        this.moveSpeedRating = value;
    }

    public final int getMp() {
        return this.mp;
    }

    public final void setMp(int value) {
        this.mp = value;
    }

    public final byte getMpCostRate() {
        return this.mpCostRate;
    }

    public final void setMpCostRate(byte value) {
        this.mpCostRate = value;
    }

    public final byte getMpRecoverRate() {
        return this.mpRecoverRate;
    }

    public final void setMpRecoverRate(byte value) {
        this.mpRecoverRate = value;
    }

    public final short getMpRegen() {
        return this.mpRegen;
    }

    public final void setMpRegen(short value) {
        this.mpRegen = value;
    }

    public final int getOpenWounds() {
        return this.openWounds;
    }

    public final short[] getPenetrations() {
        return this.penetrations;
    }

    public final int getPercentStat() {
        return this.percentStat;
    }

    public final int getPhysicalBonus() {
        return this.physicalBonus;
    }

    public final int getPhysicalDefenseRate() {
        return this.physicalDefenseRate;
    }

    public final int getPhysicalMaxBonus() {
        return this.physicalMaxBonus;
    }

    public final int getPhysicalMaxDamage() {
        return this.physicalMaxDamage;
    }

    public final int getPhysicalMinBonus() {
        return this.physicalMinBonus;
    }

    public final int getPhysicalMinDamage() {
        return this.physicalMinDamage;
    }

    public final int getPhysicalPierce() {
        return this.physicalPierce;
    }

    public final int getPhysicalRate() {
        return this.physicalRate;
    }

    public final short[] getPhysicalResists() {
        return this.physicalResists;
    }

    public final byte getPierceRate() {
        return this.pierceRate;
    }

    public final void setPierceRate(byte value) {
        this.pierceRate = value;
    }

    public final short getPoisonBoost() {
        return this.poisonBoost;
    }

    public final void setPoisonBoost(short value) {
        this.poisonBoost = value;
    }

    public final int getPoisonDuration() {
        return this.poisonDuration;
    }

    public final int getPoisonMaxDamage() {
        return this.poisonMaxDamage;
    }

    public final int getPoisonMinDamage() {
        return this.poisonMinDamage;
    }

    public final int getPoisonRate() {
        return this.poisonRate;
    }

    public final short[] getPoisonResistances() {
        return this.poisonResistances;
    }

    public final int getPowerRating() {
        return this.powerRating;
    }

    public final int getPrimaryResistChance() {
        return this.primaryResistChance;
    }

    public final int getRace() {
        return this.race;
    }

    public final int getRaceThreeBonus() {
        return this.raceThreeBonus;
    }

    public final int getRaceTwoBonus() {
        return this.raceTwoBonus;
    }

    public final int getRank() {
        return this.rank;
    }

    public final short getReflectRate() {
        return this.reflectRate;
    }

    public final void setReflectRate(short value) {
        this.reflectRate = value;
    }

    public final short[] getReflections() {
        return this.reflections;
    }

    public final int getResistValue() {
        return this.resistValue;
    }

    public final void setResistValue(int value) {
        this.resistValue = value;
    }

    public final short[] getResistances() {
        return this.resistances;
    }

    public final int getSecondaryResistChance() {
        return this.secondaryResistChance;
    }

    public final short getSilenceResist() {
        return this.silenceResist;
    }

    public final void setSilenceResist(short value) {
        this.silenceResist = value;
    }

    public final int getSkillAttackMax() {
        return this.skillAttackMax;
    }

    public final void setSkillAttackMax(int value) {
        this.skillAttackMax = value;
    }

    public final int getSkillAttackMin() {
        return this.skillAttackMin;
    }

    public final void setSkillAttackMin(int value) {
        this.skillAttackMin = value;
    }

    public final int getSkillPoints() {
        return this.skillPoints;
    }

    public final void setSkillPoints(int value) {
        this.skillPoints = value;
    }

    public final int getSkillTargetId() {
        return this.skillTargetId;
    }

    public final short getSleepResist() {
        return this.sleepResist;
    }

    public final void setSleepResist(short value) {
        this.sleepResist = value;
    }

    public final int getSpecialOffset() {
        return this.specialOffset;
    }

    public final short[] getSpecialResists() {
        return this.specialResists;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getStatPoints() {
        return this.statPoints;
    }

    public final int getState() {
        return this.state;
    }

    public final short[] getStatusResists() {
        return this.statusResists;
    }

    public final int getStrength() {
        return this.strength;
    }

    public final int getStunChance() {
        return this.stunChance;
    }

    public final int getStunDamage() {
        return this.stunDamage;
    }

    public final short getStunResist() {
        return this.stunResist;
    }

    public final void setStunResist(short value) {
        this.stunResist = value;
    }

    public final int getSureHit() {
        return this.sureHit;
    }

    public final int getTertiaryResistChance() {
        return this.tertiaryResistChance;
    }

    public final int getThorns() {
        return this.thorns;
    }

    public final int getVitality() {
        return this.vitality;
    }

    /** Sets the first entry of getFireResistances, the one the effects change. */
    public final void setFireResistance(short value) {
        this.fireResistances[0] = value;
    }

    /** Sets the first entry of getIceResistances, the one the effects change. */
    public final void setIceResistance(short value) {
        this.iceResistances[0] = value;
    }

    /** Sets the first entry of getLightningResistances, the one the effects change. */
    public final void setLightningResistance(short value) {
        this.lightningResistances[0] = value;
    }

    /** Sets the first entry of getPoisonResistances, the one the effects change. */
    public final void setPoisonResistance(short value) {
        this.poisonResistances[0] = value;
    }

    /** Sets the first entry of getLightResistances, the one the effects change. */
    public final void setLightResistance(short value) {
        this.lightResistances[0] = value;
    }

    /** Sets the first entry of getDarkResistances, the one the effects change. */
    public final void setDarkResistance(short value) {
        this.darkResistances[0] = value;
    }

    /** Defense as {min, max}. */
    public final int[] getPhysicalDefense() {
        return this.physicalDefense;
    }

    /** Magic defense as {min, max}. */
    public final int[] getMagicDefense() {
        return this.magicDefense;
    }

    public final int getDefenseMin() {
        return this.physicalDefense[0];
    }

    public final void setDefenseMin(int value) {
        this.physicalDefense[0] = value;
    }

    public final int getDefenseMax() {
        return this.physicalDefense[1];
    }

    public final void setDefenseMax(int value) {
        this.physicalDefense[1] = value;
    }

    public final int getMagicDefenseMin() {
        return this.magicDefense[0];
    }

    public final void setMagicDefenseMin(int value) {
        this.magicDefense[0] = value;
    }

    public final int getMagicDefenseMax() {
        return this.magicDefense[1];
    }

    public final void setMagicDefenseMax(int value) {
        this.magicDefense[1] = value;
    }

    public final int getCastSpeed() {
        return this.castSpeed;
    }

    public final int getCrushChance() {
        return this.crushChance;
    }

    public final int getCritChance() {
        return this.critChance;
    }

    public final int getCritDamageBonus() {
        return this.critDamageBonus;
    }

    public final int getHitChance() {
        return this.hitChance;
    }

    public final int getHitDamageBonus() {
        return this.hitDamageBonus;
    }

    public final int getTearChance() {
        return this.tearChance;
    }

    public final int getTearDamageBonus() {
        return this.tearDamageBonus;
    }

    public final int getHpDrain() {
        return this.hpDrain;
    }

    public final int getMpDrain() {
        return this.mpDrain;
    }

    public final int getHealingBonus() {
        return this.healingBonus;
    }

    public final int getPhysicalResist() {
        return this.physicalResist;
    }

    public final int getPhysicalReduction() {
        return this.physicalReduction;
    }

    public final int getMagicResist() {
        return this.magicResist;
    }

    public final int getCrushResist() {
        return this.crushResist;
    }

    public final int getCritReduction() {
        return this.critReduction;
    }

    public final int getSpellResist() {
        return this.spellResist;
    }

    public final int getSpellReduction() {
        return this.spellReduction;
    }

    public final int getTearResist() {
        return this.tearResist;
    }

    public final int getTearReduction() {
        return this.tearReduction;
    }

    public final int getRootResist() {
        return this.rootResist;
    }

    public final int getX() {
        return this.x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    /**
     * The low (max false) or high end of the attack of one damage kind, as CombatTurn indexes
     * them: 0 to 3 the elements, 4 physical, 5 magic, 6 skill.
     */
    public final int getBaseAttack(byte kind, boolean max) {
        switch (kind) {
            case 0:
                return max ? this.getMaxElement0Attack() : this.getMinElement0Attack();
            case 1:
                return max ? this.getMaxElement1Attack() : this.getMinElement1Attack();
            case 2:
                return max ? this.getMaxElement2Attack() : this.getMinElement2Attack();
            case 3:
                return max ? this.getMaxElement3Attack() : this.getMinElement3Attack();
            case 4:
                return max ? this.getAttackMax() : this.getAttackMin();
            case 5:
                return max ? this.getMagicAttackMax() : this.getMagicAttackMin();
            default:
                return max ? this.getSkillAttackMax() : this.getSkillAttackMin();
        }
    }
}
