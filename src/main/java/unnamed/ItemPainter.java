package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints one visible row of a {@link SelectableListView}; the flag tells whether it is selected.
 */
public interface ItemPainter {
   /**
    * x and y are inside the row slot; the row index is not passed.
    */
   void paintItem(Graphics graphics, int x, int y, boolean selected);
}
