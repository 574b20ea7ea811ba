package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of marked-up text wrapped to a width, drawn line by line.
 * <p>
 * Markup, each led by '/' but colour:
 * <ul>
 * <li>"/m" starts a new line;</li>
 * <li>"/c" centres the lines that follow, up to the next "/m";</li>
 * <li>"&lt;COL=0xRRGGBB|text&gt;" (six hex digits) draws the text in that colour; colours nest, and
 * a '&gt;' outside them is plain text;</li>
 * <li>"/@N" (one digit) puts coin icon N (GraphicsUtil.getCoinSprites()) into the text;</li>
 * <li>"/[a,b,...|text/]" is a link: the text can be selected, and its numbers are handed back by
 * getSelectedLinkData().</li>
 * </ul>
 * A '/' followed by anything else is plain text.
 */
public final class TextBlock {
    /** Width used for text that is not wrapped. */
    private static final int NO_WRAP = 0x3fffffff;
    private static final String COLOR_START = "<COL=0x";
    private static final String COLOR_END = ">";
    private static final String[] SYMBOL_NAMES = {"\u7a7a\u683c"};
    private static final String[] SYMBOL_TEXTS = {"\u3000\u3000"};

    private final Font font;
    private final int maxWidth;
    private int itemCount;
    /** Character of each item; 0 for an icon, '\n' for a line break. */
    private char[] chars;
    /** Colour of each item, -1 for the draw colour. */
    private int[] colors;
    /** Coin icon frame of each item, -1 for a character. */
    private byte[] icons;
    /** Link of each item, -1 outside links. */
    private short[] links;
    private boolean[] centred;
    private Vector linkData;
    private Vector linkTexts;
    private int selectedLink;
    private int lineCount;
    private int[] lineStarts;
    private int[] lineEnds;
    private int[] lineWidths;

    private TextBlock(final String text, final Font font, final int width) {
        this.font = font;
        this.maxWidth = width;
        this.selectedLink = -1;
        this.parse(text == null ? "" : text);
        this.wrap();
    }

    /**
     * Parses the text and wraps it to width pixels in the given font.
     */
    public static TextBlock create(final String text, final Font font, final int width) {
        return new TextBlock(text, font, width);
    }

    /**
     * Parses the text and wraps it to width pixels in the game font.
     */
    public static TextBlock create(final String text, final int width) {
        return new TextBlock(text, Fonts.font, width);
    }

    /**
     * The text as one plain line no wider than width pixels in the game font: markup is dropped,
     * and a longer text is cut and ends in "...".
     */
    public static String wrapText(final String text, final int width) {
        final String plain = plainText(text);
        final Font f = Fonts.font;
        if (f.stringWidth(plain) <= width) {
            return plain;
        }
        final int room = width - f.stringWidth("...");
        int w = 0;
        int end = 0;
        while (end < plain.length() && w + f.charWidth(plain.charAt(end)) <= room) {
            w += f.charWidth(plain.charAt(end));
            ++end;
        }
        return plain.substring(0, end) + "...";
    }

    /**
     * Parses the text in the game font without wrapping; only "/m" breaks lines.
     */
    public static TextBlock create(final String text) {
        return new TextBlock(text, Fonts.font, NO_WRAP);
    }

    // ---- markup helpers ----

    /**
     * The tag that starts text in the given 0xRRGGBB colour.
     */
    public static String colorCode(final int color) {
        final String hex = Integer.toHexString(color & 0xffffff);
        final StringBuffer sb = new StringBuffer(COLOR_START);
        for (int i = hex.length(); i < 6; ++i) {
            sb.append('0');
        }
        return sb.append(hex).append('|').toString();
    }

    public static String colorText(final int color, final String text) {
        return colorText(colorCode(color), text);
    }

    public static String colorText(final int color, final int value) {
        return colorText(colorCode(color), String.valueOf(value));
    }

    /**
     * Text after a colour tag made by colorCode, with the colour ended after it.
     */
    public static String colorText(final String code, final String text) {
        return new StringBuffer(code).append(text).append(COLOR_END).toString();
    }

    public static String colorText(final String code, final int value) {
        return colorText(code, String.valueOf(value));
    }

    private static String icon(final int frame) {
        return "/@" + frame;
    }

    /** Gift card (coupon) icon, written after an amount. */
    public static String getCardSuffix() {
        return icon(3);
    }

