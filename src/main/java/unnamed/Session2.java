package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The drawn part of the current map: the ground tiles and the map objects (trees, houses, walls),
 * all cut from one tileset image of 16 by 16 pixel tiles laid left to right, then top to bottom.
 *
 * The ground is one tile index per map tile, row by row; -1 leaves the tile empty. Each object is
 * a rectangle (srcX, srcY, w, h) of the tileset drawn with its bottom centre on its anchor (x, y),
 * in map pixels. Objects with flag 1 stand among the actors and are painted in y order with them
 * (GameController.collectVisibleObjects); objects with flag 0 lie flat and are painted with the
 * ground.
 */
public final class Session2 {
    private Image tileset;
    private int tileColumns;
    private int width;
    private int height;
    private short[] tiles;
    private short count;
    private short[] xs;
    private short[] ys;
    private short[] srcXs;
    private short[] srcYs;
    private short[] widths;
    private short[] heights;
    private byte[] flags;

    public Session2(Image tileset, int width, int height, short[] tiles, short count, short[] xs, short[] ys,
            short[] srcXs, short[] srcYs, short[] widths, short[] heights, byte[] flags) {
        this.tileset = tileset;
        this.tileColumns = Math.max(1, tileset.getWidth() / Session.TILE);
        this.width = width;
        this.height = height;
        this.tiles = tiles;
        this.count = count;
        this.xs = xs;
        this.ys = ys;
        this.srcXs = srcXs;
        this.srcYs = srcYs;
        this.widths = widths;
        this.heights = heights;
        this.flags = flags;
    }

    public final short getCount() {
        return this.count;
    }

    public final byte[] getFlags() {
        return this.flags;
    }

    public final short getX(int index) {
        return this.xs[index];
    }

    public final short getY(int index) {
        return this.ys[index];
    }

    /**
     * Draws object index with its bottom centre at the screen point (x, y).
     */
    public final void paint(Graphics g, int index, int x, int y) {
        int w = this.widths[index];
        int h = this.heights[index];
        int left = x - w / 2;
        int top = y - h;
        g.setClip(left, top, w, h);
        g.clipRect(0, 0, GameConfig.topRect.width, GameConfig.topRect.height);
        g.drawImage(this.tileset, left - this.srcXs[index], top - this.srcYs[index], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the ground tiles seen from the camera (cameraX, cameraY) into the view of viewW by
     * viewH pixels, then, if withObjects, the flat objects over them.
     */
    public final void paintGround(Graphics g, int cameraX, int cameraY, int viewW, int viewH, boolean withObjects) {
        int firstX = Math.max(0, cameraX / Session.TILE);
        int firstY = Math.max(0, cameraY / Session.TILE);
        int lastX = Math.min(this.width - 1, (cameraX + viewW) / Session.TILE);
        int lastY = Math.min(this.height - 1, (cameraY + viewH) / Session.TILE);
        for (int ty = firstY; ty <= lastY; ty++) {
            for (int tx = firstX; tx <= lastX; tx++) {
                int tile = this.tiles[ty * this.width + tx];
                if (tile < 0) {
                    continue;
                }
                int sx = tx * Session.TILE - cameraX;
                int sy = ty * Session.TILE - cameraY;
                g.setClip(sx, sy, Session.TILE, Session.TILE);
                g.clipRect(0, 0, viewW, viewH);
                g.drawImage(this.tileset, sx - tile % this.tileColumns * Session.TILE,
                        sy - tile / this.tileColumns * Session.TILE, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (!withObjects) {
            return;
        }
        for (int i = 0; i < this.count; i++) {
            if (this.flags[i] == 0) {
                this.paint(g, i, this.xs[i] - cameraX, this.ys[i] - cameraY);
            }
        }
    }
}
