package unnamed;

/**
 * Description of a destination the player is asked to confirm before being moved there: a map
 * exit (ItemRef, the walk-in prompt of Popup), a world-map teleport (MapScene) or a quest teleport
 * (TaskTreeScreen), both read from PlayerStateMessage command 25.
 * Stream order: String name (the destination), short level (the level it asks for, 0 none),
 * int cost (the fee in money, 0 free), String text (a note, may be empty).
 * describe(true) also lists the fee; the walk-in prompt passes false.
 */
public final class EffectData {
    public String name;
    public short level;
    public int cost;
    public String text;

    public EffectData(ReaderState reader) {
        this.name = reader.readString();
        this.level = reader.readShort();
        this.cost = reader.readInt();
        this.text = reader.readString();
    }

    public final String describe(boolean withCost) {
        StringBuffer sb = new StringBuffer();
        sb.append(TextBlock.colorText(16776960, this.name));
        if (this.level > 0) {
            sb.append("/m").append("C\u1ea5p \u0111\u1ed9 y\u00eau c\u1ea7u:").append(this.level);
        }
        if (withCost && this.cost > 0) {
            sb.append("/m").append("Ti\u1ec1n b\u1ea1c:").append(GameUtil.formatMoney(this.cost));
        }
        if (this.text != null && this.text.length() > 0) {
            sb.append("/m").append(this.text);
        }
        sb.append("/m").append("B\u1ea1n c\u00f3 mu\u1ed1n \u0111i kh\u00f4ng?");
        return sb.toString();
    }
}
