/*
 * Reads a name, an int level and an extra string. toKey joins the name and the level with '+', so
 * name "A" with level 3 gives "A+3".
 */
package unnamed;

public final class ValueKey {
    public String extra;
    public int level;
    public String name;

    public ValueKey(ReaderState byteArrayInputStream) {
        this.name = byteArrayInputStream.readString();
        this.level = byteArrayInputStream.readInt();
        this.extra = byteArrayInputStream.readString();
    }

    public final String toKey() {
        StringBuffer buf = new StringBuffer();
        buf.append(this.name);
        buf.append('+');
        buf.append(this.level);
        return buf.toString();
    }
}
