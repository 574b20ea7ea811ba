/*
 * Holds the lazily created singleton table of item records, which load fills from a big-endian
 * byte array and callers query by short id. load reads a record count, then for each record reads
 * an id, level, type, three slot bytes, rarity and flags into parallel arrays. Each getter finds
 * the record's index by a linear scan and returns a fixed value when the id is absent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ItemDataTable {
   /**
    * This is static, so the record count from the latest load is shared; load replaces the initial
    * 101.
    */
   private static short count = 101;
   private short[] ids;
   private byte[] levels;
   private byte[] types;
   private byte[][] slots;
   private byte[] flags;
   private byte[] rarities;
   private static ItemDataTable instance;

   public static ItemDataTable getInstance() {
      if (instance == null) {
         instance = new ItemDataTable();
      }

      return instance;
   }

   public final void load(byte[] bytes) {
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));

      // Any read failure, such as a too-short array, is swallowed. The arrays stay allocated, and
      // records not yet read keep zeros.
      try {
         count = stream.readShort();
         this.ids = new short[count];
         this.levels = new byte[count];
         this.types = new byte[count];
         this.slots = new byte[count][3];
         this.flags = new byte[count];
         this.rarities = new byte[count];

         for(int i = 0; i < count; ++i) {
            this.ids[i] = stream.readShort();
            this.levels[i] = stream.readByte();
            this.types[i] = stream.readByte();

            for(int j = 0; j < 3; ++j) {
               this.slots[i][j] = stream.readByte();
            }

            // Rarity comes before flags in the stream, the reverse of the field order.
            this.rarities[i] = stream.readByte();
            this.flags[i] = stream.readByte();
         }
      } catch (Exception e) {
      }
   }

   private int indexOf(short id) {
      // The scan returns the first matching record, so a duplicate id hides later records. It
      // depends on load having allocated ids.
      for(int i = 0; i < this.ids.length; ++i) {
         if (this.ids[i] == id) {
            return i;
         }
      }

      return -1;
   }

   public final byte getType(short id) {
      int index;
      if ((index = this.indexOf(id)) != -1) {
         return this.types[index];
      } else {
         // A missing id gives -1 here, null from getSlots, and 0 from the remaining getters.
         return -1;
      }
   }

   public final byte[] getSlots(short id) {
      int index;
      if ((index = this.indexOf(id)) != -1) {
         // This returns the table's own three-element array, so writes by the caller change the
         // table.
         return this.slots[index];
      } else {
         return null;
      }
   }

   public final byte getFlags(short id) {
      int index;
      if ((index = this.indexOf(id)) != -1) {
         return this.flags[index];
      } else {
         return 0;
      }
   }

   public final byte getRarity(short id) {
      int index;
      if ((index = this.indexOf(id)) != -1) {
         return this.rarities[index];
      } else {
         return 0;
      }
   }

   public final byte getLevel(short id) {
      int index;
      if ((index = this.indexOf(id)) != -1) {
         return this.levels[index];
      } else {
         return 0;
      }
   }
}
