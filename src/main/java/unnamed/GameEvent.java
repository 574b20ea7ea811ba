package unnamed;

/**
 * One entry of the map draw list kept by GameController. type says what is drawn (0 actor,
 * 1 tile object, 2 group, 3 entry, 4 slot, 5 ally, 6 summon, 7 pet), index finds the object
 * again, and y is the sort key that orders the list.
 */
public final class GameEvent extends ListNode {
    public byte type;
    public short index;
    public short x;
    public short y;

    /**
     * Pooled events are reused, so every field is overwritten here.
     */
    public final void set(byte type, short index, short x, short y) {
        this.type = type;
        this.index = index;
        this.x = x;
        this.y = y;
    }
}
