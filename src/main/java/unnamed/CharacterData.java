package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stat block filled by read. items, data and equipSlots are not read there.
 *
 * What the callers take the fields for: maxHp is the level, maxMp the experience and attackPower
 * the experience the next level needs; category is the class (1 to 5, 5 the archer), subtype the
 * camp (1 or 2, the L or B hero art), count the hair style and tier the body (0 man, 1 girl),
 * in the order HeroAvatar.setAppearanceMode takes them as (subtype, category, tier, count).
 * baseAttack, attackRate and bonusAttack are the max HP's base, percent and flat bonus, so
 * getTotalAttack is the max HP (StatEffect raises it, BattleScreen refills the bars to it), and
 * the defense three and getTotalDefense are the max MP's.
 */
public class CharacterData {
    private int code;
    public String name;
    public byte category;
    public byte subtype;
    public byte count;
    public byte tier;
    public byte flag;


    public int maxHp;
    public int maxMp;
    public int attackPower;

    private int rawFlags;
    public int baseAttack;
    public int bonusAttack;
    public short attackRate;


    private int rawMask;
    public int baseDefense;
    public int bonusDefense;
    public short defenseRate;

    public int hitRate;
    public int dodgeRate;
    public int critRate;
    public int blockRate;


    public short speedA;
    public short speedB;
    public short speedC;
    private short maxLevel;
    private short maxExp;
    private short maxSkill;

    public byte slotCount;
    public short[] equipSlots = new short[6];

    public NpcDef[] items;
    public byte[] data;

    // Not part of the read layout: filled by the screens and packets that learn them.
    // Appearance part ids the hero avatar is built from (PlayerCharacter2.createMoveQueue) and the
    // battle screens copy.
    public short headId;
    public short hairId;
    public short bodyId;
    public short weaponId;
    public short legId;

    // Guild standing, kept across config replacements by PlayerCharacter2.setConfig.
    public int guildId;
    public short titleId;
    public int honor;
    public byte guildRank;

    // The dungeon mode the player runs instances in, 0 normal or 1 hero (PlayerStateMessage sets
    // it, the mercenary menu switches it), and the chat flag the settings reply carries.
    public byte copyMode;
    public byte chatFlag;

    // Combat bonuses CombatTurn reads: attackBonus for the attack level, specialAttackBonus in
    // percent for special attacks, statBonus adds one tenth of itself in percent to the element
    // attacks.
    public int attackBonus;
    public int specialAttackBonus;
    public int statBonus;

    private static String[] classNames = {"Kỵ sĩ", "Pháp sư", "Chiến binh", "Vu sư", "Thợ săn"};
    private static String[] altClassNames = {"Kỹ sĩ", "ảo thuật gia", "Chiến binh", "Vu sư", "Thợ săn"};
    private static String[] subclassNames = {"Kỵ sĩ cuồng nhiệt", "Kỵ sĩ thánh quang", "Pháp sư nguyên tố", "Pháp sư cân bằng", "Chiến binh cuồng bạo", "Chiến binh phòng ngự", "Vu sư hắc ám", "Vu sư bảo hộ", "Thợ săn sinh tồn", "Thợ săn hủy diệt"};
    private static String[] factionNames = {"trung lập", "liên minh", "bộ lạc"};

    static {
        String[] genderNames = {"nam giới", "nữ giới"};
    }

    public final boolean isActive() {
        if (count > 0) {
            return true;
        }
        return false;
    }


    /**
     * Fields are read in stream order, so reordering, adding or removing a read shifts every later
     * field.
     */
    public static CharacterData read(ReaderState r) {
        CharacterData d = new CharacterData();
        d.code = r.readInt();
        d.name = r.readString();
        d.category = r.readByte();
        d.subtype = r.readByte();
        d.count = r.readByte();
        d.tier = r.readByte();
        d.flag = r.readByte();
        d.maxHp = r.readInt();
        d.maxMp = r.readInt();
        d.attackPower = r.readInt();
        d.rawFlags = r.readInt();
        d.baseAttack = r.readInt();
        d.bonusAttack = r.readInt();
        d.attackRate = r.readShort();
        d.rawMask = r.readInt();
        d.baseDefense = r.readInt();
        d.bonusDefense = r.readInt();
        d.defenseRate = r.readShort();
        d.hitRate = r.readInt();
        d.dodgeRate = r.readInt();
        d.critRate = r.readInt();
        d.blockRate = r.readInt();
        d.speedA = r.readShort();
        d.speedB = r.readShort();
        d.speedC = r.readShort();
        d.maxLevel = r.readShort();
        d.maxExp = r.readShort();
        d.maxSkill = r.readShort();
        return d;
    }


    /**
     * The rate scales only the base attack, and the bonus is added unscaled. Defense follows the
     * same rule.
     */
    public int getTotalAttack() {
        return baseAttack + CombatFormulas.percentOf(baseAttack, attackRate) + bonusAttack;
    }


    public int getTotalDefense() {
        return baseDefense + CombatFormulas.percentOf(baseDefense, defenseRate) + bonusDefense;
    }


    /**
     * Class ids are 1-based, so only 1 to 5 are valid and anything else throws
     * ArrayIndexOutOfBoundsException. getAltClassName takes the same range and getSubclassName
     * takes 1 to 10.
     */
    public static String getClassName(byte classId) {
        return classNames[classId - 1];
    }


    public static String getAltClassName(byte classId) {
        return altClassNames[classId - 1];
    }


    public static String getSubclassName(byte classId) {
        return subclassNames[classId - 1];
    }


    /**
     * Faction is 0-based, from 0 to 2.
     */
    public static String getFactionName(byte faction) {
        return factionNames[faction];
    }


    public static void drawIcon(Graphics g, byte category, byte subtype, int col, int x, int y, boolean selected) {
        SpriteBase sprite = GraphicsUtil.newBoxAction;
        if (selected) {
            GameUtil.drawImageClipped(g, sprite.image, x, y, 100, 80, 50, 50);
        } else {
            sprite.drawFrame(g, x, y, 29);
        }
        // The icon row is (category - 1) + subtype * 2 in 20-px rows, and col picks a 21-px
        // column. Category 2 with subtype 1 reads row 3, at y = 60.
        int index = category - 1;
        index += subtype << 1;
        int shade = GraphicsUtil.newBoxAction.frames[0][1] > 26 ? 17 : 3;
        GameUtil.drawImageAnchored(g, GraphicsUtil.headImage, x, y, 27, 26, col * 21, index * 20, 21, 20, shade);
    }


    public static void drawIconSimple(Graphics g, byte category, byte subtype, int col, int x, int y) {
        drawIcon(g, category, subtype, col, x, y, false);
    }


    /**
     * Returns a 0xRRGGBB colour for ranks 1 to 5, and 0 for anything else.
     */
    public static int getRankColor(byte rank) {
        switch (rank) {
            case 1:
                return 16776192;
            case 2:
                return 7271080;
            case 3:
                return 16744268;
            case 4:
                return 9152757;
            case 5:
                return 9352288;
            default:
                return 0;
        }
    }
}
