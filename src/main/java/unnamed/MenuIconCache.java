/*
 * Caches menu icons keyed by the decimal string of their byte id and loads each one on first use.
 * Each icon image is a strip of two halves: the left half is drawn when active, the right half
 * otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuIconCache {
    private LruCache cache;
    private static int size;
    private static MenuIconCache instance;

    static {
        MenuIconCache.size = 12;
    }

    private MenuIconCache() {
        this.cache = new LruCache(MenuIconCache.size);
    }

    public static MenuIconCache getInstance() {
        if (MenuIconCache.instance == null) {
            MenuIconCache.instance = new MenuIconCache();
        }
        return MenuIconCache.instance;
    }

    /**
     * On a miss the icon is loaded through GraphicsUtil.loadImage and stored before it is
     * returned.
     */
    public final Image getIcon(final byte iconId) {
        final String value = String.valueOf(iconId);
        if (!this.cache.containsKey(value)) {
            final Image loadImage = GraphicsUtil.loadImage("menu", value);
            this.cache.put(value, loadImage);
            return loadImage;
        }
        return (Image) this.cache.get(value);
    }

    public final void drawIcon(final Graphics graphics, final byte iconId, final boolean active, final int x, final int y, final int mode) {
        final Image icon = this.getIcon(iconId);
        // Each half is 13 px high; for a 30 px wide strip, active draws from source x 0 and
        // inactive from source x 15, both 15 px wide.
        final int halfWidth = icon.getWidth() >> 1;
        GameUtil.drawImageFlagged(graphics, icon, x, y, active ? 0 : halfWidth, 0, halfWidth, 13, mode);
    }

    public final void drawIcon(final Graphics graphics, final byte iconId, final boolean active, final int x, final int y) {
        final Image icon = this.getIcon(iconId);
        final int halfWidth = icon.getWidth() >> 1;
        GameUtil.drawImageClipped(graphics, icon, x, y, active ? 0 : halfWidth, 0, halfWidth, 13);
    }

    /**
     * Empties both the key order and the table, so icons reload on their next use.
     */
    public final void clear() {
        this.cache.keys.clear();
        this.cache.table.clear();
    }
}
