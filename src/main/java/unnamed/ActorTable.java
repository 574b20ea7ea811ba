/*
 * Reads a table of actor resources and definitions from a ReaderState. First comes a list of short
 * ids, and each id starts loading a sprite holder and an image effect keyed by that id. Then comes
 * a list of keyed entries, where each entry's type byte picks how its ActorDef is built and read.
 * ready is set only after both sections have been consumed.
 */
package unnamed;

public final class ActorTable {
   public byte count;
   public short[] ids;
   public SpriteHolder[] names;
   public Effect2[] pairs;
   public byte entryCount;
   public byte[] entryKeys;
   public byte[] entryTypes;
   public ActorDef[] entries;
   public boolean ready;

   public final void read(ReaderState reader) {
      this.count = reader.readByte();
      this.ids = reader.readShorts(this.count);
      // With a count of zero, names and pairs stay null.
      if (this.count > 0) {
         this.names = new SpriteHolder[this.count];
         this.pairs = new Effect2[this.count];
         ActorTable table = this;

         for(int i = 0; i < table.count; ++i) {
            // Keys are the id in decimal. For example, id 12 gives the sprite key "12" and the
            // effect key "12" followed by the first image suffix.
            table.names[i] = new SpriteHolder(true, (byte)6, (new StringBuffer(String.valueOf(table.ids[i]))).toString());
            table.pairs[i] = new Effect2(true, (byte)7, (new StringBuffer(String.valueOf(table.ids[i]))).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
            table.names[i].load(false);
            table.pairs[i].requestLoad(false);
         }
      }

      this.entryCount = reader.readByte();
      this.entryKeys = new byte[this.entryCount];
      this.entryTypes = new byte[this.entryCount];
      this.entries = new ActorDef[this.entryCount];

      for(int i = 0; i < this.entryCount; ++i) {
         this.entryKeys[i] = reader.readByte();
         this.entryTypes[i] = reader.readByte();
         // Type 0 reads only the data block. Types 1 and 2 first read a full definition in layout
         // 1 or layout 0. Type 3 reads a single group byte before the data. Any other type leaves
         // the entry null.
         switch(this.entryTypes[i]) {
         case 0:
            // Each ActorDef is read right after it is constructed, because the version its read
            // uses is shared across all instances.
            this.entries[i] = new ActorDef((byte)0);
            this.entries[i].subType = 0;
            this.entries[i].type = this.entryKeys[i];
            this.entries[i].readData(reader);
            break;
         case 1:
            this.entries[i] = new ActorDef((byte)1);
            this.entries[i].read(reader);
            this.entries[i].readData(reader);
            this.entries[i].type = this.entryKeys[i];
            this.entries[i].subType = this.entryTypes[i];
            break;
         case 2:
            this.entries[i] = new ActorDef((byte)0);
            this.entries[i].read(reader);
            this.entries[i].readData(reader);
            this.entries[i].type = this.entryKeys[i];
            this.entries[i].subType = this.entryTypes[i];
            break;
         case 3:
            this.entries[i] = new ActorDef((byte)0);
            this.entries[i].group = reader.readByte();
            this.entries[i].readData(reader);
            this.entries[i].type = this.entryKeys[i];
            this.entries[i].subType = this.entryTypes[i];
         default:
            break;
         }
      }

      this.ready = true;
   }
}
