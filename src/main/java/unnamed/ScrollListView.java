/*
 * Fixed-position framed list for item rows. paint draws a patterned background and a sprite frame,
 * then gives each page slot a 28-pixel item box and a bar that turns to the cursor colour and
 * gains a frame on the selected row. Row contents come from the item painter. Previous and next
 * arrows appear when those pages exist, and the bag's total and capacity are shown below the list.
 * init also records a row width from the x position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Framed list whose rows show an item box on the left and a highlighted bar on
 * the right, with the bag's fill count drawn below the list.
 */
public final class ScrollListView extends ScrollableList {
   /** Row width, set in {@link #init} from the list's x position. */
   private int rowWidth;

   /** Paints the frame, the row boxes, the row contents, the scroll signs and the bag count. */
   public final void paint(Graphics graphics) {
      SpriteBase frameSprite = GraphicsUtil.newBoxAction;
      UiRenderer.fillPattern(graphics, 17, 29, 327, 248, 0, 153);
      frameSprite.drawFrameInClip(graphics, 19, 33, 322, 241, 8, 20);
      frameSprite.drawFrameInClip(graphics, 19, 33, 322, 241, 9, 24);
      frameSprite.drawFrameInClip(graphics, 19, 33, 322, 241, 10, 36);
      frameSprite.drawFrameInClip(graphics, 19, 33, 322, 241, 11, 40);
      UiRenderer.drawNinePatch(graphics, 14, 26, 333, 254);
      GraphicsUtil.drawNewBoxFrameAlpha(graphics, 42, 46, 278, 208, 0);

      for(int row = 0; row < this.pageSize; ++row) {
         int rowY;
         // Every page slot gets a box and a bar, even when it has no item.
         GameUtil.fillColoredRect(graphics, this.x, rowY = this.y + row * this.itemSize, 28, 28, 197635);
         GraphicsUtil.getItemsBoxSprites().drawFrame(graphics, this.x + 1, rowY + 1, 8);
         int barColor = 3285309;
         // The cursor colour is used only when the list has items and this slot's absolute index
         // equals cursorIndex.
         if(this.itemCount > 0 && this.cursorIndex == row + this.scrollOffset) {
            barColor = 7232632;
         }

         // Two offset rectangles give the bar cut corners.
         GameUtil.fillColoredRect(graphics, this.x + 31 + 1, rowY, 193, 28, barColor);
         GameUtil.fillColoredRect(graphics, this.x + 31, rowY + 1, 195, 26, barColor);
         if(this.itemCount > 0 && this.cursorIndex == row + this.scrollOffset) {
            GraphicsUtil.drawNewBoxFrame(graphics, this.x - 2, rowY - 2, 229, 32);
         }
      }

      // The bag total is recalculated on every paint, before getTotal is read below.
      CurrentItemBag.getInstance().recalcTotal();
      if(this.itemCount <= 0) {
      } else {
         for(int index = this.scrollOffset; index < this.scrollOffset + this.pageSize && index < this.itemCount; ++index) {
            graphics.setColor(16777215);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
            if(this.itemPainter != null) {
               // Row contents start 14 pixels down into the slot.
               this.itemPainter.paintRow(graphics, index, this.x, this.y + (index - this.scrollOffset) * this.itemSize + 14);
            }
         }

         if(this.hasPreviousPage()) {
            GraphicsUtil.drawTooltipArrow(graphics, 0, GameConfig.halfWidth, this.y - 8);
         }

         if(this.hasNextPage()) {
            GraphicsUtil.drawTooltipArrow(graphics, 1, GameConfig.halfWidth, this.y + this.itemSize * this.pageSize + 2);
         }

         graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         UiRenderer.drawNumberRangeAlt(graphics, 0, CurrentItemBag.getInstance().getTotal(), CurrentItemBag.getInstance().getCapacity(), GameConfig.halfWidth - 6, this.y + this.pageSize * this.itemSize + 17);
      }
   }

   public final void init(int count, int x, int y, int itemSize, int pageSize, boolean withArrows, boolean cyclic, boolean highlightSelection) {
      super.init(count, x, y, itemSize, pageSize, withArrows, cyclic, highlightSelection);
      // The row width leaves x on both sides, e.g. screen 360 and x 40 give 280.
      this.rowWidth = GameConfig.screenWidth - 2 * x;
   }
}
