/*
 * Asks the player to confirm setting or cancelling a referrer, sends the request through the
 * friend handler and shows the server's reply. step moves from 104 (confirm box) to 106 (waiting,
 * with a loading indicator) and then to 103 (reply text); update leaves 106 when the handler's
 * hasName flag is raised. When the reply's nameType is 0, update also resets which handler entries
 * are enabled and which one is primary.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ReferralConfirmPanel extends Panel {
   private int id;
   private String name;
   /**
    * 0 sets the referrer and any other value cancels; the value is written into the request and
    * chooses the prompt text.
    */
   private byte kind;
   private byte step;
   private MessageBox dialog;
   /**
    * Friend handler from PacketDispatcher; it sends the request and also holds the reply fields
    * that update reads.
    */
   private ItemInfo2 state;

   public KeyResult onKey(int key) {
      KeyResult result;
      if (this.step == 104) {
         if ((result = this.dialog.handleKey2(key)).code == 0) {
            // hasName is cleared before sending, so only a reply that arrives afterwards moves
            // update out of step 106.
            this.state.hasName = false;
            Connection2 handler = this.state;
            ReaderState packet = new ReaderState(9);
            // Request body: the kind byte, then the int id.
            packet.writeByte(this.kind);
            packet.writeInt(this.id);
            handler.writeTo(packet);
            this.step = 106;
         } else if (result.code == 1) {
            return result;
         }
      } else if (this.step == 103) {
         // In step 103, the reply box's result is returned as it is.
         return this.dialog.handleKey2(key);
      }

      return new KeyResult(2);
   }

   public void update() {
      if (this.step == 106 && this.state.hasName) {
         // Clearing the flag makes each reply show only once.
         this.state.hasName = false;
         this.dialog.showText(this.state.name);
         if (this.state.nameType == 0) {
            // All entries are disabled and the primary entry is cleared. For kind 0, the entry
            // whose code equals id is enabled and made primary; on a cancel, no entry ends up
            // primary.
            this.state.primaryEntry = null;

            for(int index = 0; index < this.state.entryCount; ++index) {
               this.state.getEntry(index).enabled = false;
               if (this.kind == 0 && this.state.getEntry(index).code == this.id) {
                  this.state.getEntry(index).enabled = true;
                  this.state.primaryEntry = this.state.getEntry(index);
               }
            }
         }

         this.step = 103;
      }

   }

   public void render(Graphics g) {
      // Steps 104 and 103 show the box and step 106 shows loading; any other step draws nothing.
      if (this.step == 104 || this.step == 103) {
         this.dialog.paint(g);
         return;
      }

      if (this.step == 106) {
         UiRenderer.drawLoading(g);
      }

   }

   public ReferralConfirmPanel(int id, String name, byte kind) {
      this.id = id;
      this.name = name;
      this.kind = kind;
      this.state = PacketDispatcher.getFriendHandler();
      // If a primary entry already exists, the set-referrer prompt becomes a replace prompt naming
      // current.text.
      MenuOption current = this.state.primaryEntry;
      StringBuffer text = new StringBuffer();
      if (kind == 0) {
         if (current == null) {
            text.append("确定要将【").append(name).append("】设置为推荐人吗？");
            text.append("您在商城消费后【").append(name).append("】将获得系统返利。");
         } else {
            text.append("您已经设定了【").append(current.text).append("】为推荐人，");
            text.append("确定要替换为【").append(name).append("】吗？");
            text.append("您在商城消费后【").append(name).append("】将获得系统返利。");
         }
      } else {
         text.append("确定要取消【").append(name).append("】的推荐人资格吗？");
      }

      this.dialog = new MessageBox();
      this.dialog.showConfirm(text.toString());
      this.step = 104;
   }
}
