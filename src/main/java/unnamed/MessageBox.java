/*
 * Shows word-wrapped text in a scrollable box and turns keys into accept, cancel or neutral
 * results. configure and showAt wrap the text into a TextBlock and size the visible window. paint
 * or paintAt then draws lines starting at firstLine, with animated scroll arrows, and handleKey2
 * either moves firstLine or returns a KeyResult. arrowMode selects both the buttons drawn under
 * the text and how keys 5, 21 and 22 map to result codes. There are two lazily created shared
 * instances; CouponExchangeScreen uses the primary one for notices and the secondary one for
 * confirmation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox extends Widget {
    private int lineHeight;
    /**
     * Index of the first wrapped line shown; handleKey2 keeps it between 0 and lineCount -
     * visibleLines.
     */
    private int firstLine;
    private TextBlock lines;
    private int textWidth;
    /**
     * Static, so the margin that configure sets is shared by both instances.
     */
    private static int leftMargin;
    private int top;
    private int visibleLines;
    /**
     * Mode 0 draws one button and maps keys 5, 21 and 22 to code 1. Mode 1 draws two buttons, maps
     * keys 5 and 21 to 0 and maps key 22 to 1. Any other mode, such as 3 from showCentered or -1
     * from showAt, draws no button and returns 2.
     */
    private int arrowMode;
    private static MessageBox instance;
    private static MessageBox secondaryInstance;
    private ScrollArrows scrollArrows = new ScrollArrows();
    private int panelX;

    public MessageBox() {
        this.visible = true;
    }

    public static MessageBox getInstance() {
        if (instance == null) {
            instance = new MessageBox();
        }
        return instance;
    }

    public static MessageBox getSecondaryInstance() {
        if (secondaryInstance == null) {
            secondaryInstance = new MessageBox();
        }
        return secondaryInstance;
    }

    /**
     * The second argument becomes arrowMode, and a last argument of 0 caps the window at 4 lines.
     * Text wraps to the screen width less 40 pixels on each side.
     */
    public final void configure(String text, byte style, int numLines, byte arrow) {
        this.firstLine = 0;
        leftMargin = 40;
        this.textWidth = GameConfig.screenWidth - 2 * leftMargin;
        this.firstLine = 0;
        this.lines = TextBlock.create(text, Fonts.font, this.textWidth);
        this.lineHeight = Fonts.lineHeight + 2;
        // The window is four fifths of the top area's height: a 300-pixel area with 16-pixel lines
        // gives 1200 / 5 / 16 = 15 lines.
        this.visibleLines = (GameConfig.topRect.height << 2) / 5 / this.lineHeight;
        if (arrow == 0 && this.visibleLines > 4) {
            this.visibleLines = 4;
        }
        // Short text shrinks the window to its line count, but never below 3 lines, so a single
        // line of text still gets a 3-line window.
        if (this.lines.getLineCount() < this.visibleLines) {
            this.visibleLines = this.lines.getLineCount();
            if (this.visibleLines < 3) {
                this.visibleLines = 3;
            }
        }
        // Centers the window in the top area and lifts it by 8 pixels: an area 300 high with 3
        // lines of 16 gives (300 - 48) / 2 - 8 = 118.
        this.top = (GameConfig.topRect.height - this.visibleLines * this.lineHeight) / 2 - 8;
        this.arrowMode = style;
        this.textColor = 16777215;
    }
    private int textColor;

    /**
     * These show methods pass 1 as the last argument, so only showStyled and showConfirmStyled
     * with a style of 0 apply the 4-line cap.
     */
    public final void showText(String text) {
        this.configure(text, (byte) 0, 16777215, (byte) 1);
    }

    public final void showCentered(String text) {
        this.configure(text, (byte) 3, 16777215, (byte) 1);
    }

    public final void showStyled(String text, byte style) {
        this.configure(text, (byte) 0, 16777215, style);
    }

    public final void showConfirm(String text) {
        this.configure(text, (byte) 1, 16777215, (byte) 1);
    }

    public final void showConfirmStyled(String text, byte style) {
        this.configure(text, (byte) 1, 16777215, style);
    }

    @Override
    public final void paint(Graphics g) {
        int top = this.top;
        Graphics gfx = g;
        MessageBox self = this;
        gfx.setColor(16565);
        gfx.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        // Only lines that exist are counted, even when visibleLines was raised to 3, so the panel
        // fits short text.
        int count = self.lines.getLineCount() > self.visibleLines ? self.visibleLines : self.lines.getLineCount();
        int blockHeight = self.lineHeight * count;
        // The panel extends 13 pixels past the text on each side, 14 above it and 19 below it (33
        // minus 14).
        GraphicsUtil.drawPanel(gfx, leftMargin - 13, top - 14, self.textWidth + 26, blockHeight + 33, 0, 204);
        gfx.setColor(self.textColor);
        gfx.setFont(Fonts.font);
        gfx.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        for (int row = 0; row < count & row < self.lines.getLineCount(); ++row) {
            self.lines.drawLine(gfx, self.firstLine + row, leftMargin, top + row * self.lineHeight, self.textColor);
        }
        // The up arrow appears once the text is scrolled, and the down arrow while lines remain
        // below; both share one ScrollArrows whose frame advances on each draw.
        if (self.firstLine > 0) {
            self.scrollArrows.drawUp(gfx, leftMargin + self.textWidth / 2 - 3, top - 7);
        }
        if (self.firstLine + self.visibleLines < self.lines.getLineCount()) {
            self.scrollArrows.drawDown(gfx, leftMargin + self.textWidth / 2 - 3, top + self.lineHeight * self.visibleLines + 2);
        }
        // Buttons sit on the panel's bottom band: the bubble near the right edge and, in mode 1,
        // the side button near the left.
        if (self.arrowMode == 0) {
            GraphicsUtil.drawBubbleUp(gfx, leftMargin + self.textWidth + 13 - 5, top + blockHeight + 19 - 6);
            return;
        }
        if (self.arrowMode == 1) {
            GraphicsUtil.drawSideButton(gfx, leftMargin - 13 + 5, top + blockHeight + 19 - 6);
            GraphicsUtil.drawBubbleUp(gfx, leftMargin + self.textWidth + 13 - 5, top + blockHeight + 19 - 6);
        }
    }

    @Override
    public final KeyResult handleKey2(int key) {
        // Keys 3 and 1 scroll by one line within bounds and then return code 2; scrolling is
        // checked before the mode, so these keys never accept or cancel.
        if (key == 3) {
            if (this.firstLine > 0) {
                --this.firstLine;
            }
        } else if (key == 1) {
            if (this.firstLine + this.visibleLines < this.lines.getLineCount()) {
                ++this.firstLine;
            }
        } else if (this.arrowMode == 1) {
            // TouchInput.flush consumes the newest touch and moves the queue head to it, which
            // discards queued taps before the result is returned.
            if (key == 5 || key == 21) {
                TouchInput.flush();
                return new KeyResult(0);
            }
            if (key == 22) {
                TouchInput.flush();
                return new KeyResult(1);
            }
        } else if (this.arrowMode == 0) {
            if (key == 5 || key == 21) {
                TouchInput.flush();
                return new KeyResult(1);
            }
            if (key == 22) {
                TouchInput.flush();
                return new KeyResult(1);
            }
        }
        return new KeyResult(2);
    }

    @Override
    public final byte getType() {
        // Reports 1 for a two-button box and 0 otherwise; WidgetStack.getTopType passes this value
        // on.
        if (this.arrowMode == 1) {
            return 1;
        }
        if (this.arrowMode == 0) {
            return 0;
        }
        return 0;
    }

    public final int getTop() {
        return this.top;
    }

    /**
     * Lays the text out at an explicit position with no extra line spacing: x is the margin on
     * both sides, the window holds height / lineHeight lines (at least 3 for short text), and
     * arrowMode -1 turns off the buttons and the accept keys.
     */
    public final void showAt(String text, byte style, int numLines, int x, int y, int height) {
        this.firstLine = 0;
        this.panelX = x;
        this.textWidth = GameConfig.screenWidth - 2 * this.panelX;
        this.firstLine = 0;
        this.lines = TextBlock.create(text, Fonts.font, this.textWidth);
        this.lineHeight = Fonts.lineHeight;
        this.visibleLines = height / this.lineHeight;
        if (this.lines.getLineCount() < this.visibleLines) {
            this.visibleLines = this.lines.getLineCount();
            if (this.visibleLines < 3) {
                this.visibleLines = 3;
            }
        }
        this.top = y;
        this.arrowMode = -1;
        this.textColor = 16777215;
    }

    /**
     * Draws only the text and scroll arrows at y, without the background panel that paint draws;
     * the button branches run only when arrowMode is 0 or 1, which showAt never sets.
     */
    public final void paintAt(Graphics g, int y, boolean xOffset) {
        g.setColor(16565);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int count = this.lines.getLineCount() > this.visibleLines ? this.visibleLines : this.lines.getLineCount();
        int blockHeight = this.lineHeight * count;
        g.setColor(this.textColor);
        g.setFont(Fonts.font);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        for (int row = 0; row < count & row < this.lines.getLineCount(); ++row) {
            this.lines.drawLine(g, this.firstLine + row, this.panelX, y + row * this.lineHeight, this.textColor);
        }
        if (this.firstLine > 0) {
            this.scrollArrows.drawUp(g, this.panelX + this.textWidth / 2 - 3, y - 7);
        }
        if (this.firstLine + this.visibleLines < this.lines.getLineCount()) {
            this.scrollArrows.drawDown(g, this.panelX + this.textWidth / 2 - 3, y + this.lineHeight * this.visibleLines + 2);
        }
        if (this.arrowMode == 0) {
            GraphicsUtil.drawBubbleUp(g, this.panelX + this.textWidth + 13 - 5, y + blockHeight + 19 - 6);
            return;
        }
        if (this.arrowMode == 1) {
            GraphicsUtil.drawSideButton(g, this.panelX - 13 + 5, y + blockHeight + 19 - 6);
            GraphicsUtil.drawBubbleUp(g, this.panelX + this.textWidth + 13 - 5, y + blockHeight + 19 - 6);
        }
    }
}
