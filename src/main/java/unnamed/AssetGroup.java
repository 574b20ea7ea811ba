/*
 * Loads an array of assets in one pass and remembers whether each one reported loaded right after
 * its load() call.
 */
package unnamed;

public final class AssetGroup {
    private Asset[] assets;
    private boolean loaded;

    public AssetGroup(final Asset[] assets) {
        this.loaded = false;
        this.assets = assets;
    }

    public final void loadAll() {
        // An empty array leaves this true; any asset still loading clears it until a later loadAll
        // finds it done.
        this.loaded = true;
        for (int i = 0; i < this.assets.length; ++i) {
            this.assets[i].load();
            if (!this.assets[i].isLoaded()) {
                this.loaded = false;
            }
        }
    }

    public final boolean isAllLoaded() {
        return this.loaded;
    }
}
