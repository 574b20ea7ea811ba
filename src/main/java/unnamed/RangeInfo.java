package unnamed;

/**
 * Reply 0/23 to a create-character request (0/22). Its typeCode is the whole answer: 0 = created
 * (the fresh character list follows as 0/21), 1 name taken, 2 forbidden name, 3 bad length,
 * 4 too many characters, 5 bad class, 6 server error, 7 server locked, 8 not logged in.
 * The payload carries nothing the client reads.
 */
public final class RangeInfo {
    public byte status;

    public RangeInfo(byte status, ReaderState reader) {
        this.status = status;
    }
}
