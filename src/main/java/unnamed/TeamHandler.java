/*
 * Decodes team-related server packets and sends two team requests. read switches on the low byte
 * of the command index, and the type code selects a variant within a case. Each case must read
 * fields in the exact order the server wrote them. Results go to ServerList entries, to MessageLog
 * or dialogs, or to public fields and has-flags. The has-flags are only set here, never cleared.
 */
package unnamed;

public final class TeamHandler extends Connection2 {
   public boolean hasTeam;
   public byte teamRole;
   public boolean leaderSet;
   public byte leaderRole;
   private boolean hasMember;
   private byte memberRole;
   public long rewardTime;
   public String rewardText = "";
   public boolean hasLeaderInfo;
   public byte leaderInfoType;
   public String leaderInfo;
   public boolean hasTeamName;
   private byte nameType;
   public String teamName;
   /**
    * -1 until a roster packet (37) or a type-0 state packet (103) arrives.
    */
   public byte teamState = -1;
   public boolean hasTeamState;
   private int teamId;
   private String teamTitle;

   public TeamHandler(int id) {
      // Passes 9 to the superclass, which is also the high byte of both command indexes this class
      // sends.
      super(9);
      PacketDispatcher.initialize();
   }

   public final void sendTeamRequest(int targetId) {
      ReaderState request;
      (request = new ReaderState()).setIndex(2386);
      request.writeInt(targetId);
      this.writeTo(request);
   }

