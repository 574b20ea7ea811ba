/*
 * Popup list that chooses how to draw its rows. With a selection listener, each row is handed over
 * with a selected flag; otherwise lists set up as scrollable get outlined black bars. Item
 * painters then draw the row text, the header painter draws over the cursor row, and after the
 * scroll arrows the footer painter draws at the cursor row. setup must run first, because paint
 * and the getters read the PopupFrame it creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List inside a popup frame whose rows can be painted by item, header and
 * footer painters, or get plain row backgrounds.
 */
public class SelectableListView extends ScrollableList {
   private PopupFrame bounds;
   private boolean scrollable;

   public final void setup(short count, int itemSize, boolean withArrows, boolean cyclic, boolean scrollable) {
      this.bounds = new PopupFrame();
      // Rows start 20 pixels below the frame top. A page holds as many rows as fit in the frame
      // height less 42, e.g. 300 pixels with 24-pixel rows gives 10.
      this.init(count, this.bounds.marginX, this.bounds.marginY + 20, itemSize, (this.bounds.innerHeight - 42) / itemSize, withArrows, cyclic, false);
      this.scrollable = scrollable;
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int left = this.bounds.marginX + 10;
      int width = this.bounds.innerWidth - 20;
      int height = this.itemSize - 4;
      int top;
      if(this.selectionListener != null) {
         for(int row = 0; row < this.pageSize & row + this.scrollOffset < this.itemCount; ++row) {
            top = this.y + row * this.itemSize + 2;
            // Selection is tested on the page-relative index, so the flag is true only for the
            // cursor row and only while it is on this page.
            this.selectionListener.paintItem(graphics, left + 5, top + 1, row == this.cursorIndex - this.scrollOffset);
         }
      } else if(this.scrollable) {
         // Without a listener, bars are drawn only when scrollable was passed as true.
         for(int row = 0; row < this.pageSize & row + this.scrollOffset < this.itemCount; ++row) {
            top = this.y + row * this.itemSize + 2;
            int color = 11049389;
            graphics.setColor(color);
            graphics.fillRect(left + 1, top, width - 2, height);
            graphics.fillRect(left, top + 1, width, height - 2);
            color = 0;
            graphics.setColor(color);
            graphics.fillRect(left + 2, top + 1, width - 4, height - 2);
            graphics.fillRect(left + 1, top + 2, width - 2, height - 4);
         }
      }

      if(this.itemCount > 0) {
         for(int index = this.scrollOffset; index < this.scrollOffset + this.pageSize && index < this.itemCount; ++index) {
            int rowTop = this.y + (index - this.scrollOffset) * this.itemSize + 2;
            int textColor = 16777215;
            graphics.setColor(textColor);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if(this.itemPainter != null) {
               this.itemPainter.paintRow(graphics, index, left + 5, rowTop + 1);
            }

            if(this.keyListener != null && index == this.cursorIndex) {
               this.keyListener.paintHeader(graphics, left + 5, rowTop + 1);
            }
         }
      }

      if(this.itemCount > 0) {
         this.paintList(graphics, GameConfig.screenWidth / 2 - 3, this.y + this.pageSize * this.itemSize + 10);
         if(this.footerPainter != null) {
            // The footer goes at the cursor's slot, the same y that getSelectedY returns.
            int selectedTop = this.y + (this.cursorIndex - this.scrollOffset) * this.itemSize + 2;
            this.footerPainter.paintFooter(graphics, left + 5, selectedTop + 1);
         }
      } else {
         this.drawEmpty(graphics);
      }

   }

   public final int getSelectedY() {
      int selectedY = this.y + (this.cursorIndex - this.scrollOffset) * this.itemSize + 2;
      return selectedY;
   }

   public final int getInnerX() {
      // The same x that is passed to the row painters: marginX + 10 + 5.
      int innerX = this.bounds.marginX + 10 + 5;
      return innerX;
   }

   public final int getInnerWidth() {
      int innerWidth = this.bounds.innerWidth - 20;
      return innerWidth;
   }
}
