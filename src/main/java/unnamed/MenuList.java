/*
 * Paints a bordered black list box of rowCount rows, highlights the selected row and draws
 * separators between rows; callers set the public fields before paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuList {
    public int x;
    public int y;
    public int width;
    public int rowHeight;
    public int rowCount;
    public int selected;

    public MenuList() {
        this.width = 0;
        this.rowHeight = 0;
    }

    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0);
        // Example: rowHeight 16 and rowCount 3 give a 48 px box with separators at y+16 and y+32.
        graphics.fillRect(this.x, this.y, this.width, this.rowHeight * this.rowCount);
        graphics.setColor(16771954);
        graphics.drawRect(this.x, this.y, this.width - 1, this.rowHeight * this.rowCount - 1);
        for (int i = 0; i < this.rowCount; ++i) {
            // A selected index outside 0 to rowCount-1 highlights no row; the highlight is inset 2
            // px, so row 1 fills from y+18 and is 13 px high.
            if (this.selected == i) {
                graphics.setColor(5323308);
                graphics.fillRect(this.x + 2, this.y + i * this.rowHeight + 2, this.width - 4, this.rowHeight - 3);
            }
            if (i < this.rowCount - 1) {
                graphics.setColor(4209184);
                graphics.drawLine(this.x + 1, this.y + this.rowHeight * (i + 1), this.x + this.width - 2, this.y + this.rowHeight * (i + 1));
            }
        }
    }

    /**
     * Text color for a row, different for the selected one.
     */
    public final int getRowColor(final int row) {
        if (this.selected == row) {
            return 9884416;
        }
        return 16777215;
    }
}
