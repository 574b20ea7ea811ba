/*
 * Reads a map record in a fixed order: a short id, int x and y, a name and an extra string, a tier
 * byte, a short width and height, and then a hint and a tip string.
 */
package unnamed;

public final class MapInfo {
    public String extra;
    public short height;
    public String hint;
    public short mapId;
    public String nameText;
    public String tip;
    private byte tier;
    public short width;
    public int x;
    public int y;

    public MapInfo(ReaderState byteArrayInputStream) {
        this.mapId = byteArrayInputStream.readShort();
        this.x = byteArrayInputStream.readInt();
        this.y = byteArrayInputStream.readInt();
        this.nameText = byteArrayInputStream.readString();
        this.extra = byteArrayInputStream.readString();
        this.tier = byteArrayInputStream.readByte();
        this.width = byteArrayInputStream.readShort();
        this.height = byteArrayInputStream.readShort();
        this.hint = byteArrayInputStream.readString();
        this.tip = byteArrayInputStream.readString();
    }
}
