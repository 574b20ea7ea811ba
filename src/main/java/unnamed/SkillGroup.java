package unnamed;

/**
 * One group of the quest book (SkillBook): the quests of one kind, whose name is
 * RewardInfo.typeNames[groupId]. Read as byte groupId, byte count and count quests.
 */
public final class SkillGroup {
    public byte groupId;
    public byte count;
    /**
     * The quests (ChannelPayload) in arrival order.
     */
    public ObjectList payloads = new ObjectList();

    public SkillGroup(ReaderState reader) {
        this.groupId = reader.readByte();
        byte total = reader.readByte();
        for (int i = 0; i < total; i++) {
            this.addEntry(new ChannelPayload(reader, this.groupId));
        }
    }

    public final void addEntry(ChannelPayload quest) {
        this.payloads.add(quest);
        this.count++;
    }

    public final void clear() {
        this.payloads.clear();
        this.count = 0;
    }

    /**
     * The quest with this id, or null. The quest tree stores quest ids as node indexes.
     */
    public final ChannelPayload getPayload(int id) {
        for (int i = 0; i < this.count; i++) {
            ChannelPayload quest = (ChannelPayload) this.payloads.get(i);
            if (quest.id == id) {
                return quest;
            }
        }
        return null;
    }

    /**
     * Adds this group's rows to the quest tree. A node's level is the group id and its index the
     * quest id. Main quests (group 0) are top rows; with none, a "[主]空" placeholder with index -1
     * keeps the row. Other groups get a row named after the group with their quests under it.
     */
    public final void save(TreeMenu map) {
        if (this.groupId == 0) {
            if (this.count == 0) {
                map.setRoot(new TreeNode("[主]空", false, 0, -1));
                return;
            }
            for (int i = 0; i < this.count; i++) {
                ChannelPayload quest = (ChannelPayload) this.payloads.get(i);
                map.setRoot(new TreeNode("[主]" + quest.title, false, 0, quest.id));
            }
            return;
        }
        TreeNode header = new TreeNode(RewardInfo.typeNames[this.groupId], true, this.groupId, -1);
        for (int i = 0; i < this.count; i++) {
            ChannelPayload quest = (ChannelPayload) this.payloads.get(i);
            header.addChild(new TreeNode(quest.title, false, this.groupId, quest.id));
        }
        map.setRoot(header);
    }
}
