/*
 * Abstract base for resources loaded on demand: subclasses implement load() and keep the shared
 * loaded and loading flags, type, path, key and data.
 */
package unnamed;

public abstract class Asset implements LabelTable {
    protected boolean loaded;
    protected boolean loading;
    protected boolean persistent;
    protected boolean cached;
    protected byte type;
    protected AssetData data;
    protected String path;
    protected String key;

    public final boolean isLoaded() {
        return this.loaded;
    }

    public abstract void load();
}
