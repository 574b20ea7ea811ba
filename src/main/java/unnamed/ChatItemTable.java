package unnamed;

/**
 * The paid chat actions offered to a player in a channel (ItemSlot lists them and sends the chosen
 * one back with 0xEE36): per entry the label, the value sent back, the currency type (1 gift card,
 * 2 people's coin, 3 gold) and the price in it.
 *
 * The wire layout of this table is not known from the code; it is read as the plainest layout the
 * callers need, as a second block of the action table reply 0xEE31 after the AttrTable (ItemSlot
 * opens without a request of its own, like ActionSelectPanel does on the AttrTable). Only for
 * type 0: byte count, then count times {int value, UTF label, byte type, int count, short flags},
 * where flags marks the channels the entry is offered in with the same bits as AttrTable: channel
 * 1 is 0x10 down to channel 5 is 0x01. For any other type the table is empty.
 */
public final class ChatItemTable {
    private byte size;
    private int[] values = new int[0];
    private String[] labels = new String[0];
    private byte[] types = new byte[0];
    private int[] counts = new int[0];
    private short[] flags = new short[0];

    public ChatItemTable(byte type, ReaderState reader) {
        if (type != 0) {
            return;
        }
        this.size = reader.readByte();
        this.values = new int[this.size];
        this.labels = new String[this.size];
        this.types = new byte[this.size];
        this.counts = new int[this.size];
        this.flags = new short[this.size];
        for (int i = 0; i < this.size; i++) {
            this.values[i] = reader.readInt();
            this.labels[i] = reader.readString();
            this.types[i] = reader.readByte();
            this.counts[i] = reader.readInt();
            this.flags[i] = reader.readShort();
        }
    }

    /** True when entry i is offered in channel kind (1 to 5); any other kind matches nothing. */
    private boolean offered(int i, byte kind) {
        if (kind < 1 || kind > 5) {
            return false;
        }
        return (this.flags[i] & (1 << (5 - kind))) != 0;
    }

    private int countFor(byte kind) {
        int n = 0;
        for (int i = 0; i < this.size; i++) {
            if (this.offered(i, kind)) {
                n++;
            }
        }
        return n;
    }

    public final String[] getLabels(byte kind) {
        String[] result = new String[this.countFor(kind)];
        int n = 0;
        for (int i = 0; i < this.size; i++) {
            if (this.offered(i, kind)) {
                result[n++] = this.labels[i];
            }
        }
        return result;
    }

    public final int[] getValues(byte kind) {
        int[] result = new int[this.countFor(kind)];
        int n = 0;
        for (int i = 0; i < this.size; i++) {
            if (this.offered(i, kind)) {
                result[n++] = this.values[i];
            }
        }
        return result;
    }

    public final byte[] getTypes(byte kind) {
        byte[] result = new byte[this.countFor(kind)];
        int n = 0;
        for (int i = 0; i < this.size; i++) {
            if (this.offered(i, kind)) {
                result[n++] = this.types[i];
            }
        }
        return result;
    }

    public final int[] getCounts(byte kind) {
        int[] result = new int[this.countFor(kind)];
        int n = 0;
        for (int i = 0; i < this.size; i++) {
            if (this.offered(i, kind)) {
                result[n++] = this.counts[i];
            }
        }
        return result;
    }
}
