/*
 * Shared registry of hero sprite sets held in an LruCache of size 42, plus static path tables that
 * HeroAvatar reads for its default gear. getSprite only looks up the cache, so a set can be found
 * once loadAll has registered it. loadAll registers 40 sprite sets under "/herobin/" and then sets
 * the loaded flag.
 */
package unnamed;

public final class ResourceManager {
    public static final String[] PATH_HERO_MAN;
    public static final String[] PATH_HERO_GIRL;
    /**
     * Pairs indexed by base plus gender; HeroAvatar uses bases 0, 2, 4 and 6 for gear slots 4, 2,
     * 3 and 1.
     */
    public static final String[] BODY_PATHS;
    /**
     * Rows of 8 per tier, indexed by (tier - 1) * 8 + offset + gender; entries 2, 3 and 12 are
     * left null.
     */
    public static final String[] HERO_PNG_NAMES;
    private static ResourceManager instance;
    private LruCache cache;
    private boolean loaded;

    /**
     * The cache is attached on the first call; loaded stays false until loadAll runs.
     */
    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
            instance.cache = new LruCache(42);
        }
        return instance;
    }

    private void register(String name) {
        String path = "/herobin/".concat(String.valueOf(name));
        // Each set is built from its path with a null first argument and stored under that same
        // path, which is the key getSprite expects.
        SpriteSet s = new SpriteSet(null, path);
        cache.put(path, s);
    }

    public final SpriteSet getSprite(String path) {
        return (SpriteSet) cache.get(path);
    }

    public final void loadAll() {
        register("Lman-hair");
        register("man");
        register("girl");
        register("Lgirl-hair");
        register("buc");
        register("buc-d");
        register("bucf");
        register("bucf-d");
        register("1h");
        register("1hf");
        register("1h-sm");
        register("1h-sf");
        register("2h");
        register("2hf");
        register("2h-sm");
        register("2h-sf");
        register("ob");
        register("obf");
        register("amo");
        register("amof");
        register("amo_m");
        register("amof_m");
        register("blt");
        register("bltf");
        register("bot");
        register("botf");
        register("glv");
        register("glvf");
        register("blt_m");
        register("bltf_m");
        register("bot_m");
        register("botf_m");
        register("glv_m");
        register("glvf_m");
        register("2b");
        register("2bf");
        register("jiandai-girl");
        register("jiandai-man");
        register("amo1");
        register("amo1_m");
        // Sets the cache's pinnedCount to the number of keys it now holds.
        cache.pinnedCount = (byte) cache.keys.size();
        loaded = true;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    static {
        PATH_HERO_MAN = new String[]{"/herobin/Lman-hair"};
        PATH_HERO_GIRL = new String[]{"/herobin/Lgirl-hair"};
        BODY_PATHS = new String[]{"/herobin/blt", "/herobin/bltf", "/herobin/glv", "/herobin/glvf", "/herobin/bot", "/herobin/botf", "/herobin/amo", "/herobin/amof"};
        String[] names = new String[16];
        names[0] = "heropng/LMbaby_001";
        names[1] = "heropng/LMbaby_001_g";
        names[4] = "heropng/LMbaby_003";
        names[5] = "heropng/LMbaby_003_g";
        names[6] = "heropng/LMbaby_004";
        names[7] = "heropng/LMbaby_004_g";
        names[8] = "heropng/BLbaby_001";
        names[9] = "heropng/BLbaby_001_g";
        names[10] = "heropng/BLbaby_002";
        names[11] = "heropng/BLbaby_002_g";
        names[13] = "heropng/BLbaby_003_g";
        names[14] = "heropng/BLbaby_004";
        names[15] = "heropng/BLbaby_004_g";
        HERO_PNG_NAMES = names;
    }

}
