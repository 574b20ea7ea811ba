package unnamed;

/**
 * The look of another player as the equipment view (reply 0x0207, EquipStats.profile) carries it:
 * the player record (level, class and face that HeroAvatar.setAppearanceMode takes), the hair
 * index passed as its fourth argument, and the equipment frame set (HeroAssets) applied with
 * applyFrameData. Read in that order.
 */
public final class EquipBase {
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
