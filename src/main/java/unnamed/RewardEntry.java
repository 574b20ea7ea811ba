/*
 * Builds reward records through two factories. create copies all six arguments into the fields.
 * createFlagged keeps only count, price and flag, and fixes the rest to item id 524, kind 0,
 * quality 0 and grade 1.
 */
package unnamed;

public final class RewardEntry {
    public int count;
    public boolean flag;
    public byte kind;
    private byte grade;
    public byte quality;
    public int price;
    public short itemId;

    public static RewardEntry create(short itemId, int count, int price, byte kind, byte value, byte grade) {
        RewardEntry entry = new RewardEntry();
        entry.itemId = itemId;
        entry.count = count;
        entry.price = price;
        entry.kind = kind;
        entry.quality = value;
        entry.grade = grade;
        return entry;
    }

    /**
     * The first argument and the kind, value and extra arguments are ignored.
     */
    public static RewardEntry createFlagged(short unused, int count, int price, byte kind, byte value, byte extra, boolean flag) {
        RewardEntry entry = new RewardEntry();
        entry.itemId = (short) 524;
        entry.count = count;
        entry.price = price;
        entry.kind = (byte) 0;
        entry.quality = (byte) 0;
        entry.grade = (byte) 1;
        entry.flag = flag;
        return entry;
    }
}
