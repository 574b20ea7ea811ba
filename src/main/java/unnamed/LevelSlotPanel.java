/*
 * Slot bar that adds a tag with the player's level and name to the inherited slot drawing. paint
 * reads player.member, so setPlayer must come before any paint while the bar is shown. The tag
 * follows the panel's visibility but not its slide offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelSlotPanel extends SlotPanel {
   private EquipBase player;

   public LevelSlotPanel(byte[] data, int count) {
      super(data, count);
   }

   /**
    * Besides activating, this resets the bar to fully in place and idle.
    */
   public final void activate() {
      super.activate();
      this.reset();
   }

   public final void paint(Graphics graphics) {
      if (this.scroll != 0) {
         super.paint(graphics);
         // Builds a label such as "Lv.12.Name" from the level, a period and the member's name.
         StringBuffer buffer = new StringBuffer();
         buffer.append("Lv.").append(this.player.member.level).append('.');
         buffer.append(this.player.member.name);
         String label = buffer.toString();
         int textWidth = Fonts.stringWidth(label, Fonts.font);
         int y = GameConfig.topRect.height - 58;
         // The tag is 40 px plus the label width: 25 px for the character icon on the left, plus
         // padding.
         UiRenderer.fillPattern(graphics, 87, y, 40 + textWidth, 23, 6311019, 255);
         GraphicsUtil.drawNewBoxFrame(graphics, 87, y, 40 + textWidth, 23);
         CharacterData.drawIconSimple(graphics, this.player.member.type, this.player.member.camp, this.player.equipAppearance, 70, y - 2);
         GameUtil.drawStringColored(graphics, label, 112, y + (23 - Fonts.lineHeight) / 2 + 1, 20, 16777215);
      }

   }

   public final void setPlayer(EquipBase player) {
      this.player = player;
   }
}
