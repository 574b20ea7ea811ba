/*
 * Parses a list of progress entries, each with a current value, a target value, a name and a hint,
 * followed by a trailing int. describe() turns the entries into "/m"-separated rich text under a
 * coloured header.
 */
package unnamed;

// 任务进度快照 + 描述文本
//
//   - count: 进度条目数
//   - levels[i] / costs[i]: 第 i 条的当前值 / 目标值
//   - names[i]: 条目名
//   - hints[i]: 条目后缀文本
//   - total: 末尾读出的整数
//
// describe() 拼装以 "/m" 分隔的富文本，由别处渲染。
public final class TaskProgress {

    public byte count;
    public short[] levels;
    public short[] costs;
    public String[] names;
    private String[] hints;
    private int total;

    //反序列化：依次读 count → levels/costs/names/hints → total
    public static TaskProgress read(ReaderState sr) {
        TaskProgress p = new TaskProgress();
        p.count = sr.readByte();
        p.levels = new short[p.count];
        p.costs = new short[p.count];
        p.names = new String[p.count];
        p.hints = new String[p.count];

        // Fields are read interleaved per entry, and the trailing int is only read correctly after
        // all count entries.
        for (int i = 0; i < p.count; i++) {
            p.levels[i] = sr.readShort();
            p.costs[i] = sr.readShort();
            p.names[i] = sr.readString();
            p.hints[i] = sr.readString();
        }
        p.total = sr.readInt();
        return p;
    }

    // 任务进度描述（"/m" 分隔）
    public final String describe() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            // The coloured header is emitted once, before the first entry, so a count of 0 yields
            // an empty string.
            if (i == 0) {
                sb.append("/m");
                sb.append(RewardInfo.format("【进度】"));
            }
            sb.append("/m");
            // Each entry is indented by two full-width spaces. Example: name "Wolf", levels 3,
            // costs 5 and an empty hint give "/m" followed by "Wolf(3/5)".
            sb.append("\u3000\u3000")
              .append(names[i])
              .append("(");
            sb.append(levels[i])
              .append("/");
            sb.append(costs[i])
              .append(")");
            sb.append(hints[i]);
        }
        return sb.toString();
    }
}