   public final void read(ReaderState packet) {
      byte type = packet.getTypeCode();
      int command;
      MessageLog log;
      StringBuffer text;
      // Example: index 0x0915 selects case 21. Unlisted values are ignored without reading the
      // payload.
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
         // The four bytes are read in order, but the fourth is passed to createGroupInvite before
         // the third.
         byte firstByte = packet.readByte();
         byte secondByte = packet.readByte();
         byte thirdByte = packet.readByte();
         byte fourthByte = packet.readByte();
         int extraValue = packet.readInt();
         String extraText = packet.readString();
         Popup invite = Popup.createGroupInvite((byte)0, senderId, senderName, firstByte, secondByte, fourthByte, thirdByte, extraValue, extraText);
         DialogManager.getInstance().show(invite);
         break;
      }
      case 5: {
         String message = packet.readString();
         log = MessageLog.getInstance();
         log.append(message);
         break;
      }
      case 7: {
         text = new StringBuffer();
         String name = packet.readString();
         // Type 0 is the accepted notice and type 1 the refusal. Any other type still appends an
         // empty string to the log.
         if(type == 0) {
            text.append(name);
            text.append("Đã chấp nhận lời mời nhóm của bạn.");
         } else if(type == 1) {
            text.append(name);
            text.append("Lời mời tham gia nhóm của bạn đã bị từ chối.");
         }

         log = MessageLog.getInstance();
         log.append(text.toString());
         break;
      }
      case 9: {
         // The new member is added to ServerList, then logged by name.
         ServerInfo member = ServerInfo.parse(packet);
         ServerList.getInstance().add(member);
         text = new StringBuffer();
         log = MessageLog.getInstance();
         text.append(member.name);
         text.append("Đã gia nhập đội!");
         log.append(text.toString());
         break;
      }
      case 17: {
         int memberId = packet.readInt();
         String memberText = packet.readString();
         ServerInfo member;
         // The id and text are always consumed. An unknown id leaves the list unchanged.
         if((member = ServerList.getInstance().findById(memberId)) != null) {
            member.text = memberText;
         }
         break;
      }
      case 19: {
         int memberId = packet.readInt();
         int level = packet.readInt();
         ServerInfo member;
         if((member = ServerList.getInstance().findById(memberId)) != null) {
            member.level = level;
         }
         break;
      }
      case 21: {
         int memberId = packet.readInt();
         // The member is looked up before a type-2 clear. So with type 2 a found member gets an
         // empty log line and the list is emptied.
         ServerInfo member = ServerList.getInstance().findById(memberId);
         if(type == 2) {
            ServerList.getInstance().clear();
         }

         if(member != null) {
            text = new StringBuffer();
            // Type 0 removes that one member, while type 1 empties the whole list.
            if(type == 0) {
               ServerList.getInstance().removeById(memberId);
               text.append(member.name);
               text.append("Đã rời đội.");
            } else if(type == 1) {
               ServerList.getInstance().clear();
               text.append(member.name);
               text.append("Rời đội, đội giải tán.");
            }

            log = MessageLog.getInstance();
            log.append(text.toString());
         }
         break;
      }
      // Cases 23, 33 and 65 carry no payload. They only store the type and set a flag.
      case 23:
         this.teamRole = type;
         this.hasTeam = true;
         break;
      case 25: {
         int memberId = packet.readInt();
         // Handover: the current entry drops to state 0 and the target rises to state 1. If
         // either lookup finds nothing, the packet is ignored.
         ServerInfo current = ServerList.getInstance().findCurrent();
         ServerInfo target = ServerList.getInstance().findById(memberId);
         if(current == null || target == null) {
            break;
         }
         current.state = 0;
         target.state = 1;
         int playerId = GameContext.getInstance().getPlayer().getId();
         text = new StringBuffer();
         if(type == 0) {
            // Each name becomes "Bạn" when that entry's id equals the local player's id. Type 0
            // names both the old and new holder; other types name only the target.
            text.append(current.id == playerId?"Bạn":current.name);
            text.append("Được bổ nhiệm làm thuyền trưởng");
            text.append(target.id == playerId?"Bạn":target.name);
         } else {
            text.append(target.id == playerId?"Bạn":target.name);
            text.append("Bây giờ là thuyền trưởng.");
         }

         log = MessageLog.getInstance();
         log.append(text.toString());
         break;
      }
      case 33:
         this.leaderRole = type;
         this.leaderSet = true;
         break;
      case 35: {
         int memberId = packet.readInt();
         ServerInfo member;
         if((member = ServerList.getInstance().findById(memberId)) != null) {
            text = new StringBuffer();
            // Type 0 removes one member, type 1 empties the list, and any other type empties it
            // with the personal kicked message. All three need the id to be found.
            if(type == 0) {
               text.append(member.name);
               text.append("Bị đuổi khỏi đội.");
               ServerList.getInstance().removeById(member.id);
            } else if(type == 1) {
               text.append(member.name);
               text.append("Anh ấy bị đuổi khỏi đội và đội đã giải tán.");
               ServerList.getInstance().clear();
            } else {
               ServerList.getInstance().clear();
               text.append("Bạn đã bị đuổi khỏi đội.");
            }

            log = MessageLog.getInstance();
            log.append(text.toString());
         }
         break;
      }
      case 37: {
         // A full roster rebuild: clear, an optional ServerList.kind change, the state byte, then
         // a count byte. Example: count 3 parses three entries. A negative count parses none.
         ServerList.getInstance().clear();
         byte mode;
         if((mode = packet.readByte()) == 1) {
            ServerList.kind = 8;
         }

         this.teamState = packet.readByte();
         byte memberCount = packet.readByte();

         for(int index = 0; index < memberCount; ++index) {
            ServerInfo member = ServerInfo.parse(packet);
            ServerList.getInstance().add(member);
         }
         break;
      }
      case 65:
         this.memberRole = type;
         this.hasMember = true;
         break;
      case 67: {
         int senderId = packet.readInt();
         byte senderByte = packet.readByte();
         // The string is read inside the argument list, after the id and byte.
         Popup confirm = Popup.createConfirm((byte)0, packet.readString(), senderByte, senderId);
         DialogManager.getInstance().show(confirm);
         break;
      }
      case 69: {
         String message = packet.readString();
         log = MessageLog.getInstance();
         log.append(message);
         break;
      }
      case 71: {
         text = new StringBuffer();
         String name = packet.readString();
         if(type == 0) {
            text.append(name);
            text.append("Yêu cầu tham gia của bạn đã được chấp nhận.");
         } else if(type == 1) {
            text.append(name);
            text.append("Yêu cầu tham gia của bạn đã bị từ chối.");
         } else if(type == 2) {
            text.append("Đội đối phương đã đầy.");
         } else if(type == 3) {
            text.append("Lời mời của bên kia đã kết thúc.");
         }

         log = MessageLog.getInstance();
         log.append(text.toString());
         break;
      }
      case 81: {
         String reward = packet.readString();
         (text = new StringBuffer()).append("Phần thưởng của đội:");
         text.append(reward);
         this.rewardText = text.toString();
         this.rewardTime = System.currentTimeMillis();
         break;
      }
      case 83:
         this.leaderInfoType = type;
         this.leaderInfo = packet.readString();
         // leaderInfo is always stored. Only type 1 also logs it.
         if(type == 1) {
            log = MessageLog.getInstance();
            log.append(this.leaderInfo);
         }

