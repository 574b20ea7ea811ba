/*
 * Parses one script definition from a ReaderState in five sections: keyed int pairs, groups of
 * FloatingText frames with a flag byte each, a tail byte list, entries that each hold a short list
 * and frame texts, and two EffectData2 conditions. The entry section is built in locals and stored
 * into startId, size, bytes, shorts and shortMatrix only once parsing finishes. findValue then
 * maps a value to a byte through one of the two conditions.
 */
package unnamed;

public final class ScriptData {
   public short startId;
   public byte size;
   public byte[] bytes;
   public short[] shorts;
   public short[][] shortMatrix;
   public byte groupCount;
   public byte[] groupKeys;
   public byte[] groupSub;
   public FloatingText[][] frames;
   public byte[] frameFlags;
   public byte[] flagCounts;
   public FloatingText[][] frameGroups;
   private byte entryCount;
   public byte pairCount;
   public byte[] pairKeys;
   public int[] pairA;
   public int[] pairB;
   public byte tailCount;
   public byte[] tailValues;
   public EffectData2 condition0;
   public EffectData2 condition3;

   public static ScriptData parse(ReaderState reader) {
      ScriptData data = new ScriptData();
      // startId is read first but stored last, together with the entry arrays.
      short startId = reader.readShort();
      byte pairCount = data.pairCount = reader.readByte();
      data.pairKeys = new byte[pairCount];
      data.pairA = new int[pairCount];
      data.pairB = new int[pairCount];

      for(int i = 0; i < pairCount; ++i) {
         data.pairKeys[i] = reader.readByte();
         data.pairA[i] = reader.readInt();
         data.pairB[i] = reader.readInt();
      }

      byte groupCount = data.groupCount = reader.readByte();
      data.groupKeys = new byte[groupCount];
      data.groupSub = new byte[groupCount];
      data.frames = new FloatingText[groupCount][];
      data.frameFlags = new byte[groupCount];

      for(int i = 0; i < groupCount; ++i) {
         data.groupKeys[i] = reader.readByte();
         data.groupSub[i] = reader.readByte();
         // groupSub[i] serves both as a sub key and as the number of frames that follow for group
         // i.
         data.frames[i] = new FloatingText[data.groupSub[i]];

         for(int j = 0; j < data.groupSub[i]; ++j) {
            data.frames[i][j] = new FloatingText();
            data.frames[i][j].read(reader);
         }

         data.frameFlags[i] = reader.readByte();
      }

      data.tailCount = reader.readByte();
      data.tailValues = new byte[data.tailCount];

      for(int i = 0; i < data.tailCount; ++i) {
         data.tailValues[i] = reader.readByte();
      }

      // The entry count is kept twice, in entryCount and in size.
      byte entryCount = reader.readByte();
      data.entryCount = entryCount;
      byte[] entryBytes = new byte[entryCount];
      short[] entryShorts = new short[entryCount];
      short[][] entryMatrix = new short[entryCount][];
      data.flagCounts = new byte[entryCount];
      data.frameGroups = new FloatingText[entryCount][];

      for(int i = 0; i < entryCount; ++i) {
         entryBytes[i] = reader.readByte();
         entryShorts[i] = reader.readShort();
         // The short read for each entry is its list length. For example, a 2 makes the next two
         // shorts that entry's row in shortMatrix.
         entryMatrix[i] = new short[entryShorts[i]];

         for(int j = 0; j < entryShorts[i]; ++j) {
            entryMatrix[i][j] = reader.readShort();
         }

         data.flagCounts[i] = reader.readByte();
         data.frameGroups[i] = new FloatingText[data.flagCounts[i]];

         for(int j = 0; j < data.flagCounts[i]; ++j) {
            data.frameGroups[i][j] = new FloatingText();
            data.frameGroups[i][j].read(reader);
         }
      }

      // Both conditions are read with kind 0; the first is stored as condition0 and the second as
      // condition3.
      data.condition0 = EffectData2.read(reader, (byte)0);
      data.condition3 = EffectData2.read(reader, (byte)0);
      data.startId = startId;
      data.size = entryCount;
      data.bytes = entryBytes;
      data.shorts = entryShorts;
      data.shortMatrix = entryMatrix;
      return data;
   }

   /**
    * Kind 0 searches condition0 and kind 3 searches condition3. The first of the first getExtra()
    * values that equals value gives the byte at the same index, and no match gives -1.
    */
   public final byte findValue(byte kind, int value) {
      EffectData2 effect = null;
      if (kind == 0) {
         effect = this.condition0;
      } else if (kind == 3) {
         effect = this.condition3;
      }

      for(int i = 0; i < effect.getExtra(); ++i) {
         if (effect.getValues()[i] == value) {
            return effect.getBytes()[i];
         }
      }

      return -1;
   }
}
