/*
 * Holds one record read straight from a ReaderState in a fixed order: an int serial, the title
 * string, a short icon id, the description string, one flag byte, then two shorts.
 */
package unnamed;

public final class Achievement {
    private byte flag;
    private int serial;
    public String desc;
    public short costA;
    public short costB;
    public short iconId;
    public String title;

    /**
     * The read order must match the stream layout exactly, since moving one call shifts every
     * field read after it.
     */
    public Achievement(ReaderState byteArrayInputStream) {
        this.serial = byteArrayInputStream.readInt();
        this.title = byteArrayInputStream.readString();
        this.iconId = byteArrayInputStream.readShort();
        this.desc = byteArrayInputStream.readString();
        this.flag = byteArrayInputStream.readByte();
        this.costA = byteArrayInputStream.readShort();
        this.costB = byteArrayInputStream.readShort();
    }
}
