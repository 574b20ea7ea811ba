/*
 * Slot bar that shows up to six icon frames filled from a data byte array and moves the selection
 * with keys. The bar slides vertically: scroll indexes rowHeights for a downward offset, and state
 * records whether it is sliding in (-1), sliding out (1) or idle (0). stepSlide advances the slide
 * by one step per call. handleKey2 returns a chosen slot index or -1, and handleKey maps that
 * index to its data byte. Subclasses reuse the slide fields and call paint for the base bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SlotPanel {
   protected byte[] data;
   protected int count;
   protected byte selected;
   protected boolean active = false;
   /**
    * Vertical offset in pixels for each scroll index. Index 0 is not drawn at all, and index 4 is
    * fully in place.
    */
   protected static final int[] rowHeights = new int[]{41, 41, 26, 6, 0};
   /**
    * Loaded by the first constructor and then shared by every panel.
    */
   private static SpriteSet sharedImages;
   protected int scroll;
   private int state;

   public SlotPanel(byte[] data, int count) {
      if (sharedImages == null) {
         sharedImages = new SpriteSet("ui_action", "jiaoyikuang");
      }

      this.data = data;
      this.count = count;
      this.selected = 0;
   }

   /**
    * Resets the slide to hidden and idle but keeps the current selection.
    */
   public void activate() {
      this.state = 0;
      this.scroll = 0;
      this.active = true;
   }

   // Advances the slide animation by one step
   public final void stepSlide() {
      // While the game is in the in-game state, any visible bar is forced to slide out on each
      // step.
      if (GameController.getInstance().getState() == GameController.STATE_IN_GAME && this.scroll > 0) {
         this.state = 1;
      }

      // Going from 0 to 4 takes four steps, plus a fifth that sets state to 0, so isSlideDone
      // turns true after five calls; sliding out from 4 works the same way.
      if (this.state < 0) {
         if (this.scroll + 1 < rowHeights.length) {
            ++this.scroll;
         } else {
            this.state = 0;
         }
      } else if (this.state > 0) {
         if (this.scroll > 0) {
            --this.scroll;
         } else {
            this.state = 0;
         }
      }
   }

   public final byte handleKey2(int action) {
      // Keys count only when the bar is active and has slots. The key is read from TouchInput and
      // flushed, so it is handled once.
      if (this.active && this.count > 0 && action != -1) {
         int key = TouchInput.getHeadY();
         TouchInput.flush();
         
         // Confirm returns the current selection unchanged.
         if (key == 8 || key == 21) {
            return this.selected;
         }

         // Number keys 1-9 pick a slot directly
         if (key >= 49 & key <= 57) {
            byte slot;
            // '1'..'9' select indexes 0..8 when that index is below count; for example, '3'
            // selects slot 2.
            if ((slot = (byte)(key - 49)) < this.count) {
               this.selected = slot;
               return slot;
            }
         } else {
            switch(action) {
            case 0:
               // Action 0 moves left with wrap-around: with selected 0 and count 4, (0 + 3) % 4 =
               // 3. Adding count keeps the operand non-negative. Action 2 wraps 3 back to 0. Moves
               // return -1.
               this.selected = (byte)((this.selected + this.count - 1) % this.count);
               break;
            case 2:
               this.selected = (byte)((this.selected + 1) % this.count);
            }
         }
      }

      return -1;
   }

   /**
    * Returns the data byte for a slot index; an index outside data, such as -1, throws.
    */
   public final byte handleKey(int index) {
      return this.data[index];
   }

   /**
    * Returns the selected slot index.
    */
   public final byte getPageCount() {
      return this.selected;
   }

   public final void setSelected(byte selected) {
      this.selected = selected;
   }

   public void paint(Graphics graphics) {
      if (this.scroll != 0) {
         SpriteBase sprites = GraphicsUtil.newBoxAction;
         int y = GameConfig.topRect.height - 33 + rowHeights[this.scroll];

         // All six frames are always drawn; icons and numbers appear only for slots below count.
         for(int slot = 0; slot < 6; ++slot) {
            int x = 65 + slot * 39;
            sprites.drawFrame(graphics, x, y, 16);
            sprites.drawFrame(graphics, x + 33, y, 18);
            GameUtil.fillColoredRect(graphics, x + 4, y + 2, 29, 17, 1447973);
            sprites.drawFrameTiled(graphics, x + 4, y, 29, 0, 17);
            sprites.drawFrame(graphics, 60, y + 7, 28);
            sprites.drawFrame(graphics, 281, y - 6, 37);
            // A connector is drawn between neighbouring slots but not after the sixth.
            if (slot + 1 < 6) {
               sprites.drawFrame(graphics, x + 36, y + 10, 35);
            }
            if (slot < this.count) {
               MenuIconCache.getInstance().drawIcon(graphics, this.data[slot], this.active && this.selected == slot, x + 4, y + 4);
               if (this.active) {
                  GraphicsUtil.drawNum(graphics, this.selected == slot ? 0 : 1, slot + 1, x + 31, y + 14);
               }
            }
         }
      }

   }

   public final boolean isActive() {
      return this.active;
   }

   /**
    * This flag controls key handling and the highlight only; drawing depends on scroll.
    */
   public final void setVisible(boolean active) {
      this.active = active;
   }

   public final void slideIn() {
      this.state = -1;
   }

   /**
    * Places the bar fully in place (scroll 4, offset 0) with no slide in progress.
    */
   public final void reset() {
      this.state = 0;
      this.scroll = rowHeights.length - 1;
   }

   public final void slideOut() {
      this.state = 1;
   }

   public final boolean isSlideDone() {
      return this.state == 0;
   }

   /**
    * count always follows the new array's length.
    */
   public final void setData(byte[] data) {
      this.data = data;
      this.count = data.length;
   }
}
