/*
 * Holds the one shared item list used as the current bag. init sets the capacity and builds it,
 * reset replaces it with a fresh empty bag of that capacity, and recalcTotal caches the sum of
 * every item's slot cost for getTotal.
 */
package unnamed;

public final class CurrentItemBag extends ItemList
{
    private static CurrentItemBag instance;
    private static short defaultCapacity;
    private int total;

    private CurrentItemBag(short capacity) {
        super(capacity);
    }
    
    public static CurrentItemBag getInstance() {
        return CurrentItemBag.instance;
    }
    
    public static void init(final short newCapacity) {
        CurrentItemBag.defaultCapacity = newCapacity;
        CurrentItemBag.instance = new CurrentItemBag(CurrentItemBag.defaultCapacity);
    }
    
    public final void reset() {
        this.items = null;
        this.count = 0;
        // Callers that keep the old reference see an emptied list, while getInstance returns the
        // new one.
        CurrentItemBag.instance = new CurrentItemBag(defaultCapacity);
    }
    
    public final void recalcTotal() {
        // The total is only as fresh as the last call here; list changes do not update it.
        this.total = 0;
        for (int i = 0; i < this.getCount(); ++i) {
            final byte c = this.get(i).item.getSlotCost();
            this.total += c;
        }
    }
    
    public final int getTotal() {
        return this.total;
    }
}
