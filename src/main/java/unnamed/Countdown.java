/*
 * Tracks a value that counts down by the frame time on each tick, stops at zero, and restarts from
 * maxValue on reset.
 */
package unnamed;

import com.evrabex.GameLoop;

public final class Countdown {
   public byte kind;
   public NpcDef owner;
   public String name;
   public String label;
   public int maxValue;
   public int value;

   public Countdown(NpcDef owner) {
      this.owner = owner;
   }

   public final void tick() {
      if (this.value > 0) {
         // The subtraction is done in long and then clamped. For example, a value of 50 with a
         // frame time of 80 becomes -30, then 0.
         this.value = (int)((long)this.value - GameLoop.frameTime);
         if (this.value < 0) {
            this.value = 0;
         }
      }

   }

   public final void reset() {
      this.value = this.maxValue;
   }
}
