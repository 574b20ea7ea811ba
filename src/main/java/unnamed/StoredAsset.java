/*
 * Asset that holds raw bytes rather than an image: load takes them from AssetStore when it can and
 * downloads them otherwise, with handle receiving the result. Unlike Effect2, the bytes stay in
 * data after loading, and getData exposes them.
 */
package unnamed;

public final class StoredAsset extends Asset {
    public StoredAsset(final boolean persistent, final byte type, final String path) {
        this.persistent = persistent;
        this.type = type;
        this.path = path;
        this.key = AssetStore.keyFor(type, path);
        this.data = null;
        this.loaded = false;
        this.loading = false;
    }

    public final void load() {
        if (this.loaded) return;
        if (this.loading) return;
        // If bytes are already held, load returns without a request and without setting loaded.
        boolean bLoaded = this.data != null;

        if(!bLoaded) {
            // Once GameConfig.isLoaded is true the store is searched; before that, only persistent
            // assets look for a saved copy.
            if (GameConfig.isLoaded) {
                this.data = AssetStore.find(this.type, this.path, false);
                if (this.data != null) {
                    this.handle(null);
                    bLoaded = true;
                }
            } else if (this.persistent) {
                this.data = AssetStore.loadSaved(this.type, this.path);
                if (this.data != null) {
                    this.handle(null);
                    bLoaded = true;
                }
            }
        }

        if(bLoaded) return;

        PacketDispatcher.getExtHandler().requestOne(this, this.type, this.path);
        this.loading = true;
    }

    public final void handle(final ResResult result) {
        if (result != null) {
            this.parseData(result.getData());
            return;
        }
        this.parseData(null);
    }

    /**
     * A null array keeps the bytes AssetStore supplied; otherwise the first row of the result is
     * used and, for persistent assets, saved while GameConfig.isLoaded is false.
     */
    private void parseData(final byte[][] array) {
        if (this.data == null) {
            this.data = new AssetData(this.type);
            this.data.setPath(this.path);
        }
        if (array != null) {
            this.data.setBytes(array[0]);
            if (this.persistent && !GameConfig.isLoaded) {
                AssetStore.save(this.type, this.data);
            }
        }
        this.loading = false;
        this.loaded = true;
    }

    public final AssetData getData() {
        return this.data;
    }
}
