package unnamed;

/**
 * The two shorts that open the scene header of reply 88/1: the id of the map being entered and
 * its flags.
 */
public final class SessionInfo {
    public short id;
    public short flags;
}
