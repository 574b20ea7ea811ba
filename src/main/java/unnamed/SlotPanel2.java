/*
 * A grid screen over an ItemList, with a fixed box position, that sets itself as its own handler.
 * It stops the cursor from moving off the top row or the left column, and paints a patterned
 * background before the base drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlotPanel2 extends BaseScreen2 {

    public SlotPanel2(ItemList list) {
        this.list = list;
        this.boxX = 104;
        this.boxY = 69;
        this.init(this.boxX, this.boxY, 40, 36, 5, 6, list.getCount());
        this.setHandler(this);
    }

    /**
     * Swapping the list resets the cursor to 0 and takes the item count from the new list.
     */
    public final void bindList(ItemList list) {
        this.list = list;
        this.itemCount = list.getCount();
        this.cursorIndex = 0;
    }

    /**
     * Direction 3 is refused on an empty list or the first row, and direction 0 on an empty list
     * or the first column. For example, if columnCount were 5, index 7 would be in row 1, column
     * 2, so both directions would pass.
     */
    public final KeyResult handleKey(int direction) {
        if (direction == 3) {
            if (this.itemCount == 0 || this.cursorIndex / this.columnCount == 0) {
                return null;
            }
        } else if (direction == 0 && (this.itemCount == 0 || this.cursorIndex % this.columnCount == 0)) {
            return null;
        }
        return super.handleKey(direction);
    }

    public final void paint(Graphics g) {
        UiRenderer.fillPattern(g, 94, 62, 246, 184, 0, 178);
        super.paint(g);
    }
}
