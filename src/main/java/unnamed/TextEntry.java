/*
 * Keeps a kind, a width and a text wrapped into a TextBlock with Fonts.font at the given line
 * width. draw paints it at a point using Fonts.lineHeight and returns what TextBlock.draw returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextEntry {
    private byte kind;
    private TextBlock text;
    private String label;
    private String hint;
    private int slot;
    private int maxWidth;

    public TextEntry(byte kindVal, int slotVal, String labelVal,
            String text, String hintVal, int lineWidth, int widthVal) {
        this.kind = kindVal;
        this.label = labelVal;
        this.slot = slotVal;
        this.hint = hintVal;
        // Appending to a StringBuffer turns a null text into the string "null" before wrapping.
        this.text = TextBlock.create(new StringBuffer()
                .append(text).toString(), Fonts.font, lineWidth);
        this.maxWidth = widthVal;
    }

    public final int draw(Graphics g, int x, int y) {
        return this.text.draw(g, x, y, 0, 10, Fonts.lineHeight, this.maxWidth);
    }

    public final byte getKind() {
        return this.kind;
    }

    public final TextBlock getText() {
        return this.text;
    }

    public final int getMaxWidth() {
        return this.maxWidth;
    }
}
