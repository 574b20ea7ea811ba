/*
 * Popup list whose rows are two-tone bars with cut corners inside a PopupFrame, with an optional
 * header bar one row above the list drawn by keyListener and an optional footer block below it
 * drawn by footerItem. setupFull sets the row pitch from the font height and takes the header row
 * and the extra footer rows out of a 211-pixel list area. paint then draws the frame, row bars,
 * header, footer, cursor box and row text in that order, or the empty view when there are no
 * items. setHeaderAndFooter switches paint from the default border to the frame's own drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List inside a popup frame, with an optional header row above the list and
 * optional extra rows below it.
 */
public class BoundedListView extends ScrollableList {
   protected PopupFrame bounds;
   protected boolean laidOut;
   private int extraRows;
   private boolean highlightExtra;
   private FooterPainter footerItem;

   /** Setup without extra rows. Delegates to {@link #setupFull}. */
   public final void setup(short count, boolean withHeader) {
      this.setupFull(count, withHeader, false, 0, false);
   }

   /** Setup with a header row; the flags are not used here. */
   public void setupWithFlags(short count, boolean withHeader, boolean highlightSelection) {
      this.setupFull(count, true, true, 0, false);
   }

   /**
    * Sizes the popup; with a header the list starts one row lower and is one
    * row shorter. extraRows reserves rows below the list.
    */
   public final void setupFull(short count, boolean withHeader, boolean highlightSelection, int extraRows, boolean highlightExtra) {
      // Reset so that paint falls back to the default border until setHeaderAndFooter supplies
      // frame contents.
      this.laidOut = false;
      this.highlightExtra = highlightExtra;
      this.extraRows = extraRows;
      this.bounds = new PopupFrame();
      // Row pitch is the line height plus 8 pixels, stored as a byte.
      byte rowHeight = this.itemSize = (byte)(Fonts.lineHeight + 8);
      int top = 46;
      int listHeight = this.computeHeight();
      // A header takes one row: the list moves down a row and loses a row of height. For example,
      // line height 16 gives 24-pixel rows, top 70 and height 187, so 7 rows per page instead of
      // 8.
      if(withHeader) {
         top = rowHeight + 46;
         listHeight -= rowHeight;
      }

      this.init(count, this.bounds.marginX, top, rowHeight, listHeight / rowHeight, true, true, highlightSelection);
   }

   /** List height, less the reserved extra rows. */
   protected int computeHeight() {
      // Each reserved extra row takes one line height from the 211-pixel area, e.g. 2 extra rows
      // at line height 16 leave 179.
      return 211 - Fonts.lineHeight * this.extraRows;
   }

   /** Sets the frame contents; only the first frame is passed on. */
   public final void setHeaderAndFooter(ImageFrame header, ImageFrame footer) {
      this.bounds.setContents(header, (ImageFrame)null);
      // From here on paint uses drawFrame instead of the default border.
      this.laidOut = true;
   }

   /** Header-only variant of {@link #setHeaderAndFooter}. */
   public final void setHeader(ImageFrame header) {
      this.setHeaderAndFooter(header, (ImageFrame)null);
   }

   public final void paint(Graphics graphics) {
      if(this.laidOut) {
         this.bounds.drawFrame(graphics);
      } else {
         UiRenderer.drawBorder(graphics, 3, this.bounds.marginX + 7, this.bounds.marginY + 9, this.bounds.innerWidth - 14, this.bounds.innerHeight - 16);
         UiRenderer.drawNinePatch(graphics, this.bounds.marginX, this.bounds.marginY, this.bounds.innerWidth, this.bounds.innerHeight);
      }

      // Clips to the top region's height so that the bars cannot spill below it.
      graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
      int left = this.bounds.marginX + 10;
      int width = this.bounds.innerWidth - 20;
      int height = this.itemSize - 4;
      int top;
      int color;
      if(this.itemCount > 0) {
         // Each visible row that has an item gets an outline colour first, then the darker fill
         // inset by one pixel. Each colour is drawn as two offset rectangles, which cuts the
         // corners.
         for(int row = 0; row < this.pageSize & row + this.scrollOffset < this.itemCount; ++row) {
            top = this.y + row * this.itemSize + 2;
            color = 11049389;
            graphics.setColor(color);
            graphics.fillRect(left + 1, top, width - 2, height);
            graphics.fillRect(left, top + 1, width, height - 2);
            color = 3285309;
            graphics.setColor(color);
            graphics.fillRect(left + 2, top + 1, width - 4, height - 2);
            graphics.fillRect(left + 1, top + 2, width - 2, height - 4);
         }
      }

      if(this.keyListener != null && this.itemCount > 0) {
         // The header bar sits one row pitch above the list top, the row that setupFull reserved.
         // (height - 13) / 2 centres a 13-pixel band in it.
         top = this.y - this.itemSize + 2;
         color = 2694956;
         graphics.setColor(color);
         graphics.fillRect(left + 1, top, width - 2, height);
         graphics.fillRect(left, top + 1, width, height - 2);
         color = 4338246;
         graphics.setColor(color);
         graphics.fillRect(left + 2, top + 1, width - 4, height - 2);
         graphics.fillRect(left + 1, top + 2, width - 2, height - 4);
         this.keyListener.paintHeader(graphics, left + 5, top + (height - 13) / 2);
      }

      if(this.footerItem != null && this.extraRows > 0) {
         // The footer starts 30 pixels below the last page slot.
         top = this.y + (this.itemSize * this.pageSize + 30);
         if(this.highlightExtra) {
            GameUtil.setClipScreen(graphics);
            color = 4338246;
            graphics.setColor(color);
            // The highlight grows by one line height for each extra row beyond the first.
            graphics.fillRect(left + 1, top + 1, width - 2, height - 2 + Fonts.lineHeight * (this.extraRows - 1));
         }

         this.footerItem.paintFooter(graphics, left + 5, top + 2);
      }

      if(this.itemCount > 0) {
         // This second pass draws the cursor box and the row text after all the bars, so they land
         // on top of the backgrounds.
         for(int index = this.scrollOffset; index < this.scrollOffset + this.pageSize && index < this.itemCount; ++index) {
            top = this.y + (index - this.scrollOffset) * this.itemSize + 2;
            if(index == this.cursorIndex) {
               color = 7232632;
               GraphicsUtil.drawNewBoxFrameAlpha(graphics, left, top, width, height, color);
            }

            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
            if(this.itemPainter != null) {
               this.itemPainter.paintRow(graphics, index, left + 5, top + 2);
            }
         }
      }

      if(this.itemCount > 0) {
         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
         // The scroll arrows are centred 10 pixels below the page.
         this.paintList(graphics, GameConfig.screenWidth / 2 - 3, this.y + this.pageSize * this.itemSize + 10);
      } else {
         this.drawEmpty(graphics);
      }

   }

   public final int getInnerWidth() {
      // The text inset is marginX + 10 + 5 on each side, e.g. screen 360 and marginX 20 give 360 -
      // 70 = 290.
      int inset = this.bounds.marginX + 10;
      inset += 5;
      return GameConfig.screenWidth - 2 * inset;
   }

   public final void setFooter(FooterPainter footerItem) {
      this.footerItem = footerItem;
   }
}
