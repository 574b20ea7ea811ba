/*
 * Reads one setting from a ReaderState and keeps the type code in kind. Code 0 gives four byte
 * values, and any other code gives a text string.
 */
package unnamed;

public final class Setting {
   private byte kind;
   private String text;
   public byte valueA;
   public byte valueB;
   public byte valueC;
   public byte valueD;

   public Setting(ReaderState reader) {
      this.kind = reader.getTypeCode();
      if (this.kind == 0) {
         this.valueA = reader.readByte();
         this.valueB = reader.readByte();
         this.valueC = reader.readByte();
         this.valueD = reader.readByte();
      } else {
         this.text = reader.readString();
      }

   }
}
