/*
 * Runs the death-and-revival flow as a state machine on the inherited state field. init either
 * respawns the player or clears a pending-action flag, shows the revival prompt, resets buffs and
 * combat state, and enters state 1. update moves 1 to 3 once the tombstone frame count is reached,
 * 3 to 0 once the combat handler reports a fill, and leaves the scene from 2 on a style reply of
 * kind 0. onKey acts only in state 0, sending the revival request and entering state 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DeathScene extends Scene {
   /**
    * Revival mode sent to the server and reused when the reply arrives: 0 when the bag holds the
    * item named "sss" and the prompt returned code 0, otherwise 1.
    */
   private byte reviveChoice;

   public void update() {
      ChunkPacket packet;
      if (this.state == 1) {
         PlayerCharacter2 player = GameContext.getInstance().getPlayer();
         // Waits three ticks per frame of the first tombstone row: with 4 frames the threshold is
         // 12, so state 3 starts when introFrame reaches 11.
         if (player.introFrame + 1 >= GraphicsUtil.tombstoneAction.frames[0].length * 3) {
            this.state = 3;
         }
      } else if (this.state == 3) {
         // Any fill moves on to state 0, where keys are accepted; only fill kind 1 also shows the
         // purchase popup.
         if (PacketDispatcher.getCombatHandler().hasFill) {
            if (PacketDispatcher.getCombatHandler().fillKind == 1) {
               PacketDispatcher.getCombatHandler().hasFill = false;
               Popup popup = Popup.createTyped("Bạn đã chết một cách vô tình! Sử dụng đá linh hồn để hồi sinh ở trạng thái đầy đủ mà không mất kinh nghiệm hoặc tiền bạc. Mua và sử dụng ngay bây giờ?", (byte)1);
               DialogManager.getInstance().show(popup);
            }

            this.state = 0;
         }
      } else if (this.state == 2 && (packet = PacketDispatcher.getCombatHandler()).hasStyle) {
         packet.hasStyle = false;
         if (packet.styleKind == 0) {
            GameController.getInstance().setReady(true);
            this.pop();
            PlayerCharacter2 player;
            (player = GameContext.getInstance().getPlayer()).refreshBars();
            player.setDead(false);
            // Choice 0 revives in place by marking a pending action, which the next init clears
            // instead of respawning; choice 1 respawns and restarts the controller in load mode 1.
            if (this.reviveChoice == 0) {
               GameContext.getInstance().getPlayer().setPendingAction(true);
            } else {
               GameContext.getInstance().getPlayer().respawn();
               GameController.getInstance().changeState((byte)0);
               GameController.getInstance().setLoadMode((byte)1);
            }
         }
      }

   }

   public void init() {
      if (GameContext.getInstance().getPlayer().isPendingAction()) {
         GameContext.getInstance().getPlayer().setPendingAction(false);
      } else {
         GameContext.getInstance().getPlayer().respawn();
      }

      DialogManager.getInstance().setMode((byte)1);
      StringBuffer reviveText = new StringBuffer();
      reviveText.append("/c").append("Bạn đã cúp máy...").append("/m");
		if (BagScreen.getInstance().findByName("sss") != null) {
			reviveText.append("Có nên sử dụng không")
					  .append(TextBlock.colorText(16776960, "đá linh hồn"))
					  .append("Phục sinh tại chỗ");
		} else {
			reviveText.append("theo").append(TextBlock.colorText(16776960, "Phím mềm trái")).append("hoặc").append(TextBlock.colorText(16776960, "Phím mềm phải")).append("Hồi sinh tại điểm hồi sinh gần nhất");
		}
      GraphicsUtil.loadTombstone();
      MessageBox.getSecondaryInstance().showConfirm(reviveText.toString());
      GameContext.getInstance().getPlayer().getBuffs().clearBuffs();
      GameContext.getInstance().getPlayer().getBuffs().update();
      // Clearing hasFill before state 1 stops a leftover fill from skipping the wait in state 3.
      PacketDispatcher.getCombatHandler().hasFill = false;
      PacketDispatcher.getCombatHandler().resetState();
      this.state = 1;
   }

   public void onKey(int k) {
      if (this.state == 0) {
         KeyResult result;
         // Prompt codes 0 and 1 are accepted, except when the key is 5; ready is switched off here
         // and back on when the reply is handled in state 2.
         if (((result = MessageBox.getSecondaryInstance().handleKey2(k)).code == 0 || result.code == 1) && k != 5) {
            boolean hasTombstone = false;
            if (BagScreen.getInstance().findByName("sss") != null && result.code == 0) {
               hasTombstone = true;
            }

            GameController.getInstance().setReady(false);
			GameController.getInstance().setTransitioning(true);
            this.reviveChoice = (byte)(hasTombstone ? 0 : 1);
            // hasStyle is cleared before sending packet index 18, so only a reply after this
            // request ends state 2.
            PacketDispatcher.getCombatHandler().hasStyle = false;
            ChunkPacket handler = PacketDispatcher.getCombatHandler();
            byte reviveMode = this.reviveChoice;
            ReaderState packet = new ReaderState();
            packet.setIndex(18);
            packet.writeByte(reviveMode);
            handler.writeTo(packet);
            this.state = 2;
         }
      }
   }

   public void paint(Graphics g) {
      if (this.state != 1) {
         if (this.state == 0 || this.state == 3) {
            MessageBox.getSecondaryInstance().paint(g);
         } else if (this.state == 2) {
            MessageBox.getSecondaryInstance().paint(g);
            UiRenderer.drawLoading(g);
         }
      }

   }

   /**
    * Rebuilds the same prompt as init, checking the bag again, and shows it in the secondary
    * message box.
    */
   public final void onLeave() {
      StringBuffer reviveText = new StringBuffer();
      reviveText.append("/c").append("Bạn đã cúp máy...").append("/m");
    if (BagScreen.getInstance().findByName("sss") != null) {
			reviveText.append("Có nên sử dụng không")
					  .append(TextBlock.colorText(16776960, "đá linh hồn"))
					  .append("Phục sinh tại chỗ");
		} else {
			reviveText.append("theo").append(TextBlock.colorText(16776960, "Phím mềm trái")).append("hoặc").append(TextBlock.colorText(16776960, "Phím mềm phải")).append("Hồi sinh tại điểm hồi sinh gần nhất");
		}
      MessageBox.getSecondaryInstance().showConfirm(reviveText.toString());
   }
}
