package unnamed;

/**
 * One offer of an NPC exchange list (UnitCommandMessage.soldUnit, shown by ConsignMenuScene and
 * described by ItemInfoPanel): the offered item with its count, the offer id that the exchange
 * request (0x542) sends back, and what the exchange needs: a level (baseHp), money (baseAtk),
 * four point costs each drawn with its own icon (baseDef, baseSpeed, baseCrit, baseEvade) and
 * propCount materials, each a name, a count (shown as "*n" above 1) and a colour kind
 * (ItemView.colorTable index).
 */
public final class ConsignItem extends ItemView {
    public short id;
    public int baseHp;
    public int baseAtk;
    public int baseDef;
    public int baseSpeed;
    public int baseCrit;
    public int baseEvade;
    public byte propCount;
    public String[] propNames;
    public int[] propValues;
    public byte[] propKinds;
}
