/*
 * Decodes trade-related server packets by the low byte of the command index. Cases 5 and 7 can
 * open a TradeScreen, first copying the opponent's name and panel bytes into its static fields and
 * then switching controller state. Other cases store trade data in public fields and set has-flags
 * for other code to poll. The superclass receives 11.
 */
package unnamed;

public final class TradeHandler extends Connection2 {
   public boolean hasInfo = false;
   public byte infoType;
   public String tradeName;
   public boolean hasSlots = false;
   public int tradeId;
   public byte memberCount;
   public ItemView[] members;
   public boolean isReady = false;
   public boolean isLocked = false;
   public boolean hasTradeName = false;
   public byte nameMode;
   private boolean hasCleared = false;
   public boolean hasSwap = false;
   public byte swapType;
   public String swapName;

   public TradeHandler(int id) {
      super(11);
      PacketDispatcher.initialize();
   }

   public final void read(ReaderState packet) {
      byte type = packet.getTypeCode();
      int command;
      MessageLog log;
      switch(command = packet.getIndex() & 255) {
      case 1: {
         String message = packet.readString();
         log = MessageLog.getInstance();
         log.append(message);
         break;
      }
      case 3: {
         int senderId = packet.readInt();
         String senderName = packet.readString();
         byte firstByte = packet.readByte();
         byte secondByte = packet.readByte();
         byte thirdByte = packet.readByte();
         byte fourthByte = packet.readByte();
         int extraValue = packet.readInt();
         // Same field order as the team invite, but with no trailing string. The fourth byte is
         // again passed before the third.
         Popup invite = Popup.createGroupInvite((byte)1, senderId, senderName, firstByte, secondByte, fourthByte, thirdByte, extraValue, (String)null);
         DialogManager.getInstance().show(invite);
         break;
      }
      case 5: {
         String message = packet.readString();
         // Type 0 completes the trade only if a dialog matching (3, 1) is still open. Its stored
         // name, level and extras set up the screen, and the message is discarded. Other types
         // just log the message.
         if(type == 0) {
            Popup request;
            if((request = DialogManager.getInstance().find((byte)3, (byte)1)) != null) {
               DialogManager.getInstance().remove(request);
               TradeScreen.setOpponentName(request.getName());
               TradeScreen.panelSkin = request.level;
               TradeScreen.setPanelFrame(request.getExtra());
               TradeScreen.setPanelTint(request.getExtraTwo());
               GameController.getInstance().changeState((byte)2);
               EventBus2.getInstance().push(new TradeScreen());
            }
         } else {
            log = MessageLog.getInstance();
            log.append(message);
         }
         break;
      }
      case 7: {
         StringBuffer text = new StringBuffer();
         // The int and the second byte are read only to keep the position aligned for the fields
         // that follow.
         packet.readInt();
         String name = packet.readString();
         byte skin = packet.readByte();
         packet.readByte();
         byte frame = packet.readByte();
         byte tint = packet.readByte();
         // The (2, 1) dialog is closed before either outcome.
         DialogManager.getInstance().closeDialog((byte)2, (byte)1);
         if(type == 0) {
            TradeScreen.setOpponentName(name);
            TradeScreen.panelSkin = skin;
            TradeScreen.setPanelFrame(frame);
            TradeScreen.setPanelTint(tint);
            // Unlike case 5, this path also closes open screens before switching to state 2.
            GameController.getInstance().closeScreens();
            GameController.getInstance().changeState((byte)2);
            EventBus2.getInstance().push(new TradeScreen());
            break;
         }

         // Other nonzero types log an empty string.
         if(type == 1) {
            text.append(name);
            text.append("拒绝了你的交易请求。");
         }

         log = MessageLog.getInstance();
         log.append(text.toString());
         break;
      }
      case 9:
         this.tradeName = packet.readString();
         this.infoType = type;
         this.hasInfo = true;
         break;
      case 17:
         this.tradeId = packet.readInt();
         this.memberCount = packet.readByte();
         // The members array is replaced with a new one sized by the count byte. It is then filled
         // by ItemView.read in packet order.
         this.members = new ItemView[this.memberCount];

         for(int index = 0; index < this.memberCount; ++index) {
            this.members[index] = ItemView.read(packet);
         }

         this.hasSlots = true;
         break;
      case 19:
         this.isReady = true;
         break;
      case 21:
         this.isLocked = true;
         break;
      case 23:
         this.nameMode = type;
         // A name follows only for a positive type. With type 0, swapName keeps its previous
         // value.
         if(type > 0) {
            this.swapName = packet.readString();
         }

         this.hasTradeName = true;
         break;
      case 25:
         this.hasCleared = true;
         break;
      case 33:
         this.swapType = type;
         this.hasSwap = true;
         break;
      default:
         break;
      }

   }
}
