package unnamed;

/**
 * Answer to a quest reward claim (InventoryMessage reply 0x717). The packet's type code is the
 * result: 0 = done and nothing follows, 6 = the bag has no room for the reward items, any other
 * code = the claim was refused; both failures carry the server's text.
 */
public final class LootTable {
    /** Text shown for result 6. */
    public String primaryText;
    /** Text shown for every other failure. */
    public String secondaryText;

    public LootTable(ReaderState reader) {
        byte result = reader.getTypeCode();
        if (result == 6) {
            this.primaryText = reader.readString();
        } else if (result != 0) {
            this.secondaryText = reader.readString();
        }
    }
}
