/*
 * Marks a map tile with a labelled sprite and the items lying there, read from the stream as tile
 * x, tile y and a label. draw places the sprite relative to the camera. When the player's hit box
 * overlaps the marker, draw also adds a bobbing selection icon and, with tips on, a pickup hint.
 * removeItemById takes an entry out of items and keeps the rest packed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WorldMarker
{
    public byte tileX;
    public byte tileY;
    private String label;
    private Effect2 sprite;
    private byte frame;
    /**
     * Vertical offsets 0, 0, 0, 2, 2, 2, 4, 4, 4 for the selection icon, so it steps down 2 pixels
     * every three frames.
     */
    private static byte[] frameOffsets;
    public ItemView[] items;
    public byte itemCount;
    
    public static WorldMarker read(final ReaderState reader) {
        final WorldMarker marker = new WorldMarker();
        marker.tileX = reader.readByte();
        marker.tileY = reader.readByte();
        marker.label = reader.readString();
        marker.sprite = new Effect2(false,  (byte) 22, marker.label);
        return marker;
    }
    
    public final void draw(final Graphics graphics, final short x, final short y) {
        // Map coordinates become screen coordinates by subtracting the camera, with x moved 13
        // pixels right.
        final int drawX = x + 13 - Session.getInstance().getCameraX();
        int drawY = y - Session.getInstance().getCameraY();

        sprite.draw(graphics, drawX, drawY, 33);
        final Rect box = GameContext.getInstance().getPlayer().getHitBox();
        // Tiles are 16 pixels, so tile (3, 5) tests a 26x28 box at (48, 80).
        if (Rect.intersects(box.x, box.y, box.width, box.height, tileX << 4, tileY << 4, 26, 28)) {
            drawY -= 16;
            // The clip is widened to the top area width and full screen height before drawing the
            // icons above the marker.
            graphics.setClip(0, 0, GameConfig.topRect.width, GameConfig.screenHeight);
            // The frame only advances while the player overlaps, once per draw call, cycling
            // through all nine offsets.
            this.frame = (byte) ((this.frame + 1) % WorldMarker.frameOffsets.length);
            GameUtil.drawImageClipped(graphics, GraphicsUtil.getMapItemSelect(), drawX - 6, drawY - 18 + WorldMarker.frameOffsets[this.frame], 0, 0, 13, 12);
            if (SettingsScreen.tipsSetting == 1) {
                GameUtil.drawImageFlagged(graphics, GraphicsUtil.getPickupTip(), drawX, drawY - 36, 0, 0, 78, 14, 17);
            }
        }
    }
    
    public final byte getItemId(final int index) {
        // The item id is narrowed to a byte.
        return (byte) this.items[index].item.getId();
    }
    
    public final void removeItemById(final int id) {
        // Only the first entry with the id is removed; an unknown id changes nothing.
        int index = -1;
        for (int i = 0; i < this.itemCount; ++i) {
            final ItemView itemView;
            if ((itemView = this.items[i]).item.getId() == id) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        --this.itemCount;
        // Later entries shift left and each vacated slot is nulled.
        for (int j = index; j < this.itemCount; ++j) {
            this.items[j] = this.items[j + 1];
            this.items[j + 1] = null;
        }
    }
    
    static {
        (WorldMarker.frameOffsets = new byte[9])[3] = 2;
        WorldMarker.frameOffsets[4] = 2;
        WorldMarker.frameOffsets[5] = 2;
        WorldMarker.frameOffsets[6] = 4;
        WorldMarker.frameOffsets[7] = 4;
        WorldMarker.frameOffsets[8] = 4;
    }
}
