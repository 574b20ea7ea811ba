/*
 * Reads a status effect as an ItemData followed by a kind byte, four shorts and an int, and takes
 * its tier from that item.
 */
package unnamed;

public final class StatusEffect extends ItemView {
   public short duration;
   public short power;
   public short range;
   public short radius;
   public byte kind;
   public int value;

   public StatusEffect(ReaderState reader) {
      this.item = ItemData.read(reader);
      this.kind = reader.readByte();
      this.duration = reader.readShort();
      this.power = reader.readShort();
      this.range = reader.readShort();
      this.radius = reader.readShort();
      this.value = reader.readInt();
   }

   public final byte getTier() {
      // Delegates to the ItemData read first in the constructor.
      return super.item.getTier();
   }
}
