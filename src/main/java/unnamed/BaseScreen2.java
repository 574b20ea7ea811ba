package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Grid of item cells over an ItemList. itemSize rows of columnCount cells are visible; pageSize
 * is the index of the first visible cell and moves by whole rows. Keys 3 and 1 move the cursor a
 * row up and down, 0 and 2 a cell left and right, stopping at the ends; 5 and 21 give result 0
 * with the cursor index, 22 (back) result 1. The row painter draws the popup of the cursor cell.
 */
public abstract class BaseScreen2 extends Widget implements KeyHandler {
    protected ItemList list;
    protected int boxX;
    protected int boxY;
    protected int cellWidth;
    protected int cellHeight;
    protected int itemSize;
    protected int columnCount;
    protected int pageSize;
    protected int itemCount;
    protected int cursorIndex;
    protected int frame;
    private boolean selectionActive = true;
    private RowPainter rowPainter;
    private KeyHandler handler;

    /**
     * Lays out rows by columns cells of cellWidth by cellHeight from x, y and puts the cursor on
     * the first cell.
     */
    public final void init(int x, int y, int cellWidth, int cellHeight, int rows, int columns, int count) {
        this.boxX = x;
        this.boxY = y;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.itemSize = rows;
        this.columnCount = columns;
        this.itemCount = count;
        this.pageSize = 0;
        this.cursorIndex = 0;
    }

    public final void setHandler(KeyHandler handler) {
        this.handler = handler;
    }

    public final void setRowPainter(RowPainter rowPainter) {
        this.rowPainter = rowPainter;
    }

    public KeyResult handleKey2(int key) {
        return this.handler.handleKey(key);
    }

    public KeyResult handleKey(int key) {
        // the back key leaves the grid, also an empty one
        if (key == 22) {
            return new KeyResult(1);
        }
        if (this.itemCount == 0) {
            return new KeyResult(2);
        }
        if (key == 5 || key == 21) {
            return new KeyResult(0, this.cursorIndex);
        }
        int target = this.cursorIndex;
        if (key == 3) {
            target -= this.columnCount;
        } else if (key == 1) {
            target += this.columnCount;
        } else if (key == 0) {
            --target;
        } else if (key == 2) {
            ++target;
        }
        if (target >= 0 && target < this.itemCount) {
            this.moveCursor(target);
        }
        return new KeyResult(2);
    }

