/*
 * An ItemView whose ItemData is read first from the stream, followed by a short template id and
 * six int base stats. These come in order: hp, atk, def, speed, crit and evade. Then comes a count
 * of properties, each a name, a kind byte and a short value. getTier returns the tier of the
 * wrapped item.
 */
package unnamed;

public final class EquipTemplate extends ItemView {
    public int baseAtk;
    public int baseCrit;
    public int baseDef;
    public int baseEvade;
    public int baseHp;
    public int baseSpeed;
    public byte propCount;
    public byte[] propKinds;
    public String[] propNames;
    public short[] propValues;
    public short templateId;

    public EquipTemplate(ReaderState state) {
        this.item = ItemData.read(state);
        this.templateId = state.readShort();
        this.baseHp = state.readInt();
        this.baseAtk = state.readInt();
        this.baseDef = state.readInt();
        this.baseSpeed = state.readInt();
        this.baseCrit = state.readInt();
        this.baseEvade = state.readInt();
        // All three property arrays are sized by this one count and filled in step, one triple per
        // index.
        this.propCount = state.readByte();
        this.propNames = new String[this.propCount];
        this.propKinds = new byte[this.propCount];
        this.propValues = new short[this.propCount];
        for (int i = 0; i < this.propCount; i++) {
            this.propNames[i] = state.readString();
            this.propKinds[i] = state.readByte();
            this.propValues[i] = state.readShort();
        }
    }

    public final byte getTier() {
        return this.item.getTier();
    }
}
