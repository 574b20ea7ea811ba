/*
 * Popup menu of numbered options, each with its own enabled flag. show stores the options, sizes
 * the layout from the longest label, and centres the menu when given -1, -1. handleKey2 reads the
 * key from TouchInput and returns KeyResult(0, index) for a choice, KeyResult(1) for cancel and
 * KeyResult(2) otherwise. paint keeps the menu inside a 7-px screen margin and draws each row as
 * "n." plus its label, greying out disabled rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionMenu extends Widget {
   /**
    * Three separate lazily created instances, so up to three menus can keep their own options and
    * selection at once.
    */
   private static OptionMenu instance;
   private static OptionMenu altInstance;
   private static OptionMenu extraInstance;
   private String[] options;
   private boolean[] enabled;
   private int labelWidth = 0;
   private int padX = 0;
   private int padY = 0;
   private MenuList layout;
   private boolean wrap = true;
   private int originX;
   private int originY;

   public OptionMenu() {
		visible = true;
	}

   private void layoutMenu() {
      // The width uses the character count of the longest option, at least 2, times
      // Fonts.charWidth. For example, 6 characters at charWidth 10 give 10 + labelWidth + 60.
      int maxLength = 2;

      for(int index = 0; index < this.options.length; ++index) {
         maxLength = Math.max(maxLength, this.options[index].length());
      }

      // "#." is measured as the width reserved for the "n." prefix of each row, plus 2 px.
      this.labelWidth = Fonts.font.stringWidth("#.") + 2;
      this.padX = 5;
      this.padY = 5;
      this.layout = new MenuList();
      this.layout.width = (this.padX << 1) + this.labelWidth + Fonts.charWidth * maxLength;
      // Each row is the line height plus 5 px of padding above and below.
      this.layout.rowHeight = (this.padY << 1) + Fonts.lineHeight;
      this.layout.rowCount = this.options.length;
   }

   public static OptionMenu getInstance() {
      if (instance == null) {
         instance = new OptionMenu();
      }
      return instance;
   }

   public static OptionMenu getAltInstance() {
      if (altInstance == null) {
         altInstance = new OptionMenu();
      }
      return altInstance;
   }

   public static OptionMenu getExtraInstance() {
      if (extraInstance == null) {
         extraInstance = new OptionMenu();
      }
      return extraInstance;
   }

   public final void show(String[] options) {
      this.show(options, -1, -1);
   }

   public final void show(String[] options, int x, int y) {
      // Every option starts enabled, and wrap is set to true.
      boolean[] allEnabled = new boolean[options.length];

      for(int index = 0; index < options.length; ++index) {
         allEnabled[index] = true;
      }

      this.show(options, allEnabled, x, y, true);
   }

   public final void show(String[] options, boolean[] enabled, int x, int y, boolean wrap) {
      this.options = options;
      this.layoutMenu();
      // -1/-1 centers the menu
      if (x == -1 && y == -1) {
         // The shift applies to the whole difference, so screenWidth 240 and width 100 give x =
         // 70.
         x = GameConfig.screenWidth - this.layout.width >> 1;
         y = GameConfig.topRect.height - this.layout.rowHeight * this.options.length >> 1;
      }

      this.originX = x;
      this.originY = y;
      this.enabled = enabled;
      this.wrap = wrap;
      // With wrap false, no row starts selected. Confirm then gives KeyResult(2) until the down
      // key moves the selection from -1 to 0; the up key cannot leave -1.
      if (!wrap) {
         this.layout.selected = -1;
      }

   }

   public final KeyResult handleKey2(int action) {
      if (action != -1) {
         int key;
         // The key comes from TouchInput.getHeadY(), not from the action argument; 8 and 21
         // confirm.
         if ((key = TouchInput.getHeadY()) == 8 || key == 21) {
            // Returns the selected index only when a row is selected and that row is enabled.
            if (this.layout.selected >= 0 && this.enabled[this.layout.selected]) {
               return new KeyResult(0, this.layout.selected);
            }
            return new KeyResult(2);
         }

         // Key 22 cancels the menu.
         if (key == 22) {
            return new KeyResult(1);
         }

         // Up and down stop at the first and last rows and do not wrap around.
         if (key == 1) {
            if (this.layout.selected > 0) {
               --this.layout.selected;
            }
         } else if (key == 6) {
            if (this.layout.selected + 1 < this.options.length) {
               ++this.layout.selected;
            }
         } else if (key >= 49 & key <= 57) {
            // Number keys 1-9 pick an option directly
            key -= 49;
            // key - 49 maps '1' to index 0. A number past the last option, or one for a disabled
            // row, falls through to KeyResult(2).
            if (key < this.options.length && this.enabled[key]) {
               return new KeyResult(0, key);
            }
         }
      }

      return new KeyResult(2);
   }

   public final void paint(Graphics graphics) {
      int x = this.originX;
      int y = this.originY;
      int rows = this.layout.rowCount;
      // The menu is clamped to 7 px from each side and from the bottom of topRect; the top is not
      // clamped. For example, x = 200 and width 100 on a 240-px screen give x = 133.
      if (x < 7) {
         x = 7;
      } else if (x + this.layout.width > GameConfig.screenWidth - 7) {
         x = GameConfig.screenWidth - 7 - this.layout.width;
      }

      if (y + this.layout.rowHeight * rows > GameConfig.topRect.height - 7) {
         y = GameConfig.topRect.height - 7 - this.layout.rowHeight * rows;
      }

      this.layout.x = x;
      this.layout.y = y;
      this.layout.paint(graphics);
      GameUtil.setClipScreen(graphics);

      for(int row = 0; row < rows; ++row) {
         int color = this.layout.getRowColor(row);
         // Disabled rows use a fixed grey; enabled rows take the colour the layout gives that row.
         graphics.setColor(this.enabled[row] ? color : 4473924);
         int number = row + 1;
         String label = String.valueOf(number) + ".";
         graphics.drawString(label, x + this.padX, y + row * this.layout.rowHeight + this.padY, 20);
         graphics.drawString(this.options[row], x + this.labelWidth + this.padX, y + row * this.layout.rowHeight + this.padY, 20);
      }

   }

   public final byte getType() {
      return 2;
   }
}
