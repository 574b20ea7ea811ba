/*
 * Holds the lazily created singleton skill table, which load reads from a big-endian byte array
 * into parallel arrays, one slot per record. Each record is a modified-UTF-8 name, a short id and
 * a description, then two shorts and five bytes. Lookups scan the ids linearly and return an
 * index, a min value or a max value, with -1 when the id is absent.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class SkillTable {
   private static SkillTable instance;
   private short count;
   public String[] names;
   private short[] ids;
   public String[] descriptions;
   private short[] maxValues;
   private short[] minValues;
   private byte[] kinds;
   public byte[] levels;
   public byte[] costs;
   public byte[] maxLevels;
   public byte[] flags;

   public static SkillTable getInstance() {
      if (instance == null) {
         instance = new SkillTable();
      }

      return instance;
   }

   public final void load(byte[] bytes) {
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));

      try {
         // A failure mid-stream prints the stack trace and leaves later records with null strings
         // and zero numbers, while count still holds the full total.
         this.count = stream.readShort();
         this.names = new String[this.count];
         this.ids = new short[this.count];
         this.descriptions = new String[this.count];
         this.maxValues = new short[this.count];
         this.minValues = new short[this.count];
         this.kinds = new byte[this.count];
         this.levels = new byte[this.count];
         this.costs = new byte[this.count];
         this.maxLevels = new byte[this.count];
         this.flags = new byte[this.count];

         for(int i = 0; i < this.count; ++i) {
            this.names[i] = stream.readUTF();
            this.ids[i] = stream.readShort();
            this.descriptions[i] = stream.readUTF();
            // The maximum comes before the minimum in each record.
            this.maxValues[i] = stream.readShort();
            this.minValues[i] = stream.readShort();
            this.kinds[i] = stream.readByte();
            this.levels[i] = stream.readByte();
            this.costs[i] = stream.readByte();
            this.maxLevels[i] = stream.readByte();
            this.flags[i] = stream.readByte();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final int indexOf(short id) {
      // This scans ids.length entries, which equals count after a load; the first match wins.
      for(int i = 0; i < this.ids.length; ++i) {
         if (this.ids[i] == id) {
            return i;
         }
      }

      return -1;
   }

   public final short getMinValue(short id) {
      int i;
      // The loop stops at count or at the first matching id, so ending at count means the id was
      // not found.
      for(i = 0; i < this.count && this.ids[i] != id; ++i) {
      }

      if (i == this.count) {
         return -1;
      } else {
         return this.minValues[i];
      }
   }

   public final short getMaxValue(short id) {
      int i;
      for(i = 0; i < this.count && this.ids[i] != id; ++i) {
      }

      if (i == this.count) {
         return -1;
      } else {
         return this.maxValues[i];
      }
   }
}
