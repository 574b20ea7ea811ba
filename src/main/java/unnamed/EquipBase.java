package unnamed;

/**
 * The look of another player: the player record (class, gender and level that
 * HeroAvatar.setAppearanceMode and CharacterData.drawIcon take), the face/hair index passed next
 * to them, and the equipment frame set (HeroAssets) applied with applyFrameData; read in that
 * order. It is the equipment view's profile (reply 0x0207, EquipStats.profile), a battle unit's
 * player record (NodeTable) and, for players seen on the map (88/REGION), it also carries the
 * map position (x, y in pixels), the flags byte and the slot type read before it.
 */
public final class EquipBase {
    public byte slotType;
    public short x;
    public short y;
    public byte flags;
    public Member member;
    public byte equipAppearance;
    public HeroAssets frameData;

    public final void read(ReaderState reader) {
        this.member = new Member();
        this.member.read(reader);
        this.equipAppearance = reader.readByte();
        this.frameData = new HeroAssets();
        this.frameData.read(reader);
    }
}
