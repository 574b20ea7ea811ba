package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List that only holds scroll state at position (0, 0); it draws nothing itself.
 */
public final class SingleItemView extends ScrollableList {

   /**
    * Configures the list with a row height of the font height plus 8.
    */
   public final void showAt(int count, byte pageSize) {
      // Row height is the line height plus 8: 24 for a 16-pixel font.
      this.showAtWithOffset(count, pageSize, Fonts.lineHeight + 8);
   }

   private void showAtWithOffset(int count, byte pageSize, int itemSize) {
      this.init(count, 0, 0, itemSize, pageSize, true, false, false);
   }

   /** No-op; the owner paints everything. */
   public final void paint(Graphics graphics) {
   }
}
