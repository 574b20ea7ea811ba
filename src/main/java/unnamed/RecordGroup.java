/*
 * Reads a count and that many entries, each given this group as owner. appendDescriptions arms the
 * pending heading flag and lets every entry append its lines for a code, carrying one counter
 * through all entries.
 */
package unnamed;

public final class RecordGroup
{
    private byte count;
    private RecordEntry[] entries;
    private boolean pending;
    
    public RecordGroup(final ReaderState reader) {
        this.count = reader.readByte();
        this.entries = new RecordEntry[this.count];
        for (int i = 0; i < this.count; ++i) {
            this.entries[i] =  new RecordEntry(this, reader);
        }
    }
    
    public final StringBuffer appendDescriptions(final StringBuffer sb, final byte code) {
        this.pending = true;
        // Numbering starts at 2, so the first matching slot is labelled 2.
        int startIndex = 2;
        for (int i = 0; i < this.count; ++i) {
            startIndex = RecordEntry.appendMatching(this.entries[i], sb, code, startIndex);
        }
        return sb;
    }
    
    static boolean isPending(final RecordGroup group) {
        return group.pending;
    }
    
    static void clearPending(final RecordGroup recordGroup, final boolean b) {
        // The flag is cleared whatever the second argument is.
        recordGroup.pending = false;
    }
}
