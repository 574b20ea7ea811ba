package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A keyed store that keeps its keys in use order, oldest first. The first pinnedCount keys are
 * pinned: they are never moved or evicted. A key may be stored with a null value; containsKey is
 * then true while get returns null (Hashtable takes no null values, so a marker stands in).
 * Adding a new key to a full cache drops the oldest unpinned entry.
 */
public final class LruCache {
    private static final Object NULL_VALUE = new Object();

    public Vector keys;
    public Hashtable table;
    public byte pinnedCount;
    private int capacity;

    public LruCache(int capacity) {
        this.capacity = capacity;
        this.keys = new Vector(capacity);
        this.table = new Hashtable(capacity);
    }

    public final void put(Object key, Object value) {
        if (this.table.containsKey(key)) {
            this.touch(key);
        } else {
            if (this.keys.size() >= this.capacity && this.keys.size() > this.pinnedCount) {
                this.removeAt(this.pinnedCount);
            }
            this.keys.addElement(key);
        }
        this.table.put(key, value == null ? NULL_VALUE : value);
    }

    /**
     * Returns the value and marks the key as the most recently used one.
     */
    public final Object get(Object key) {
        Object value = this.table.get(key);
        if (value == null) {
            return null;
        }
        this.touch(key);
        return value == NULL_VALUE ? null : value;
    }

    public final boolean containsKey(Object key) {
        return this.table.containsKey(key);
    }

    public final void remove(Object key) {
        int index = this.keys.indexOf(key);
        if (index >= 0) {
            this.keys.removeElementAt(index);
            // Removing a pinned key shrinks the pinned range with it.
            if (index < this.pinnedCount) {
                --this.pinnedCount;
            }
        }
        this.table.remove(key);
    }

    /**
     * The value of the key at the given position in use order.
     */
    public final Object getAt(int index) {
        Object value = this.table.get(this.keys.elementAt(index));
        return value == NULL_VALUE ? null : value;
    }

    public final void removeAt(int index) {
        this.remove(this.keys.elementAt(index));
    }

    // Moves an unpinned key to the newest end.
    private void touch(Object key) {
        int index = this.keys.indexOf(key);
        if (index >= this.pinnedCount && index < this.keys.size() - 1) {
            this.keys.removeElementAt(index);
            this.keys.addElement(key);
        }
    }
}
