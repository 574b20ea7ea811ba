package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The bag grid used by the bag, depot, shop and consignment screens: an ItemScreen whose first
 * slotCount cells are open, the rest drawn as locked. When markable, key '0' (action 10) marks or
 * unmarks the cursor cell; the marks are read through getMarks (1 = marked) for the bulk
 * deposit, withdraw and sell requests.
 */
public class ItemListView extends ItemScreen {
    private short slotCount;
    private boolean markable;
    private boolean focused = true;

    public ItemListView(ItemList list, boolean closable, short slotCount, byte headerMode, boolean markable) {
        super(list, closable);
        this.slotCount = slotCount;
        this.markable = markable;
        // Mode 0 keeps the money header; mode 1 leaves the top to the screen's own panel.
        this.setHeaderVisible(headerMode == 0);
    }

    /**
     * One entry per list slot, 1 for marked and 0 for not; callers may clear entries directly.
     */
    public final int[] getMarks() {
        return this.selections;
    }

    /**
     * Gives the grid the focus (cursor cell highlighted) or takes it away.
     */
    public final void setFocused(boolean focused) {
        this.focused = focused;
        this.setSelectionActive(focused);
    }

    /**
     * True while the grid holds the focus, so a closed message returns to the grid.
     */
    public final boolean hasSelection() {
        return this.focused;
    }

    /**
     * True when the cursor is on a cell past the open slots, where no item can be acted on.
     */
    public final boolean isLocked() {
        return this.cursorIndex >= this.slotCount;
    }

    /**
     * Shows another list with another number of open slots; marks and cursor start afresh.
     */
    public final void setSource(ItemList list, short slotCount) {
        this.list = list;
        this.slotCount = slotCount;
        this.selections = new int[list.getCapacity()];
        this.itemCount = list.getCount();
        this.cursorIndex = 0;
        this.pageSize = 0;
    }

    /**
     * Puts the cursor on index (clamped to the items) and scrolls by whole rows until it shows.
     */
    public final void setCursor(int index) {
        if (index >= this.itemCount) {
            index = this.itemCount - 1;
        }
        if (index < 0) {
            index = 0;
        }
        this.cursorIndex = index;
        while (this.cursorIndex < this.pageSize) {
            this.pageSize -= this.columnCount;
        }
        while (this.cursorIndex >= this.pageSize + this.itemSize * this.columnCount) {
            this.pageSize += this.columnCount;
        }
        if (this.pageSize < 0) {
            this.pageSize = 0;
        }
    }

    public KeyResult handleKey(int key) {
        if (key == 10 && this.markable) {
            if (this.cursorIndex < this.itemCount && !this.isLocked()) {
                this.toggleSelection(this.cursorIndex);
            }
            return new KeyResult(2);
        }
        return super.handleKey(key);
    }

    /**
     * The grid as ItemScreen draws it, then a frame around each marked cell and a dark grey cover
     * over the visible locked cells.
     */
    public void paint(Graphics g) {
        super.paint(g);
        int end = this.pageSize + this.itemSize * this.columnCount;
        for (int i = this.pageSize; i < end; ++i) {
            int x = this.boxX + (i - this.pageSize) % this.columnCount * this.cellWidth;
            int y = this.boxY + (i - this.pageSize) / this.columnCount * this.cellHeight;
            if (i >= this.slotCount) {
                g.setColor(3355443);
                g.fillRect(x, y, 26, 26);
            } else if (i < this.selections.length && this.selections[i] == 1) {
                g.setColor(16759554);
                g.drawRect(x - 1, y - 1, 27, 27);
                g.drawRect(x, y, 25, 25);
            }
        }
    }
}
