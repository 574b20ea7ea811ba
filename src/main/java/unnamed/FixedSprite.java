/*
 * Sprite actor whose animation row is its action plus an offset chosen by its variant. setState
 * keeps the current variant, and every state change resets to frame 0 of the new row. createInfo
 * measures the collision boxes by switching to actions 1 and 2, reading frame bounds, then
 * switching back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FixedSprite extends Actor2 {
   private byte variant;

   public FixedSprite(SpriteHolder spriteHolder, Effect2 spriteSource) {
      super(spriteHolder, spriteSource);
   }

   public static FixedSprite create(SpriteHolder holder, Effect2 image) {
      FixedSprite sprite = new FixedSprite(holder, image);
      return sprite;
   }

   public final ActorInfo createInfo() {
      ActorInfo info = new ActorInfo();
      byte savedAction = this.action;
      this.setState((byte) 1);
      SpriteSet sprite = this.spriteHolder.getSprite();
      Rect body = sprite.getActionFrameBounds(this.getFrameOffset(), 0);
      info.setBodyX((short)body.x);
      info.setBodyY((short) - 20);
      info.setBodyWidth((short)body.width);
      info.setBodyDepth((short) 20);
      info.setSpriteHeight((short)body.height);
      this.setState((byte) 2);
      Rect secondFrame = sprite.getActionFrameBounds(this.getFrameOffset(), 2);
      Rect lastFrameBounds = sprite.getActionFrameBounds(this.getFrameOffset(), this.lastFrame - 1);
      // Half the body height, but never below 20: a 30-pixel body gives 20 and a 60-pixel body
      // gives 30.
      int halfHeight = body.height / 2 < 20 ? 20 : body.height / 2;
      // The attack box starts at x = -8 and reaches the farther right edge of frame 2 or the
      // next-to-last frame, plus 8.
      int width = Math.max(secondFrame.width + secondFrame.x + 8, lastFrameBounds.width + lastFrameBounds.x + 8);
      info.setAttackX((short) -8);
      info.setAttackY((short)( -halfHeight));
      info.setAttackWidth((short)width);
      info.setAttackDepth((short)halfHeight);
      // Restoring the action also resets the frame to 0, so the caller's frame position is not
      // kept.
      this.setState(savedAction);
      return info;
   }

   public final boolean setState(byte state) {
      return this.setStateAndVariant(state, this.variant);
   }

   public final boolean setStateAndVariant(byte state, byte variant) {
      this.variant = variant;
      if (state == -1) {
         this.action = 0;
         this.resetFrame();
      } else {
         this.action = state;
         this.resetFrame();
      }

      return true;
   }

   /**
    * Variant 1 uses the action as the row, and any other variant adds 4, so action 2 with variant
    * 0 reads row 6.
    */
   private int getFrameOffset() {
      return this.action + (this.variant == 1 ? 0 : 4);
   }

   public final void resetFrame() {
      SpriteSet sprite;
      if ((sprite = this.spriteHolder.getSprite()) != null) {
         this.frameIndex = 0;
         int index = this.getFrameOffset();
         this.currentPart = sprite.actions[index][this.frameIndex];
         this.lastFrame = (short)(sprite.actions[index].length - 1);
      }

   }

   public boolean update() {
      return this.isLoaded() ? this.advanceFrame() : false;
   }

   public final void paintSprite(Graphics g, int x, int y) {
      byte frame = (byte)this.getFrameOffset();
      this.drawAt(g, (short)frame, this.frameIndex, x, y);
   }

   /**
    * Always draws row 1, frame 0; the state and step arguments do not change it.
    */
   public final void paintFrame(Graphics g, byte state, short step, int x, int y) {
      byte idleAction = 1;
      byte firstFrame = 0;
      this.drawAt(g, (short)idleAction, (short)firstFrame, x, y);
   }

   public final byte getVariant() {
      return this.variant;
   }

   public final void setVariant(byte variant) {
      this.variant = variant;
   }

   public static final short scaleSize(short value) {
      // For 10: 40 + 2 + (10 & 17 = 0) = 42, kept; for 3: 12 + 0 + 1 = 13, raised to 20; for 15:
      // 60 + 3 + 1 = 64, lowered to 54.
      int result = (value << 2) + value / 4 + (value & 17);
      if (result > 50) {
         result -= 10;
      }

      if (result < 20) {
         result += 7;
      }

      return (short)result;
   }
}
