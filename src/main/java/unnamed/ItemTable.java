package unnamed;

/**
 * The character list of reply 0/21: one row per character of the account, in parallel arrays
 * sized for the 5 slots an account has, so CharacterCreateScreen can append a newly created
 * character in row count before the fresh list arrives.
 *
 * status is the reply's typeCode (0 = ok). Only status 0 carries rows: byte count, then per
 * character an int id, a string name, a short level, a byte gender, a byte class, a byte colour,
 * a byte variant, a byte subclass (0 = none), a string location and its HeroAssets.
 */
public final class ItemTable {
    private static final int SLOTS = 5;

    public byte status;
    public byte count;
    public int[] ids = new int[SLOTS];
    public String[] labels = new String[SLOTS];
    public short[] targets = new short[SLOTS];
    public byte[] levels = new byte[SLOTS];
    public byte[] types = new byte[SLOTS];
    public byte[] costs = new byte[SLOTS];
    public byte[] variants = new byte[SLOTS];
    public byte[] values = new byte[SLOTS];
    public String[] descriptions = new String[SLOTS];
    public HeroAssets[] rewards = new HeroAssets[SLOTS];

    public ItemTable(byte status, ReaderState reader) {
        this.status = status;
        if (status != 0) {
            return;
        }
        this.count = reader.readByte();
        for (int i = 0; i < this.count; i++) {
            this.ids[i] = reader.readInt();
            this.labels[i] = reader.readString();
            this.targets[i] = reader.readShort();
            this.levels[i] = reader.readByte();
            this.types[i] = reader.readByte();
            this.costs[i] = reader.readByte();
            this.variants[i] = reader.readByte();
            this.values[i] = reader.readByte();
            this.descriptions[i] = reader.readString();
            this.rewards[i] = new HeroAssets();
            this.rewards[i].read(reader);
        }
    }
}
