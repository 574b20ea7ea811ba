/*
 * One shared item list created by create. It keeps the limit passed to create in a static field,
 * and keeps a running total of the slot costs of its items.
 */
package unnamed;

public final class WeightPanel extends ItemList {
    private static WeightPanel instance;
    private static short slotWidth;
    private int totalCost;

    public static WeightPanel getInstance() {
        return instance;
    }

    public static void create(short t) {
        // Because the limit is static, it stays in place after the instance is replaced and is
        // overwritten by each call to create.
        slotWidth = t;
        instance = new WeightPanel(slotWidth);
    }

    private WeightPanel(short t) {
        super(t);
    }

    /**
     * The total is recomputed from scratch over every item and is not updated automatically.
     * getTotal reports stale data until this method runs after the list changes.
     */
    public final void recalcTotal() {
        this.totalCost = 0;
        for (int i = 0; i < this.getCount(); i++) {
            ItemView item = this.get(i);
            this.totalCost += item.item.getSlotCost();
        }
    }

    /**
     * The total slot cost the panel may hold, as sent with the list.
     */
    public final short getLimit() {
        return slotWidth;
    }

    public final int getTotal() {
        return this.totalCost;
    }
}
