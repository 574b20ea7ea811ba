package unnamed;

/**
 * List of entries offered at the start of the game (MovePacket reply 0x27, kept in
 * MovePacket.configA and shown by Popup.createStartPrompt). Stream: row count (byte), then per
 * row the entry id (short) and its label (string). Choosing a row sends command 40 with the id.
 */
public final class ChatMessageList {
    public byte rowCount;
    public short[] ids;
    public String[] labels;

    public ChatMessageList(ReaderState reader) {
        this.rowCount = reader.readByte();
        this.ids = new short[this.rowCount];
        this.labels = new String[this.rowCount];
        for (int i = 0; i < this.rowCount; ++i) {
            this.ids[i] = reader.readShort();
            this.labels[i] = reader.readString();
        }
    }
}
