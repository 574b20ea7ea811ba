/*
 * Reads a hero record from a ReaderState: a type byte, then eight slots, each with a flag byte
 * and, when that flag is 1, two file names that become image and bin paths.
 */
package unnamed;

public final class HeroAssets {
   public byte heroType;
   public byte[] heroFlags;
   public String[] heroImages;
   public String[] heroBins;

   public final void read(ReaderState reader) {
      this.heroType = reader.readByte();
      this.heroFlags = new byte[8];
      this.heroImages = new String[8];
      this.heroBins = new String[8];

      // Any flag value other than 1 leaves that slot's image and bin entries null.
      for(int i = 0; i < 8; ++i) {
         this.heroFlags[i] = reader.readByte();
         if(this.heroFlags[i] == 1) {
            StringBuffer path = new StringBuffer();
            String fileName = reader.readString();
            this.heroImages[i] = path.append("heropng/").append(fileName).toString();
            path = new StringBuffer();
            fileName = reader.readString();
            this.heroBins[i] = path.append("/herobin/").append(fileName).toString();
         }
      }

   }
}
