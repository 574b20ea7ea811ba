/*
 * Two lazily created record tables, primary and secondary, are filled from a ReaderState as
 * parallel arrays indexed by record number, and each getter returns one field of one record. Each
 * load method writes into the instance made by the matching getter, so getPrimary or getSecondary
 * must run before loadPrimary or loadSecondary. After reset, the next getter call yields a fresh
 * empty instance that must be loaded again. The secondary table fills only codes, names, levels,
 * tiers and values, and the primary fills every array except codes.
 */
package unnamed;

public final class GameDataTable {
    private static GameDataTable primaryInstance;
    private static GameDataTable secondaryInstance;

    private short recordCount;
    private short[] ids;
    private byte[] flags;
    private String[] names;
    private byte[] levels;
    private byte[] tiers;
    private int[] values;
    private int[] extras;
    private String[] labels;
    private int[] weights;
    private byte[] codes;

    public static GameDataTable getPrimary() {
        if (primaryInstance == null) {
            primaryInstance = new GameDataTable();
        }
        return primaryInstance;
    }

    public static GameDataTable getSecondary() {
        if (secondaryInstance == null) {
            secondaryInstance = new GameDataTable();
        }
        return secondaryInstance;
    }

    public static void reset() {
        primaryInstance = null;
        secondaryInstance = null;
    }

    public static void loadSecondary(ReaderState reader) {
        // The count is read as a signed byte, so the secondary table holds at most 127 records. It
        // is kept in recordCount so getCount works for both tables.
        byte count = (byte) (secondaryInstance.recordCount = reader.readByte());
        secondaryInstance.codes = new byte[count];
        secondaryInstance.names = new String[count];
        secondaryInstance.levels = new byte[count];
        secondaryInstance.tiers = new byte[count];
        secondaryInstance.values = new int[count];

        // Fields are read per record in stream order: code, name, level, tier, value. Reordering
        // these reads would misalign every later value.
        for (int i = 0; i < count; i++) {
            secondaryInstance.codes[i] = reader.readByte();
            secondaryInstance.names[i] = reader.readString();
            secondaryInstance.levels[i] = reader.readByte();
            secondaryInstance.tiers[i] = reader.readByte();
            secondaryInstance.values[i] = reader.readInt();
        }
    }

    public final byte getCode(int i) {
        return this.codes[i];
    }

    public static void loadPrimary(ReaderState reader) {
        // The primary count is a short, so up to 32767 records fit.
        primaryInstance.recordCount = reader.readShort();
        primaryInstance.ids = new short[primaryInstance.recordCount];
        primaryInstance.flags = new byte[primaryInstance.recordCount];
        primaryInstance.names = new String[primaryInstance.recordCount];
        primaryInstance.levels = new byte[primaryInstance.recordCount];
        primaryInstance.tiers = new byte[primaryInstance.recordCount];
        primaryInstance.labels = new String[primaryInstance.recordCount];
        primaryInstance.values = new int[primaryInstance.recordCount];
        primaryInstance.extras = new int[primaryInstance.recordCount];
        primaryInstance.weights = new int[primaryInstance.recordCount];

        // Per record the stream holds id, flag, name, level, tier, label, value, extra and weight,
        // and the reads must keep that order.
        for (int i = 0; i < primaryInstance.recordCount; i++) {
            primaryInstance.ids[i] = reader.readShort();
            primaryInstance.flags[i] = reader.readByte();
            primaryInstance.names[i] = reader.readString();
            primaryInstance.levels[i] = reader.readByte();
            primaryInstance.tiers[i] = reader.readByte();
            primaryInstance.labels[i] = reader.readString();
            primaryInstance.values[i] = reader.readInt();
            primaryInstance.extras[i] = reader.readInt();
            primaryInstance.weights[i] = reader.readInt();
        }
    }

    public final short getId(int i) {
        return this.ids[i];
    }

    public final int getValue(int i) {
        return this.values[i];
    }

    public final byte getLevel(int i) {
        return this.levels[i];
    }

    public final byte getTier(int i) {
        return this.tiers[i];
    }

    public final int getWeight(int i) {
        return this.weights[i];
    }

    public final String getName(int i) {
        return this.names[i];
    }

    public final byte getFlag(int i) {
        return this.flags[i];
    }

    public final short getCount() {
        return this.recordCount;
    }

    public final String getLabel(int i) {
        return this.labels[i];
    }
}
