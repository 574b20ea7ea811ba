package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text box: marked-up text (see TextBlock) wrapped to the box width. Text that fits on one
 * line is centred in the box; text taller than the box scrolls slowly upwards, waits at the end
 * and starts again from the top. A paused box does not scroll; a dimmed box is paused and drawn
 * grey. One shared box serves the screens that show a single hint at a time.
 */
public final class TextRenderer {
    /** Frames the text rests at the top and at the bottom before scrolling on. */
    private static final int PAUSE_FRAMES = 20;
    private static final int DIMMED_COLOR = 8421504;
    private static TextRenderer instance;

    private TextBlock text;
    private int x;
    private int y;
    private int width;
    private int height;
    private int scroll;
    private int pause;
    private boolean paused;
    private boolean dimmed;
    private int textColor;

    public TextRenderer() {
        this.textColor = 16777215;
    }

    public static TextRenderer getInstance() {
        if (instance == null) {
            instance = new TextRenderer();
        }
        return instance;
    }

    /**
     * Puts text into the box at (x, y) of width by height and starts it at the top; the box
     * scrolls if needed.
     */
    public final void setText(final String text, final int x, final int y, final int width, final int height) {
        this.setText(text, x, y, width, height, true);
    }

    /**
     * As setText; with active false the text stays still until setDimmed(false).
     */
    public final void setText(final String text, final int x, final int y, final int width, final int height, final boolean active) {
        this.text = TextBlock.create(text, Fonts.font, width);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.paused = !active;
        this.dimmed = false;
        this.setScroll(0);
    }

    /**
     * Moves the text so that pixel row offset of it is at the top of the box, and restarts the
     * rest before scrolling on.
     */
    public final void setScroll(final int offset) {
        this.scroll = offset;
        this.pause = PAUSE_FRAMES;
    }

    public final void setDimmed(final boolean dimmed) {
        this.dimmed = dimmed;
        this.paused = dimmed;
    }

    public final void setTextColor(final int color) {
        this.textColor = color;
    }

    /**
     * Draws the text clipped to the box and moves a scrolling text on by one pixel.
     */
    public final void paint(final Graphics g) {
        if (this.text == null) {
            return;
        }
        final int lineHeight = Fonts.lineHeight;
        final int color = this.dimmed ? DIMMED_COLOR : this.textColor;
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        g.clipRect(this.x, this.y, this.width, this.height);
        final int lines = this.text.getLineCount();
        final int textHeight = lines * lineHeight;
        if (lines == 1) {
            final int lineX = this.x + (this.width - this.text.getWidth(0)) / 2;
            this.text.drawLine(g, 0, lineX, this.y + (this.height - lineHeight) / 2, color);
        } else if (textHeight <= this.height) {
            this.text.draw(g, this.x, this.y, lineHeight, color);
        } else {
            this.text.draw(g, this.x, this.y - this.scroll, lineHeight, color);
            if (!this.paused) {
                if (this.pause > 0) {
                    --this.pause;
                } else if (this.scroll < textHeight - this.height) {
                    ++this.scroll;
                    if (this.scroll == textHeight - this.height) {
                        this.pause = PAUSE_FRAMES;
                    }
                } else {
                    this.setScroll(0);
                }
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
