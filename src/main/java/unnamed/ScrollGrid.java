package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Grid of count cells laid out in columns, of which rows are visible at a time. offset is the
 * index of the first visible cell and moves by whole rows. Keys 3 and 1 move the cursor a row up
 * and down, 0 and 2 one cell left and right; the cursor stops at the ends.
 */
public final class ScrollGrid {
    private int x;
    private int y;
    private int cellWidth;
    private int cellHeight;
    private int rows;
    private int columns;
    private int count;
    private int offset;
    private int cursor;
    private boolean active = true;
    private GridListener listener;

    public final void init(int x, int y, int cellWidth, int cellHeight, int rows, int columns, int count) {
        this.x = x;
        this.y = y;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.rows = rows;
        this.columns = columns;
        this.count = count;
        this.offset = 0;
        this.cursor = 0;
    }

    public final void setListener(GridListener listener) {
        this.listener = listener;
    }

    /**
     * Key 22 gives result 1 and keys 5 and 21 give result 0 with the cursor as value; moves and
     * other keys give result 2.
     */
    public final KeyResult handleKey(int key) {
        if (key == 22) {
            return new KeyResult(1);
        }
        if (this.count == 0) {
            return new KeyResult(2);
        }
        if (key == 5 || key == 21) {
            return new KeyResult(0, this.cursor);
        }
        int target = this.cursor;
        if (key == 3) {
            target -= this.columns;
        } else if (key == 1) {
            target += this.columns;
        } else if (key == 0) {
            --target;
        } else if (key == 2) {
            ++target;
        }
        if (target >= 0 && target < this.count) {
            this.setCursor(target);
        }
        return new KeyResult(2);
    }

    /**
     * Scrolls by whole rows until the cursor cell is on the visible page.
     */
    public final void setCursor(int cursor) {
        this.cursor = cursor;
        while (this.cursor < this.offset) {
            this.offset -= this.columns;
        }
        while (this.cursor >= this.offset + this.rows * this.columns) {
            this.offset += this.columns;
        }
        if (this.offset < 0) {
            this.offset = 0;
        }
    }

    public final int getCursor() {
        return this.cursor;
    }

    public final void paint(Graphics g) {
        if (this.listener == null) {
            return;
        }
        int end = this.offset + this.rows * this.columns;
        for (int i = this.offset; i < end && i < this.count; ++i) {
            int cellX = this.x + (i - this.offset) % this.columns * this.cellWidth;
            int cellY = this.y + (i - this.offset) / this.columns * this.cellHeight;
            this.listener.paintBackground(g, i, cellX, cellY);
            this.listener.drawItem(g, this.active && i == this.cursor, i, cellX, cellY);
        }
        if (this.cursor >= this.offset && this.cursor < end && this.cursor < this.count) {
            this.listener.paintForeground(g, this.cursor, this.x + (this.cursor - this.offset) % this.columns * this.cellWidth, this.y + (this.cursor - this.offset) / this.columns * this.cellHeight);
        }
    }

    public final boolean hasPreviousPage() {
        return this.offset > 0;
    }

    public final boolean hasNextPage() {
        return this.offset + this.rows * this.columns < this.count;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The cursor shows only while the grid is active.
     */
    public final boolean isVisible() {
        return this.active;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getWidth() {
        return this.columns * this.cellWidth;
    }

    public final int getHeight() {
        return this.rows * this.cellHeight;
    }

    public final int getBottom() {
        return this.y + this.getHeight();
    }

    public final int getTotalCount() {
        return this.count;
    }

    public final int getColumns() {
        return this.columns;
    }

    public final int getRows() {
        return this.rows;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }
}
