/*
 * Reads one trigger argument whose layout is chosen by the kind passed in. Kinds 0 to 4 share an
 * int id, a name and a flag byte, then add one kind-specific field, or two for kind 4. Kind 5
 * reads a short code and an Achievement, and any other kind reads nothing.
 */
package unnamed;

public final class TriggerArg {
   private byte kind;
   public int id;
   public String name;
   public byte flag;
   public int value;
   public int extra;
   public short shortValue;
   public short shortExtra;
   private String extraText;
   public int extraValue;
   public short code;
   public Achievement payload;

   public TriggerArg(byte kind, ReaderState reader) {
      this.kind = kind;
      // Each branch sets only its own fields; the others keep their defaults of 0 or null.
      if (this.kind == 0) {
         this.id = reader.readInt();
         this.name = reader.readString();
         this.flag = reader.readByte();
         this.value = reader.readInt();
      } else if (this.kind == 1) {
         this.id = reader.readInt();
         this.name = reader.readString();
         this.flag = reader.readByte();
         this.extra = reader.readInt();
      } else if (this.kind == 2) {
         this.id = reader.readInt();
         this.name = reader.readString();
         this.flag = reader.readByte();
         this.shortValue = reader.readShort();
      } else if (this.kind == 3) {
         this.id = reader.readInt();
         this.name = reader.readString();
         this.flag = reader.readByte();
         this.shortExtra = reader.readShort();
      } else if (this.kind == 4) {
         this.id = reader.readInt();
         this.name = reader.readString();
         this.flag = reader.readByte();
         this.extraText = reader.readString();
         this.extraValue = reader.readInt();
      } else if (this.kind == 5) {
         this.code = reader.readShort();
         // The Achievement is read from the same reader, right after code.
         this.payload = new Achievement(reader);
      }

   }
}
