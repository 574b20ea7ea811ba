/*
 * Shared image cache limited both by entry count (100) and by a size budget (1300), where each
 * image weighs its pixel area divided by 256. put evicts from just past the pinned prefix until
 * both limits hold. A null image may be stored as a zero-weight placeholder.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    private LruCache cache;
    private static int maxCount;
    private static short maxSize;
    private static ImageCache instance;
    private int currentSize;

    static {
        maxCount = 100;
        maxSize = 1300;
    }

    public static ImageCache getInstance() {
        if (ImageCache.instance == null) {
            ImageCache.instance = new ImageCache();
        }
        return ImageCache.instance;
    }

    private ImageCache() {
        this.cache = new LruCache(ImageCache.maxCount);
    }

    public final void put(final String s, final Image image) {
        if (this.cache.containsKey(s)) {
            // Replacing a key first subtracts the old image's weight, so currentSize stays exact.
            this.currentSize -= sizeOf(this.get(s));
            this.cache.remove(s);
        }
        if (this.cache.keys.size() >= ImageCache.maxCount) {
            this.evictOldest();
        }
        final int size = sizeOf(image);
        // Evicts the oldest unpinned entries until the new image fits or only pinned entries remain;
        // >= keeps the total strictly below maxSize.
        while (this.currentSize + size >= ImageCache.maxSize && this.cache.keys.size() > this.cache.pinnedCount) {
            this.evictOldest();
        }
        // If only pinned entries remain, the image is stored anyway, even when that passes the
        // budget.
        this.cache.put(s, image);
        this.currentSize += size;
    }

    private void evictOldest() {
        this.currentSize -= sizeOf((Image) this.cache.getAt(this.cache.pinnedCount));
        this.cache.removeAt(this.cache.pinnedCount);
    }

    /**
     * Example: 64x64 gives 4096 >> 8 = 16; 20x20 gives 1, which is raised to the floor of 4; null
     * weighs 0.
     */
    private static int sizeOf(final Image image) {
        if (image == null) {
            return 0;
        }

        final int size;
        if ((size = image.getWidth() * image.getHeight() >> 8) < 4) {
            return 4;
        }
        return size;
    }

    public final Image get(final String s) {
        return (Image) this.cache.get(s);
    }

    public final boolean contains(final String s) {
        return this.cache.containsKey(s);
    }
}
