/*
 * Scrollable message box in which each wrapped line of the message is one list item. The optional
 * heading becomes the NameTag title and takes rows from the five-row page. Styles 1 and 2 add a
 * mark and draw each line indented on a shaded bar. The confirm keys page down until the end and
 * only then return KeyResult(0).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessagePanel extends ScrollableList {
   private NameTag text;
   private TextBlock title;
   private TextBlock body;
   private byte style;

   public MessagePanel(Player2 slot, String heading, String message, byte style) {
      int rowHeight;
      if ((rowHeight = Fonts.lineHeight) < 21) {
         rowHeight = 21;
      }

      this.text = new NameTag(slot, heading, rowHeight, 5);
      // The message is wrapped to the frame's content width; its line count becomes itemCount.
      this.title = TextBlock.create(message, Fonts.font, this.text.getContentRect().width);
      if (heading != null) {
         // The heading is wrapped here only so its line count can be taken; the NameTag draws the
         // heading itself.
         this.body = TextBlock.create(heading, Fonts.font, GameConfig.screenWidth - 25 - 30);
      }

      int headingLines = 0;
      if (heading != null) {
         headingLines = this.body.getLineCount();
      }

      // The page size is 5 minus the heading lines; for example, a 2-line heading leaves 3 visible
      // message lines.
      this.init(this.title.getLineCount(), 0, 0, rowHeight, 5 - headingLines, false, true, false);
      this.style = style;
   }

   public MessagePanel(Player2 slot, String message) {
      // Has no heading and uses style 0, so the full five lines are shown without a mark.
      this(slot, (String)null, message, (byte)0);
   }

   public final KeyResult handleKey2(int key) {
      // Key handling: keys other than 21 and 5 go straight to the list.
      if (key != 21 && key != 5) {
         return super.handleKey2(key);
      } else {
         // Confirm scrolls down until the last page is shown
         return this.itemCount > 0 && this.scrollOffset + this.pageSize < this.itemCount ? super.handleKey2(1) : new KeyResult(0);
      }
   }

   public final void paint(Graphics graphics) {
      this.text.draw(graphics);
      // Style 1 draws mark frame 2 and style 2 draws mark frame 0, both at the top left of the
      // content.
      if (this.style == 1) {
         Player2.getMarks().drawFrame(graphics, this.text.getContentRect().x, this.text.getContentRect().y + 2, 2);
      }

      if (this.style == 2) {
         Player2.getMarks().drawFrame(graphics, this.text.getContentRect().x, this.text.getContentRect().y + 2, 0);
      }

      int line;
      int x;
      if (this.itemCount > 0) {
         for(line = this.scrollOffset; line < this.scrollOffset + this.pageSize && line < this.itemCount; ++line) {
            // Plain style draws the line at the content's left edge. The marked styles indent it
            // 13 px, put a 174-px shaded bar behind it and lower the text 2 px.
            if (this.style != 1 && this.style != 2) {
               x = this.text.getContentRect().x;
               int y = this.text.getContentRect().y + (line - this.scrollOffset) * this.itemSize;
               GameUtil.setClipScreen(graphics);
               this.title.drawLine(graphics, line, x, y, 16777215);
            } else {
               x = this.text.getContentRect().x + 13;
               int y = this.text.getContentRect().y + (line - this.scrollOffset) * this.itemSize;
               GameUtil.fillColoredRect(graphics, x - 2, y, 174, this.itemSize, 4675662);
               GameUtil.setClipScreen(graphics);
               this.title.drawLine(graphics, line, x, y + 2, 16777215);
            }
         }
      }

      // The header marker shows when lines lie above the page, and the footer marker when lines
      // lie below it.
      if (this.scrollOffset > 0) {
         this.text.drawHeader(graphics);
      }

      if (this.scrollOffset + this.pageSize < this.itemCount) {
         this.text.drawFooter(graphics);
      }

   }
}
