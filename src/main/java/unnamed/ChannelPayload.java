package unnamed;

/**
 * One quest of the quest book (SkillBook), filed under its group. Read from the quest list
 * replies: int id, string title, byte type, int value (the quest's server-side key, sent back when
 * details are asked for), byte status (2 = may not be abandoned), short required level and the
 * quest's progress table (TaskProgress). GameController updates status and progress from the quest
 * update message.
 */
public final class ChannelPayload {
    public byte groupId;
    public int id;
    public String title;
    public byte type;
    public int value;
    public byte status;
    public short requiredLevel;
    public TaskProgress progress;

    public ChannelPayload(ReaderState reader, byte groupId) {
        this.groupId = groupId;
        this.id = reader.readInt();
        this.title = reader.readString();
        this.type = reader.readByte();
        this.value = reader.readInt();
        this.status = reader.readByte();
        this.requiredLevel = reader.readShort();
        this.progress = TaskProgress.read(reader);
    }
}
