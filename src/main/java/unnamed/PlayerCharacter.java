/*
 * Holds one character record, filled by readPlayer from a layout of its own, on top of the
 * inherited stat fields. It adds four lists of item ids, which canEquip checks for four of the
 * slots, while the other slots check the item's category. refreshStatValues derives a 23-entry
 * display table from this record and from the actor of the current player. setBag merges later
 * equipment snapshots into the first one it was given. setSubType has a side effect: it switches
 * the chat screen's tab, so reading a record does that too.
 */
package unnamed;

public final class PlayerCharacter
        extends CharacterData {
    /**
     * Only read through getType, setType and isFirstType, where a value of 1 counts as the first
     * type.
     */
    private byte type;

    /**
     * Written through setSubType, which also changes the selected chat tab.
     */
    private byte subType;

    private byte combatMode;

    public byte grade;

    public short speed;

    public byte element;

    public byte race;

    public byte job;

    private byte faction;

    public byte strength;

    public byte intellect;

    public byte spirit;

    private byte agility;

    public byte stamina;

    public byte luck;

    public int experience;

    private byte gender;

    private byte modifier;

    /**
     * Stays null until the first setBag call.
     */
    private EquipSlots bag;

    private ItemList skillBook;

    /**
     * Null until setSkills is called; getSkill, setSkill, findSkill and indexOfSkill dereference
     * it without checking.
     */
    private ItemInfo[] skills;

    /**
     * Each of the four id lists is null when its length in the record was zero or less.
     */
    private int[] armorIds;

    private int[] equipIds;

    private int[] weaponIds;

    private int[] petIds;

    /**
     * Not filled by readPlayer or copied by copyFrom.
     */
    public byte[] colors = new byte[4];

    // Mercenary state kept with its record by the mercenary replies and screens: deadState 1
    // while it lies dead, skillPoints left to spend on its skills, status and per-slot flags.
    public byte deadState;
    public int skillPoints;
    public byte status;
    public byte[] flags;
    /**
     * Display table written by refreshStatValues. Entries 0 and 1 hold maxMp as a percentage of
     * attackPower, in whole percent and hundredths. Entries 2 to 5 hold the hit, dodge, block and
     * crit rates, 6 and 7 the race and job, and 8 to 10 the damage totals. Entries 11 to 13 hold
     * the actor's hit, dodge and crit values, 14 to 17 the first resistance, penetration,
     * reflection and absorption entries, 19 and 21 the total attack and defense, and 22 maxHp.
     */
    private int[] statValues = new int[23];

    public PlayerCharacter() {
        skillBook = new ItemList((short) 2);
    }


    /**
     * Reads in a fixed order, so the calls must follow the sender's layout exactly. The layout
     * skips several inherited fields, such as category, subtype, tier and speedA, which keep their
     * defaults.
     */
    public static PlayerCharacter readPlayer(ReaderState r) {
        PlayerCharacter p = new PlayerCharacter();
        p.type = r.readByte();
        // Goes through the setter, so reading a record also selects a chat tab.
        p.setSubType(r.readByte());
        p.name = r.readString();
        p.grade = r.readByte();
        p.speed = r.readShort();
        p.count = r.readByte();
        p.maxHp = r.readInt();
        p.element = r.readByte();
        p.race = r.readByte();
        p.job = r.readByte();
        p.maxMp = r.readInt();
        p.attackPower = r.readInt();
        p.baseAttack = r.readInt();
        p.bonusAttack = r.readInt();
        p.attackRate = r.readShort();
        p.baseDefense = r.readInt();
        p.bonusDefense = r.readInt();
        p.defenseRate = r.readShort();
        p.hitRate = r.readInt();
        p.dodgeRate = r.readInt();
        p.critRate = r.readInt();
        p.blockRate = r.readInt();
        p.speedB = r.readShort();
        p.speedC = r.readShort();
        p.faction = r.readByte();
        p.strength = r.readByte();
        p.intellect = r.readByte();
        p.spirit = r.readByte();
        p.agility = r.readByte();
        p.stamina = r.readByte();
        p.luck = r.readByte();
        p.experience = r.readInt();
        p.gender = r.readByte();
        p.modifier = r.readByte();
        int armorLen;
        // Starts all four lists at null, so a record with an empty list leaves nothing behind.
        p.armorIds = null;
        p.petIds = null;
        p.equipIds = null;
        p.weaponIds = null;
        int petLen;
        // Each list is a signed length byte followed by that many ints, in the order armor, pet,
        // equip and weapon; a length of 0 or less reads no ints.
        if ((armorLen = r.readByte()) > 0) {
            p.armorIds = new int[armorLen];
            for (petLen = 0; petLen < armorLen; petLen++) {
                p.armorIds[petLen] = r.readInt();
            }
        }
        if ((petLen = r.readByte()) > 0) {
            p.petIds = new int[petLen];
            for (int i = 0; i < petLen; i++) {
                p.petIds[i] = r.readInt();
            }
        }

        if ((petLen = r.readByte()) > 0) {
            p.equipIds = new int[petLen];
            for (int i = 0; i < petLen; i++) {
                p.equipIds[i] = r.readInt();
            }
        }
        if ((petLen = r.readByte()) > 0) {
            p.weaponIds = new int[petLen];
            for (int i = 0; i < petLen; i++) {
                p.weaponIds[i] = r.readInt();
            }
        }
        return p;
    }


    /**
     * Copies fields one by one; the four id lists are shared with other by reference.
     */
    public final void copyFrom(PlayerCharacter other) {
        type = other.type;
        name = other.name;
        grade = other.grade;
        speed = other.speed;
        count = other.count;
        maxHp = other.maxHp;
        element = other.element;
        race = other.race;
        job = other.job;
        maxMp = other.maxMp;
        attackPower = other.attackPower;
        baseAttack = other.baseAttack;
        bonusAttack = other.bonusAttack;
        attackRate = other.attackRate;
        baseDefense = other.baseDefense;
        bonusDefense = other.bonusDefense;
        defenseRate = other.defenseRate;
        hitRate = other.hitRate;
        dodgeRate = other.dodgeRate;
        critRate = other.critRate;
        blockRate = other.blockRate;
        speedB = other.speedB;
        speedC = other.speedC;
        strength = other.strength;
        intellect = other.intellect;
        strength = other.strength;
        intellect = other.intellect;
        spirit = other.spirit;
        agility = other.agility;
        stamina = other.stamina;
        luck = other.luck;
        experience = other.experience;
        gender = other.gender;
        modifier = other.modifier;
        armorIds = other.armorIds;
        equipIds = other.equipIds;
        weaponIds = other.weaponIds;
        petIds = other.petIds;
        // statValues gets a fresh array of other's length, so later refreshes on one object do not
        // change the other.
        int[] iArr = other.statValues;
        int i = 0;
        statValues = new int[iArr.length];
        while (i < statValues.length) {
            statValues[i] = iArr[i];
            i++;
        }
    }


    /**
     * The first call adopts other itself. Later calls mutate the existing object, so anyone who
     * already holds the result of getBag sees the update.
     */
    public final void setBag(EquipSlots other) {
        if (bag == null) {
            bag = other;
        } else {
            bag.mode = other.mode;
            bag.version = other.version;
            // The loop covers 14 slots. A null slot in other keeps the item already held, while
            // the slot kinds are always overwritten.
            for (int i = 0; i < 14; i++) {
                ItemView item;
                if ((item = other.getSlots()[i]) != null) {
                    bag.getSlots()[i] = item;
                }
                bag.getSlotKinds()[i] = other.getSlotKinds()[i];
                bag.setExtra(other.getExtra());
            }
        }
    }


    public final EquipSlots getBag() {
        return bag;
    }


    public final int getTotalAttack() {
        return baseAttack + CombatFormulas.percentOf(baseAttack, attackRate) + bonusAttack;
    }


    public final int getTotalDefense() {
        return baseDefense + CombatFormulas.percentOf(baseDefense, defenseRate) + bonusDefense;
    }


    /**
     * Slots 0, 2, 4 and 10 accept only an id found in equipIds, weaponIds, armorIds or petIds, and
     * return false when that list is null. The other slots test the item's category. Any slot
     * number not listed returns false.
     */
    public final boolean canEquip(byte slot, ItemView item) {
        int id = item.item.getId();
        switch (slot) {
            case 0:
                if (equipIds == null) {
                    return false;
                }
                for (int i = 0; i < equipIds.length; i++) {
                    if (id == equipIds[i]) {
                        return true;
                    }
                }
                break;
            case 1:
                if (item.item.getCategory() == 11) {
                    return true;
                }
                break;
            case 2:
                if (weaponIds == null) {
                    return false;
                }
                for (int i = 0; i < weaponIds.length; i++) {
                    if (id == weaponIds[i]) {
                        return true;
                    }
                }
                break;
            case 3:
                if (item.item.getCategory() == 6) {
                    return true;
                }
                break;
            case 4:
                if (armorIds == null) {
                    return false;
                }
                for (int i = 0; i < armorIds.length; i++) {
                    if (id == armorIds[i]) {
                        return true;
                    }
                }
                break;
            case 5:
                if (item.item.getCategory() == 8) {
                    return true;
                }
                break;
            case 6:
                if (item.item.getCategory() == 7) {
                    return true;
                }
                break;
            case 7:
                if (item.item.getCategory() == 12) {
                    return true;
                }
                break;
            case 8:
            // Slots 8 and 9 share one rule and accept items of category 9 or 10.
            case 9:
                if (item.item.getCategory() == 9) {
                    return true;
                }
                if (item.item.getCategory() == 10) {
                    return true;
                }
                break;
            case 10:
                if (petIds == null) {
                    return false;
                }
                for (int i = 0; i < petIds.length; i++) {
                    if (id == petIds[i]) {
                        return true;
                    }
                }
                break;
            case 11:
                if (item.item.getCategory() == 400) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * True exactly when the record carried at least one pet id.
     */
    public final boolean hasPetIds() {
        if (petIds == null) {
            return false;
        }
        return true;
    }


    /**
     * Returns the array itself, so the caller sees later refreshes and its own writes reach this
     * object.
     */
    public final int[] getStatValues() {
        return statValues;
    }


    /**
     * Must run after the current player has an actor, which supplies most of the damage and
     * defense inputs.
     */
    public final void refreshStatValues() {
        if (statValues == null) {
            statValues = new int[23];
        }


        Character chat = GameContext.getInstance().getPlayer();
        statValues[22] = maxHp;
        ActorEntity actor = chat.getActor();
        int mpPercent = maxMp;
        int totalAtk = attackPower;
        // Above 100000 both numbers are divided by 100, keeping maxMp*100 inside int range. The
        // ratio stays roughly the same.
        if (totalAtk > 100000) {
            mpPercent /= 100;
            totalAtk /= 100;
        }
        // Example: maxMp 1234 and attackPower 5000 give 123400/5000 = 24 whole percent. The
        // remainder, 3400, times 100 over 5000 gives 68 hundredths, so the result reads 24.68.
        int mpFull = mpPercent * 100 / totalAtk;
        int mpDec = (mpPercent * 100 - mpFull * totalAtk) * 100 / totalAtk;
        statValues[0] = mpFull;
        statValues[1] = mpDec;

        statValues[2] = hitRate;
        statValues[3] = dodgeRate;
        statValues[4] = blockRate;
        statValues[5] = critRate;

        statValues[6] = race;
        statValues[7] = job;
        // Index 4 is physical, 5 fire, 0 ice, 1 lightning, 2 poison and 3 dark; index 6 stays
        // zero.
        int[] maxStats = new int[7];
        int[] minStats = new int[7];
        int[] weights = new int[7];
        maxStats[4] = actor.getPhysicalMaxDamage() + actor.getPhysicalMaxBonus();
        minStats[4] = actor.getPhysicalMinDamage() + actor.getPhysicalMinBonus();
        weights[4] = actor.getPhysicalRate();
        maxStats[5] = actor.getFireMaxDamage();
        minStats[5] = actor.getFireMinDamage();
        weights[5] = actor.getFireRate();
        maxStats[0] = actor.getIceMaxDamage();
        minStats[0] = actor.getIceMinDamage();
        weights[0] = actor.getIceRate();
        maxStats[1] = actor.getLightningMaxDamage();
        minStats[1] = actor.getLightningMinDamage();
        weights[1] = actor.getLightningRate();
        maxStats[2] = actor.getPoisonMaxDamage();
        minStats[2] = actor.getPoisonMinDamage();
        weights[2] = actor.getPoisonRate();
        maxStats[3] = actor.getDarkMaxDamage();
        minStats[3] = actor.getDarkMinDamage();
        weights[3] = actor.getDarkRate();
        // Grade 5 passes dodgeRate and every other grade passes hitRate.
        int critVal = grade == 5 ? statValues[3] : statValues[2];
        // The maximum-damage pass keeps only its first total. The minimum-damage pass keeps both
        // of its totals, in entries 9 and 10.
        int[] range = CombatFormulas.computeDamageTotalsNoResist(maxStats, weights, null, critVal);
        statValues[8] = range[0];
        range = CombatFormulas.computeDamageTotalsNoResist(minStats, weights, null, critVal);
        statValues[9] = range[0];
        statValues[10] = range[1];


        // Hit and dodge are the actor's value raised by its percent; crit is taken as is.
        statValues[11] = CombatFormulas.increaseByPercent(actor.getHitValue(), actor.getHitPercent());
        statValues[12] = CombatFormulas.increaseByPercent(actor.getDodgeValue(), actor.getDodgePercent());
        statValues[13] = actor.getCritValue();


        // Only the first entry of each of the four actor arrays is kept.
        short[] subs = actor.getResistances();
        statValues[14] = subs[0];
        subs = actor.getPenetrations();
        statValues[15] = subs[0];


        subs = actor.getReflections();
        statValues[16] = subs[0];
        subs = actor.getAbsorptions();
        statValues[17] = subs[0];


        statValues[19] = getTotalAttack();
        statValues[21] = getTotalDefense();
    }


    public final byte getType() {
        return type;
    }


    public final void setType(byte type) {
        this.type = type;
    }


    public final boolean isFirstType() {
        if (type == 1) {
            return true;
        }
        return false;
    }


    public final ItemInfo[] getSkills() {
        return skills;
    }


    public final void setSkills(ItemInfo[] skills) {
        this.skills = skills;
    }


    /**
     * No bounds check: index must be within the skills array.
     */
    public final ItemInfo getSkill(byte index) {
        return skills[index];
    }


    public final void setSkill(byte index, ItemInfo skill) {
        skills[index] = skill;
    }


    /**
     * Linear search returning the first skill with this item id, or null when none matches.
     */
    public final ItemInfo findSkill(short itemId) {
        for (int i = 0; i < skills.length; i++) {
            if (itemId == skills[i].itemId) {
                return skills[i];
            }
        }
        return null;
    }


    public final ItemList getSkillBook() {
        return skillBook;
    }


    /**
     * Same search as findSkill, but returns the position, or -1.
     */
    public final int indexOfSkill(short itemId) {
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].itemId == itemId) {
                return i;
            }
        }
        return -1;
    }


    public final byte getSubType() {
        return subType;
    }

    /**
     * The mercenary's combat mode as last chosen in its picker: 0 attacks on its own, 1 attacks
     * only when attacked, 2 only follows. Kept apart from type, which says whether it is out.
     */
    public final byte getCombatMode() {
        return combatMode;
    }

    public final void setCombatMode(byte combatMode) {
        this.combatMode = combatMode;
    }


    /**
     * Chooses a chat tab from subType: 0 selects tab 0, 1 selects tab 3, 2 selects tab 1, and any
     * other value falls back to tab 0.
     */
    public final void setSubType(byte subType) {
        this.subType = subType;
        Character chat = GameContext.getInstance().getPlayer();
        byte msgType = 0;
        if (subType == 0) {
            msgType = 0;
        } else if (subType == 1) {
            msgType = 3;
        } else if (subType == 2) {
            msgType = 1;
        }

        ChatScreen3.getInstance().selectTab(msgType);
    }
}
