/*
 * Keeps a list of named entries, each with an int id, a name, a short flag word and a pair {index,
 * 0}, followed by a list of groups, each with a kind byte, a title and a description. Everything
 * is read from the stream only when the type byte is 0; for any other type only the type is stored
 * in value. namesByMask and pairsByMask both pick out the entries whose flag word has the bit
 * chosen by a filter from 1 to 5, keeping table order.
 */
package unnamed;

public final class AttrTable extends ByteHolder {
    private short[][] pairs;
    public String[] groupDescs;
    public String[] groupTitles;
    private byte[] groupKinds;
    private short[] flags;
    private String[] names;
    private byte count;
    private int[] ids;
    public byte groupCount;

    public AttrTable(byte type, ReaderState state) {
        // A read exception is only printed. count may then already hold the stream's size while
        // the arrays are only partly filled.
        try {
            this.value = type;
            if (type == 0) {
                this.count = state.readByte();
                this.ids = new int[this.count];
                this.names = new String[this.count];
                this.flags = new short[this.count];
                this.pairs = new short[this.count][2];
                int index = 0;
                while (index < this.count) {
                    this.ids[index] = state.readInt();
                    this.names[index] = state.readString();
                    this.flags[index] = state.readShort();
                    // Each pair starts as {its own index, 0}.
                    this.pairs[index][0] = (short) index;
                    this.pairs[index][1] = 0;
                    index++;
                }
                this.groupCount = state.readByte();
                this.groupKinds = new byte[this.groupCount];
                this.groupTitles = new String[this.groupCount];
                this.groupDescs = new String[this.groupCount];
                for (int group = 0; group < this.groupCount; group++) {
                    this.groupKinds[group] = state.readByte();
                    this.groupTitles[group] = state.readString();
                    this.groupDescs[group] = state.readString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The method makes two passes: the first counts matches to size the result, and the second
     * copies the names across in table order. A filter outside 1 to 5 matches nothing and returns
     * an empty array.
     */
    public final String[] namesByMask(byte filter) {
        int matchCount = 0;
        int index = 0;
        while (index < this.count) {
            if (hasBit(this.flags[index], filter)) {
                matchCount++;
            }
            index++;
        }
        String[] names = new String[matchCount];
        int entry = 0;
        index = 0;
        while (entry < this.count) {
            if (hasBit(this.flags[entry], filter)) {
                names[index] = this.names[entry];
                index++;
            }
            entry++;
        }
        return names;
    }

    /**
     * The returned rows are the table's own short[2] arrays, not copies, so writing to them
     * changes this table.
     */
    public final short[][] pairsByMask(byte filter) {
        int matchCount = 0;
        int index = 0;
        while (index < this.count) {
            if (hasBit(this.flags[index], filter)) {
                matchCount++;
            }
            index++;
        }
        short[][] pairs = new short[matchCount][];
        int entry = 0;
        index = 0;
        while (entry < this.count) {
            if (hasBit(this.flags[entry], filter)) {
                pairs[index] = this.pairs[entry];
                index++;
            }
            entry++;
        }
        return pairs;
    }

    /**
     * Filters 1 to 5 map to bits 4 down to 0. For example, flags 0x12 has bits 4 and 1 set, so it
     * matches filter 1 and filter 4 only.
     */
    private static boolean hasBit(short value, byte index) {
        int bit;
        switch (index) {
            case 1:
                bit = 4;
                break;
            case 2:
                bit = 3;
                break;
            case 3:
                bit = 2;
                break;
            case 4:
                bit = 1;
                break;
            case 5:
                bit = 0;
                break;
            default:
                return false;
        }
        return (value & (1 << bit)) != 0;
    }
}
