package unnamed;

/**
 * NPC definition. Types above 0 other than 7 also get image and sprite assets keyed by id.
 *
 * It is also the skill definition the skill bar and the casters use. The byte after the name is
 * the skill level, the int after it the MP cost (cost), and the int after width the cooldown that
 * a shortcut slot counts down after a cast. frameCount, speed, power, delay and effect describe
 * the built-in normal attacks (SkillBar's templates).
 */
public final class NpcDef {
   public short id;
   public String name;
   public int width;
   private int mode;
   public int height;
   public byte shape;
   public int radius;
   public byte kind;
   public byte type;
   public byte camp;
   public byte race;
   public byte grade;
   public int valueL;
   public int valueM;
   public byte flagN;
   public int valueO;
   public int valueP;
   public byte listSize;
   public byte[] listKinds;
   public int[] listA;
   public int[] listB;
   public int extraCount;
   public byte pairCount;
   public short[] pairIds;
   public byte[] pairKinds;
   public int[] pairValues;
   public byte extraByte;
   public byte tailA;
   public byte tailB;
   public Effect2 nameCode;
   public SpriteHolder textCode;
   public byte level;
   public int cost;
   public int cooldown;
   public int frameCount;
   public int speed;
   public int power;
   public int delay;
   public int effect;

   public static NpcDef parse(ReaderState reader) {
      NpcDef npc = new NpcDef();
      npc.id = reader.readShort();
      npc.name = reader.readString();
      // The skill level.
      npc.level = reader.readByte();
      // id 999 carries no further fields
      if (npc.id != 999) {
         // MP cost, then the cooldown after the width.
         npc.cost = reader.readInt();
         npc.width = reader.readInt();
         npc.cooldown = reader.readInt();
         npc.mode = reader.readInt();
         npc.height = reader.readInt();
         npc.shape = reader.readByte();
         npc.radius = reader.readInt();
         npc.kind = reader.readByte();
         npc.type = reader.readByte();
         npc.camp = reader.readByte();
         npc.race = reader.readByte();
         npc.grade = reader.readByte();
         npc.valueL = reader.readInt();
         npc.valueM = reader.readInt();
         npc.flagN = reader.readByte();
         npc.valueO = reader.readInt();
         npc.valueP = reader.readInt();
         npc.listSize = reader.readByte();
         npc.listKinds = new byte[npc.listSize];
         npc.listA = new int[npc.listSize];
         npc.listB = new int[npc.listSize];

         int i;
         for(i = 0; i < npc.listSize; ++i) {
            npc.listKinds[i] = reader.readByte();
            npc.listA[i] = reader.readInt();
            npc.listB[i] = reader.readInt();
         }

         npc.extraCount = reader.readInt();
         npc.pairCount = reader.readByte();
         npc.pairIds = new short[npc.pairCount];
         npc.pairKinds = new byte[npc.pairCount];
         npc.pairValues = new int[npc.pairCount];

         for(i = 0; i < npc.pairCount; ++i) {
            npc.pairIds[i] = reader.readShort();
            npc.pairKinds[i] = reader.readByte();
            npc.pairValues[i] = reader.readInt();
         }

         npc.tailA = reader.readByte();
         npc.tailB = reader.readByte();
         // Only types 1, 2 and 6 carry the extra byte.
         switch(npc.type) {
         case 1:
         case 2:
         case 6:
            npc.extraByte = reader.readByte();
         default:
            break;
         }
      }

      // Id 999 skips the type read, so type stays 0 and no assets are created for it. The isReady
      // call starts loading and its result is ignored.
      if (npc.type > 0 && npc.type != 7) {
         npc.nameCode = new Effect2(true, (byte)7, (new StringBuffer(String.valueOf(npc.id))).append(LabelTable.IMAGE_SUFFIXES[0]).toString());
         npc.textCode = new SpriteHolder(true, (byte)6, (new StringBuffer(String.valueOf(npc.id))).toString());
         npc.isReady();
      }

      return npc;
   }

   /**
    * Returns the value of the first pair with a matching id, or 0 when there is none.
    */
   public final int getAttr(int attrId) {
      for(int i = 0; i < this.pairCount; ++i) {
         if (this.pairIds[i] == attrId) {
            // attribute 4353 falls back to 100 when stored as zero
            if (attrId == 4353 && this.pairValues[i] == 0) {
               return 100;
            }

            return this.pairValues[i];
         }
      }

      return 0;
   }

   /**
    * Needs both assets, which parse creates only for types above 0 other than 7. Requests loading
    * on every call and is true only when both are ready.
    */
   public final boolean isReady() {
      this.nameCode.requestLoad(false);
      this.textCode.load(false);
      if (this.nameCode.isDone() && this.textCode.isLoaded()) {
         return true;
      } else {
         return false;
      }
   }
}
