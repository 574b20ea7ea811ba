/*
 * Keeps a list of entries, each holding an int id, a name, a kind byte, an int value, an int mask
 * and a level byte. They are read only when the type byte is 0; for any other type only value is
 * set. The four ByMask methods each return one column, keeping only the entries whose mask has the
 * bit chosen by a filter from 1 to 5. They keep table order, so results from the same filter line
 * up by index.
 */
package unnamed;

public final class PropTable extends ByteHolder {
    private int[] ids;
    private int[] values;
    private byte count;
    private byte[] levels;
    private byte[] kinds;
    private int[] masks;
    private String[] names;

    public PropTable(byte type, ReaderState state) {
        try {
            this.value = type;
            if (type == 0) {
                this.count = state.readByte();
                this.ids = new int[this.count];
                this.names = new String[this.count];
                this.kinds = new byte[this.count];
                this.values = new int[this.count];
                this.masks = new int[this.count];
                this.levels = new byte[this.count];
                for (int aa = 0; aa < this.count; aa++) {
                    this.ids[aa] = state.readInt();
                    this.names[aa] = state.readString();
                    this.kinds[aa] = state.readByte();
                    this.values[aa] = state.readInt();
                    this.masks[aa] = state.readInt();
                    this.levels[aa] = state.readByte();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first pass counts matches to size the array, and the second copies them in order. A
     * filter outside 1 to 5 gives an empty array.
     */
    public final String[] namesByMask(byte filter) {
        int aa = 0;
        int ba = 0;
        while (ba < this.count) {
            if (hasBit(this.masks[ba], filter)) {
                aa++;
            }
            ba++;
        }
        String[] names = new String[aa];
        ba = 0;
        int ca = 0;
        while (ba < this.count) {
            if (hasBit(this.masks[ba], filter)) {
                names[ca] = this.names[ba];
                ca++;
            }
            ba++;
        }
        return names;
    }

    /**
     * The loop variables swap roles here compared with namesByMask. ca walks the table and ba
     * fills the result, but the order of the output is the same.
     */
    public final int[] idsByMask(byte filter) {
        int aa = 0;
        int ba = 0;
        while (ba < this.count) {
            if (hasBit(this.masks[ba], filter)) {
                aa++;
            }
            ba++;
        }
        int[] ids = new int[aa];
        int ca = 0;
        ba = 0;
        while (ca < this.count) {
            if (hasBit(this.masks[ca], filter)) {
                ids[ba] = this.ids[ca];
                ba++;
            }
            ca++;
        }
        return ids;
    }

    public final byte[] kindsByMask(byte filter) {
        int aa = 0;
        int ba = 0;
        while (ba < this.count) {
            if (hasBit(this.masks[ba], filter)) {
                aa++;
            }
            ba++;
        }
        byte[] kinds = new byte[aa];
        int ca = 0;
        ba = 0;
        while (ca < this.count) {
            if (hasBit(this.masks[ca], filter)) {
                kinds[ba] = this.kinds[ca];
                ba++;
            }
            ca++;
        }
        return kinds;
    }

    public final int[] valuesByMask(byte filter) {
        int aa = 0;
        int ba = 0;
        while (ba < this.count) {
            if (hasBit(this.masks[ba], filter)) {
                aa++;
            }
            ba++;
        }
        int[] values = new int[aa];
        int ca = 0;
        ba = 0;
        while (ca < this.count) {
            if (hasBit(this.masks[ca], filter)) {
                values[ba] = this.values[ca];
                ba++;
            }
            ca++;
        }
        return values;
    }

    /**
     * Filter 1 tests bit 4 and filter 5 tests bit 0. For example, a mask of 0x09 (bits 3 and 0)
     * matches filters 2 and 5.
     */
    private static boolean hasBit(int value, byte index) {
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
