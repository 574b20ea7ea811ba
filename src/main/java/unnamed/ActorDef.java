/*
 * Holds one actor definition read from a ReaderState in one of two layouts, chosen by the version
 * byte passed to the constructor. Layout 0 is a title plus groups of FloatingText frames. Layout 1
 * adds flags, a header, per-group BuffIcon layers and extra lengths, then two anchors, a flat
 * layer list, two more texts and a tail byte. readData reads a separate length-prefixed byte
 * block, either after read or on its own. Because the version is static, read has to run before
 * another ActorDef is constructed.
 */
package unnamed;

public final class ActorDef {
   public byte type;
   public byte subType;
   /**
    * group and index start at -1. ActorTable's type-3 entries fill group from the stream, and
    * nothing in this class sets index.
    */
   public byte group = -1;
   public byte count;
   public byte[] data;
   public byte index = -1;
   private static byte version;
   private String title;
   public byte groupCount;
   public byte[] groupIds;
   public byte[] groupSizes;
   public FloatingText[][] groupFrames;
   public short flags;
   public FloatingText header;
   public byte[] lengths;
   public BuffIcon[][] layers;
   public byte[] extraLengths;
   public FloatingText leftAnchor;
   public FloatingText rightAnchor;
   public byte layerCount;
   public BuffIcon[] layerList;
   public FloatingText first;
   public FloatingText second;
   public byte tail;
   private byte firstGroupId;

   public ActorDef(byte version) {
      // the format version is static, so it is shared by every instance
      ActorDef.version = version;
   }

   public final void read(ReaderState reader) {
      // The switch reads the shared static version, so the layout follows the most recent
      // constructor call, not necessarily this instance's.
      switch(this.version) {
      case 0:
         this.title = reader.readString();
         this.groupCount = reader.readByte();
         // The group count sizes the three arrays that are indexed by group, so a negative count
         // byte makes the allocation throw NegativeArraySizeException.
         this.groupIds = new byte[this.groupCount];
         this.groupSizes = new byte[this.groupCount];
         this.groupFrames = new FloatingText[this.groupCount][];

         for(int i = 0; i < this.groupCount; ++i) {
            this.groupIds[i] = reader.readByte();
            this.groupSizes[i] = reader.readByte();
            this.groupFrames[i] = new FloatingText[this.groupSizes[i]];

            // Frames are read in stream order, so all of group i's frames come before group i+1's
            // id byte.
            for(int j = 0; j < this.groupSizes[i]; ++j) {
               this.groupFrames[i][j] = new FloatingText();
               this.groupFrames[i][j].read(reader);
            }
         }
         break;
      case 1:
         this.flags = reader.readShort();
         this.header = new FloatingText();
         this.header.read(reader);
         this.groupCount = reader.readByte();
         this.groupIds = new byte[this.groupCount];
         this.groupSizes = new byte[this.groupCount];
         this.groupFrames = new FloatingText[this.groupCount][];
         this.lengths = new byte[this.groupCount];
         this.layers = new BuffIcon[this.groupCount][];
         this.extraLengths = new byte[this.groupCount];

         for(int i = 0; i < this.groupCount; ++i) {
            this.groupIds[i] = reader.readByte();
            this.groupSizes[i] = reader.readByte();
            this.groupFrames[i] = new FloatingText[this.groupSizes[i]];

            for(int j = 0; j < this.groupSizes[i]; ++j) {
               this.groupFrames[i][j] = new FloatingText();
               this.groupFrames[i][j].read(reader);
            }

            // In layout 1, each group's frames are followed by its layer count and layers, then
            // one extra length byte, before the next group begins.
            this.lengths[i] = reader.readByte();
            this.layers[i] = new BuffIcon[this.lengths[i]];

            for(int j = 0; j < this.lengths[i]; ++j) {
               this.layers[i][j] = new BuffIcon();
               this.layers[i][j].read(reader);
            }

            this.extraLengths[i] = reader.readByte();
         }

         // groupIds[0] is read unconditionally, so layout 1 expects at least one group in the
         // stream.
         this.firstGroupId = this.groupIds[0];
         this.leftAnchor = new FloatingText();
         this.leftAnchor.read(reader);
         this.rightAnchor = new FloatingText();
         this.rightAnchor.read(reader);
         this.layerCount = reader.readByte();
         this.layerList = new BuffIcon[this.layerCount];

         for(int i = 0; i < this.layerCount; ++i) {
            this.layerList[i] = new BuffIcon();
            this.layerList[i].read(reader);
         }

         this.first = new FloatingText();
         this.second = new FloatingText();
         this.first.read(reader);
         this.second.read(reader);
         this.tail = reader.readByte();
      // Any version other than 0 or 1 reads nothing from the reader and leaves every field
      // untouched.
      default:
      }
   }

   public final void readData(ReaderState reader) {
      // count is a signed byte, so the block holds at most 127 bytes. For example, a count of 3
      // copies the next three bytes into data.
      this.count = reader.readByte();
      this.data = new byte[this.count];

      for(int i = 0; i < this.count; ++i) {
         this.data[i] = reader.readByte();
      }

   }
}
