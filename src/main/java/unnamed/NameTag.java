/*
 * Lays out and draws a full-width panel anchored to the bottom of topRect, with a player badge, an
 * optional wrapped title and a content area of text rows. The constructor works out all geometry
 * once from the screen width and the row height. draw, drawHeader and drawFooter only read box and
 * content, and getContentRect and getRowCount expose that layout for drawing the rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NameTag {
   private Player2 player;
   private TextBlock title;
   /**
    * Rows left for content: five minus the number of title lines.
    */
   private int rowCount;
   private int headerHeight;
   private int footerHeight;
   private Rect box;
   private Rect content;

   public final void draw(Graphics g) {
      // The background and border start 15 pixels below box.y, leaving room for the badge drawn
      // from box.y - 8.
      UiRenderer.fillPattern(g, this.box.x, this.box.y + 15, this.box.width, this.box.height - 15, 6311019, 255);
      UiRenderer.drawBorder(g, 4, this.box.x, this.box.y + 15, this.box.width, this.box.height - 15);
      if (this.player != null) {
         int tagY = this.box.y - 8;
         int tagWidth = 66;
         // Names longer than four characters get a badge 76 pixels wide instead of 66.
         if (this.player.getName().length() > 4) {
            tagWidth = 76;
         }

         UiRenderer.fillPattern(g, 44, tagY, tagWidth, 23, 6311019, 255);
         GraphicsUtil.drawNewBoxFrame(g, 44, tagY, tagWidth, 23);
         GraphicsUtil.newBoxAction.drawFrame(g, 27, tagY - 2, 29);
         GraphicsUtil.drawTooltipArrow(g, 30, tagY + 1, this.player.getRelation());
         Image icon;
         if ((icon = this.player.getIconSprite().getImage()) != null) {
            // The icon is placed around the badge's middle: at width 66, its x is 44 + 33 + 2 =
            // 79.
            GameUtil.drawImageFlagged(g, icon, 44 + tagWidth / 2 + 2, tagY + 5, 0, 0, icon.getWidth(), 14, 17);
         }
      }

      // The inner panel is inset 9 pixels on each side, starts 24 pixels below box.y and leaves 35
      // pixels at the bottom.
      UiRenderer.drawPanel(g, this.box.x + 9, this.box.y + 24, this.box.width - 18, this.box.height - 24 - 35, 2305320);
      if (this.title != null) {
         // The title block ends 5 pixels above the content: its height is the line count times
         // lineHeight. A 1-pixel rule is then drawn 4 pixels above the content.
         int titleY = this.content.y - Fonts.lineHeight * this.title.getLineCount() - 5;
         GameUtil.setClipScreen(g);
         this.title.draw(g, this.content.x, titleY, Fonts.lineHeight, 16777215);
         GameUtil.fillColoredRect(g, this.content.x - 3, this.content.y - 4, this.content.width + 6, 1, 4675662);
      }
   }

   public final void drawFooter(Graphics g) {
      GraphicsUtil.drawTooltipArrow(g, 1, GameConfig.halfWidth - 5, this.content.y + this.content.height + 3);
   }

   public final void drawHeader(Graphics g) {
      GraphicsUtil.drawTooltipArrow(g, 0, GameConfig.halfWidth - 5, this.content.y - 8);
   }

   public final Rect getContentRect() {
      return this.content;
   }

   public final int getRowCount() {
      return this.rowCount;
   }

   /**
    * Example: screenWidth 240, rowHeight 20 and a two-line title give rowCount 3, headerHeight 37
    * + 40 = 77 and box height 77 + 50 + 60 = 187. The content rect is then at x 30, y box.y + 77,
    * width 185, height 60.
    */
   public NameTag(Player2 player, String title, int rowHeight, int reserved) {
      short screenWidth = GameConfig.screenWidth;
      int textWidth = screenWidth - 55;
      this.player = player;
      if (title != null) {
         this.title = TextBlock.create(title, Fonts.font, textWidth);
      }

      // No title counts as zero lines, which gives five rows.
      int titleLines = title == null ? 0 : this.title.getLineCount();
      this.rowCount = 5 - titleLines;
      this.headerHeight = 37 + titleLines * rowHeight;
      this.footerHeight = 50;
      this.box = new Rect();
      this.box.width = screenWidth;
      this.box.height = this.headerHeight + this.footerHeight + this.rowCount * rowHeight;
      this.box.x = 0;
      // Places the box's bottom edge at y = topRect.height.
      this.box.y = GameConfig.topRect.height - this.box.height;
      this.content = new Rect(this.box.x + 30, this.box.y + this.headerHeight, textWidth, this.rowCount * rowHeight);
   }
}
