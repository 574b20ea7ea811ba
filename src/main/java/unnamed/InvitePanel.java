/*
 * Sends a social request about another player and shows the dialogs around it: a guild invite, a
 * team invite, a trade request, a challenge picked from a menu, or a change of the team loot mode.
 * The byte mode set by each constructor (0 guild, 1 challenge, 2 team, 3 trade, 4 loot mode)
 * decides whether render and onKey use the dialog box or the menu. Modes 0, 2 and 3 send their
 * packet from the constructor and then only show a message. Modes 1 and 4 first run an OptionMenu
 * and switch to a MessageBox after a pick, which state (mode 1) and step (mode 4) keep track of.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InvitePanel extends Panel {
   /**
    * Chosen once per constructor and never changed afterwards: 0 guild, 1 challenge, 2 team, 3
    * trade, 4 loot mode.
    */
   private byte mode;
   private MessageBox dialog;
   private int targetId;
   private String name;
   /**
    * Mode 1 only: -1 while the option menu is open, otherwise the challenge type 1 to 4 that
    * showResult sends and getOptionLabel turns back into a label.
    */
   private byte state;
   private OptionMenu menu;
   /**
    * Maps each menu row to an index into optionLabels; it holds four entries or two, depending on
    * the check in the menu constructor.
    */
   private int[] optionTypes;
   private String[] optionLabels = new String[]{"Bàn luận", "giết", "cuộc chiến băng đảng", "Giết người theo nhóm"};
   /**
    * Mode 4 progress: 0 while the loot-mode menu is shown, 1 while its confirmation box is shown.
    */
   private byte step;
   /**
    * Menu row picked in mode 4. It is written as the loot-mode byte, so row 0 sends 0 and row 1
    * sends 1.
    */
   private int choice;

   public void update() {
   }

   public void render(Graphics g) {
      switch(this.mode) {
      case 0:
      case 2:
      case 3:
         this.dialog.paint(g);
         break;
      case 1:
         // Mode 1 paints the menu until a pick moves state off -1, then paints the result box.
         if (this.state == -1) {
            this.menu.paint(g);
         } else {
            this.dialog.paint(g);
         }
         break;
      case 4:
         switch(this.step) {
         case 0:
            this.menu.paint(g);
            break;
         case 1:
            this.dialog.paint(g);
         }
      }

   }

   public KeyResult onKey(int key) {
      KeyResult result;
      switch(this.mode) {
      case 0:
      case 2:
      case 3:
         return this.dialog.handleKey2(key);
      case 1:
         if (this.state == -1) {
            result = this.menu.handleKey2(key);
            if (result.code == 0) {
               // The row is first translated through optionTypes, then renumbered: type 0 gives
               // state 1, 1 gives 3, 2 gives 2 and 3 gives 4. For example, the second row is type
               // 1, so state becomes 3.
               int type = this.optionTypes[result.value];
               if (type == 0) {
                  this.state = 1;
               } else if (type == 1) {
                  this.state = 3;
               } else if (type == 2) {
                  this.state = 2;
               } else if (type == 3) {
                  this.state = 4;
               }

               // Sends the request and replaces the menu with a text box; the menu is no longer
               // painted because state is now off -1.
               this.showResult();
            } else if (result.code == 1) {
               // Cancelling the menu passes its result on with value -1.
               result.value = -1;
               return result;
            }

            // A completed pick and any other key both report code 2 instead of the menu's own
            // result.
            return new KeyResult(2);
         }

         // Once a pick has been made, keys go to the result box.
         return this.dialog.handleKey2(key);
      default:
         break;
      case 4:
         switch(this.step) {
         case 0:
            result = this.menu.handleKey2(key);
            if (result.code == 0) {
               this.choice = result.value;
               String modeName = "";
               String description = "";
               switch(this.choice) {
               case 0:
                  modeName = "đội";
                  description = "Phân phối các kho báu đặc biệt theo nhóm và tất cả các thành viên trong nhóm tham gia trận chiến đều tham gia phân phối.";
                  break;
               case 1:
                  modeName = "trưởng nhóm";
                  description = "Thuyền trưởng có toàn quyền phân bổ các bảo vật đặc biệt thu được trong trận chiến.";
               }

               StringBuffer text;
               (text = new StringBuffer()).append("Xác nhận đặt chế độ phân bổ thành").append(modeName).append("Phân phát?");
               text.append(description);
               // The new box replaces the menu's place; setting step 1 sends later keys and
               // painting to it.
               this.dialog = new MessageBox();
               this.dialog.showConfirm(text.toString());
               this.step = 1;
            }

            return result;
         case 1:
            result = this.dialog.handleKey2(key);
            if (result.code == 0) {
               Connection2 handler = PacketDispatcher.getTeamHandler();
               // The row index doubles as the loot-mode value in the packet.
               byte lootMode = (byte)this.choice;
               ReaderState packet = new ReaderState();
               packet.setIndex(2406);
               packet.writeByte(lootMode);
               handler.writeTo(packet);
               // After the packet is written, the confirm result is rewritten to code 1 before it
               // is returned.
               result.code = 1;
            }

            return result;
         }
      }

      // Any other mode, and any mode-4 step other than 0 or 1, falls through to null.
      return null;
   }

   /**
    * Modes 0, 2 and 3 check their preconditions, send the request and set a waiting message; when
    * a check fails, only an error text is shown and nothing is sent. Mode 1 returns at once
    * without creating a dialog or a menu.
    */
   public InvitePanel(byte mode, int targetId, String targetName) {
      this.mode = mode;
      switch(this.mode) {
      case 0: {
         // A guild level of -1 stops the invite before any packet is built.
         if (PacketDispatcher.getGuildHandler().level == -1) {
            this.dialog = new MessageBox();
            StringBuffer errorText;
            (errorText = new StringBuffer()).append("Không có bang hội và không thể được mời.");
            this.dialog.showText(errorText.toString());
            return;
         }

         Connection2 handler = PacketDispatcher.getGuildHandler();
         ReaderState packet = new ReaderState();
         // The guild invite body is only the target's int id.
         packet.setIndex(4880);
         packet.writeInt(targetId);
         handler.writeTo(packet);
         this.dialog = new MessageBox();
         StringBuffer text;
         (text = new StringBuffer()).append("bạn mời").append(targetName);
         text.append("Tham gia bang hội của bạn.");
         text.append("/m");
         text.append("Hãy đợi phản hồi của bên kia.");
         this.dialog.showText(text.toString());
         break;
      }
      case 1:
         return;
      case 2: {
         // The leader and full-team checks run only when the ServerList has entries; with an empty
         // list the invite is sent without them.
         if (ServerList.getInstance().size() > 0) {
            if (!ServerList.getInstance().isCurrentDefault()) {
               this.dialog = new MessageBox();
               StringBuffer errorText;
               (errorText = new StringBuffer()).append("Bạn không phải là đội trưởng. Chỉ có đội trưởng mới có quyền mời người khác thành lập đội.");
               this.dialog.showText(errorText.toString());
               return;
            }

            // A list size equal to ServerList.kind is treated as a full team.
            if (ServerList.getInstance().size() == ServerList.kind) {
               this.dialog = new MessageBox();
               StringBuffer errorText;
               (errorText = new StringBuffer()).append("Đội đã đầy đủ và không thể được mời.");
               this.dialog.showText(errorText.toString());
               return;
            }
         }

         Connection2 handler = PacketDispatcher.getTeamHandler();
         ReaderState packet = new ReaderState();
         // Body: one zero byte, four zero bytes, then the target id. The trade request at 2816
         // uses the same layout.
         packet.setIndex(2304);
         packet.writeByte((byte)0);
         packet.writeBytes(new byte[4]);
         packet.writeInt(targetId);
         handler.writeTo(packet);
         this.dialog = new MessageBox();
         StringBuffer text;
         (text = new StringBuffer()).append("bạn mời").append(targetName);
         text.append("Tham gia nhóm của bạn.");
         text.append("/m");
         text.append("Hãy đợi phản hồi của bên kia.");
         this.dialog.showText(text.toString());
         break;
      }
      case 3: {
         // If the local player is in auto-play, the trade request is blocked.
         if (GameContext.getInstance().getPlayer().isAutoPlay()) {
            StringBuffer errorText;
            (errorText = new StringBuffer()).append("Bạn đang nhàn rỗi và không thể giao dịch!");
            this.dialog = new MessageBox();
            this.dialog.showText(errorText.toString());
            return;
         }

         // A blank popup for the target is shown through DialogManager before the trade packet
         // goes out; this panel's own box carries the waiting text.
         DialogManager.getInstance().setMode((byte)2);
         DialogManager.getInstance().show(Popup.createBlank((byte)1, targetId, targetName));
         Connection2 handler = PacketDispatcher.getTradeHandler();
         ReaderState packet = new ReaderState();
         packet.setIndex(2816);
         packet.writeByte((byte)0);
         packet.writeBytes(new byte[4]);
         packet.writeInt(targetId);
         handler.writeTo(packet);
         StringBuffer text;
         (text = new StringBuffer()).append("Yêu cầu giao dịch đã được gửi, vui lòng đợi").append(targetName);
         text.append("phản ứng.");
         this.dialog = new MessageBox();
         this.dialog.showText(text.toString());
      }
      }

   }

   /**
    * Opens mode 1 directly at a known state 1 to 4 without a menu; showResult sends the request at
    * once.
    */
   public InvitePanel(int targetId, String name, byte state) {
      this.mode = 1;
      this.targetId = targetId;
      this.name = name;
      this.state = state;
      this.showResult();
   }

   /**
    * Mode 1 with a menu at x, y. All four options appear only when isCurrentDefault holds and the
    * target is not found in the ServerList; otherwise only the first two appear.
    */
   public InvitePanel(int targetId, String name, int x, int y) {
      this.mode = 1;
      this.targetId = targetId;
      this.name = name;
      this.state = -1;
      int count;
      if (ServerList.getInstance().isCurrentDefault() && ServerList.getInstance().findById(this.targetId) == null) {
         this.optionTypes = new int[]{0, 1, 2, 3};
         count = 4;
      } else {
         this.optionTypes = new int[]{0, 1};
         count = 2;
      }

      String[] labels = new String[count];

      for(int index = 0; index < count; ++index) {
         // With two options, the labels are optionLabels[0] and optionLabels[1], in that order.
         labels[index] = this.optionLabels[this.optionTypes[index]];
      }

      this.menu = new OptionMenu();
      this.menu.show(labels, x, y);
   }

   /**
    * Reverses the renumbering in onKey by mapping state 1 to 4 through {0, 2, 1, 3}: state 3 gives
    * label 1 and state 2 gives label 2. State must lie in 1 to 4.
    */
   private String getOptionLabel() {
      int[] labelIndexes = new int[]{0, 2, 1, 3};
      int labelIndex = labelIndexes[this.state - 1];
      return this.optionLabels[labelIndex];
   }

   private void showResult() {
      // The request is sent before any text is built.
      PacketDispatcher.getChallengeHandler().sendValue(this.state, this.targetId);
      StringBuffer text = new StringBuffer();
      // States 3 and 4 name the target in the text; states 1 and 2 use the option label instead.
      if (this.state == 3) {
         text.append("bạn để").append(this.name);
         text.append("Một cuộc tấn công đã được phát động, vui lòng đợi máy chủ phản hồi.");
      } else if (this.state == 4) {
         text.append("bạn để").append(this.name);
         text.append("Nhóm đã phát động một cuộc tấn công, vui lòng đợi máy chủ phản hồi.");
      } else {
         text.append(this.getOptionLabel());
         text.append("Yêu cầu đã được gửi đi, vui lòng đợi phản hồi của bên kia.");
      }

      this.dialog = new MessageBox();
      this.dialog.showText(text.toString());
   }

   /**
    * Mode 4 builds a two-row loot-mode menu; the row whose index equals the team handler's
    * teamState gets a "*" suffix. For example, teamState 1 stars the second row.
    */
   public InvitePanel(byte kind, int x, int y) {
      this.mode = 4;
      this.menu = new OptionMenu();
      byte lootMode = PacketDispatcher.getTeamHandler().teamState;
      String[] labels = new String[]{(new StringBuffer("Phân công nhóm")).append(lootMode == 0 ? "*" : "").toString(), (new StringBuffer("Nhiệm vụ của thuyền trưởng")).append(lootMode == 1 ? "*" : "").toString()};
      this.menu.show(labels, x, y);
      this.step = 0;
   }
}
