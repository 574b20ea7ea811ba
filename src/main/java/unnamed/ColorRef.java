package unnamed;

/**
 * The player's current bank loan (reply 0x1806, read into ActionPacket.colorInfo) as the repay
 * panel of LoanDepositScreen shows it. Stream: loan count (byte); when it is above 0, the loan
 * amount, the total to repay and the pledged collateral (ints, in gold) and the seconds left until
 * the loan falls due (int). refresh turns the time left into days, hours and minutes.
 */
public final class ColorRef {
    public byte count;
    public int loanAmount;
    public int totalRepay;
    public int committed;
    // Time left, split for display: days, hours of the day, minutes of the hour.
    public int remainingAmount;
    public int remainingHours;
    public int remainingPoints;
    public boolean expired;
    private long deadline;

    public ColorRef(ReaderState reader) {
        this.count = reader.readByte();
        if (this.count > 0) {
            this.loanAmount = reader.readInt();
            this.totalRepay = reader.readInt();
            this.committed = reader.readInt();
            this.deadline = System.currentTimeMillis() + reader.readInt() * 1000L;
        }
        this.refresh();
    }

    /**
     * Recomputes the time left from the clock. Once the deadline has passed the loan is expired and
     * all three parts are 0.
     */
    public final void refresh() {
        long left = this.deadline - System.currentTimeMillis();
        if (this.count == 0 || left <= 0L) {
            this.expired = this.count > 0;
            this.remainingAmount = 0;
            this.remainingHours = 0;
            this.remainingPoints = 0;
            return;
        }
        this.expired = false;
        int minutes = (int) (left / 60000L);
        this.remainingAmount = minutes / 1440;
        this.remainingHours = minutes / 60 % 24;
        this.remainingPoints = minutes % 60;
    }
}
