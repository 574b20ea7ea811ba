/*
 * Shows a row of icons for the slot data above a box that holds the wrapped name of a Player2,
 * plus a tag with the unit's relation arrow and icon sprite. setUnit activates and resets the
 * inherited slide state, then stores the unit and wraps its name. paint draws nothing while the
 * inherited scroll index is 0. The icon strip rises and falls with the slide offset, but the name
 * box stays at a fixed height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemBarPanel extends SlotPanel {
   private Player2 slot;
   private TextBlock nameText;

   public ItemBarPanel(byte[] data, int count) {
      super(data, count);
   }

   /**
    * Calling activate and then reset leaves the panel active, idle and fully in place (scroll 4,
    * offset 0). The name is wrapped to screenWidth - 30 because it is drawn 15 px from each side.
    */
   public final void setUnit(Player2 slot) {
      super.activate();
      this.reset();
      this.slot = slot;
      this.nameText = TextBlock.create(slot.getName(), Fonts.font, GameConfig.screenWidth - 30);
   }

   public final void paint(Graphics graphics) {
      int y;
      int index;
      // The strip is drawn only when there are slots; its width grows 39 px per slot, so 3 slots
      // give 15 + 117 = 132 px.
      if (this.scroll != 0 && this.count > 0) {
         // rowHeights[scroll] pushes the strip down as it slides out: scroll 4 adds 0 px and
         // scroll 1 adds 41 px.
         y = GameConfig.topRect.height - 36 + SlotPanel.rowHeights[this.scroll];
         UiRenderer.fillPattern(graphics, 10, y - 3, 15 + this.count * 39, 39, 6311019, 191);
         UiRenderer.drawBorder(graphics, 4, 10, y - 3, 15 + this.count * 39, 39);

         for(index = 0; index < this.count; ++index) {
            int x = 19 + index * 39;
            GraphicsUtil.drawNewBoxFrame(graphics, x, y + 8, 37, 20);
            GameUtil.fillColoredRect(graphics, x + 2, y + 10, 33, 16, 1447973);
            MenuIconCache.getInstance().drawIcon(graphics, this.data[index], this.active && this.selected == index, x + 4, y + 11);
            if (this.active) {
               // Style 0 marks the selected slot. The number index + 1 matches the '1'..'9' keys
               // that SlotPanel.handleKey2 accepts.
               GraphicsUtil.drawNum(graphics, this.selected == index ? 0 : 1, index + 1, x + 31, y + 19);
            }
         }
      }

      if (this.scroll != 0) {
         // The box is 20 px of padding plus one line height per wrapped line; for example, 2 lines
         // at lineHeight 16 give 52 px.
         int boxHeight = 20 + this.nameText.getLineCount() * Fonts.lineHeight;
         int boxY = GameConfig.topRect.height - 30 - boxHeight;
         // With no icon strip, the box drops 30 px into the space the strip would have used.
         if (this.count == 0) {
            boxY += 30;
         }

         GameUtil.fillColoredRect(graphics, 1, boxY + 1, GameConfig.screenWidth - 2, boxHeight - 2, 6311019);
         UiRenderer.drawNinePatch(graphics, 0, boxY, GameConfig.screenWidth, boxHeight);
         this.nameText.draw(graphics, 15, boxY + 10, 0, this.nameText.getLineCount(), Fonts.lineHeight, 16777215);
         boxY -= 22;
         UiRenderer.fillPattern(graphics, 28, boxY, 74, 23, 6311019, 255);
         GraphicsUtil.drawNewBoxFrame(graphics, 28, boxY, 74, 23);
         GraphicsUtil.newBoxAction.drawFrame(graphics, 11, boxY - 2, 29);
         GraphicsUtil.drawTooltipArrow(graphics, 14, boxY + 1, this.slot.getRelation());
         Image image;
         // Anchor 17 is HCENTER|TOP, so the icon is centred on x = 67. It is drawn only when the
         // sprite has an image.
         if ((image = this.slot.getIconSprite().getImage()) != null) {
            GameUtil.drawImageFlagged(graphics, image, 67, boxY + 5, 0, 0, image.getWidth(), 14, 17);
         }
      }

   }
}
