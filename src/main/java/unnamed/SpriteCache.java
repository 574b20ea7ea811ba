/*
 * Gives one shared, lazily created LruCache of capacity 30, keyed by string. Because SpriteHolder
 * stores null as a pending placeholder, contains can be true while get returns null.
 */
package unnamed;

public final class SpriteCache {
    private static SpriteCache instance;
    private LruCache cache;

    public static SpriteCache getInstance() {
        if (instance == null) {
            instance = new SpriteCache();
            instance.cache = new LruCache(30);
        }
        return instance;
    }

    public final void put(String key, SpriteSet set) {
        this.cache.put(key, set);
    }

    public final SpriteSet get(String key) {
        return (SpriteSet) this.cache.get(key);
    }

    public final boolean contains(String key) {
        return this.cache.containsKey(key);
    }
}
