package unnamed;

/**
 * One row of an NPC's quest list (InventoryMessage group replies 0x705 and 0x723). Stream: quest
 * id (int), name (string), type (byte: the status shown beside the name, 4 = not yet taken) and
 * index (byte: for type 4 the quest kind, an index into RewardInfo.typeNames).
 */
public final class RecordEntry2 {
    public int id;
    public String name;
    public byte type;
    public byte index;

    public RecordEntry2(ReaderState reader) {
        this.id = reader.readInt();
        this.name = reader.readString();
        this.type = reader.readByte();
        this.index = reader.readByte();
    }
}
