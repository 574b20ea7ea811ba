/*
 * Scrolling list 300 pixels wide and centred on the screen, with lines ruled between rows, a
 * framed panel behind them and up/down arrows shown only when more rows lie above or below. setup
 * sizes the list and creates the DepositBounds frame whose margins paint reads, so setup must run
 * before paint. handleKey2 returns code 2 instead of scrolling when key 1 is pressed on the last
 * page or key 3 on the first, so the list stops at its ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lined list with scroll arrows above and below; scrolling stops at the ends.
 */
public final class ArrowListView extends ScrollableList {
   private int width;
   private ScrollArrows arrows = new ScrollArrows();
   private PopupFrame bounds;

   public final void setup(int count, int x, boolean withArrows, boolean cyclic) {
      this.bounds = new DepositBounds(this);
      this.width = 300;
      int rowHeight = Fonts.lineHeight;
      // Centres the 300-pixel list at y 67. A page holds as many rows as fit in 211 pixels, e.g. a
      // 20-pixel line height gives 10 rows.
      this.init(count, (GameConfig.screenWidth - 300) / 2, 67, rowHeight, 211 / rowHeight, false, false, false);
   }

   public final void paint(Graphics graphics) {
      UiRenderer.drawFramedPanel(graphics, this.bounds.marginX + 7, this.bounds.marginY + 17, this.width + 8, 240, 0, 200);

      // Rules a line above and below every page slot, including slots without an item, so the grid
      // keeps its full height.
      for(int row = 0; row < this.pageSize; ++row) {
         int lineY = this.y + row * this.itemSize + 3;
         graphics.setColor(3293753);
         short left = this.x;
         graphics.drawLine(left, lineY, left + this.width, lineY);
         graphics.drawLine(this.x, lineY + this.itemSize, this.x + this.width, lineY + this.itemSize);
      }

      if(this.itemCount <= 0) {
      } else {
         for(int index = this.scrollOffset; index < this.scrollOffset + this.pageSize && index < this.itemCount; ++index) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The cursor row is highlighted only while wrapAround is set; the non-short-circuit &
            // still acts as a logical and for booleans.
            if(index == this.cursorIndex & this.wrapAround) {
               graphics.setColor(3505763);
               graphics.fillRect(this.x + 1, this.y + (index - this.scrollOffset) * this.itemSize + 3, this.width - 3, this.itemSize);
            }

            graphics.setColor(16777215);
            if(this.itemPainter != null) {
               this.itemPainter.paintRow(graphics, index, this.x + 2, this.y + (index - this.scrollOffset) * this.itemSize + 3);
            }
         }

         if(this.itemCount > 0) {
            this.paintList(graphics, GameConfig.screenWidth / 2 - 3, this.y + this.pageSize * this.itemSize);
         }

      }
   }

   public final KeyResult handleKey2(int key) {
      // Key 1 on the last page returns code 2, e.g. 12 items, page size 10 and offset 2 give 10 <=
      // 10; key 3 at offset 0 does the same.
      if(key == 1 && this.itemCount - this.scrollOffset <= this.pageSize) {
         return new KeyResult(2);
      } else {
         return (KeyResult)(key == 3 && this.scrollOffset == 0?new KeyResult(2):super.handleKey2(key));
      }
   }

   public final void paintList(Graphics graphics, int x, int y) {
      if(this.itemCount > 0) {
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         graphics.setColor(1645849);
         // The y passed in is the list bottom, so the down arrow goes 8 pixels below it and the up
         // arrow is placed a page height above it; each appears only when rows exist on that side.
         if(this.pageSize + this.scrollOffset < this.itemCount) {
            this.arrows.drawDown(graphics, x - 5, y + 8);
         }

         if(this.scrollOffset > 0) {
            this.arrows.drawUp(graphics, x - 5, y - this.pageSize * this.itemSize - 8);
         }

      }
   }
}
