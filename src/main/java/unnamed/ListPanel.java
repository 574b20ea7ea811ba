/*
 * Scrollable list drawn inside a NameTag frame titled with the unit's name. Each visible row is
 * drawn by the inherited itemPainter. The page size is the NameTag's row count. A footer marker
 * appears while more items lie below the page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListPanel extends ScrollableList {
   private NameTag list;

   public ListPanel(Player2 slot, int count) {
      int rowHeight;
      // Rows are at least 21 px high, even with a smaller font.
      if ((rowHeight = Fonts.lineHeight) < 21) {
         rowHeight = 21;
      }

      String name;
      // A null unit gets an empty title but is still passed to NameTag.
      if (slot == null) {
         name = "";
      }
      else {
         name = slot.getName();
      }

      this.list = new NameTag(slot, name, rowHeight, 5);

      // The page size comes from the number of rows the NameTag frame can hold.
      this.init(count, 0, 0, rowHeight, this.list.getRowCount(), true, false, false);
   }

  
   public final void paint(Graphics graphics) {
      this.list.draw(graphics);

      int row;
      int x;
      int y;
      if (this.itemCount > 0) {
         for(row = this.scrollOffset; row < this.scrollOffset + this.pageSize && row < this.itemCount; ++row) {
            if (this.itemPainter != null) {
               x = this.list.getContentRect().x;
               y = this.list.getContentRect().y + (row - this.scrollOffset) * this.itemSize;
               // The cursor row gets a 257-px highlight bar behind its text.
               if (row == this.cursorIndex) {
                  GameUtil.fillColoredRect(graphics, x, y, 257, this.itemSize, 4675662);
               }

               GameUtil.setClipScreen(graphics);
               graphics.setColor(16777215);
               x += 4;
               y += 2;
               // The painter draws 4 px right of and 2 px below the row origin, with white set as
               // the colour.
               this.itemPainter.paintRow(graphics, row, x, y);
            }
         }
      }

      // For example, scrollOffset 0, pageSize 5 and 7 items shows the footer; at offset 2 the last
      // item is visible and it is hidden.
      if (this.scrollOffset + this.pageSize < this.itemCount) {
         this.list.drawFooter(graphics);
      }

   }
}
