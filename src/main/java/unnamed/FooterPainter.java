package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws at the selected row after the rest of a {@link SelectableListView} is painted.
 */
public interface FooterPainter {
   /**
    * x and y point inside the row or area that the footer covers.
    */
   void paintFooter(Graphics graphics, int x, int y);
}
