/*
 * Drawable image asset, either read from a bundled file when it is built or fetched on demand.
 * requestLoad first tries tryLoadCache, which looks in ImageCache, then in AssetStore or a
 * persisted copy; otherwise it sends a download through PacketDispatcher, whose answer arrives in
 * handle. parseImage decodes the bytes, may save and cache them, and marks the asset loaded.
 * Drawing registers the instance once with EventBus, so its execute method can retry a deferred
 * load.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect2 extends Asset implements ResLoadCallback, Drawable {
    private Image image;
    private boolean queued = false;

    /**
     * Loads at once through ImageCache and reads the file only when the path is not cached yet, so
     * the object is loaded as soon as it is built.
     */
    public Effect2(final String path) {
        this.path = path;
        this.key = path;
        this.loaded = false;
        this.loading = false;
        final ImageCache imageCache = ImageCache.getInstance();
        if (path != null && !imageCache.contains(path)) {
            imageCache.put(path, GraphicsUtil.loadImage(null, path));
        }
        this.image = ImageCache.getInstance().get(path);
        this.loaded = true;
    }

    public Effect2(final String path, final Image image) {
        this.path = path;
        this.key = path;
        this.loaded = false;
        this.loading = false;
        this.image = image;
        this.loaded = true;
    }

    /**
     * Used by the type-based constructors; loaded stays false even when an image is passed in, so
     * load() still goes through requestLoad.
     */
    private Effect2(final boolean persistent, final boolean cached, final byte type, final String path, final Image image) {
        this.persistent = persistent;
        this.cached = cached;
        this.type = type;
        this.path = path;
        this.key = AssetStore.keyFor(type, path);
        this.data = null;
        this.loaded = false;
        this.loading = false;
        this.image = image;
    }

    public Effect2(final boolean persistentFlag, final byte type, final String path, final Image image) {
        this(persistentFlag, true, type, path, image);
    }

    public Effect2(final boolean persistentFlag, final boolean cachedFlag, final byte type, final String path) {
        this(persistentFlag, cachedFlag, type, path, null);
    }

    public Effect2(final boolean persistent, final byte type, final String path) {
        this(persistent, true, type, path, null);
    }

    public final void load() {
        this.requestLoad(true);
    }

    /**
     * With deferred true, nothing happens until GameConfig.isLoaded unless the legacy protocol is
     * active. A null placeholder is cached under the key before the download, so a later
     * tryLoadCache finds the key and does not send a second request.
     */
    public final void requestLoad(final boolean deferred) {
        if (this.loaded) return;
        if (this.loading) return;
        if ((PacketDispatcher.isLegacyProtocol() || !deferred || GameConfig.isLoaded) && !this.tryLoadCache()) {
            if (this.cached) {
                ImageCache.getInstance().put(this.key, null);
            }
            PacketDispatcher.getExtHandler().requestOne(this, this.type, this.path);
            this.loading = true;
        }
    }

    /**
     * Returns true when no download is needed: bytes are already held, a cache entry exists (even
     * the null placeholder, which leaves loaded false), or AssetStore supplies data, which
     * handle(null) decodes at once.
     */
    private boolean tryLoadCache() {
        if (this.data != null) return true;
        if (this.cached && ImageCache.getInstance().contains(this.key)) {
            final Image value;
            if ((value = ImageCache.getInstance().get(this.key)) != null) {
                this.image = value;
                this.loaded = true;
            }
            return true;
        }
        if (GameConfig.isLoaded) {
            this.data = AssetStore.find(this.type, this.path, false);
            if (this.data != null) {
                this.handle(null);
                return true;
            }
        } else if (this.persistent) {
            this.data = AssetStore.loadSaved(this.type, this.path);
            if (this.data != null) {
                this.handle(null);
                return true;
            }
        }
        return false;
    }

    public final void handle(final ResResult result) {
        if (result != null) {
            this.parseImage(result.getData());
            return;
        }
        this.parseImage(null);
    }

    /**
     * A null array means the bytes are already in data from AssetStore; otherwise the first row of
     * the result is used, and persistent assets save it only while GameConfig.isLoaded is false.
     */
    private void parseImage(final byte[][] array) {
        if (this.data == null) {
            this.data = new AssetData(this.type);
            this.data.setPath(this.path);
        }
        if (array != null) {
            this.data.setBytes(array[0]);
            if (this.persistent && this.data.getBytes() != null && !GameConfig.isLoaded) {
                AssetStore.save(this.type, this.data);
            }
        }
        // If decoding throws, the image keeps its earlier value, yet loaded is still set below, so
        // requestLoad will not try again.
        try {
            this.image = Image.createImage(this.data.getBytes(), 0, this.data.getBytes().length);
        } catch (Exception ex) {
            Log.error(new StringBuffer("DownloadImage.parse:").append(this.key).append("L\u1ed7i t\u1ea3i xu\u1ed1ng").toString());
        }
        if (this.cached) {
            ImageCache.getInstance().put(this.key, this.image);
        }
        // The raw bytes are dropped once decoded; only the Image is kept.
        this.data = null;
        this.loading = false;
        this.loaded = true;
    }

    /**
     * Returns the drawn height, or 0 while there is no image yet.
     */
    public final int draw(final Graphics graphics, final int x, final int y, final int anchor) {
        int height = 0;
        if (this.image != null) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(this.image, x, y, anchor);
            height = this.image.getHeight();
        }
        // queued is never cleared, so each instance joins EventBus at most once.
        if (!this.queued) {
            this.queued = true;
            EventBus.getInstance().add(this);
        }
        return height;
    }

    /**
     * Like draw, but joins EventBus only when enqueue is true.
     */
    public final int drawQueued(final Graphics graphics, final int x, final int y, final int anchor, final boolean enqueue) {
        int height = 0;
        if (this.image != null) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics.drawImage(this.image, x, y, anchor);
            height = this.image.getHeight();
        }
        if (enqueue && !this.queued) {
            this.queued = true;
            EventBus.getInstance().add(this);
        }
        return height;
    }

    /**
     * Retries a load that requestLoad deferred, while the asset is neither loaded nor in flight.
     */
    public final void execute() {
        if (!this.loaded && !this.loading) {
            this.requestLoad(true);
        }
    }

    public final byte getPriority() {
        return 1;
    }

    public final boolean isDone() {
        return this.loaded;
    }

    /**
     * May return null until a requested download has been decoded.
     */
    public final Image getImage() {
        if (this.image == null) {
            this.requestLoad(true);
        }
        return this.image;
    }

    public final byte getGroup() {
        return 0;
    }
}
