package unnamed;

/**
 * Base for senders that tag outgoing packets with their own id.
 */
public abstract class Connection2
{
    private int groupId;

    public Connection2(final int group)
    {
        this.groupId = group;
    }

    public final void writeTo(ReaderState p)
    {
        // low byte keeps the command, the bits above carry this sender's id
        p.setIndex((p.getIndex() & 0xFF) | (groupId << 8));
        PacketDispatcher.sendPacket(p);
    }
}
