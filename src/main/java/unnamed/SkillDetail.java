/*
 * Reads one skill entry: an id int, a name string and a count byte, then count rows of three
 * shorts stored in parallel arrays. Getters return null until read has run.
 */
package unnamed;

// 技能属性详情
//
// 用在 PlayerProfile 里的 details[]；values/costs/extras 三组数组都长 count。
public final class SkillDetail {
    private int id;
    private String name;
    private byte count;
    private short[] values;
    private short[] costs;
    private short[] extras;

    public final void read(ReaderState sr) {
        this.id = sr.readInt();
        this.name = sr.readString();
        this.count = sr.readByte();
        // count is a signed byte, so a wire value above 127 arrives negative and these allocations
        // throw.
        this.values = new short[this.count];
        this.costs = new short[this.count];
        this.extras = new short[this.count];
        // Each row is read interleaved as value, cost, extra, so index i in all three arrays
        // describes the same row.
        for (int i = 0; i < this.count; i++) {
            this.values[i] = sr.readShort();
            this.costs[i] = sr.readShort();
            this.extras[i] = sr.readShort();
        }
    }

    public final short[] getCosts() { return costs; }
    public final short[] getValues() { return values; }
    public final short[] getExtras() { return extras; }
    public final int getId() { return id; }
    public final String getName() { return name; }
}
