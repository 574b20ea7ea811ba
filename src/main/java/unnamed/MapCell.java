package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One place on a page of the world map (map.desc, read by MapRegion). Stream order
 * (DataInputStream, big-endian):
 *   short id        the cell's own id, which link cells name
 *   byte kind       0 a place, 1 a link to the cell whose id is npcId (on another page)
 *   short typeId    the map it stands for (the player's map is PlayerStateMessage.serial)
 *   short npcId     for kind 1 the id of the linked cell
 *   UTF name        shown when the cell is selected
 *   short x, y      where its picture is drawn on the page
 *   UTF image       its picture, a type-14 image; empty for the shared map/999 picture
 *   byte level      3 for a page that may only be opened while the player is on it
 *   byte isOpen     1 when the place can be visited
 *   int flagD       0, or the only guild id that may enter (a guild camp)
 *   byte flagE      1 when a page of its own (a MapRegion) follows
 *   byte flagF      1 when the player can be sent there ("Đi vào")
 */
public final class MapCell {
    public static Effect2 sharedImage;

    public short id;
    public byte kind;
    public short typeId;
    public short npcId;
    public String name;
    public short x;
    public short y;
    public Effect2 image;
    public byte level;
    public byte isOpen;
    public int flagD;
    public byte flagE;
    public byte flagF;
    /** The page this cell is on. */
    public MapRegion region;
    /** The page this cell opens, for flagE 1. */
    public MapRegion subRegion;

    public MapCell(DataInputStream in, MapRegion region, int depth) throws IOException {
        this.region = region;
        this.id = in.readShort();
        this.kind = in.readByte();
        this.typeId = in.readShort();
        this.npcId = in.readShort();
        this.name = in.readUTF();
        this.x = in.readShort();
        this.y = in.readShort();
        String imageName = in.readUTF();
        this.image = imageName.length() == 0 ? sharedImage : new Effect2(true, (byte) 14, imageName);
        this.level = in.readByte();
        this.isOpen = in.readByte();
        this.flagD = in.readInt();
        this.flagE = in.readByte();
        this.flagF = in.readByte();
        if (this.flagE == 1) {
            this.subRegion = new MapRegion(in, depth + 1);
            this.subRegion.parent = region;
            this.subRegion.currentCell = this;
        }
    }
}
