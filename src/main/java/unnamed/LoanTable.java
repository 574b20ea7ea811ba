package unnamed;

/**
 * Loan offers of the bank (reply 0x1802, read into ActionPacket.resource). The offers are grouped
 * by loan amount: getKinds() lists the amounts, getLoans(amount) the offers for one amount.
 * Stream: kind count (byte); per kind the amount (int), an offer count (byte) and per offer id
 * (int), term in days (short), due date (int) and collateral (int).
 */
public final class LoanTable {
    private int[] kinds;
    private Loan[][] loans;

    public LoanTable(ReaderState reader) {
        byte kindCount = reader.readByte();
        this.kinds = new int[kindCount];
        this.loans = new Loan[kindCount][];
        for (int i = 0; i < kindCount; ++i) {
            this.kinds[i] = reader.readInt();
            byte loanCount = reader.readByte();
            this.loans[i] = new Loan[loanCount];
            for (int j = 0; j < loanCount; ++j) {
                Loan loan = new Loan();
                loan.id = reader.readInt();
                loan.term = reader.readShort();
                loan.dueDate = reader.readInt();
                loan.collateral = reader.readInt();
                this.loans[i][j] = loan;
            }
        }
    }

    public final int[] getKinds() {
        return this.kinds;
    }

    /**
     * The offers for the given loan amount, or an empty array when no kind has that amount.
     */
    public final Loan[] getLoans(int amount) {
        for (int i = 0; i < this.kinds.length; ++i) {
            if (this.kinds[i] == amount) {
                return this.loans[i];
            }
        }
        return new Loan[0];
    }

    public static final class Loan {
        public int id;
        public short term;
        public int dueDate;
        public int collateral;
    }
}
