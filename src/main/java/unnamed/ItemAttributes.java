/*
 * Holds an item's stat block and decodes it from a ReaderState in one static call, whose three
 * flags pick which sections the stream carries. ItemData picks the flags from the item category
 * and later reads these fields directly for tooltips and repair; durability is the only field with
 * a setter.
 */
package unnamed;

public final class ItemAttributes {
   protected byte attrCount;
   protected String[] attrNames;
   protected byte[] attrTypes;
   protected int minLevel;
   protected int maxLevel;
   protected byte kind;
   protected int durability;
   protected int maxDurability;
   protected int minDamage;
   protected int maxDamage;
   protected short attackSpeed;
   private byte bindOnPickup;
   protected byte bindOnEquip;
   protected int bonusValue;
   protected byte bonusKind;

   /**
    * Sections are read in a fixed order: the shared weapon/armor block, then the weapon or armor
    * extras, then the gem list. Any other order would misread every field after it.
    */
   public static ItemAttributes read(ReaderState reader, boolean weaponStats, boolean armorStats, boolean gemsOnly) {
      ItemAttributes attributes = new ItemAttributes();
      if(weaponStats || armorStats) {
         // attrCount is a signed byte, so a count above 127 reads as negative and the array
         // allocation throws NegativeArraySizeException.
         attributes.attrCount = reader.readByte();
         attributes.attrNames = new String[attributes.attrCount];
         attributes.attrTypes = new byte[attributes.attrCount];

         for(int i = 0; i < attributes.attrCount; ++i) {
            attributes.attrNames[i] = reader.readString();
            attributes.attrTypes[i] = reader.readByte();
         }

         attributes.minLevel = reader.readInt();
         attributes.maxLevel = reader.readInt();
         attributes.kind = reader.readByte();
         attributes.durability = reader.readInt();
         attributes.maxDurability = reader.readInt();
      }

      // Weapon wins when both flags are set, and the armor fields are then not read.
      if(weaponStats) {
         attributes.minDamage = reader.readInt();
         attributes.maxDamage = reader.readInt();
         attributes.attackSpeed = reader.readShort();
         attributes.bindOnPickup = reader.readByte();
         attributes.bindOnEquip = reader.readByte();
      } else if(armorStats) {
         attributes.bonusValue = reader.readInt();
         attributes.bonusKind = reader.readByte();
      }

      // A gem list replaces any attribute list read above; ItemData passes gemsOnly only with the
      // other two flags false.
      if(gemsOnly) {
         attributes.attrCount = reader.readByte();
         attributes.attrNames = new String[attributes.attrCount];
         attributes.attrTypes = new byte[attributes.attrCount];

         for(int i = 0; i < attributes.attrCount; ++i) {
            attributes.attrNames[i] = reader.readString();
            attributes.attrTypes[i] = reader.readByte();
         }

         return attributes;
      } else {
         return attributes;
      }
   }

   public final int getDurability() {
      return this.durability;
   }

   public final byte getKind() {
      return this.kind;
   }

   public final void setDurability(int durability) {
      this.durability = durability;
   }

   public final byte getAttrCount() {
      return this.attrCount;
   }
}
