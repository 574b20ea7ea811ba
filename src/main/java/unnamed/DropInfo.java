package unnamed;

/**
 * The player's bank deposits (reply 0x180E, read into ActionPacket.layout). Stream: total
 * principal (int), total interest (int), deposit count (byte), then per deposit id (int), amount
 * (int), rate in hundredths of a percent (int), deposit date and maturity date as
 * "yyyy-MM-dd hh:mm" strings, and status (byte, 1 = matured).
 */
public final class DropInfo {
    public int principal;
    public int interest;
    public int count;
    public Deposit[] entries;

    public DropInfo(ReaderState reader) {
        this.principal = reader.readInt();
        this.interest = reader.readInt();
        this.count = reader.readByte();
        this.entries = new Deposit[this.count];
        for (int i = 0; i < this.count; ++i) {
            Deposit deposit = new Deposit();
            deposit.id = reader.readInt();
            deposit.amount = reader.readInt();
            deposit.rate = reader.readInt();
            deposit.depositDate = reader.readString();
            deposit.maturityDate = reader.readString();
            deposit.status = reader.readByte();
            this.entries[i] = deposit;
        }
    }

    /**
     * The date part of a "yyyy-MM-dd hh:mm" string; shorter strings are returned as they are.
     */
    public static String formatDate(String date) {
        if (date.length() > 10) {
            return date.substring(0, 10);
        }
        return date;
    }

    public static final class Deposit {
        public int id;
        public int amount;
        public int rate;
        public String depositDate;
        public String maturityDate;
        public byte status;
    }
}
