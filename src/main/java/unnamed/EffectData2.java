/*
 * Parses one variable-layout record from a ReaderState, where the caller picks the layout with the
 * type argument. Type 0 reads a mode byte and, only when that byte is 1, two counted lists of
 * short/byte pairs and then a trailing stage byte. Type 1 reads an int, a string, three more ints,
 * a byte and two shorts. Type 2 reads a byte and an int, and any other type reads nothing. Fields
 * that belong to the other layouts keep their defaults of 0 or null, so a getter is only
 * meaningful for the layout that filled it.
 */
package unnamed;

// 节点附加数据，按 type 区分三种读法：
//   type=0 → mode 字节；mode=1 时再带两组 (short, byte) 列表和一个 stage 字节
//   type=1 → key / label / scale / value / rank / power / range
//   type=2 → level / value
//
// type 由调用方指定。
public final class EffectData2 {
    private byte mode;
    private short size;
    private short[] ids;
    private byte[] kinds;
    private byte extra;
    private short[] values;
    private byte[] bytes;
    private byte stage;
    private byte level;
    private int value;
    private int key;
    private String label;
    public int scale;
    private byte rank;
    private short power;
    private short range;
    private byte type;

    public static EffectData2 read(ReaderState sr, byte type) {
        EffectData2 e = new EffectData2(type);
        short count;
        switch (type) {
            case 0:
                e.mode = sr.readByte();
                if (e.mode == 1) {
                    e.size = sr.readShort();
                    // The first list's length comes from a short, so a negative size makes the
                    // array allocation throw. Each entry is read as a short id followed directly
                    // by a byte kind, interleaved on the wire.
                    e.ids = new short[count = e.size];
                    e.kinds = new byte[count];
                    for (int i = 0; i < count; i++) {
                        e.ids[i] = sr.readShort();
                        e.kinds[i] = sr.readByte();
                    }
                    e.extra = sr.readByte();
                    // The second list's length is a signed byte, so it holds at most 127 entries.
                    // A wire value above 127 arrives negative and the allocation throws.
                    e.values = new short[e.extra];
                    e.bytes = new byte[e.extra];
                    for (int j = 0; j < e.extra; j++) {
                        e.values[j] = sr.readShort();
                        e.bytes[j] = sr.readByte();
                    }
                    e.stage = sr.readByte();
                }
                break;

            case 1:
                e.key = sr.readInt();
                e.label = sr.readString();
                e.scale = sr.readInt();
                // value is filled by both type 1 and type 2, so getValue works for either layout.
                e.value = sr.readInt();
                e.rank = sr.readByte();
                e.power = sr.readShort();
                e.range = sr.readShort();
                break;

            case 2:
                e.level = sr.readByte();
                e.value = sr.readInt();
                break;
        }
        return e;
    }

    private EffectData2(byte type) { this.type = type; }

    public final byte[] getBytes() { return bytes; }
    public final short[] getValues() { return values; }
    public final short[] getIds() { return ids; }
    public final byte[] getKinds() { return kinds; }
    /**
     * The byte count is widened to short here, so a negative stored count stays negative.
     */
    public final short getExtra() { return extra; }
    public final byte getStage() { return stage; }
    public final short getSize() { return size; }
    public final byte getLevel() { return level; }
    public final int getValue() { return value; }
    public final short getRange() { return range; }
    public final int getKey() { return key; }
    public final short getPower() { return power; }
    public final byte getRank() { return rank; }
}
