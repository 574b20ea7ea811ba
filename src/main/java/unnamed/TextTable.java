/*
 * Holds the lazily created singleton text table, which load reads from a big-endian byte array.
 * The array holds a short total, then for each record a modified-UTF-8 name and five bytes.
 * Lookups take a short id, scan for the first record with that id, and return its name, one of its
 * data bytes, or a fixed default.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TextTable {
   private String[] names;
   private byte[] ids;
   private byte[] dataA;
   private byte[] dataB;
   private byte[] dataC;
   private byte[] dataD;
   private static TextTable instance;

   public static TextTable getInstance() {
      if (instance == null) {
         instance = new TextTable();
      }

      return instance;
   }

   public final void load(byte[] bytes) {
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));

      try {
         // A read failure is swallowed, leaving unread records with null names and zero bytes.
         short total = stream.readShort();
         this.names = new String[total];
         this.ids = new byte[total];
         this.dataA = new byte[total];
         this.dataB = new byte[total];
         this.dataC = new byte[total];
         this.dataD = new byte[total];

         for(int i = 0; i < total; ++i) {
            this.names[i] = stream.readUTF();
            this.ids[i] = stream.readByte();
            this.dataA[i] = stream.readByte();
            this.dataB[i] = stream.readByte();
            this.dataC[i] = stream.readByte();
            this.dataD[i] = stream.readByte();
         }
      } catch (Exception e) {
      }
   }

   public final String getName(short id) {
      for(int i = 0; i < this.ids.length; ++i) {
         // ids are stored as bytes, so only ids from -128 to 127 can ever match. For example, 200
         // always gives the default.
         if (this.ids[i] == id) {
            return this.names[i];
         }
      }

      return "";
   }

   public final byte getExtra(short id) {
      for(int i = 0; i < this.ids.length; ++i) {
         if (this.ids[i] == id) {
            return this.dataC[i];
         }
      }

      return 0;
   }

   public final byte getLevel(short id) {
      for(int i = 0; i < this.ids.length; ++i) {
         if (this.ids[i] == id) {
            return this.dataA[i];
         }
      }

      // Unlike getExtra, which returns 0, a missing id gives -1 here.
      return -1;
   }

   public final boolean isEnabled(short id) {
      for(int i = 0; i < this.ids.length; ++i) {
         if (this.ids[i] == id) {
            // Only a stored 1 counts as enabled; any other byte, or a missing id, gives false.
            if (this.dataB[i] == 1) {
               return true;
            }

            return false;
         }
      }

      return false;
   }
}
