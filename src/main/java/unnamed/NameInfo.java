package unnamed;

/**
 * Text of one start-list entry (MovePacket reply 0x29 to command 40, kept in MovePacket.configB).
 * The packet's type code is the result; the text is the entry's content on success and the
 * server's reason otherwise, and is shown either way.
 */
public final class NameInfo {
    public byte result;
    public String text;

    public NameInfo(byte result, ReaderState reader) {
        this.result = result;
        this.text = reader.readString();
    }
}
