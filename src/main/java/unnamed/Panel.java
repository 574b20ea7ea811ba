/*
 * Base for key-driven screens: onKey handles input, update advances state, render paints, and
 * setOwner stores the owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Panel {
   protected Drawable2 owner;

   public abstract KeyResult onKey(int key);

   public abstract void update();

   public abstract void render(Graphics g);

   public final void setOwner(Drawable2 owner) {
      this.owner = owner;
   }
}
