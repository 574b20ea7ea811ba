/*
 * Parses one item record from a ReaderState in a fixed field order, with a leading id present only
 * when the reader's type code is 1. Besides plain field access, it exposes the final record byte
 * and a value looked up in the SkillTable singleton by itemId.
 */
package unnamed;

public final class ItemInfo {
   public short id;
   public short itemId;
   private byte flags;
   public byte category;
   public byte quality;
   public byte level;
   public byte sex;
   public byte job;
   public byte rank;
   public int price;
   private byte attrCount;
   public short[] attrIds;
   public String name;
   public String description;
   public int cost;
   public byte bindType;
   public int sellPrice;
   public int durability;
   public byte equipSlot;
   public int powerValue;
   public byte stackLimit;
   public byte useType;
   private byte tailFlag;

   public static ItemInfo parse(ReaderState reader) {
      ItemInfo info = new ItemInfo();
      // For any other type code, the record starts at itemId and id stays 0.
      if (reader.getTypeCode() == 1) {
         info.id = reader.readShort();
      }

      info.itemId = reader.readShort();
      info.flags = reader.readByte();
      info.bindType = reader.readByte();
      info.category = reader.readByte();
      info.quality = reader.readByte();
      info.attrCount = reader.readByte();
      // attrCount gives how many shorts follow as attribute ids.
      info.attrIds = reader.readShorts(info.attrCount);
      info.level = reader.readByte();
      info.rank = reader.readByte();
      info.price = reader.readInt();
      info.sex = reader.readByte();
      info.job = reader.readByte();
      info.name = reader.readString();
      info.description = reader.readString();
      info.cost = reader.readInt();
      info.sellPrice = reader.readInt();
      info.durability = reader.readInt();
      info.equipSlot = reader.readByte();
      info.powerValue = reader.readInt();
      info.stackLimit = reader.readByte();
      info.useType = reader.readByte();
      // This is the last byte of the record, so any byte after it belongs to the next read.
      info.tailFlag = reader.readByte();
      return info;
   }

   /**
    * The last byte of the record: 1 when the skill can still be raised with skill points.
    */
   public final byte getUpgradeFlag() {
      return this.tailFlag;
   }

   public final short lookupValue() {
      // Returns the SkillTable minimum value for itemId, or -1 when no SkillTable entry has that
      // id.
      return SkillTable.getInstance().getMinValue(this.itemId);
   }
}
