/*
 * Builds a named list of BattleUnits from a ReaderState. Each entry starts with a slot byte and a
 * kind byte, and the kind decides what follows. Kind 0 reads equipment data, kind 1 reads a type-1
 * EffectData2, and kind 3 reads a type-2 EffectData2; each is then followed by HP and max HP ints.
 * Entries of any other kind consume nothing more and leave their nodes slot null.
 */
package unnamed;

// 战斗节点快照
//
// nodes[] 为 BattleUnit 节点数组；types[] 为每个节点的槽位值，kinds[] 为节点种类
// （0 / 1 / 3 各有读法，其他种类不生成节点）。
public final class NodeTable {
    private String name;
    private byte[] types;
    private byte[] kinds;                   // case 0/1/3
    private BattleUnit[] nodes;

    //反序列化
    public static NodeTable read(ReaderState sr) {
        NodeTable nt = new NodeTable();
        nt.name = sr.readString();
        byte count = sr.readByte();

        nt.nodes = new BattleUnit[count];
        nt.types = new byte[count];
        nt.kinds = new byte[count];

        // Stream order within an entry matters. For kind 0 the equipment precedes the HP ints, and
        // for kinds 1 and 3 the effect record precedes them, even though setSlot is called at
        // different points.
        for (int i = 0; i < count; i++) {
            nt.types[i] = sr.readByte();
            nt.kinds[i] = sr.readByte();

            BattleUnit unit;
            switch (nt.kinds[i]) {
                case 0:
                    (unit = new BattleUnit())
                        .setSlot(nt.types[i]);
                    unit.kind = nt.kinds[i];
                    EquipBase eq = new EquipBase();
                    eq.read(sr);
                    unit.setHp(sr.readInt());
                    unit.setMaxHp(sr.readInt());
                    unit.setEquipment(eq);
                    nt.nodes[i] = unit;
                    break;

                case 1:
                    unit = new BattleUnit();
                    EffectData2 d = EffectData2.read(sr, (byte)1);
                    unit.setSlot(nt.types[i]);
                    unit.kind = nt.kinds[i];
                    unit.setHp(sr.readInt());
                    unit.setMaxHp(sr.readInt());
                    unit.setEffect(d);
                    nt.nodes[i] = unit;
                    // Only kind 1 units request images, and they do it after being stored in the
                    // array.
                    unit.requestImages();
                    break;

                case 3:
                    unit = new BattleUnit();
                    EffectData2 d3 = EffectData2.read(sr, (byte)2);
                    unit.setSlot(nt.types[i]);
                    unit.kind = nt.kinds[i];
                    unit.setHp(sr.readInt());
                    unit.setMaxHp(sr.readInt());
                    unit.setEffect(d3);
                    nt.nodes[i] = unit;
                    break;
            }
        }
        return nt;
    }

    public final BattleUnit[] getNodes() { return nodes; }
}