    /** Gold icon, written after an amount. */
    public static String getGoldSuffix() {
        return icon(4);
    }

    /** People's coin icon, written after an amount. */
    public static String getPeopleCoinSuffix() {
        return icon(5);
    }

    /** Unit written after a number of points. */
    public static String endPoints() {
        return "\u0111i\u1ec3m";
    }

    /**
     * The text of a named symbol, e.g. the paragraph indent; an unknown name is returned as it is.
     */
    public static String symbol(final String name) {
        for (int i = 0; i < SYMBOL_NAMES.length; ++i) {
            if (SYMBOL_NAMES[i].equals(name)) {
                return SYMBOL_TEXTS[i];
            }
        }
        return name;
    }

    /**
     * "name*value", the way counts are written after names.
     */
    public static String formatPair(final String name, final int value) {
        return new StringBuffer(String.valueOf(name)).append('*').append(value).toString();
    }

    /**
     * The text without any markup: only the characters, no icons or line breaks.
     */
    public static String plainText(final String text) {
        if (text.indexOf('/') < 0 && text.indexOf('<') < 0) {
            // No markup at all.
            return text;
        }
        final TextBlock block = new TextBlock(text, Fonts.font, NO_WRAP);
        final StringBuffer sb = new StringBuffer(block.itemCount);
        for (int i = 0; i < block.itemCount; ++i) {
            if (block.icons[i] < 0 && block.chars[i] != '\n') {
                sb.append(block.chars[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Splits text at every occurrence of separator. Empty parts are kept.
     */
    public static String[] split(final String text, final String separator) {
        final Vector parts = new Vector();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, index));
            start = index + separator.length();
        }
        parts.addElement(text.substring(start));
        final String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    // ---- parsing and layout ----

    private void addItem(final char ch, final int color, final int icon, final int link, final boolean centre) {
        if (this.itemCount == this.chars.length) {
            final int size = this.chars.length * 2 + 8;
            final char[] c = new char[size];
            final int[] co = new int[size];
            final byte[] ic = new byte[size];
            final short[] li = new short[size];
            final boolean[] ce = new boolean[size];
            System.arraycopy(this.chars, 0, c, 0, this.itemCount);
            System.arraycopy(this.colors, 0, co, 0, this.itemCount);
            System.arraycopy(this.icons, 0, ic, 0, this.itemCount);
            System.arraycopy(this.links, 0, li, 0, this.itemCount);
            System.arraycopy(this.centred, 0, ce, 0, this.itemCount);
            this.chars = c;
            this.colors = co;
            this.icons = ic;
            this.links = li;
            this.centred = ce;
        }
        this.chars[this.itemCount] = ch;
        this.colors[this.itemCount] = color;
        this.icons[this.itemCount] = (byte) icon;
        this.links[this.itemCount] = (short) link;
        this.centred[this.itemCount] = centre;
        ++this.itemCount;
    }

    private static boolean isHex(final String s, final int from, final int count) {
        if (from + count > s.length()) {
            return false;
        }
        for (int i = from; i < from + count; ++i) {
            final char ch = s.charAt(i);
            if (!((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F'))) {
                return false;
            }
        }
        return true;
    }

    private void parse(final String text) {
        final int len = text.length();
        this.chars = new char[len];
        this.colors = new int[len];
        this.icons = new byte[len];
        this.links = new short[len];
        this.centred = new boolean[len];
        this.itemCount = 0;
        this.linkData = new Vector();
        this.linkTexts = new Vector();
        int color = -1;
        final Vector outerColors = new Vector();
        int link = -1;
        boolean centre = false;
        StringBuffer linkText = null;
        int i = 0;
        while (i < len) {
            final char ch = text.charAt(i);
            if (ch == '<' && text.startsWith(COLOR_START, i) && isHex(text, i + 7, 6) && i + 13 < len && text.charAt(i + 13) == '|') {
                outerColors.addElement(new Integer(color));
                color = Integer.parseInt(text.substring(i + 7, i + 13), 16);
                i += 14;
                continue;
            }
            if (ch == '>' && outerColors.size() > 0) {
                color = ((Integer) outerColors.lastElement()).intValue();
                outerColors.removeElementAt(outerColors.size() - 1);
                ++i;
                continue;
            }
            if (ch == '/' && i + 1 < len) {
                final char tag = text.charAt(i + 1);
                if (tag == 'm') {
                    this.addItem('\n', color, -1, -1, centre);
                    centre = false;
                    i += 2;
                    continue;
                }
                if (tag == 'c') {
                    centre = true;
                    i += 2;
                    continue;
                }
                if (tag == '@' && i + 2 < len && text.charAt(i + 2) >= '0' && text.charAt(i + 2) <= '9') {
                    this.addItem((char) 0, color, text.charAt(i + 2) - '0', link, centre);
                    i += 3;
                    continue;
                }
                final int bar;
                if (tag == '[' && link < 0 && (bar = text.indexOf('|', i + 2)) != -1) {
                    final String[] numbers = split(text.substring(i + 2, bar), ",");
                    final int[] data = new int[numbers.length];
                    try {
                        for (int n = 0; n < numbers.length; ++n) {
                            data[n] = Integer.parseInt(numbers[n].trim());
                        }
                        link = this.linkData.size();
                        this.linkData.addElement(data);
                        linkText = new StringBuffer();
                        i = bar + 1;
                        continue;
                    } catch (NumberFormatException ex) {
                        // not a link: the '/' is plain text
                    }
                }
                if (tag == ']' && link >= 0) {
                    this.linkTexts.addElement(linkText.toString());
                    link = -1;
                    linkText = null;
                    i += 2;
                    continue;
                }
            }
            this.addItem(ch, color, -1, link, centre);
            if (linkText != null) {
                linkText.append(ch);
            }
            ++i;
        }
        if (link >= 0) {
            this.linkTexts.addElement(linkText.toString());
        }
    }

    private int itemWidth(final int i) {
        if (this.icons[i] >= 0) {
            return GraphicsUtil.getCoinSprites().frames[this.icons[i]][2] + 1;
        }
        if (this.chars[i] == '\n') {
            return 0;
        }
        return this.font.charWidth(this.chars[i]);
    }

    private void addLine(final int start, final int end) {
        if (this.lineCount == this.lineStarts.length) {
            final int size = this.lineStarts.length * 2 + 4;
            final int[] s = new int[size];
            final int[] e = new int[size];
            final int[] w = new int[size];
            System.arraycopy(this.lineStarts, 0, s, 0, this.lineCount);
            System.arraycopy(this.lineEnds, 0, e, 0, this.lineCount);
            System.arraycopy(this.lineWidths, 0, w, 0, this.lineCount);
            this.lineStarts = s;
            this.lineEnds = e;
            this.lineWidths = w;
        }
        int width = 0;
        for (int i = start; i < end; ++i) {
            width += this.itemWidth(i);
        }
        this.lineStarts[this.lineCount] = start;
        this.lineEnds[this.lineCount] = end;
        this.lineWidths[this.lineCount] = width;
        ++this.lineCount;
    }

    /**
     * Breaks the text into lines no wider than the width. A line that overflows is broken after
     * its last space when it has one, otherwise before the character that does not fit.
     */
    public final void wrap() {
        this.lineCount = 0;
        this.lineStarts = new int[4];
        this.lineEnds = new int[4];
        this.lineWidths = new int[4];
        int start = 0;
        int x = 0;
        int i = 0;
        while (i < this.itemCount) {
            if (this.icons[i] < 0 && this.chars[i] == '\n') {
                this.addLine(start, i);
                start = i + 1;
                x = 0;
                ++i;
                continue;
            }
            final int w = this.itemWidth(i);
            if (x + w > this.maxWidth && i > start) {
                int end = i;
                for (int j = i - 1; j > start; --j) {
                    if (this.icons[j] < 0 && this.chars[j] == ' ') {
                        end = j + 1;
                        break;
                    }
                }
                this.addLine(start, end);
                start = end;
                x = 0;
                for (int j = start; j < i; ++j) {
                    x += this.itemWidth(j);
                }
                continue;
            }
            x += w;
            ++i;
        }
        if (start < this.itemCount || this.lineCount == 0) {
            this.addLine(start, this.itemCount);
        }
    }

    // ---- measuring ----

    public final int getLineCount() {
        return this.lineCount;
    }

    /**
     * Width of the widest line.
     */
    public final int getWidth() {
        int max = 0;
        for (int i = 0; i < this.lineCount; ++i) {
            if (this.lineWidths[i] > max) {
                max = this.lineWidths[i];
            }
        }
        return max;
    }

    /**
     * Width of one line, 0 for a line that does not exist.
     */
    public final int getWidth(final int line) {
        if (line < 0 || line >= this.lineCount) {
            return 0;
        }
        return this.lineWidths[line];
    }

    /**
     * Number of characters and icons, markup not counted.
     */
    public final int getLength() {
        int count = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.icons[i] >= 0 || this.chars[i] != '\n') {
                ++count;
            }
        }
        return count;
    }

    // ---- drawing ----

    /**
     * Draws every line from (x, y) down, lineHeight apart. Returns the y below the last line.
     */
    public final int draw(final Graphics g, final int x, final int y, final int lineHeight, final int color) {
        return this.draw(g, x, y, 0, this.lineCount, lineHeight, color);
    }

    /**
     * Draws count lines from line first on, lineHeight apart; lines past the end are skipped.
     * Returns the y below the last line drawn.
     */
    public final int draw(final Graphics g, final int x, int y, final int first, final int count, final int lineHeight, final int color) {
        final int end = Math.min(first + count, this.lineCount);
        for (int line = Math.max(first, 0); line < end; ++line) {
            this.drawLine(g, line, x, y, color);
            y += lineHeight;
        }
        return y;
    }

    /**
     * Draws one line with its top-left at (x, y); untagged text takes color. A centred line is
     * centred in the wrap width.
     */
    public final void drawLine(final Graphics g, final int line, int x, final int y, final int color) {
        if (line < 0 || line >= this.lineCount) {
            return;
        }
        final int start = this.lineStarts[line];
        final int end = this.lineEnds[line];
        if (start < end && this.centred[start] && this.maxWidth < NO_WRAP) {
            x += (this.maxWidth - this.lineWidths[line]) / 2;
        }
        g.setFont(this.font);
        final int height = this.font.getHeight();
        final StringBuffer run = new StringBuffer();
        int i = start;
        while (i < end) {
            if (this.icons[i] >= 0) {
                final short[] frame = GraphicsUtil.getCoinSprites().frames[this.icons[i]];
                GraphicsUtil.getCoinSprites().drawFrame(g, x, y + (height - frame[3]) / 2, this.icons[i]);
                x += frame[2] + 1;
                ++i;
                continue;
            }
            // One run is a stretch of characters with the same colour and link.
            final int tagColor = this.colors[i];
            final int runColor = tagColor < 0 ? color : tagColor;
            final int runLink = this.links[i];
            run.setLength(0);
            while (i < end && this.icons[i] < 0 && this.colors[i] == tagColor && this.links[i] == runLink) {
                run.append(this.chars[i]);
                ++i;
            }
            final String s = run.toString();
            final int w = this.font.stringWidth(s);
            if (runLink >= 0 && runLink == this.selectedLink) {
                // The selected link is drawn inverted.
                g.setColor(runColor);
                g.fillRect(x, y, w, height);
                g.setColor(0);
                g.drawString(s, x, y, 20);
            } else {
                g.setColor(runColor);
                g.drawString(s, x, y, 20);
                if (runLink >= 0) {
                    g.drawLine(x, y + height - 1, x + w - 1, y + height - 1);
                }
            }
            x += w;
        }
    }

    // ---- links ----

    /**
     * Selects the next link, going back to the first after the last. Without links nothing is
     * selected.
     */
    public final void selectLink() {
        if (this.linkData.size() == 0) {
            this.selectedLink = -1;
            return;
        }
        this.selectedLink = (this.selectedLink + 1) % this.linkData.size();
    }

    public final void clearSelection() {
        this.selectedLink = -1;
    }

    public final int getSelectedLinkIndex() {
        return this.selectedLink;
    }

    /**
     * The numbers of the selected link, null when none is selected.
     */
    public final int[] getSelectedLinkData() {
        if (this.selectedLink < 0) {
            return null;
        }
        return (int[]) this.linkData.elementAt(this.selectedLink);
    }

    /**
     * The text of the selected link, null when none is selected.
     */
    public final String getSelectedLinkText() {
        if (this.selectedLink < 0) {
            return null;
        }
        return (String) this.linkTexts.elementAt(this.selectedLink);
    }
}
