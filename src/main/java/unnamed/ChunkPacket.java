package unnamed;

/**
 * Handler of group 0x73 (PacketDispatcher.getCombatHandler): money/exp pickup, taking items out
 * of a loot bag, loading an actor's fill data, the death notice and the revive reply. The replies
 * are read by PacketDispatcher (group 115) into the public fields; the screens poll the flags.
 */
public final class ChunkPacket extends Connection2 {
    // 0x7301: pickup result, exp/money amounts shown over player and opponent
    public byte mode;
    public byte itemWidth;
    public byte itemHeight;
    public int bCurrentBox;
    public int gender;
    public boolean enum0;

    // 0x7305: items taken from a loot bag (reply to requestTake)
    public boolean resultReceived;
    public byte result;
    public byte takenCount;
    public byte[] takenItemIds;
    public ItemView[] takenItems;

    // 0x7307: fill data of one actor (reply to requestLoad)
    public boolean pending;
    public GradientFill data;

    // 0x7311: death notice; kind 1 offers the soul stone revive
    public boolean hasFill;
    public byte fillKind;

    // 0x7313: revive reply; kind 0 is a finished revive
    public boolean hasStyle;
    public byte styleKind;

    public ChunkPacket(int group) {
        super(group);
    }

    /**
     * Asks to take the given item ids out of the loot bag at tile (tileX, tileY).
     */
    public final void requestTake(byte tileX, byte tileY, byte count, byte[] itemIds) {
        ReaderState packet = new ReaderState();
        packet.setIndex(4);
        packet.writeByte(tileX);
        packet.writeByte(tileY);
        packet.writeByte(count);
        for (int i = 0; i < count; ++i) {
            packet.writeByte(itemIds[i]);
        }
        this.writeTo(packet);
    }

    /**
     * Asks for the fill data of the actor with the given id; the reply sets pending and data.
     */
    public final void requestLoad(short id) {
        ReaderState packet = new ReaderState();
        packet.setIndex(6);
        packet.writeShort(id);
        this.writeTo(packet);
    }

    /**
     * Drops the replies of an earlier death: the revive reply and the loaded fill.
     */
    public final void resetState() {
        this.hasStyle = false;
        this.styleKind = 0;
        this.pending = false;
        this.data = null;
    }
}
