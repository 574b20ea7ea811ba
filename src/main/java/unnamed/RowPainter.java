package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints one row of a list.
 */
public interface RowPainter {
   /**
    * index is the item's position in the whole list, not in the page.
    */
   void paintRow(Graphics graphics, int index, int x, int y);
}
