/*
 * One entry of a RecordGroup, read as a list of code bytes followed by slots that each hold a
 * kind, an effect id and an int array of a given length. appendMatching writes one colored line
 * per slot when the requested code is among the entry's codes. Lines are numbered from startIndex,
 * and the next number is returned so the group continues the count. The owner's pending flag adds
 * a single heading before the first line written.
 */
package unnamed;

final class RecordEntry
{
    private byte codeCount;
    private byte[] codes;
    private byte slotCount;
    private byte[] kinds;
    private short[] ids;
    private byte[] lengths;
    private int[][] values;
    private RecordGroup owner;
    
    RecordEntry(final RecordGroup owner, final ReaderState reader) {
        this.owner = owner;
        this.codeCount = reader.readByte();
        this.codes = new byte[this.codeCount];
        for (int i = 0; i < this.codeCount; ++i) {
            this.codes[i] = reader.readByte();
        }
        this.slotCount = reader.readByte();
        this.kinds = new byte[this.slotCount];
        this.ids = new short[this.slotCount];
        this.lengths = new byte[this.slotCount];
        this.values = new int[this.slotCount][];
        for (int i = 0; i < this.slotCount; ++i) {
            this.kinds[i] = reader.readByte();
            this.ids[i] = reader.readShort();
            this.lengths[i] = reader.readByte();
            // lengths[i] ints are read as the effect values for slot i.
            this.values[i] = reader.readInts(this.lengths[i]);
        }
    }

    static  int appendMatching(final RecordEntry entry, final StringBuffer sb, final byte code,  int startIndex) {
        for (int codeIndex = 0; codeIndex < entry.codeCount; ++codeIndex) {
            // Slots are written once even if the code appears several times, since the method
            // returns after the first match.
            if (entry.codes[codeIndex] == code) {
                for (int valueIndex = 0; valueIndex < entry.slotCount; ++valueIndex) {
                    // Kind 0 gets one color and every other kind the second.
                    final int color = (entry.kinds[valueIndex] == 0) ? 6974570 : 9472088;
                    // Only the first matching entry writes the heading, because the flag is then
                    // cleared on the owner.
                    if (RecordGroup.isPending(entry.owner)) {
                        sb.append("/m");
                        sb.append(TextBlock.colorText(9472088, "\u5957\u88c5\u5956\u52b1:"));
                        RecordGroup.clearPending(entry.owner, false);
                    }
                    final String s = EffectProcessor.describeEffect(entry.ids[valueIndex], entry.values[valueIndex]);
                    sb.append("/m");
                    // Each line is prefixed with the running number in parentheses; starting at 2,
                    // two slots are numbered 2 and 3, and 4 is returned.
                    sb.append(TextBlock.colorText(color, new StringBuffer("(").append(startIndex).append("\u4ef6)").append(s).toString()));
                    startIndex++;
                }
                return startIndex;
            }
        }
        return startIndex;
    }
}