    /**
     * Scrolls by whole rows until the cursor cell is on the visible page.
     */
    private void moveCursor(int target) {
        this.cursorIndex = target;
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

    public final int getSelectedIndex() {
        return this.cursorIndex;
    }

    /**
     * While inactive the cursor cell is not highlighted and gets no popup.
     */
    public final void setSelectionActive(boolean active) {
        this.selectionActive = active;
    }

    public final void setItemCount(int count) {
        this.itemCount = count;
        if (this.cursorIndex >= count) {
            this.moveCursor(count > 0 ? count - 1 : 0);
        }
    }

    public final void removeItem() {
        if (this.itemCount > 0) {
            this.setItemCount(this.itemCount - 1);
        }
    }

    public final boolean canScrollUp() {
        return this.pageSize > 0;
    }

    public final boolean canScrollDown() {
        return this.pageSize + this.itemSize * this.columnCount < this.itemCount;
    }

    public final int getBoxWidth() {
        return this.columnCount * this.cellWidth;
    }

    public final int getBoxHeight() {
        return this.itemSize * this.cellHeight;
    }

    public byte getType() {
        return 6;
    }

    /**
     * Frames for every cell of the page, the items below itemCount, then the popup of the cursor
     * cell.
     */
    public void paint(Graphics g) {
        int index = this.pageSize;
        for (int row = 0; row < this.itemSize; ++row) {
            for (int column = 0; column < this.columnCount; ++column) {
                this.paintEmpty(g, index, this.boxX + column * this.cellWidth, this.boxY + row * this.cellHeight);
                ++index;
            }
        }
        int end = this.pageSize + this.itemSize * this.columnCount;
        for (int i = this.pageSize; i < end & i < this.itemCount; ++i) {
            this.paintItem(g, i == this.cursorIndex, i, this.cellX(i), this.cellY(i));
        }
        if (this.itemCount > 0) {
            ++this.frame;
        }
        this.drawFooter(g);
    }

    private int cellX(int index) {
        return this.boxX + (index - this.pageSize) % this.columnCount * this.cellWidth;
    }

    private int cellY(int index) {
        return this.boxY + (index - this.pageSize) / this.columnCount * this.cellHeight;
    }

    protected final void paintEmpty(Graphics g, int index, int x, int y) {
        ItemView.drawEmptySlot(g, x, y);
    }

    /**
     * The icon is centred in the 26 px slot; the cursor cell gets the pulsing box while the
     * selection is active.
     */
    protected final void paintItem(Graphics g, boolean selected, int index, int x, int y) {
        ItemView item = this.list.get(index);
        if (item != null) {
            item.draw(g, x + 13, y + 13, selected && this.selectionActive);
        }
        if (selected && this.selectionActive) {
            GraphicsUtil.drawItemsBox(g, x - 2, y - 2, 30, 30);
        }
    }

    protected final void drawFooter(Graphics g) {
        if (this.selectionActive && this.cursorIndex >= this.pageSize && this.cursorIndex < this.itemCount
                && this.cursorIndex < this.pageSize + this.itemSize * this.columnCount) {
            this.drawItemCell(g, this.cursorIndex, this.cellX(this.cursorIndex), this.cellY(this.cursorIndex));
        }
    }

    /**
     * Draws the popup of the cell at x, y through the row painter, when one is set.
     */
    public void drawItemCell(Graphics g, int index, int x, int y) {
        if (this.rowPainter != null) {
            this.rowPainter.paintRow(g, index, x, y);
        }
    }

    /**
     * A box with the name in its quality colour and the price; a discount below 100 is a
     * percentage of the price, as the trade screen shows it.
     */
    public static void drawPriceRow(Graphics g, String name, byte discount, byte moneyType, int price, int x, int y, int quality) {
        int shown = discount < 100 ? price * discount / 100 : price;
        drawLabeledRow(g, name, "Gi\u00e1:", moneyType, shown, x, y, quality);
    }

    /**
     * A box with the name in its quality colour and label plus amount on the second row.
     */
    public static void drawLabeledRow(Graphics g, String name, String label, byte moneyType, int amount, int x, int y, int quality) {
        int labelWidth = Fonts.font.stringWidth(label);
        int width = Math.max(Fonts.font.stringWidth(name), labelWidth + GameUtil.getMoneyWidth(moneyType, amount));
        Dialog dialog = new Dialog(2, x, y, width, 204);
        dialog.paint(g);
        dialog.drawTitle(g, name, quality, 0);
        Rect area = dialog.getContentRect();
        dialog.drawText(g, label, 16777215, 1);
        GameUtil.drawMoneyByType(g, moneyType, amount, area.x + labelWidth, area.y + dialog.getLineHeight() + (dialog.getLineHeight() - 11) / 2);
    }

    /**
     * A box with the name, label plus price, and the upgrade level; a price of 0 shows
     * unknownText instead.
     */
    public static void drawShopRow(Graphics g, String name, String label, byte moneyType, int price, String unknownText, int level, int x, int y) {
        int labelWidth = Fonts.font.stringWidth(label);
        int valueWidth = price > 0 ? GameUtil.getMoneyWidth(moneyType, price) : Fonts.font.stringWidth(unknownText);
        String levelText = level > 0 ? new StringBuffer("+").append(level).toString() : null;
        int width = Math.max(Fonts.font.stringWidth(levelText == null ? name : name + levelText), labelWidth + valueWidth);
        Dialog dialog = new Dialog(2, x, y, width, 204);
        dialog.paint(g);
        dialog.drawText(g, levelText == null ? name : name + levelText, 16777215, 0);
        Rect area = dialog.getContentRect();
        dialog.drawText(g, label, 16777215, 1);
        if (price > 0) {
            GameUtil.drawMoneyByType(g, moneyType, price, area.x + labelWidth, area.y + dialog.getLineHeight() + (dialog.getLineHeight() - 11) / 2);
        } else {
            g.drawString(unknownText, area.x + labelWidth, area.y + dialog.getLineHeight(), 20);
        }
    }
}
