/*
 * Lays out a centered panel as a vertical stack of rows, each made of a count of equal-height
 * units, and leaves the drawing to subclasses. addStackedRows and addFixedRow grow the panel's
 * height. setOffset then shrinks stackable rows to fit a target height and centers the panel
 * vertically, while setWidth centers it horizontally. paint fills the background through
 * paintBackground, then hands each row's rectangle to paintRow from top to bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class LayoutPanel extends Widget {
    private Rect bounds;
    private int offset;
    private ObjectList rows;

    public LayoutPanel() {
        this.bounds = new Rect();
        this.rows = new ObjectList(3, 1);
    }

    /**
     * Returns null, and WidgetStack.dispatchKey passes that null back unchanged when this panel is
     * the top eligible widget.
     */
    @Override
    public final KeyResult handleKey2(int keyCode) {
        return null;
    }

    public final int getRowValue(int index) {
        return ((LayoutRow) this.rows.get(index)).count;
    }

    // shrinks stackable rows until the panel fits the given height, then centers it vertically
    public final void setOffset(int offset) {
        this.offset = offset;
        // Each pass removes one unit from every row still above its minimum, so a pass can
        // undershoot the target. Rows of 5x20 (minimum 2) and 1x30 total 130; a target of 100
        // gives 110 after one pass and 90 after the second. The loop stops early when no row can
        // shrink, which leaves the panel taller than the target.
        while (this.bounds.height > offset) {
            boolean shrunk = false;
            for (int i = 0; i < this.rows.size(); ++i) {
                LayoutRow row;
                if (!((row = (LayoutRow) this.rows.get(i)).count > row.minCount)) continue;
                --row.count;
                this.bounds.height -= row.unitSize;
                shrunk = true;
            }
            if (!shrunk) break;
        }
        // Shift binds looser than subtraction, so this computes (screenHeight - height) / 2.
        this.bounds.y = GameConfig.screenHeight - this.bounds.height >> 1;
    }

    public final void setWidth(int width) {
        this.bounds.x = GameConfig.screenWidth - width >> 1;
        this.bounds.width = width;
    }

    /**
     * setOffset can later shrink a stacked row down to 2 units.
     */
    public final void addStackedRows(int unit, int count, int reserved) {
        LayoutRow row;
        (row = new LayoutRow(this, (byte) 0)).minCount = 2;
        row.count = count;
        row.unitSize = unit;
        this.rows.add(row);
        this.bounds.height += count * unit;
    }

    /**
     * A fixed row is one unit high and never shrinks, because its count already equals its
     * minimum.
     */
    public final void addFixedRow(int unit) {
        LayoutRow row;
        (row = new LayoutRow(this, (byte) 0)).minCount = 1;
        row.count = 1;
        row.unitSize = unit;
        this.rows.add(row);
        this.bounds.height += unit;
    }

    @Override
    public final void paint(Graphics g) {
        this.paintBackground(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        int x = this.bounds.x;
        int y = this.bounds.y;
        int width = this.bounds.width;
        // Rows are painted in insertion order, each count * unitSize high, so the first row added
        // ends up at the top.
        for (int i = 0; i < this.rows.size(); ++i) {
            LayoutRow row;
            int h = (row = (LayoutRow) this.rows.get(i)).count * row.unitSize;
            this.paintRow(g, i, x, y, width, h, row.unitSize);
            y += h;
        }
    }

    @Override
    public final byte getType() {
        return 0;
    }

    protected abstract void paintRow(Graphics g, int index, int x, int y, int width, int height, int unitSize);

    protected abstract void paintBackground(Graphics g, int x, int y, int width, int height);
}
