package unnamed;

/**
 * Deposit offers of the bank (reply 0x180A, read into ActionPacket.shape). Stream: entry count
 * (byte), then per entry the period in days (short) and the rate in hundredths of a percent (int).
 */
public final class DepositTable {
    public Entry[] entries;

    public DepositTable(ReaderState reader) {
        byte count = reader.readByte();
        this.entries = new Entry[count];
        for (int i = 0; i < count; ++i) {
            Entry entry = new Entry();
            entry.period = reader.readShort();
            entry.rate = reader.readInt();
            this.entries[i] = entry;
        }
    }

    public static final class Entry {
        public int period;
        public int rate;
    }
}
