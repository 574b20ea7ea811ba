/*
 * Popup frame 322 pixels wide, centred horizontally, 32 pixels from the top and as tall as the top
 * region less that margin on both ends.
 */
package unnamed;

final class DepositBounds extends PopupFrame {
   private ArrowListView owner;

   public DepositBounds(ArrowListView owner) {
      this.owner = owner;
      this.marginX = (GameConfig.screenWidth - 322) / 2;
      this.marginY = 32;
      this.innerWidth = GameConfig.screenWidth - (this.marginX << 1);
      this.innerHeight = GameConfig.topRect.height - (this.marginY << 1);
   }
}
