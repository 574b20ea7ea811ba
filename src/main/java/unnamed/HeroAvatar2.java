package unnamed;

/**
 * The map's walkability grid, one byte per 16-pixel tile, row by row. A tile is blocked when its
 * byte is not 0; everything outside the map counts as blocked, so nothing walks off the edge.
 */
public final class HeroAvatar2 {
    private int width;
    private int height;
    private byte[] cells;

    public HeroAvatar2(int width, int height, byte[] cells) {
        this.width = width;
        this.height = height;
        this.cells = cells;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final boolean isBlocked(int tileX, int tileY) {
        if (tileX < 0 || tileY < 0 || tileX >= this.width || tileY >= this.height) {
            return true;
        }
        return this.cells[tileY * this.width + tileX] != 0;
    }
}
