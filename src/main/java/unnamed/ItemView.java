/*
 * Wraps a decoded ItemData with a cached tier and draws it as an inventory cell. Drawing uses the
 * item's icon, slot frame and lock flags, and colorTable supplies colors that ItemData also uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemView {
   public ItemData item;
   public byte tier;
   /**
    * Indexed by slot and by attribute type, so valid indexes run from 0 to 6.
    */
   public static final int[] colorTable = new int[]{16777215, 9777405, 1622538, 16579725, 10079487, 16777215, 16759554};

   public static ItemView read(ReaderState reader) {
      ItemView view;
      (view = new ItemView()).item = ItemData.read(reader);
      view.tier = view.item.getTier();
      return view;
   }

   public final void setItemId(short id) {
      this.item.setId(id);
   }

   /**
    * Tells the item which equip slot it now sits in.
    */
   public final void setSlot(byte slot) {
      this.item.setSlot(slot);
   }

   public byte getTier() {
      return this.tier;
   }

   public final void draw(Graphics graphics, int x, int y, boolean selected) {
      // The cached tier is passed as the count, so a number is drawn whenever the tier exceeds 1.
      this.drawItem(graphics, x, y, this.getTier(), selected);
   }

   public final void drawItem(Graphics graphics, int x, int y, int count, boolean selected) {
      if(this.item.icon != null) {
         this.item.icon.drawQueued(graphics, x, y, 3, selected);
      }

      // Slots 1 to 4 pick sprite frames 1, 0, 2 and 3, and slot 6 draws a 25-pixel outline from x
      // - 13, y - 13. Other slots get no frame.
      switch(this.item.getSlot()) {
      case 1:
         GraphicsUtil.getItemsBoxSprites().drawFrameTransformed(graphics, x, y, 1, 3);
         break;
      case 2:
         GraphicsUtil.getItemsBoxSprites().drawFrameTransformed(graphics, x, y, 0, 3);
         break;
      case 3:
         GraphicsUtil.getItemsBoxSprites().drawFrameTransformed(graphics, x, y, 2, 3);
         break;
      case 4:
         GraphicsUtil.getItemsBoxSprites().drawFrameTransformed(graphics, x, y, 3, 3);
         break;
      case 6:
         GameUtil.drawRectOutline(graphics, x - 13, y - 13, 25, 25, 16759554);
         break;
      default:
         break;
      }

      if(count > 1) {
         UiRenderer.drawNumberRight(graphics, 6, count, x + 13, y + 5);
      }

      // Uses the same condition as ItemData.isBound.
      if(this.item.isBindable() && !this.item.isQuestLocked() && !this.item.isTradeLocked()) {
         UiRenderer.drawSymbol(graphics, x - 12, y + 5);
      }

   }

   public static void drawEmptySlot(Graphics graphics, int x, int y) {
      GraphicsUtil.drawItemsBox(graphics, x, y, 26, 26);
   }

   public final ItemView copy() {
      ItemView view;
      (view = new ItemView()).item = this.item;
      view.tier = this.tier;
      return view;
   }

   public final String getColoredName() {
      int color = this.item.getSlotColor();
      return TextBlock.colorText(color, this.item.getModelName());
   }
}
