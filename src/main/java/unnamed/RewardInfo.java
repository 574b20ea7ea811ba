/*
 * Parses a quest reward record and turns it into display text. read() consumes the fields in a
 * fixed order. hasAnyReward() reports whether any numeric field is nonzero or the condition is
 * non-empty. describe() joins the positive rewards with "/m" separators. format() colours a
 * message through TextBlock.colorText with a fixed code. typeNames and statusNames are lookup
 * tables of display names.
 */
package unnamed;

// 任务奖励包
//
// 含 id / title / desc / exp / cond / 多项奖励 / note。
// describe() 把各项奖励用 "/m" 分隔拼成文本。
public final class RewardInfo {

    // 任务类型/状态名常量
    public static final String[] typeNames = {"Chính tuyến", "Phụ tuyến", "hằng ngày",
                                              "lặp lại", "bang hội"};
    public static final String[] statusNames = {"Chưa hoàn thành", "Hoàn thành", "Đã xong",
                                                "thất bại", "Hủy bỏ"};

    public int id;
    public String title, desc, condition, note;
    public int exp, money, cards;
    public byte attrPoints, skillPoints;
    public short guildPoints, guildHonor;

    // 从二进制回应里读一份 RewardInfo
    public static RewardInfo read(ReaderState sr) {
        RewardInfo ri = new RewardInfo();
        ri.id = sr.readInt();
        ri.title = sr.readString();
        ri.desc = sr.readString();
        ri.exp = sr.readInt();
        ri.condition = sr.readString();
        ri.money = sr.readInt();
        ri.cards = sr.readInt();
        ri.attrPoints = sr.readByte();
        ri.skillPoints = sr.readByte();
        ri.guildPoints = sr.readShort();
        ri.guildHonor = sr.readShort();
        ri.note = sr.readString();
        return ri;
    }

    // 全无奖励返回 false（让 describe 跳过）
    public final boolean hasAnyReward() {
        // The non-short-circuit & evaluates every comparison, so condition must be non-null or
        // equals throws.
        if (exp == 0 & condition.equals("") & money == 0 & cards == 0 & attrPoints == 0 & skillPoints == 0
                & guildPoints == 0 & guildHonor == 0) {
            return false;
        }
        return true;
    }

    // 把奖励拼成可读文本（用 "/m" 分隔不同行）
    public final String describe() {
        StringBuffer sb = new StringBuffer();
        if (hasAnyReward()) {
            // colorTag is 1 until a segment has been written, so "/m" goes only between segments.
            // Example: exp 100, money 0, cards 2 give "kinh nghiệm:100/mthẻ quà:2" plus the card
            // suffix.
            int colorTag = 1;                  // 第一个段不加 "/m"

            // Only values above zero produce a segment.
            if (exp > 0) {
                colorTag = 0;
                sb.append("kinh nghiệm:").append(exp);
            }
            if (money > 0) {
                if (colorTag == 0) sb.append("/m");
                colorTag = 0;
                sb.append("Tiền bạc:").append(GameUtil.formatMoney(money));
            }
            if (!condition.equals("")) {
                if (colorTag == 0) sb.append("/m");
                colorTag = 0;
                sb.append(new StringBuffer("điều:").append(condition).toString());
            }
            if (cards > 0) {
                if (colorTag == 0) sb.append("/m");
                colorTag = 0;
                sb.append("thẻ quà:").append(cards).append(TextBlock.getCardSuffix());
            }
            if (attrPoints > 0) {
                if (colorTag == 0) sb.append("/m");
                colorTag = 0;
                sb.append("Điểm thuộc tính:").append(attrPoints);
            }
            if (skillPoints > 0) {
                if (colorTag == 0) sb.append("/m");
                colorTag = 0;
                sb.append("Điểm kỹ năng:").append(skillPoints);
            }
            if (guildPoints > 0) {
                if (colorTag == 0) sb.append("/m");
                colorTag = 0;
                sb.append("Điểm bang hội:").append(guildPoints);
            }
            if (guildHonor > 0) {
                if (colorTag == 0) sb.append("/m");
                // colorTag is not reset here because no segment can follow the last one.
                sb.append("Danh dự bang hội:").append(guildHonor);
            }
        }
        return sb.toString();
    }

    // TextBlock.resolve 的快捷别名（固定 tag 196258）
    public static String format(String msg) {
        return TextBlock.colorText(196258, msg);
    }
}
