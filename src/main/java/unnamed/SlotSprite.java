/*
 * Actor that draws and animates only while visible. It keeps a small byte array of slots, searched
 * either for a zero entry or for the value action % period. update either stops on the last frame
 * in mode 0 or restarts the row through setState in any other mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlotSprite extends Actor2 {
   private boolean visible;
   private byte animMode;
   private byte period;
   private byte[] slots;
   private byte phase;

   public SlotSprite(SpriteHolder holder, Effect2 image) {
      super(holder, image);
      this.slots = new byte[3];
   }

   public final int findFreeSlot() {
      int result = 0;

      // Returns the first slot holding 0, or -1 when none does.
      for(int i = 0; i < this.slots.length; ++i) {
         if (this.slots[i] == 0) {
            result = i;
            return result;
         }
      }

      result = -1;
      return result;
   }

   public final byte getSlot(int index) {
      return this.slots[index];
   }

   public final void show(boolean flag) {
      this.visible = flag;
   }

   public final void setAnimMode(byte mode) {
      this.animMode = mode;
   }

   public final void paint(Graphics g, int x, int y) {
      if (this.visible) {
         this.drawAt(g, this.action, this.frameIndex, x, y);
      }

   }

   public final boolean update() {
      if (this.visible) {
         if (this.animMode == 0) {
            if (this.frameIndex < this.lastFrame) {
               // currentPart is read before frameIndex advances, so it trails the drawn frame by
               // one step. Once frameIndex reaches lastFrame, mode 0 stays there and update
               // returns false.
               this.currentPart = this.spriteHolder.getSprite().actions[this.action][this.frameIndex];
               ++this.frameIndex;
               return true;
            }
         } else {
            SpriteSet sprite = this.spriteHolder.getSprite();
            if (this.frameIndex < this.lastFrame) {
               this.currentPart = sprite.actions[this.action][this.frameIndex];
               ++this.frameIndex;
               return true;
            }

            // looping mode: restart the current action
            this.setState(this.action);
         }
      }

      // The looping branch also ends here after its restart, so a restart tick reports false just
      // like a finished one.
      return false;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   public final void changeAnimMode(byte mode) {
      this.animMode = mode;
   }

   public final void setPhase(byte value) {
      this.phase = value;
   }

   public final void setPeriod(byte period) {
      this.period = period;
   }

   /**
    * Replaces the array itself, so its length decides how many slots the searches cover.
    */
   public final void setSlots(byte[] slots) {
      this.slots = slots;
   }

   public final byte getPeriod() {
      return this.period;
   }

   public final int findSlotForFrame() {
      int result = 0;
      // Period must be nonzero. For example, action 7 with period 3 gives 1, so slots {0, 1, 2}
      // return index 1.
      int remainder = this.action % this.period;

      for(int i = 0; i < this.slots.length; ++i) {
         if (this.slots[i] == remainder) {
            result = i;
            return result;
         }
      }

      result = -1;
      return result;
   }

   /**
    * Always returns false. The action is set either way, but the frame fields change only when the
    * sprite is loaded.
    */
   public final boolean setState(byte state) {
      this.action = state;
      SpriteSet sprite;
      if ((sprite = this.spriteHolder.getSprite()) != null) {
         this.frameIndex = 0;
         this.currentPart = sprite.actions[state][this.frameIndex];
         this.lastFrame = (short)(sprite.actions[state].length - 1);
      }

      return false;
   }

   public final ActorInfo createInfo() {
      return null;
   }
}
