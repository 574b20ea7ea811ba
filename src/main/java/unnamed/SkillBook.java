package unnamed;

// 技能书：按 groupId 组织的 SkillGroup 列表（单例，由最近一次构造设置）
public final class SkillBook {

    private SkillGroup[] groups;
    private byte count;
    private static SkillBook instance;

    // 协议解析构造函数
    public SkillBook(ReaderState sr) {
        count = sr.readByte();
        groups = new SkillGroup[count];
        for (int i = 0; i < count; i++) {
            groups[i] = new SkillGroup(sr);
        }
        instance = this;
    }

    public static SkillBook getInstance() {
        return instance;
    }

    // 按 groupId 找 SkillGroup（找不到返回 null）
    public final SkillGroup findGroup(int groupId) {
        for (int i = 0; i < count; i++) {
            if (groups[i].groupId == groupId) return groups[i];
        }
        return null;
    }

    //从指定 group 按 slot 取技能节点
    public final ChannelPayload findNode(int groupId, int slot) {
        return findGroup(groupId).getPayload(slot);
    }

    // 删除指定 id 的技能节点（每个 group 至多删一个）
    public final void removeNode(int nodeId) {
        for (int g = 0; g < count; g++) {
            SkillGroup grp = groups[g];
            int targetId = nodeId;
            SkillGroup grpRef = grp;

            byte i = 0;
            for (; i < grpRef.count; i++) {
                ChannelPayload np;
                if ((np = (ChannelPayload)grpRef.payloads.get(i)).id == targetId) {
                    SkillGroup grpRef2 = grp;
                    ChannelPayload npRef = np;
                    grp.payloads.remove(npRef);
                    grpRef2.count--;
                    break;
                }
            }
        }
    }

    // 重置 map 然后把所有 group 重新挂回
    public final void save(TreeMenu map) {
        map.reset();
        for (int i = 0; i < count; i++) groups[i].save(map);
        map.recount();
    }

    // The quest of group type with this id, or null when that group or quest is not held.
    public final ChannelPayload getQuest(byte type, int id) {
        SkillGroup grp = findGroup(type);
        if (grp == null) return null;
        for (int i = 0; i < grp.count; i++) {
            ChannelPayload quest = (ChannelPayload) grp.payloads.get(i);
            if (quest.id == id) return quest;
        }
        return null;
    }
}
