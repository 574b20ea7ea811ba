/*
 * Holds public state fields and builds one outgoing request: a position update under command index
 * 32, handed to the inherited writeTo. The constructor passes 0 to the superclass and calls
 * PacketDispatcher.initialize.
 */
package unnamed;

public final class MovePacket extends Connection2 {
   public boolean flag;
   public ItemTable infoA;
   public RangeInfo infoB;
   public boolean hasOption;
   public byte optionType;
   public boolean isOpen;
   public boolean isActive;
   public byte stateType;
   public boolean hasRequest;
   public byte requestType;
   public String[] names;
   public boolean hasNotice;
   public byte noticeType;
   public ChatMessageList configA;
   public NameInfo configB;

   public MovePacket(int id) {
      super(0);
      PacketDispatcher.initialize();
   }

   public final void sendPositionUpdate(boolean enabled, short x, short y, byte direction) {
      ReaderState request;
      (request = new ReaderState()).setIndex(32);
      // Inverted flag: enabled gives type code 0 and disabled gives 1. The payload is five zero
      // bytes, then x, y and direction.
      byte mode = (byte)(enabled?0:1);
      request.setTypeCode(mode);
      request.writeBytes(new byte[5]);
      request.writeShort(x);
      request.writeShort(y);
      request.writeByte(direction);
      this.writeTo(request);
   }
}
