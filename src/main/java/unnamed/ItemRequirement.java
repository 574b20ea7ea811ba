/*
 * Reads a requirement from the stream: an int amount, a type byte and, for type 1 only, an
 * ItemView. describe turns it into "/m"-led lines, the amount formatted as money and the item name
 * colored by its slot color.
 */
package unnamed;

public final class ItemRequirement
{
    private int level;
    private byte type;
    private ItemView item;
    
    public static ItemRequirement read(final ReaderState reader) {
        final ItemRequirement itemRequirement = new ItemRequirement();
        itemRequirement.level = reader.readInt();
        itemRequirement.type = reader.readByte();
        // For any other type the item stays null, and getItem returns null.
        if (itemRequirement.type == 1) {
            itemRequirement.item = ItemView.read(reader);
        }
        return itemRequirement;
    }
    
    public final ItemView getItem() {
        return this.item;
    }
    
    public final byte getType() {
        return this.type;
    }
    
    public final String describe() {
        final StringBuffer sb = new StringBuffer();
        if (this.level > 0) {
            sb.append("/m");
            sb.append(GameUtil.formatMoney(this.level));
        }
        if (this.type == 1) {
            sb.append("/m");
            sb.append(TextBlock.colorText(this.item.item.getSlotColor(), this.item.item.getName()));
        }
        return sb.toString();
    }
    
    public final boolean isEmpty() {
        // True only when both the type and the amount are zero.
        return this.type == 0 & this.level == 0;
    }
}
