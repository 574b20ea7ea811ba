package unnamed;

/**
 * One data asset: its type (the RMS id the server knows it by), its name and its bytes. The
 * Asset subclasses fill it from the jar, RMS or a download; ResourceUpdateScreen also makes bare
 * ones for the files of an update and has each fetch itself with load.
 */
public final class AssetData implements LabelTable {
    private byte type;
    private String path;
    private byte[] bytes;

    public AssetData(byte type) {
        this.type = type;
    }

    public final byte getId() {
        return this.type;
    }

    public final String getValue() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final byte[] getBytes() {
        return this.bytes;
    }

    public final void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Asks the resource handler for this file; handle takes the reply.
     */
    public final void load() {
        PacketDispatcher.getExtHandler().requestOne(this, this.type, this.path);
    }

    /**
     * Keeps the downloaded bytes and saves them, so the next start finds the file in storage.
     * An empty download is not saved.
     */
    public final void handle(ResResult result) {
        this.bytes = result.getData()[0];
        if (this.bytes != null && this.bytes.length > 0) {
            AssetStore.save(this.type, this);
        }
    }
}
