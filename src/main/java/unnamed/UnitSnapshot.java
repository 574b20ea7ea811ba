package unnamed;

/**
 * A task as an NPC offers or follows it up (InventoryMessage ENTRIES, the talk of the NPC; EXTRA,
 * the task a target hands out): what kind of talk it is, the NPC's own words and the task record.
 * QuestScreen shows the words for types 0 and 1 and the task's note for the others, then the
 * objective (desc) and, when there is any, the reward.
 *
 * The layout read cannot be recovered from the code, so the constructor takes the plainest one
 * that fills what those callers read (little-endian like every payload):
 *   byte type; str text; then the task record as RewardInfo.read takes it.
 */
public final class UnitSnapshot {
    public byte type;
    public String text;
    public RewardInfo reward;

    public UnitSnapshot(ReaderState reader) {
        this.type = reader.readByte();
        this.text = reader.readString();
        this.reward = RewardInfo.read(reader);
    }
}
