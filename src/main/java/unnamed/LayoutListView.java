/*
 * List that draws its rows inside a MenuList box, one painter call per visible row at the screen's
 * horizontal centre, followed by an optional footer image, a page indicator and side arrows. Both
 * constructors clamp the visible row count and give the MenuList two more rows than that.
 * handleKey2 keeps the MenuList's selected row in step with the cursor's place on the page, which
 * sets the row colours.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List drawn inside a {@link MenuList} box, with an optional image below the rows.
 */
public class LayoutListView extends ScrollableList {
   private MenuList layout;
   private ImageFrame footer;

   /**
    * Fixed-position list showing between 1 and 5 rows.
    */
   protected LayoutListView(int count, int left, int top, int width, ImageFrame footer) {
      this.footer = footer;
      int visibleRows = count;
      // Clamps to 1 to 5 rows, e.g. 0 items still give one visible row and 8 items give five.
      if(count > 5) {
         visibleRows = 5;
      }

      if(visibleRows <= 0) {
         visibleRows = 1;
      }

      this.layout = new MenuList();
      // The box gets two rows more than the page shows.
      this.layout.rowCount = visibleRows + 2;
      this.layout.x = 95;
      this.layout.y = 25;
      this.layout.width = 170;
      this.layout.rowHeight = Fonts.lineHeight + 8;
      this.init(count, this.layout.x, this.layout.y, this.layout.rowHeight, visibleRows, true, true, true);
   }

   /**
    * List at the given position whose visible row count is clamped to [minRows, maxRows].
    */
   public LayoutListView(int count, int minRows, int maxRows, int x, int y, int width) {
      int clamped = count;
      if(count > maxRows) {
         clamped = maxRows;
      }

      int visibleRows = clamped;
      // minRows wins when it exceeds maxRows, e.g. min 3 and max 2 give 3 for any count.
      if(clamped < minRows) {
         visibleRows = minRows;
      }

      this.layout = new MenuList();
      this.layout.rowCount = visibleRows + 2;
      this.layout.x = x;
      this.layout.y = y;
      this.layout.width = width;
      this.layout.rowHeight = Fonts.lineHeight + 8;
      this.init(count, this.layout.x, this.layout.y, this.layout.rowHeight, visibleRows, true, true, true);
   }

   public final KeyResult handleKey2(int key) {
      KeyResult result = super.handleKey2(key);
      // The selected row is relative to the page, e.g. cursor 7 at offset 5 gives 2, which
      // getRowColor then uses.
      this.layout.selected = this.getCursorIndex() - this.getScrollOffset();
      return result;
   }

   public void paint(Graphics graphics) {
      this.layout.paint(graphics);
      GameUtil.setClipScreen(graphics);
      int rowY = this.layout.y + 4;

      // rowY advances for every slot, including empty ones, so the footer and the range box sit
      // below the full page.
      for(int row = 0; row < this.pageSize; ++row) {
         if(row + this.scrollOffset < this.itemCount) {
            graphics.setColor(this.layout.getRowColor(row));
            this.itemPainter.paintRow(graphics, row + this.scrollOffset, GameConfig.halfWidth, rowY);
         }

         rowY += this.layout.rowHeight;
      }

      if(this.footer != null) {
         // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the image is centred on the given x.
         this.footer.drawRegion(graphics, GameConfig.halfWidth, rowY + this.layout.rowHeight / 2 - 6, 17);
      }

      int bottomY = rowY + this.layout.rowHeight;
      UiRenderer.drawRangeBox(graphics, 0, this.getPageIndex(), this.getPageCount(), GameConfig.halfWidth - 5, bottomY + 5);
      ScrollArrows.getInstance().drawSides(graphics, GameConfig.halfWidth - 5 - 15, bottomY + 9, GameConfig.halfWidth + 15);
   }

   public final MenuList getLayout() {
      return this.layout;
   }
}
