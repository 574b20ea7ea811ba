/*
 * Reads an int key, a name, a description, an int value and a rarity byte, in that order.
 */
package unnamed;

public final class ItemDesc {
    private int key;
    public byte rarity;
    public String name;
    public String desc;
    public int value;

    public ItemDesc(ReaderState byteArrayInputStream) {
        this.key = byteArrayInputStream.readInt();
        this.name = byteArrayInputStream.readString();
        this.desc = byteArrayInputStream.readString();
        this.value = byteArrayInputStream.readInt();
        this.rarity = byteArrayInputStream.readByte();
    }
}