         this.hasLeaderInfo = true;
         break;
      case 85: {
         String senderName = packet.readString();
         byte senderByte = packet.readByte();
         int senderId = packet.readInt();
         String detail = packet.readString();
         byte heroMode = packet.readByte();
         (text = new StringBuffer()).append(TextBlock.colorText(16776960, detail));
         if(heroMode == 1) {
            text.append(TextBlock.colorText(65535, "[Chế độ anh hùng]"));
         }

         Popup prompt = Popup.createPrompt((byte)7, senderName, senderByte, senderId, text.toString());
         DialogManager.getInstance().show(prompt);
         break;
      }
      case 87:
         // A string is present only for a positive type, so type 0 reads nothing further.
         if(type > 0) {
            String message = packet.readString();
            log = MessageLog.getInstance();
            log.append(message);
         }
         break;
      case 89: {
         String message = packet.readString();
         log = MessageLog.getInstance();
         log.append(message);
         break;
      }
      case 97: {
         // teamId and teamTitle are stored even when no entry matches.
         this.teamId = packet.readInt();
         this.teamTitle = packet.readString();
         if(ServerList.getInstance().findById(this.teamId) == null) {
            break;
         }
         if(type == 1) {
            // teamId is used as a member id. Type 1 marks flagJ 1 and shows the title; any other
            // type marks flagJ 0 and shows a fixed label. Nothing changes if no entry has that id.
            ServerInfo member = ServerList.getInstance().findById(this.teamId);
            member.flagJ = 1;
            ServerInfo titled = ServerList.getInstance().findById(this.teamId);
            titled.text = this.teamTitle;
         } else {
            ServerInfo member = ServerList.getInstance().findById(this.teamId);
            member.flagJ = 0;
            ServerInfo titled = ServerList.getInstance().findById(this.teamId);
            titled.text = "Ngoại tuyến";
         }
         break;
      }
      case 99:
         // This is the same value as type. Name type 0 also sets ServerList.kind to 8.
         this.nameType = packet.getTypeCode();
         if(this.nameType == 0) {
            ServerList.kind = 8;
         }

         this.teamName = packet.readString();
         this.hasTeamName = true;
         break;
      case 101:
         ServerList.kind = 8;
         MessageLog.getInstance().append(packet.readString());
         break;
      case 103:
         // Type 0 updates teamState, and type 1 logs a message. Other types are read no further.
         switch(type) {
         case 0:
            this.teamState = packet.readByte();
            this.hasTeamState = true;
            break;
         case 1:
            MessageLog.getInstance().append(packet.readString());
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   public final void sendTeamCommand(byte command) {
      ReaderState request;
      (request = new ReaderState()).setIndex(2372);
      request.setTypeCode(command);
      this.writeTo(request);
   }
}
