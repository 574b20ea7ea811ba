/*
 * Keeps hero images in an LRU cache of 85 entries and reads each file on its first preload. The
 * constructor loads a fixed starter set and pins it, so put evicts only entries added later.
 * getImage never loads and returns whatever the cache holds for the key.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class HeroImageCache {
    private LruCache cache;
    private static int cacheSize;
    private static final String[][] heroPairs;
    private static HeroImageCache instance;

    static {
        HeroImageCache.cacheSize = 85;
        heroPairs = new String[][]{{"tgl", "tglf"}, {"tbt", "tbtf"}, {"tbl", "tblf"}, {"chn", "chnf"}, {"lgl",
                "lglf"}, {"lbt", "lbtf"}, {"lbl", "lblf"}, {"qui", "quif"}, {"hgl", "hglf"}, {"hbt",
                "hbtf"}, {"hbl", "hblf"}, {"rng", "rngf"}, {"mgl", "mglf"}, {"mbt",
                "mbtf"}, {"mbl", "mblf"}, {"scl", "sclf"}, {"vgl",
                "vglf"}, {"vbt", "vbtf"}, {"vbl", "vblf"}, {"hla",
                "hlaf"}, {"stu", "stuf"}, {"lea", "leaf"}};
    }

    public static HeroImageCache getInstance() {
        if (HeroImageCache.instance == null) {
            HeroImageCache.instance = new HeroImageCache();
        }
        return HeroImageCache.instance;
    }

    private HeroImageCache() {
        this.cache = new LruCache(HeroImageCache.cacheSize);
        this.preload("heropng/man");
        this.preload("heropng/girl");
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 2; ++j) {
                // Only the first three rows of heroPairs are read, giving names such as
                // heropng/tgl_m and heropng/tglf_m; with the two above, that makes eight entries.
                this.preload(new StringBuffer().append("heropng/").append(HeroImageCache.heroPairs[i][j]).append("_m").toString());
            }
        }
        // the preloaded entries are kept out of eviction
        this.cache.pinnedCount = (byte) this.cache.keys.size();
    }

    public final boolean contains(final String s) {
        return this.cache.containsKey(s);
    }

    private void put(final String s, final Image image) {
        if (this.cache.containsKey(s)) {
            this.cache.remove(s);
        }
        if (this.cache.keys.size() >= HeroImageCache.cacheSize) {
            // When the cache is full, the entry at index pinnedCount, the first one past the
            // pinned prefix, is removed.
            this.cache.removeAt(this.cache.pinnedCount);
        }
        this.cache.put(s, image);
    }

    /**
     * Null names and names already present are skipped; whatever GraphicsUtil.loadImage returns is
     * stored.
     */
    public final void preload(final String s) {
        if (s == null) {
            return;
        }
        if (this.contains(s)) {
            return;
        }
        this.put(s, GraphicsUtil.loadImage(null, s));
    }

    public final Image getImage(final String s) {
        return (Image) this.cache.get(s);
    }
}
