/*
 * Full-screen text viewer with a scrollable panel and a title bar. The constructor wraps the text
 * to the panel width and fits as many lines as the panel's inner height holds. paint draws
 * visibleLineCount lines starting at scrollOffset, with up and down arrows while text lies beyond
 * either edge. The key handler moves scrollOffset one line at a time and returns KeyResult codes
 * to close the viewer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollTextPanel extends Widget {
   public int originX;
   public int originY;
   private int panelWidth;
   private int panelHeight;
   public int paddingX;
   public int paddingY;
   private int textWidth;
   private int textAreaHeight;
   private int titleBarHeight;
   private int footerHeight;
   private int scrollOffset;
   private int lineTotal;
   private int lineHeight;
   private int visibleLineCount;
   private TextBlock textLayout;
   private Player2 owner;
   private String title;
   private int titleColor;

   public final TextBlock getText() {
      return this.textLayout;
   }

   public ScrollTextPanel(String text, String title) {
      this(text, title, (Player2)null);
   }

   public ScrollTextPanel() {
   }

   /**
    * Layout example: screenWidth 240, height 320, lineHeight 16, with a title. This gives titleBar
    * 26, panelWidth 220, panelHeight 259, textWidth 208, textAreaHeight 229 and 14 visible lines.
    * Without a title, the title bar is 0 px and the panel starts at the top.
    */
   private ScrollTextPanel(String text, String title, Player2 owner) {
      this.title = title;
      this.owner = owner;
      if (title != null) {
         this.titleBarHeight = Fonts.lineHeight + 10;
      }

      this.footerHeight = 35;
      this.originX = 10;
      this.originY = this.titleBarHeight;
      this.panelWidth = GameConfig.screenWidth - 2 * this.originX;
      this.panelHeight = GameConfig.topRect.height - this.titleBarHeight - this.footerHeight;
      this.lineHeight = Fonts.lineHeight;
      this.paddingX = 6;
      this.paddingY = 15;
      this.textWidth = this.panelWidth - 2 * this.paddingX;
      this.textAreaHeight = this.panelHeight - 2 * this.paddingY;
      this.visibleLineCount = this.textAreaHeight / this.lineHeight;
      this.textLayout = TextBlock.create(text, Fonts.font, this.textWidth);
      // The line total is read after wrap and selectLink, so it counts the final wrapped lines.
      this.textLayout.wrap();
      this.textLayout.selectLink();
      this.scrollOffset = 0;
      this.lineTotal = this.textLayout.getLineCount();
   }

   public final void paint(Graphics graphics) {
      // A translucent backdrop (alpha 191) covers the screen, and then the text panel is drawn
      // opaque on top of it.
      UiRenderer.fillPattern(graphics, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height, 6311019, 191);
      UiRenderer.drawBorder(graphics, 4, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
      UiRenderer.fillPattern(graphics, this.originX, this.originY, this.panelWidth, this.panelHeight, 2305320, 255);
      UiRenderer.drawNinePatch(graphics, this.originX, this.originY, this.panelWidth, this.panelHeight);
      this.textLayout.draw(graphics, this.originX + this.paddingX, this.originY + this.paddingY, this.scrollOffset, this.visibleLineCount, this.lineHeight, 16777215);
      // Drawn after the text, the title bar spans from 7 px below its top to 7 px into the panel,
      // so it covers the panel's top edge.
      UiRenderer.drawFramedPanel(graphics, this.originX - 7, this.originY - this.titleBarHeight + 7, this.panelWidth + 14, this.titleBarHeight, 3285309, 255);
      if (this.owner != null) {
         GraphicsUtil.newBoxAction.drawFrame(graphics, this.originX + 4, this.originY - this.titleBarHeight + 4, 29);
      }

      String caption;
      if (this.title == null) {
         // The caption is the title if there is one, otherwise the owner's name, otherwise an
         // empty string.
         caption = this.owner != null ? this.owner.getName() : "";
      } else {
         caption = this.title;
      }

      // titleColor starts at 0 and receives its default the first time paint runs.
      if (this.titleColor == 0) {
         this.titleColor = 9884416;
      }

      GameUtil.drawStringColored(graphics, caption, GameConfig.screenWidth / 2, 7 + (this.titleBarHeight - this.lineHeight) / 2, 17, this.titleColor);
      if (this.scrollOffset > 0) {
         GraphicsUtil.drawTooltipArrow(graphics, 0, this.originX + this.panelWidth / 2, this.originY + this.paddingY - 9);
      }

      // The down arrow shows while wrapped lines remain below the visible block.
      if (this.textLayout.getLineCount() > this.visibleLineCount + this.scrollOffset) {
         GraphicsUtil.drawTooltipArrow(graphics, 1, this.originX + this.panelWidth / 2, this.originY + this.paddingY + this.textAreaHeight + 2);
      }

   }

   public final byte getType() {
      return 9;
   }

   public final KeyResult handleKey2(int key) {
      if (key == 5) {
         // Key 5 closes with KeyResult(0) only at the top; after scrolling it returns KeyResult(2)
         // and leaves the offset unchanged.
         return this.scrollOffset == 0 ? new KeyResult(0) : new KeyResult(2);
      } else if (key == 21) {
         return new KeyResult(0);
      } else if (key == 22) {
         return new KeyResult(1);
      } else {
         if (key == 3) {
            if (this.scrollOffset > 0) {
               --this.scrollOffset;
            }
         } else if (key == 1) {
            // Scrolling stops once the last line is visible: 20 lines with 14 visible allow
            // offsets 0 to 6.
            if (this.scrollOffset + this.visibleLineCount < this.lineTotal) {
               ++this.scrollOffset;
            }
         }

         return new KeyResult(2);
      }
   }
}
