/*
 * Requests data for a short target id from the quest handler, shows it as a one-row list, pages
 * through note, goal and reward messages, then sends a second request and shows its reply. state
 * moves 0 (wait for extraLoaded), 1 (list), 2 (message pages), 3 (wait for titleLoaded), 4 (final
 * message). update advances states 0 and 3 when the handler's flags are raised, and onKey advances
 * the others. The handler, kept as battle, both sends the packets and holds the reply fields, and
 * this class paints the list row itself through RowPainter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TargetPanel extends Panel implements RowPainter {
   private short targetId;
   private InventoryMessage battle;
   private ListPanel dialog;
   /**
    * Which page is showing in state 2: 0 the note, 1 the goal, 2 the rewards.
    */
   private byte subStep;
   private Widget subPanel;
   private byte state;
   /**
    * Names for the state values 0 to 4; state itself is compared against plain literals.
    */
   private final byte stateStart;
   private final byte stateDialog;
   private final byte stateWait;
   private final byte stateSend;
   private final byte stateDone;
   /**
    * Key-help text painted in states 1 to 4.
    */
   private TextPanel hintBox;

   public void update() {
      if (this.state == 0) {
         // The constructor clears extraLoaded before sending, so this reacts only to the reply to
         // that request.
         if (this.battle.extraLoaded) {
            this.battle.extraLoaded = false;
            // extraMode 0 opens the list, with this panel painting its rows. Any other value shows
            // extraName in the shared MessageBox and jumps straight to state 4.
            if (this.battle.extraMode == 0) {
               this.dialog = new ListPanel(null, 1);
               this.dialog.setItemPainter(this);
               this.state = 1;
            } else {
               MessageBox.getInstance().showText(this.battle.extraName);
               this.subPanel = MessageBox.getInstance();
               this.battle.extraName = null;
               this.state = 4;
            }

            return;
         }
      } else if (this.state == 3) {
         TargetPanel self = this;
         InventoryMessage handler;
         // onKey clears titleLoaded just before sending the second request, so only that reply is
         // taken here.
         if ((handler = PacketDispatcher.getQuestHandler()).titleLoaded) {
            handler.titleLoaded = false;
            StringBuffer text;
            (text = new StringBuffer()).append(handler.titleLabel);
            self.subPanel = new MessagePanel(null, text.toString());
            self.state = 4;
         }
      }

   }

   public void render(Graphics g) {
      if (this.state == 0) {
         UiRenderer.drawLoading(g);
         return;
      } else if (this.state == 1) {
         this.dialog.paint(g);
      } else if (this.state == 2) {
         this.subPanel.paint(g);
      } else {
         // State 3 keeps the last page visible under the loading indicator.
         if (this.state == 3) {
            this.subPanel.paint(g);
            this.hintBox.paint(g);
            UiRenderer.drawLoading(g);
            return;
         }

         if (this.state != 4) {
            return;
         }

         if (this.subPanel != null) {
            this.subPanel.paint(g);
         }
      }

      this.hintBox.paint(g);
   }

   public KeyResult onKey(int key) {
      if (this.state == 1) {
         KeyResult result;
         // Backing out of the list drops the battle and dialog references and reports code 1.
         if ((result = this.dialog.handleKey2(key)).code == 1) {
            this.battle = null;
            this.dialog = null;
            return new KeyResult(1);
         }

         if (result.code == 0) {
            UnitSnapshot owner = this.battle.extraOwner;
            this.subStep = 0;
            // The first page is the reward note, with subStep 0.
            this.subPanel = new MessagePanel(null, owner.reward.note);
            this.state = 2;
         }
      } else if (this.state == 2) {
         KeyResult result;
         if ((result = this.subPanel.handleKey2(key)).code == 1) {
            // Code 1 on any page goes back to the list; a new pick starts again at subStep 0.
            this.state = 1;
         } else if (result.code == 0) {
            UnitSnapshot owner = this.battle.extraOwner;
            if (this.subStep == 0) {
               this.subPanel = new MessagePanel(null, TextBlock.colorText(16315392, "mục tiêu"), owner.reward.desc, (byte)0);
               ++this.subStep;
               return new KeyResult(2);
            }

            // The reward page appears only when hasAnyReward holds; otherwise the goal page leads
            // straight to the send.
            if (this.subStep == 1 && owner.reward.hasAnyReward()) {
               this.subPanel = new MessagePanel(null, TextBlock.colorText(16315392, "bạn sẽ được thưởng"), owner.reward.describe(), (byte)0);
               ++this.subStep;
               return new KeyResult(2);
            }

            this.battle.titleLoaded = false;
            Connection2 handler = this.battle;
            short id = this.targetId;
            ReaderState packet = new ReaderState();
            // The second request carries the same short id as the first.
            packet.setIndex(18);
            packet.writeShort(id);
            handler.writeTo(packet);
            this.state = 3;
         }
      } else {
         KeyResult result;
         // In state 4, code 0 or code 1 closes the panel and returns that result.
         if (this.state == 4 && ((result = this.subPanel.handleKey2(key)).code == 0 || result.code == 1)) {
            this.battle = null;
            this.dialog = null;
            return result;
         }
      }

      return new KeyResult(2);
   }

   /**
    * Sends the first request at once; the panel starts in state 0, showing loading until update
    * sees extraLoaded.
    */
   public TargetPanel(short targetId) {
      this.stateStart = 0;
      this.stateDialog = 1;
      this.stateWait = 2;
      this.stateSend = 3;
      this.stateDone = 4;
      this.targetId = targetId;
      this.hintBox = new TextPanel();
      StringBuffer hint;
      (hint = new StringBuffer()).append(GameConfig.directionKeyLabel).append("di chuyển con trỏ;");
      hint.append(GameConfig.leftSoftKeyLabel).append("hoặc");
      hint.append(GameConfig.centerKeyLabel).append("xác nhận;");
      hint.append(GameConfig.rightSoftKeyLabel).append("Trỏ lại");
      this.hintBox.setText(hint.toString());
      this.battle = PacketDispatcher.getQuestHandler();
      this.battle.extraLoaded = false;
      Connection2 handler = this.battle;
      ReaderState packet = new ReaderState();
      packet.setIndex(16);
      packet.writeShort(targetId);
      handler.writeTo(packet);
      this.state = 0;
   }

   public void paintRow(Graphics g, int index, int x, int y) {
      UnitSnapshot owner = this.battle.extraOwner;
      // Each row starts with a mark frame, and the text is shifted 13 pixels to its right.
      Player2.getMarks().drawFrame(g, x, y, 0);
      GameUtil.setClipScreen(g);
      x += 13;
      StringBuffer text;
      (text = new StringBuffer()).append(owner.reward.title);
      // extraCount indexes RewardInfo.typeNames, so the row reads as the title followed by the
      // type name in brackets.
      text.append("(").append(RewardInfo.typeNames[this.battle.extraCount]).append(")");
      // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so x, y is the text's top-left corner.
      g.drawString(text.toString(), x, y, 20);
   }
}
