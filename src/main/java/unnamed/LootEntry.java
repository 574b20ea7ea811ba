/*
 * Reads a reward entry with an int code, a label, a kind byte and an int amount. Then comes one
 * optional field chosen by the reader's index, and finally a level byte.
 */
package unnamed;

public final class LootEntry {
    public int amount;
    public int code;
    public byte kind;
    public String label;
    public byte level;
    public byte subKind;
    public int subValue;

    public LootEntry(ReaderState byteArrayInputStream) {
        this.code = byteArrayInputStream.readInt();
        this.label = byteArrayInputStream.readString();
        this.kind = byteArrayInputStream.readByte();
        this.amount = byteArrayInputStream.readInt();
        // Which extra field is present depends on the value of ReaderState.getIndex(). Index 4899
        // adds a byte, 4953 adds an int, and any other index adds nothing before the level.
        if (byteArrayInputStream.getIndex() == 4899) {
            this.subKind = byteArrayInputStream.readByte();
        } else if (byteArrayInputStream.getIndex() == 4953) {
            this.subValue = byteArrayInputStream.readInt();
        }
        this.level = byteArrayInputStream.readByte();
    }
}
