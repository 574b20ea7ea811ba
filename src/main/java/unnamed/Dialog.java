package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Tooltip box of a number of text rows. It is centred on the given x, opens downward from y and is
 * kept inside the screen width. The text area lies 5 px inside the box; bounds may be moved by
 * the caller before painting and the text area follows it.
 */
public final class Dialog {
    private static final int PADDING = 5;
    private Rect bounds;
    private Rect content;
    private int rowHeight;
    private int alpha;
    // Set by the one-line constructor: the text and its colour.
    private String label;
    private int labelColor;

    public Dialog(int rows, int x, int y, int width, int alpha) {
        this.rowHeight = Fonts.lineHeight;
        this.alpha = alpha;
        this.bounds = new Rect(0, y, width + 2 * PADDING, rows * this.rowHeight + 2 * PADDING);
        this.bounds.x = x - this.bounds.width / 2;
        if (this.bounds.x + this.bounds.width > GameConfig.screenWidth) {
            this.bounds.x = GameConfig.screenWidth - this.bounds.width;
        }
        if (this.bounds.x < 0) {
            this.bounds.x = 0;
        }
        this.content = new Rect();
    }

    /**
     * A single row holding text in color; paint draws the text as well.
     */
    public Dialog(String text, int x, int y, int color, int alpha) {
        this(1, x, y, Fonts.font.stringWidth(text), alpha);
        this.label = text;
        this.labelColor = color;
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    /**
     * The text area inside the current bounds.
     */
    public final Rect getContentRect() {
        this.content.x = this.bounds.x + PADDING;
        this.content.y = this.bounds.y + PADDING;
        this.content.width = this.bounds.width - 2 * PADDING;
        this.content.height = this.bounds.height - 2 * PADDING;
        return this.content;
    }

    public final Rect getContentBounds() {
        return this.getContentRect();
    }

    /**
     * Where the first row's text starts.
     */
    public final Rect getOrigin() {
        return this.getContentRect();
    }

    public final int getLineHeight() {
        return this.rowHeight;
    }

    public final int getRowHeight() {
        return this.rowHeight;
    }

    public final void paint(Graphics g) {
        GameUtil.setClipScreen(g);
        GraphicsUtil.drawPanel(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height, 0, this.alpha);
        if (this.label != null) {
            this.drawText(g, this.label, this.labelColor, 0);
        }
    }

    public final void draw(Graphics g) {
        this.paint(g);
    }

    /**
     * Draws text in color on the given row.
     */
    public final void drawText(Graphics g, String text, int color, int row) {
        Rect area = this.getContentRect();
        GameUtil.setClipScreen(g);
        g.setFont(Fonts.font);
        g.setColor(color);
        g.drawString(text, area.x, area.y + row * this.rowHeight, 20);
    }

    public final void paint(Graphics g, String text, int color, int row) {
        this.drawText(g, text, color, row);
    }

    /**
     * Draws text on the given row in the colour of the item quality.
     */
    public final void drawTitle(Graphics g, String text, int quality, int row) {
        this.drawText(g, text, ItemView.colorTable[quality], row);
    }

    public final void drawLine(Graphics g, String text, int quality, int row) {
        this.drawTitle(g, text, quality, row);
    }
}
