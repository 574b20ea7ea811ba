/*
 * Reads an option made of an int code, its text and a type byte. Only type 1 carries a second
 * text, an int sub-code and a flag byte after it.
 */
package unnamed;

public final class DialogOption {
    public int code;
    public int subCode;
    public byte subFlag;
    public String subText;
    public String text;
    public byte type;

    public DialogOption(ReaderState byteArrayInputStream) {
        this.code = byteArrayInputStream.readInt();
        this.text = byteArrayInputStream.readString();
        this.type = byteArrayInputStream.readByte();
        if (this.type == 1) {
            this.subText = byteArrayInputStream.readString();
            this.subCode = byteArrayInputStream.readInt();
            this.subFlag = byteArrayInputStream.readByte();
        }
    }
}
