/*
 * Reads an option with an int code, its text and an enabled flag, which is true only when that
 * byte is 1. Then comes a type byte, and type 1 adds a link string, a link-type byte and an int
 * link value.
 */
package unnamed;

public final class MenuOption {
    public int code;
    public boolean enabled;
    public String link;
    public byte linkType;
    public int linkValue;
    public String text;
    public byte type;

    public MenuOption(ReaderState byteArrayInputStream) {
        boolean z = false;
        this.code = byteArrayInputStream.readInt();
        this.text = byteArrayInputStream.readString();
        if (byteArrayInputStream.readByte() == (byte) 1) {
            z = true;
        }
        this.enabled = z;
        this.type = byteArrayInputStream.readByte();
        if (this.type == 1) {
            this.link = byteArrayInputStream.readString();
            this.linkType = byteArrayInputStream.readByte();
            this.linkValue = byteArrayInputStream.readInt();
        }
    }
}
