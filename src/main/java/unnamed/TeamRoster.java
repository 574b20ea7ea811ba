package unnamed;

/**
 * Details of one taken quest (InventoryMessage reply 0x703), shown by the quest panel. Stream:
 * kind (byte: 0 = kill/collect target with progress, 1 = hand-in, 2 = plain server text), state
 * (byte, 1 = ready to hand in); for kind 2 only the text follows, otherwise the target text, the
 * reward block, for kind 0 the progress block, then the hand-in place and NPC names.
 */
public final class TeamRoster {
    public byte kind;
    public byte state;
    public String text;
    public String amount;
    public RewardInfo reward;
    public TaskProgress progress;
    public String completedAt;
    public String completedBy;

    public TeamRoster(ReaderState reader) {
        this.kind = reader.readByte();
        this.state = reader.readByte();
        if (this.kind == 2) {
            this.text = reader.readString();
            return;
        }
        this.amount = reader.readString();
        this.reward = RewardInfo.read(reader);
        if (this.kind == 0) {
            this.progress = TaskProgress.read(reader);
        }
        this.completedAt = reader.readString();
        this.completedBy = reader.readString();
    }
}
