package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Where data assets are kept apart from the server: the jar (when gs.ini marks the data as shipped)
 * and the RMS cache of downloaded files.
 *
 * The jar holds an asset of type t named n at "/t/n". The cache has one record store per type,
 * "asset<t>"; each record is the name (u16 length and UTF-8, as GameUtil writes it) followed by
 * the file bytes.
 */
public final class AssetStore {
    /**
     * Per asset type 0 to 20: 1 for the types kept as sprite sets (three .bin files, loaded through
     * SpriteHolder), 0 for single files.
     */
    public static final byte[] flags = new byte[] {
            0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
            0 };

    /**
     * Cache key shared by the image and sprite caches, for example "7/5004.png".
     */
    public static String keyFor(byte type, String path) {
        return new StringBuffer().append(type).append('/').append(path).toString();
    }

    /**
     * Reads the asset from the jar; a sprite set is its three files joined in the order the server
     * sends them. Null when a file is missing.
     */
    public static AssetData find(byte type, String path, boolean spriteSet) {
        byte[] bytes;
        if (spriteSet) {
            String[] files = SpriteHolder.buildFileNames(path);
            byte[][] chunks = new byte[files.length][];
            for (int i = 0; i < files.length; i++) {
                chunks[i] = readJar(type, files[i]);
                if (chunks[i] == null) {
                    return null;
                }
            }
            bytes = Fonts.merge(chunks);
        } else {
            bytes = readJar(type, path);
            if (bytes == null) {
                return null;
            }
        }
        AssetData data = new AssetData(type);
        data.setPath(path);
        data.setBytes(bytes);
        return data;
    }

    private static byte[] readJar(byte type, String name) {
        InputStream in = ResourceLoader.getInstance().openResource(
                new StringBuffer().append('/').append(type).append('/').append(name).toString());
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                in.close();
            } catch (IOException e2) {
            }
            return null;
        }
    }

    private static String storeName(byte type) {
        return new StringBuffer("asset").append(type).toString();
    }

    // Record id of the entry with this name, or -1.
    private static int findRecord(RecordStore store, String path) throws Exception {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                byte[] record = store.getRecord(id);
                if (record != null && GameUtil.readUtf8String(0, record).equals(path)) {
                    return id;
                }
            }
        } finally {
            records.destroy();
        }
        return -1;
    }

    /**
     * The saved copy of the asset, or null when none is saved.
     */
    public static AssetData loadSaved(byte type, String path) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(type), true);
            int id = findRecord(store, path);
            if (id < 0) {
                return null;
            }
            byte[] record = store.getRecord(id);
            int nameLength = 2 + GameUtil.readShort(0, record);
            byte[] bytes = new byte[record.length - nameLength];
            System.arraycopy(record, nameLength, bytes, 0, bytes.length);
            AssetData data = new AssetData(type);
            data.setPath(path);
            data.setBytes(bytes);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(store);
        }
    }

    /**
     * Saves the asset's bytes under its name, replacing an older copy.
     */
    public static void save(byte type, AssetData data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(type), true);
            byte[] name = GameUtil.encodeUtf8WithLength(data.getValue());
            byte[] bytes = data.getBytes();
            byte[] record = new byte[name.length + bytes.length];
            System.arraycopy(name, 0, record, 0, name.length);
            System.arraycopy(bytes, 0, record, name.length, bytes.length);
            int id = findRecord(store, data.getValue());
            if (id < 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(id, record, 0, record.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    /**
     * Drops every saved asset of one type; a full update (group mode 1) does this for each type
     * before downloading afresh.
     */
    public static void write(byte type) {
        try {
            RecordStore.deleteRecordStore(storeName(type));
        } catch (Exception e) {
            // nothing was saved for this type
        }
    }

    /**
     * Marks a file the update lists as changed: its saved copy is dropped, so the next load asks
     * the server for the new one.
     */
    public static void register(byte type, String path) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(type), true);
            int id = findRecord(store, path);
            if (id >= 0) {
                store.deleteRecord(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
