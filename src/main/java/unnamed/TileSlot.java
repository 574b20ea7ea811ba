package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A gathering point on the map (ore, herb, ...): the player walks next to it and gathers it
 * (88/4 with the tile, TradeController mode 2). Stream order: byte tileX, byte tileY, UTF name,
 * UTF sprite (the type-22 image drawn for it), byte state, byte flags.
 *
 * state 0 means used up: the point is hidden until the server sets another state (88/7 mode 1).
 * flags come from 88/19; a point with flags 1 is marked by the bouncing select arrow.
 */
public final class TileSlot {
    private byte tileX;
    private byte tileY;
    private String name;
    private Effect2 sprite;
    private byte state;
    private byte flags;
    private byte frame;

    public static TileSlot read(ReaderState reader) {
        TileSlot slot = new TileSlot();
        slot.tileX = reader.readByte();
        slot.tileY = reader.readByte();
        slot.name = reader.readString();
        slot.sprite = new Effect2(false, (byte) 22, reader.readString());
        slot.state = reader.readByte();
        slot.flags = reader.readByte();
        return slot;
    }

    public final byte getTileX() {
        return this.tileX;
    }

    public final byte getTileY() {
        return this.tileY;
    }

    public final String getName() {
        return this.name;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final boolean isVisible() {
        return this.state != 0;
    }

    /** Marks the point used up after a successful gathering. */
    public final void consume() {
        this.state = 0;
    }

    /**
     * Draws the point with its bottom centre in the middle of the bottom edge of its tile; (x, y)
     * is that tile's left edge and bottom edge in map pixels.
     */
    public final void paint(Graphics g, int x, int y) {
        Session world = Session.getInstance();
        int drawX = x + Session.TILE / 2 - world.getCameraX();
        int drawY = y - world.getCameraY();
        // The sprite asks for its image on the first draw and shows once it is in.
        this.sprite.draw(g, drawX, drawY, Graphics.HCENTER | Graphics.BOTTOM);
        g.setClip(0, 0, GameConfig.topRect.width, GameConfig.topRect.height);
        if (this.flags == 1) {
            this.frame = (byte) ((this.frame + 1) % 8);
            GameUtil.drawImageClipped(g, GraphicsUtil.getMapItemSelect(), drawX - 6,
                    drawY - Session.TILE * 2 - (this.frame < 4 ? this.frame : 8 - this.frame), 0, 0, 13, 12);
        }
    }
}
