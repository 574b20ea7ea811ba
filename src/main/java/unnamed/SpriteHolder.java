/*
 * Gets a SpriteSet for a path. It can be handed one directly, read it from SpriteCache, build it
 * from bundled or saved asset data, or request it through PacketDispatcher's extension handler and
 * build it when handle receives the response. The `loaded` and `loading` flags keep a request from
 * being sent twice. getSprite starts a load when no set is present yet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteHolder extends Asset {
    private SpriteSet sprite;

    public SpriteHolder(String path, SpriteSet sprite2) {
        this.path = path;
        this.key = path;
        this.loaded = false;
        this.loading = false;
        this.sprite = sprite2;
        // A holder built from a ready SpriteSet is loaded at once, and its key is the bare path,
        // not a type-based key.
        this.loaded = true;
    }

    public SpriteHolder(boolean persistent, byte type, String path) {
        this.loaded = false;
        this.loading = false;
        this.persistent = persistent;
        this.type = type;
        this.path = path;
        // Type and path together form the cache key, so the same path under another type is cached
        // separately.
        this.key = AssetStore.keyFor(type, path);
    }

    public final void load() {
        load(true);
    }

    public final void load(boolean async) {
        if (!this.loaded && !this.loading) {
            if (tryLoadCached()) {
                return;
            }
            // A request is sent only under the legacy protocol or when a synchronous load is asked
            // for. An async load on the newer protocol returns here without requesting and leaves
            // `loading` false.
            if (PacketDispatcher.isLegacyProtocol() || !async) {
                String[] files = buildFileNames(this.path);
                // Reserve the cache slot while the request is pending.
                SpriteCache.getInstance().put(this.key, null);
                // Requests the three file names from buildFileNames in one call.
                PacketDispatcher.getExtHandler().requestWithFlags(this, (byte) files.length, this.type, files);
                // Set after sending, so further load calls do nothing until build clears it.
                this.loading = true;
            }
        }
    }

    /**
     * Returns true on any cache hit, including a null entry from a pending request. In that case
     * the holder stays unloaded. Data found in the jar (GameConfig.isLoaded) is built at once.
     */
    private boolean tryLoadCached() {
        if (SpriteCache.getInstance().contains(this.key)) {
            SpriteSet tmp = SpriteCache.getInstance().get(this.key);
            if (tmp != null) {
                this.sprite = tmp;
                this.loaded = true;
            }
            return true;
        } else if (GameConfig.isLoaded) {
            if ((this.data = AssetStore.find(this.type, this.path, true)) != null) {
                handle((ResResult) null);
                return true;
            }
        } else if (this.persistent && (this.data = AssetStore.loadSaved(this.type, this.path)) != null) {
            handle((ResResult) null);
            return true;
        }
        return false;
    }

    public final void handle(ResResult response) {
        if (response != null) {
            build(response.getData());
            return;
        }
        build((byte[][]) null);
    }

    private void build(byte[][] data) {
        // `data` is already set when tryLoadCached found bundled or saved data. A network response
        // arrives with it null.
        if (this.data == null) {
            this.data = new AssetData(this.type);
            this.data.setPath(this.path);
        }
        if (data != null) {
            this.data.setBytes(Fonts.merge(data));
            // Downloaded bytes are saved only for persistent holders, and only while bundled data
            // isn't loaded.
            if (this.persistent && !GameConfig.isLoaded) {
                AssetStore.save(this.type, this.data);
            }
        }
        this.sprite = new SpriteSet();
        this.sprite.load(this.data.getBytes());
        // Replaces the null placeholder put in by load, so other holders with the same key find
        // the finished set.
        SpriteCache.getInstance().put(this.key, this.sprite);
        // The raw asset is dropped once parsed, so only the SpriteSet stays in memory.
        this.data = null;
        this.loading = false;
        this.loaded = true;
    }

    public final SpriteSet getSprite() {
        if (this.sprite == null) {
            load(true);
        }
        // May return null while a request is still pending.
        return this.sprite;
    }

    public final void draw(Graphics g, Image img, int action, int frame, int x, int y) {
        // Draws with the stored sprite without checking `loaded` first.
        SpriteSet.drawActionFrame(g, this.sprite, img, action, frame, x, y);
    }

    /**
     * Builds three names as base + '_' + an animation keyword + the second image suffix from
     * LabelTable. There is one name per keyword index 0 to 2.
     */
    public static String[] buildFileNames(String base) {
        String[] files = new String[3];
        for (int i = 0; i < 3; i++) {
            StringBuffer tmp = new StringBuffer();
            tmp.append(base);
            tmp.append('_');
            tmp.append(LabelTable.ANIM_KEYWORDS[i]);
            tmp.append(LabelTable.IMAGE_SUFFIXES[1]);
            files[i] = tmp.toString();
        }
        return files;
    }
}
