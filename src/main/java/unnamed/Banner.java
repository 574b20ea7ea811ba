package unnamed;

/**
 * Answer to taking a quest from an NPC's quest list (InventoryMessage reply 0x709; the title reply
 * 0x713 carries the same block after its label). The wire layout of this reply is not known from
 * the code, so it is read in the plainest order QuestScreen needs:
 * the packet's type code is the result (0 = quest taken); for 0 follow byte value (the row's new
 * type, written back into the RecordEntry2 of the list), byte flag, and for flag 1 an exit block
 * (ItemRef.read) that QuestScreen offers as a travel popup once the NPC scene is left; for any
 * other result the server's text follows.
 */
public final class Banner {
    /** Type code of the reply: 0 = quest taken, anything else = refused with message. */
    public byte resultCode;
    /** New type of the quest's list row. */
    public byte value;
    /** 1 = an exit to the quest's place follows. */
    public byte flag;
    /** The exit offered after taking the quest (flag 1 only). */
    public ItemRef itemId;
    /** The server's text for a refused quest. */
    public String message;

    public Banner(ReaderState reader) {
        this.resultCode = reader.getTypeCode();
        if (this.resultCode == 0) {
            this.value = reader.readByte();
            this.flag = reader.readByte();
            if (this.flag == 1) {
                this.itemId = ItemRef.read(reader);
            }
        } else {
            this.message = reader.readString();
        }
    }
}
