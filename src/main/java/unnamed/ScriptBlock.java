/*
 * Reads one block whose shape depends on the reader's type code. Code 0 gives four flag bytes and
 * a count of child ItemViews, read in turn; any other code gives a single title string.
 */
package unnamed;

public final class ScriptBlock {
   public byte type;
   public String title;
   public byte flag1;
   public byte flag2;
   public byte flag3;
   public byte flag4;
   public byte count;
   public ItemView[] children;

   public ScriptBlock(ReaderState reader) {
      this.type = reader.getTypeCode();
      // type keeps the code for later checks, and children or title stays null depending on which
      // branch is not taken.
      if (reader.getTypeCode() == 0) {
         this.flag1 = reader.readByte();
         this.flag2 = reader.readByte();
         this.flag3 = reader.readByte();
         this.flag4 = reader.readByte();
         this.count = reader.readByte();
         this.children = new ItemView[this.count];

         for(int i = 0; i < this.count; ++i) {
            this.children[i] = ItemView.read(reader);
         }
      } else {
         this.title = reader.readString();
      }

   }
}
