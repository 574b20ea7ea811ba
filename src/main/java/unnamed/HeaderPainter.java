package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws over the selected row of a {@link SelectableListView}.
 */
public interface HeaderPainter {
   /**
    * x and y give the text position inside the bar being drawn.
    */
   void paintHeader(Graphics graphics, int x, int y);
}
