package unnamed;

/**
 * A way out of the current map: a set of tiles, each leading to a destination (id and level, as
 * the enter request 88/2 sends them), and the text shown when the player steps on one.
 * Stream order: byte count, then count times {byte tileX, byte tileY, byte id, byte level}, then
 * the description (EffectData).
 *
 * index is the tile the player was last found standing on (ItemBag.getPendingInvitation).
 */
public final class ItemRef {
    public byte count;
    public byte[] tileXs;
    public byte[] tileYs;
    public byte[] ids;
    public byte[] levels;
    public EffectData player;
    public int index;

    public static ItemRef read(ReaderState reader) {
        ItemRef ref = new ItemRef();
        ref.count = reader.readByte();
        ref.tileXs = new byte[ref.count];
        ref.tileYs = new byte[ref.count];
        ref.ids = new byte[ref.count];
        ref.levels = new byte[ref.count];
        for (int i = 0; i < ref.count; i++) {
            ref.tileXs[i] = reader.readByte();
            ref.tileYs[i] = reader.readByte();
            ref.ids[i] = reader.readByte();
            ref.levels[i] = reader.readByte();
        }
        ref.player = new EffectData(reader);
        return ref;
    }

    /** The index of the tile (tileX, tileY) among this exit's tiles, or -1. */
    public final int findTile(int tileX, int tileY) {
        for (int i = 0; i < this.count; i++) {
            if (this.tileXs[i] == tileX && this.tileYs[i] == tileY) {
                return i;
            }
        }
        return -1;
    }
}
