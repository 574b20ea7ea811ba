package unnamed;

/**
 * Another player's equipment view (reply 0x0207, read by GameStateMessage in this field order), or
 * the local preview that BattleEquipScreen fills from StatsCalculator. EquipmentScreen draws the
 * numbers like StatAllocScreen draws stat values 18 and 19 (damage range), 5, 4, 6 (with a percent
 * glyph) and 11 to 14 (the four resists); the names are EquipmentScreen's.
 */
public final class EquipStats {
    public EquipBase profile;
    public int attackMin;
    public int attackMax;
    public int defense;
    public int health;
    public byte critRate;
    public short strength;
    public short agility;
    public short intellect;
    public short stamina;
    public EquipSlots equipSlots;
    // Shown as "[tag]" after the name when not empty.
    public String tag;
}
