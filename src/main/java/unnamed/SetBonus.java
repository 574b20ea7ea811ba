/*
 * Reads a list of bonus entries, each with a short effect id, a byte level and that many int
 * attributes. It turns them into text lines through EffectProcessor.describeEffect. The three
 * describe methods join those lines with the "/m" separator in different layouts, and maxTextWidth
 * measures the widest plain line in the current font.
 */
package unnamed;

public final class SetBonus {
    private byte count;
    private byte[] pieceLevels;
    private short[] pieceIds;
    private int[][] bonusAttrs;

    public static SetBonus read(ReaderState stream) {
        byte n = stream.readByte();
        // A count of zero or less returns null instead of an empty set, so callers must check for
        // null.
        if (n <= 0) {
            return null;
        }
        SetBonus b = new SetBonus();
        b.count = n;
        b.pieceIds = new short[n];
        b.pieceLevels = new byte[n];
        b.bonusAttrs = new int[n][];
        for (int i = 0; i < n; i++) {
            b.pieceIds[i] = stream.readShort();
            b.pieceLevels[i] = stream.readByte();
            // The level byte sets how many ints are read for that entry. A level of 3 reads three
            // ints.
            b.bonusAttrs[i] = stream.readInts(b.pieceLevels[i]);
        }
        return b;
    }

    public final byte getCount() {
        return this.count;
    }

    public final short[] getPieceIds() {
        return this.pieceIds;
    }

    public final int[][] getBonusAttrs() {
        return this.bonusAttrs;
    }

    public final byte[] getPieceLevels() {
        return this.pieceLevels;
    }

    /**
     * The output starts with a separator and a colored header. Each entry follows on its own
     * separated line, labelled i + 2, so the first entry reads "(2件)" and the second "(3件)".
     */
    public final String describe() {
        StringBuffer sb = new StringBuffer();
        sb.append("/m");
        sb.append(TextBlock.colorText(9472088, "套装奖励:"));
        for (int i = 0; i < this.count; i++) {
            String effect = EffectProcessor.describeEffect(this.pieceIds[i], this.bonusAttrs[i]);
            sb.append("/m");
            String prefix = new StringBuffer("(").append(i + 2).append("件)").append(effect).toString();
            sb.append(TextBlock.colorText(6974570, prefix));
        }
        return sb.toString();
    }

    /**
     * The title line is added only when title is non-null. Each entry is indented two spaces and
     * followed by a separator, so the result ends with "/m".
     */
    public final String describeWithTitle(String title, int titleCode, int lineCode) {
        StringBuffer sb = new StringBuffer();
        if (title != null) {
            sb.append(TextBlock.colorText(titleCode, title));
            sb.append("/m");
        }
        for (int i = 0; i < this.count; i++) {
            String text = EffectProcessor.describeEffect(this.pieceIds[i], this.bonusAttrs[i]);
            sb.append(TextBlock.colorText(lineCode, new StringBuffer("  ").append(text).toString()));
            sb.append("/m");
        }
        return sb.toString();
    }

    /**
     * Separators go only between lines, never after the last one, and a count of 0 returns "".
     */
    public final String describeLines(int lineCode) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.count; i++) {
            String text = EffectProcessor.describeEffect(this.pieceIds[i], this.bonusAttrs[i]);
            if (i > 0) {
                sb.append("/m");
            }
            sb.append(TextBlock.colorText(lineCode, text));
        }
        return sb.toString();
    }

    /**
     * Widths are summed from the plain effect text, without the color markup. The result is 0 when
     * count is 0.
     */
    public final int maxTextWidth() {
        int max = 0;
        for (int i = 0; i < this.count; i++) {
            String text = EffectProcessor.describeEffect(this.pieceIds[i], this.bonusAttrs[i]);
            int w = 0;
            int len = text.length();
            for (int c = 0; c < len; c++) {
                char ch = text.charAt(c);
                w += Fonts.font.charWidth(ch);
            }
            max = Math.max(max, w);
        }
        return max;
    }
}
