/*
 * Holds one entry parsed from a ReaderState. It reads a name, then a byte count of attribute rows
 * (key string, value string, level byte, two shorts each), then description, icon and effect
 * strings. The five per-row arrays are parallel and all have length count, so index i in each
 * array belongs to the same row.
 */
package unnamed;

public final class ItemTemplate {

    // 名字
    private String name;

    // 属性数量
    private byte count;

    // 属性key
    private String[] keys;

    //属性值
    private String[] values;
    private byte[] levels;
    private short[] costs;
    private short[] ranges;

    // 描述
    private String description;

    private String icon;
    private String effect;

    public final String getDescription() { return description; }
    public final String[] getKeys() { return keys; }
    public final short[] getCosts() { return costs; }
    public final byte getCount() { return count; }
    public final byte[] getLevels() { return levels; }
    public final String getIcon() { return icon; }
    public final String getName() { return name; }
    public final short[] getRanges() { return ranges; }
    public final String getEffect() { return effect; }
    public final String[] getValues() { return values; }

    // 数据解析
    public final void read(ReaderState sr) {
        this.name = sr.readString();
        // count is a signed byte, so a wire value above 127 arrives negative and the array
        // allocations below throw. All five arrays must be sized before the loop fills them.
        this.count = sr.readByte();
        this.keys = new String[this.count];
        this.values = new String[this.count];
        this.levels = new byte[this.count];
        this.costs = new short[this.count];
        this.ranges = new short[this.count];
        // Each row's five fields are read in interleaved order, key through range.
        for (int i = 0; i < this.count; i++) {
            this.keys[i] = sr.readString();
            this.values[i] = sr.readString();
            this.levels[i] = sr.readByte();
            this.costs[i] = sr.readShort();
            this.ranges[i] = sr.readShort();
        }
        // The trailing strings are only read correctly if every row consumed exactly its five
        // fields.
        this.description = sr.readString();
        this.icon = sr.readString();
        this.effect = sr.readString();
    }
}
