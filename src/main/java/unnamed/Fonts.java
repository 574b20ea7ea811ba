package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;

/**
 * The game's one text font with its metrics, and the small shared helpers that sat beside it:
 * tag-free text width, digit counts, random numbers, array clearing and chunk merging.
 */
public final class Fonts {
    /** The system font every screen draws with (plain, medium size). */
    public static final Font font;
    /** Height of one text line in pixels, the font height. */
    public static final int lineHeight;
    /** Width of one full-width character; labels are laid out as a count of these. */
    public static final int charWidth;
    private static final Random rand;

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
        charWidth = font.charWidth('\u4e2d');
        rand = new Random(System.currentTimeMillis());
    }

    /**
     * Width of text in the given font, colour tags not counted.
     */
    public static int stringWidth(final String text, final Font f) {
        return f.stringWidth(TextBlock.plainText(text));
    }

    /**
     * Number of decimal digits of value; a minus sign counts as one more character.
     */
    public static int digitCount(int value) {
        int count = 1;
        if (value < 0) {
            ++count;
            value = -value;
        }
        while (value >= 10) {
            value /= 10;
            ++count;
        }
        return count;
    }

    /**
     * Random number from 0 to bound - 1.
     */
    public static int random(final int bound) {
        return rand.nextInt(bound);
    }

    /**
     * Random number from low to high, both included.
     */
    public static int random(final int low, final int high) {
        if (high <= low) {
            return low;
        }
        return low + rand.nextInt(high - low + 1);
    }

    /**
     * Drops every reference held by the array so the objects can be collected.
     */
    public static void clear(final Object[] array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length; ++i) {
            array[i] = null;
        }
    }

    /**
     * Joins the chunks in order into one array, each behind its length as a little-endian int, the
     * form SpriteSet.load splits again; a null chunk counts as empty.
     */
    public static byte[] merge(final byte[][] chunks) {
        int total = 0;
        for (int i = 0; i < chunks.length; ++i) {
            total += 4;
            if (chunks[i] != null) {
                total += chunks[i].length;
            }
        }
        final byte[] out = new byte[total];
        int pos = 0;
        for (int i = 0; i < chunks.length; ++i) {
            int length = chunks[i] == null ? 0 : chunks[i].length;
            System.arraycopy(GameUtil.intToBytes(length), 0, out, pos, 4);
            pos += 4;
            if (length > 0) {
                System.arraycopy(chunks[i], 0, out, pos, length);
                pos += length;
            }
        }
        return out;
    }

    /**
     * True when every character is an ASCII letter (if letters are allowed) or digit (if digits
     * are allowed). The length is checked by the callers.
     */
    public static boolean isValidName(final String name, final boolean letters, final boolean digits) {
        for (int i = 0; i < name.length(); ++i) {
            final char ch = name.charAt(i);
            final boolean isLetter = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
            final boolean isDigit = ch >= '0' && ch <= '9';
            if (!((letters && isLetter) || (digits && isDigit))) {
                return false;
            }
        }
        return true;
    }
}
