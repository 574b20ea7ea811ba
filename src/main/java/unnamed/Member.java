package unnamed;

/**
 * Another player as the lists and views show it: a rank-list or friend-list entry
 * (PlayerStateMessage STATS, SocialMenuScreen), the owner of an equipment view (EquipmentScreen,
 * through EquipBase) and a player seen on the map (EquipBase, 88/REGION).
 *
 * The layout read cannot be recovered from the code, so read takes the plainest one that fills
 * what those callers read (little-endian like every payload):
 *   int id; str name;
 *   byte camp (1 or 2, the L or B side: the camp badge and HeroAvatar.setAppearanceMode's first
 *        argument); byte type (the class, 1 to 5); byte gender (0 man, 1 girl); byte race (0
 *        none, else the race icon);
 *   byte starred (1 marks a friend); int blood (the blood feud count, shown above 0);
 *   byte highlighted (1 draws the name in red); byte status (the online state, caption frame 5 +
 *        status).
 * level, rank and score come before the record in the rank list and are set by its reader; slot
 * is the map slot the player stands in. soulPoints and the part ids are filled by the equipment
 * preview of the local player (BattleEquipScreen).
 */
public final class Member {
    public int id;
    public String name;
    public byte camp;
    public byte type;
    public byte gender;
    public byte race;
    public byte starred;
    public int blood;
    public byte highlighted;
    public byte status;

    public byte level;
    public byte rank;
    public int score;
    public byte slot;

    public int soulPoints;
    public short headId;
    public short hairId;
    public short bodyId;
    public short weaponId;

    public final void read(ReaderState reader) {
        this.id = reader.readInt();
        this.name = reader.readString();
        this.camp = reader.readByte();
        this.type = reader.readByte();
        this.gender = reader.readByte();
        this.race = reader.readByte();
        this.starred = reader.readByte();
        this.blood = reader.readInt();
        this.highlighted = reader.readByte();
        this.status = reader.readByte();
    }

    /** A race icon is drawn in place of the class icon when the player has a race. */
    public final boolean hasRace() {
        return this.race > 0;
    }
}
