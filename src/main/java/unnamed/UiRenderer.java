/*
 * Static drawing helpers and a little menu state for the game's screens. They draw framed panels,
 * borders and tab strips from frames of the shared GraphicsUtil.newBoxAction sprite, along with
 * translucent pattern fills, outlined text, and numbers built glyph by glyph. The number helpers
 * share one static digits scratch array and return the next free x, so callers can chain values
 * and separators. Two selectors keep state between calls: setData with keyAction moves pageIndex
 * over the tabs drawn by drawTabs, and setPageCount with pageKeyAction moves selectedIndex over
 * the cells drawn by drawItemListAt. Each setter must run before its key and draw methods. Many
 * methods reset the clip afterwards, because fillPattern leaves it narrowed to the area it filled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {
    /**
     * Paints the translucent background first so that the top bar's border frames land on top of
     * it.
     */
    public static void drawScreen(Graphics g, int bgType) {
        drawBackground(g, bgType);
        drawTopBar(g);
    }

    /**
     * Picks one of three fill colours from bgType: 2 and 0 have their own colours, and any other
     * value uses the default. It then fills the whole top area at alpha 0xbf, so the fill goes
     * through the translucent tiling path of fillPattern.
     */
    public static void drawBackground(Graphics g, int bgType) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        int color = 2305320;
        if (bgType == 2) {
            color = 1712158;
        } else if (bgType == 0) {
            color = 6311019;
        }
        fillPattern(g, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height, color, 0xbf);
    }

    private static void drawTopBar(Graphics g) {
        // Draws a style-4 border that starts 15 px down and reaches the bottom of the top area.
        // The clip is then reset to that area because the border's sprite calls can leave it
        // narrowed.
        drawBorder(g, 4, 0, 15, GameConfig.screenWidth, GameConfig.topRect.height - 15);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
    }

    /**
     * Stamps the string in outlineColor at one-pixel offsets before drawing it in textColor at (x,
     * y). The four orthogonal offsets are always drawn. A non-zero thickness adds the four
     * diagonals, for nine drawString calls in all. The text goes last so it covers the middle of
     * the outline.
     */
    public static void drawOutlinedText(Graphics g, String s, int thickness, int x, int y, int textColor, int outlineColor, int anchor) {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        if (thickness != 0) {
            g.drawString(s, x - 1, y - 1, anchor);
            g.drawString(s, x + 1, y + 1, anchor);
            g.drawString(s, x + 1, y - 1, anchor);
            g.drawString(s, x - 1, y + 1, anchor);
        }
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    public static void drawOutlinedTextDefault(Graphics g, String s, int thickness, int x, int y, int textColor, int outlineColor) {
        // Anchor 20 is Graphics.TOP | LEFT, so (x, y) is the top-left corner of the text.
        drawOutlinedText(g, s, thickness, x, y, textColor, outlineColor, 20);
    }

    /**
     * Marks a selected cell with two end frames: frame 38 at x and frame 39 at x + w - 5, the
     * right end of a w-wide cell.
     */
    public static void drawSelectionBorder(Graphics g, int x, int y, int w) {
        SpriteBase sprite = GraphicsUtil.newBoxAction;
        sprite.drawFrame(g, x, y, 38);
        sprite.drawFrame(g, (x + w) - 5, y, 39);
    }

    /**
     * Lays out count cells 44x19 wide and 45 px apart, starting at (6 + pageY, 24 + topOffset).
     * Only a cell that is selected while focused gets the black fill and animated border. The
     * others get their own fill, end frames 40 and 42, and an outline.
     */
    private static void drawSelectionCells(Graphics g, int count, boolean focused, int pageY, int topOffset) {
        SpriteBase sprite = GraphicsUtil.newBoxAction;
        for (int i = 0; i < count; i++) {
            if (selectedIndex == i && focused) {
                GameUtil.fillColoredRect(g, 6 + pageY + i * 45, 24 + topOffset, 44, 19, 0);
                // frame advances once per draw of the selected cell and cycles 0 to 3. frame / 2
                // is 0 for 0 and 1 and is 1 for 2 and 3. The border therefore switches every two
                // draws between the full 44 px size and a copy inset by 1 px and 42 px wide.
                frame = (byte) ((frame + 1) % 4);
                if (frame / 2 == 0) {
                    drawSelectionBorder(g, 6 + pageY + i * 45, 24 + topOffset, 44);
                } else {
                    drawSelectionBorder(g, 6 + pageY + i * 45 + 1, 24 + topOffset + 1, 42);
                }
            } else {
                GameUtil.fillColoredRect(g, 6 + pageY + i * 45, 24 + topOffset, 44, 19, 2239527);
                sprite.drawFrame(g, 6 + pageY + i * 45, 24 + topOffset, 40);
                sprite.drawFrame(g, 46 + pageY + i * 45, 24 + topOffset, 42);
                GameUtil.drawRectOutline(g, 6 + pageY + i * 45, 24 + topOffset, 42, 19, 12630188);
            }
        }
    }

    /**
     * Draws number left to right from x and returns the x just past the last glyph. Digits are
     * first split least significant first into digits, then drawn from the top index down. For
     * example, -305 stores 5, 0, 3, draws the minus glyph through drawDigitAdvance, then draws 3,
     * 0 and 5. Zero still stores one digit. Types 6 and 7 take 5x7 cells from skillNumImage and
     * step 5 or 4 px. Any other type uses drawDigit and steps digitSize[0].
     */
    public static int drawNumber(Graphics g, int type, int number, int x, int y) {
        // A negative type is treated as type 0.
        if (type < 0) {
            type = 0;
        }
        int i = 0;
        int depth = number < 0 ? -number : number;
        while (true) {
            digits[i] = depth % 10;
            i++;
            if (depth < 10) {
                break;
            }
            depth /= 10;
        }
        if (number < 0) {
            GraphicsUtil.drawDigitAdvance(g, type, x, y);
            x += GraphicsUtil.digitSize[0];
        }
        for (i--; i >= 0; i--) {
            if (type == 6) {
                GameUtil.drawImageClipped(g, GraphicsUtil.skillNumImage, x, y, digits[i] * 5, 0, 5, 7);
                x += 5;
            } else if (type == 7) {
                GameUtil.drawImageClipped(g, GraphicsUtil.skillNumImage, x, y, digits[i] * 5, 0, 5, 7);
                x += 4;
            } else {
                GraphicsUtil.drawDigit(g, type, digits[i], x, y);
                x += GraphicsUtil.digitSize[0];
            }
        }
        return x;
    }

    /**
     * Right-aligned counterpart of drawNumber: x is the right edge, and the digits are drawn least
     * significant first while moving left. The return value is the x left of everything drawn, so
     * another value can be placed in front. For example, 42 at x = 100 with type 0 moves to 94,
     * draws 2, then steps left by digitSize[0] and draws 4.
     */
    public static int drawNumberRight(Graphics g, int type, int number, int x, int y) {
        int i = 0;
        int depth = Math.abs(number);
        while (true) {
            digits[i] = depth % 10;
            i++;
            if (depth < 10) {
                break;
            }
            depth /= 10;
        }
        // The fixed 6 px shift places the first, rightmost digit so it ends at about x, whatever
        // the type.
        x -= 6;
        for (int j = 0; j < i; j++) {
            if (type == 6) {
                GameUtil.drawImageClipped(g, GraphicsUtil.skillNumImage, x, y, digits[j] * 5, 0, 5, 7);
                x -= 5;
            } else if (type == 7) {
                GameUtil.drawImageClipped(g, GraphicsUtil.skillNumImage, x, y, digits[j] * 5, 0, 5, 7);
                x -= 4;
            } else {
                GraphicsUtil.drawDigit(g, type, digits[j], x, y);
                x -= GraphicsUtil.digitSize[0];
            }
        }
        // The minus glyph goes last, to the left of the most significant digit, because drawing
        // runs right to left.
        if (number < 0) {
            GraphicsUtil.drawDigitAdvance(g, type, x, y);
            x -= GraphicsUtil.digitSize[0];
        }
        return x;
    }

    /**
     * Draws the 7x7 top-left region of bindImage at (mainTitle, number) and returns mainTitle
     * unchanged.
     */
    public static int drawSymbol(Graphics g, int mainTitle, int number) {
        GameUtil.drawImageClipped(g, GraphicsUtil.bindImage, mainTitle, number, 0, 0, 7, 7);
        return mainTitle;
    }

    public static int drawNumberRange(Graphics g, int type, int min, int max, int x, int y) {
        // Chains min, the drawDigitAdvance separator glyph and max, each starting where the
        // previous one ended. It returns the x after max.
        int xpos = drawNumber(g, type, min, x, y);
        GraphicsUtil.drawDigitAdvance(g, type, xpos, y);
        return drawNumber(g, type, max, xpos + GraphicsUtil.digitSize[0], y);
    }

    public static int drawNumberRangeAlt(Graphics g, int type, int min, int max, int x, int y) {
        // Like drawNumberRange, but leaves a 1 px gap and uses the wide separator, which is given
        // 4 px before max starts.
        int xpos = drawNumber(g, type, min, x, y) + 1;
        GraphicsUtil.drawDigitAdvanceWide(g, type, xpos, y);
        int xpos2 = xpos + 4;
        return drawNumber(g, type, max, xpos2, y);
    }

    public static void drawRangeBox(Graphics g, int type, int min, int max, int x, int y) {
        // Centres the range on x: min ends right-aligned at x, the wide separator is drawn at x,
        // and max starts 4 px to the right.
        drawNumberRight(g, 0, min, x, y);
        GraphicsUtil.drawDigitAdvanceWide(g, 0, x, y);
        drawNumber(g, 0, max, x + 4, y);
    }

    public static void drawNumberBox(Graphics g, int type, int first, int second, int x, int y) {
        // second is drawn right-aligned against x, and the returned x becomes the anchor for the
        // separator and for first.
        int xpos = drawNumberRight(g, 0, second, x, y);
        GraphicsUtil.drawDigitAdvanceWide(g, 0, xpos + 1, y);
        // Because the return value of the first call is the left edge of second, first ends
        // right-aligned just before it. The separator sits one pixel to its right.
        drawNumberRight(g, 0, first, xpos, y);
    }

    public static int drawDecimal(Graphics g, int type, int whole, int fraction, int x, int y, int dotColor) {
        // A 1 px gap follows the whole part before the dot.
        x = drawNumber(g, type, whole, x, y) + 1;
        // The dot is drawn as text lifted by the font baseline, and a 1x1 pixel in the dotColor
        // colour is added below it.
        g.drawString(".", x, y - Fonts.font.getBaselinePosition(), 20);
        GameUtil.fillColoredRect(g, x + 1, y + 6, 1, 1, dotColor);
        // Reserves 4 px for the dot before the fraction digits.
        x += 4;
        // Pads a one-digit fraction with a zero so the value reads as two decimals. For example, whole
        // = 3 and fraction = 5 gives "3.05".
        if (fraction < 10) {
            x = drawNumber(g, type, 0, x, y);
        }
        x = drawNumber(g, type, fraction, x, y) + 1;
        // After the fraction, a 1 px gap and the tiny glyph close the value. The return adds one
        // digit width for that glyph.
        GraphicsUtil.drawDigitAdvanceTiny(g, type, x, y);
        return x + GraphicsUtil.digitSize[0];
    }

    public static int drawBracketedNumber(Graphics g, int type, int begin, int whole, int fraction, int whole2, int fraction2, int x, int y, int j, int k) {
        // The values are taken from the parameters by position: whole and fraction are the first
        // integer and fraction, whole2 and fraction2 the second. x is the left x and y the row y.
        x = drawDecimal(g, 0, whole, fraction, x, y, 0xffffff) + 1;
        // The brackets are plain strings raised 11 px so they line up with the digit glyphs drawn
        // at y. The colon helper returns its own end x, so the second value follows it directly.
        GameUtil.drawStringDefault(g, "(", x, y - 11, 0xffff);
        x = GraphicsUtil.drawColon(g, x + 4 + 1, y);
        x = drawDecimal(g, 2, whole2, fraction2, x, y, 0xffff) + 1;
        GameUtil.drawStringDefault(g, ")", x, y - 11, 0xffff);
        return x + 4;
    }

    public static int drawNumberCompact(Graphics g, int type, int first, int second, int x, int top) {
        x = drawNumber(g, 0, first, x, 32) + 1;
        // first, then the narrow separator after a 1 px gap, then second 2 px past the separator.
        GraphicsUtil.drawDigitAdvanceNarrow(g, 0, x, 32);
        return drawNumber(g, 0, second, x + 2, 32);
    }

    public static void drawPanel(Graphics g, int left, int top, int w, int h, int color) {
        drawFramedPanel(g, left, top, w, h, color, 0xcc);
    }

    /**
     * Fills the inside, 1 px in from each edge, with fillPattern, then draws the nine-patch frame
     * over the full rectangle so the frame covers the fill's edges.
     */
    public static void drawFramedPanel(Graphics g, int left, int top, int w, int h, int color, int alpha) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        g.setColor(color);
        fillPattern(g, left + 1, top + 1, w - 2, h - 2, color, alpha);
        drawNinePatch(g, left, top, w, h);
    }

    /**
     * Builds a frame of any size from the sprite's frames, whose rows hold x, y, width and height.
     * The size of frame 0 sets how far the edges stay away from each corner. Edge frames 1 and 6
     * (top and bottom) and 3 and 4 (left and right) are tiled between the corners. The corner
     * frames 0, 2, 5 and 7 are then drawn last, each with its own anchor value, so they cover the
     * ends of the edges.
     */
    public static void drawNinePatch(Graphics g, int left, int top, int w, int h) {
        SpriteBase sprite = GraphicsUtil.newBoxAction;
        int bw = sprite.frames[0][2];
        int bh = sprite.frames[0][3];
        sprite.drawFrameTiled(g, left + bw, top + 1, w - bw * 2, sprite.frames[1][3], 1);
        sprite.drawFrameTiled(g, left + bw, top + h - sprite.frames[6][3] - 1, w - bw * 2, sprite.frames[6][3], 6);
        sprite.drawFrameTiled(g, left + 1, top + bh, sprite.frames[3][2], h - bh * 2, 3);
        sprite.drawFrameTiled(g, (left + w) - sprite.frames[4][2] - 1, top + bh, sprite.frames[4][2], h - bh * 2, 4);
        sprite.drawFrameInClip(g, left, top, w, h, 0, 20);
        sprite.drawFrameInClip(g, left, top, w, h, 2, 24);
        sprite.drawFrameInClip(g, left, top, w, h, 5, 36);
        sprite.drawFrameInClip(g, left, top, w, h, 7, 40);
        // Restores the full top-area clip for whatever is drawn next.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
    }

    /**
     * Draws one tab per entry in data, 39 px apart, so setData must have been called first. Pass
     * one draws the tab shapes: the first tab gets a left cap (frame 30), inner tabs get the joint
     * frame 31, and the last tab gets the closing frame 33. The top bar then goes over the shapes,
     * and pass two adds the highlight and icons on top.
     */
    public static void drawTabs(Graphics g, boolean focus) {
        drawBackground(g, 0);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        SpriteBase sprite = GraphicsUtil.newBoxAction;
        int j = 4;
        for (int i = 0; i < data.length; i++) {
            GameUtil.fillColoredRect(g, j + 3, 2, 31, 16, 0);
            if (i == 0) {
                sprite.drawFrame(g, j, 1, 30);
            }
            if (i + 1 < data.length) {
                sprite.drawFrame(g, j + 33, 1, 31);
            } else {
                sprite.drawFrame(g, j + 32, 1, 33);
            }
            GameUtil.fillColoredRect(g, j + 3, 0, 30, 1, 0);
            GameUtil.fillColoredRect(g, j + 3, 1, 31, 1, 14473689);
            j += 39;
        }
        drawTopBar(g);
        int iconX = 4;
        for (int i = 0; i < data.length; i++) {
            // The current tab gets highlight frame 52, 4 px left of its icon. The icon is drawn in
            // its active look only when that tab is current and focus is true.
            if (pageIndex == i) {
                sprite.drawFrame(g, iconX - 4, 0, 52);
            }
            MenuIconCache.getInstance().drawIcon(g, data[i], (pageIndex == i) && focus, iconX + 5, 2);
            iconX += 39;
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
    }

    /**
     * Shared scratch buffer for both number drawers. Ten entries are enough for the digits of any
     * int magnitude.
     */
    private static final int[] digits = new int[10];
    /**
     * Index of the current tab in data. It stays -1 until setData or setPageIndex sets it.
     */
    private static byte pageIndex = -1;
    private static byte[] data = null;

    /**
     * Replaces the tab list and moves the selection back to the first tab.
     */
    public static void setData(byte[] data) {
        UiRenderer.pageIndex = 0;
        UiRenderer.data = data;
    }

    /**
     * Maps a key code to a KeyResult for the tab row. Codes 21 and 5 give (0, 97), 22 gives (1),
     * and 1 gives (0, 101). Code 0 moves one tab left and gives (0, 98), but only when pageIndex >
     * 0. Code 2 moves one tab right and gives (0, 99), but only when another tab follows. Code 3,
     * a blocked move and any other code all give (2).
     */
    public static KeyResult keyAction(int keyCode) {
        if (keyCode != 21 && keyCode != 5) {
            if (keyCode == 22) {
                return new KeyResult(1);
            } else if (keyCode != 3) {
                if (keyCode == 1) {
                    return new KeyResult(0, 101);
                } else if (keyCode == 0) {
                    if (pageIndex > 0) {
                        pageIndex--;
                        return new KeyResult(0, 98);
                    }
                } else if (keyCode == 2 && pageIndex + 1 < data.length) {
                    pageIndex++;
                    return new KeyResult(0, 99);
                }
            }
            return new KeyResult(2);
        }
        return new KeyResult(0, 97);
    }

    // Opaque fill when alpha is 0xff, otherwise tiles a 16x16 ARGB block over the area.
    public static void fillPattern(Graphics g, int x, int y, int w, int h, int color, int alpha) {
        if (alpha == 0xff) {
            g.setClip(x, y, w, h);
            g.setColor(color);
            g.fillRect(x, y, w, h);
            return;
        }
        // The 256-entry buffer is one 16x16 ARGB block, created on first use.
        if (UiRenderer.fillBuffer == null) {
            UiRenderer.fillBuffer = new int[256];
        }
        // Refills the block only when the combined alpha and colour differ from what its first
        // entry holds, so repeated fills with the same values skip the loop.
        if (UiRenderer.fillBuffer[0] != (alpha << 24 | color)) {
            for (int i = 0; i < UiRenderer.fillBuffer.length; i++) {
                UiRenderer.fillBuffer[i] = alpha << 24 | color;
            }
        }
        g.setClip(x, y, w, h);
        // A phone drops what falls past the screen's edges; the emulator's drawRGB throws there
        // instead (the NPC option bar, nine options wide or sliding in), so the fill stops at them.
        w = Math.min(w, GameConfig.screenWidth - x);
        h = Math.min(h, GameConfig.screenHeight - y);
        // Tiles the area in 16x16 steps and trims the last column and row to what remains. For
        // example, w = 40 gives tiles at 0 and 16 that are 16 wide and one at 32 that is 8 wide.
        // The final argument makes drawRGB blend with the alpha byte.
        for (int xx = 0; xx < w; xx += 16) {
            for (int yy = 0; yy < h; yy += 16) {
                g.drawRGB(UiRenderer.fillBuffer, 0, 16, x + xx, y + yy, Math.min(16, w - xx), Math.min(16, h - yy), true);
            }
        }
    }

    /**
     * ARGB block reused by fillPattern across calls.
     */
    static int[] fillBuffer;
    /**
     * Index of the selected item cell. It is -1 until setPageCount or setSelectedIndex sets it.
     */
    private static byte selectedIndex = -1;
    /**
     * Number of item cells, set through setPageCount.
     */
    private static int pageCount;

    public static void drawItemList(Graphics g, ImageFrame[] itemPic, ImageFrame[] itemPicOve, boolean alwaysFocused, boolean drawIndex) {
        drawItemListAt(g, itemPic, itemPicOve, false, drawIndex, 0, 0);
    }

    /**
     * Draws the cell backgrounds first, then places each item image 21 px into its cell and 3 px
     * down. The selected cell uses hoverImages, and the others use listImages. Both arrays need at
     * least pageCount entries. When useShortText is set, a 1-based index is drawn next to each
     * image, with style 0 for the selected cell and style 1 for the rest.
     */
    public static void drawItemListAt(Graphics g, ImageFrame[] listImages, ImageFrame[] hoverImages, boolean useShortText, boolean focus, int pageY, int topOffset) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int startX = pageY + 6;
        int startY = topOffset + 24;
        UiRenderer.drawSelectionCells(g, pageCount, focus, pageY, topOffset);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        for (int i = 0; i < pageCount; i++) {
            int x = startX + i * 45;
            int y = startY;
            if (selectedIndex == i) {
                hoverImages[i].drawRegion(g, x + 21, y + 3, 17);
                if (useShortText) {
                    GraphicsUtil.drawNum(g, 0, i + 1, x + 21 + 13, y + 4);
                }
            } else {
                listImages[i].drawRegion(g, x + 21, y + 3, 17);
                if (useShortText) {
                    GraphicsUtil.drawNum(g, 1, i + 1, x + 21 + 13, y + 4);
                }
            }
        }
    }

    /**
     * Blink counter for the selected cell's border, advanced in drawSelectionCells.
     */
    private static byte frame;
    /**
     * Loading-text animation counter. It cycles from 0 to 31 in drawLoading.
     */
    private static int animTick = 0;

    public static int getTabHeight() {
        return 43;
    }

    public static void setPageCount(int pageCount) {
        // A new cell count also moves the selection back to the first cell.
        UiRenderer.selectedIndex = 0;
        UiRenderer.pageCount = pageCount;
    }

    /**
     * Uses the same key mapping as keyAction, but moves selectedIndex within pageCount instead of
     * pageIndex within the tab list.
     */
    public static KeyResult pageKeyAction(int keyCode) {
        if (keyCode != 21 && keyCode != 5) {
            if (keyCode == 22) {
                return new KeyResult(1);
            } else if (keyCode == 1) {
                return new KeyResult(0, 101);
            } else if (keyCode == 0) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    return new KeyResult(0, 98);
                }
            } else if (keyCode == 2 && selectedIndex + 1 < pageCount) {
                selectedIndex++;
                return new KeyResult(0, 99);
            }
            return new KeyResult(2);
        }
        return new KeyResult(0, 97);
    }

    public static byte getPageIndex() {
        return pageIndex;
    }

    public static void setPageIndex(int pageIndex) {
        // Only the low byte of the value is kept.
        UiRenderer.pageIndex = (byte) pageIndex;
    }

    public static byte getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(byte data) {
        selectedIndex = data;
    }

    public static void drawLoading(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The box is seven characters wide and starts three and a half characters left of the
        // screen centre, so it is centred. For example, a charWidth of 8 puts the left edge 28 px
        // left of centre, with a width of 56.
        int left = GameConfig.screenWidth / 2 - (3 * Fonts.charWidth) - (Fonts.charWidth >> 1);
        int w = 7 * Fonts.charWidth;
        int top = GameConfig.topRect.height / 2 - 44;
        int h = Fonts.lineHeight + 14;
        int textTop = top + h / 2 - Fonts.lineHeight / 2;
        GraphicsUtil.drawPanel(g, left, top, w, h, 4010822, 0xff);
        g.setColor(16777215);
        int x0 = left + 2;
        int x1 = x0 + w - 5;
        // Two sets of four one-pixel lines in alternating colours run just inside the top and
        // bottom edges of the panel.
        int y0 = top + 3;
        int y1 = (y0 + h) - 6;
        g.setColor(12430547);
        g.drawLine(x0, y0, x1, y0);
        g.drawLine(x0, y0 + 2, x1, y0 + 2);
        g.drawLine(x0, y1 - 1, x1, y1 - 1);
        g.drawLine(x0, y1 - 3, x1, y1 - 3);
        g.setColor(5455475);
        g.drawLine(x0, y0 + 1, x1, y0 + 1);
        g.drawLine(x0, y0 + 3, x1, y0 + 3);
        g.drawLine(x0, y1 - 2, x1, y1 - 2);
        g.drawLine(x0, y1 - 4, x1, y1 - 4);
        StringBuffer sb = new StringBuffer("Vui lòng chờ");
        // Each dot count lasts four calls: animTick >> 2 runs from 0 to 7, and % 4 turns that into
        // 0 to 3 dots. The text is centred on the string without dots, so it stays in place while
        // the dots grow.
        int dots = (UiRenderer.animTick >> 2) % 4;
        UiRenderer.animTick = (UiRenderer.animTick + 1) % 32;
        for (byte j = 0; j < dots; j++) {
            sb.append(".");
        }
        UiRenderer.drawOutlinedTextDefault(g, sb.toString(), 4, GameConfig.screenWidth / 2 - (Fonts.font.stringWidth("Vui lòng chờ") >> 1), textTop, 12713905, 15746);
    }

    // Lazy-initialized overlay instance for the menu hint.
    private static TextRenderer dialog;

    public static String localize(String text) {
        return TextBlock.colorText(16774663, text);
    }

    public static void drawMenuHint(Graphics g) {
        int fontH = Fonts.lineHeight;
        // The hint text and its layout are built only on the first call. Later changes to the key
        // labels do not appear because the cached dialog is reused.
        if (dialog == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("theo");
            sb.append(GameConfig.leftSoftKeyLabel);
            sb.append("hoặc");
            sb.append(GameConfig.centerKeyLabel);
            sb.append("Bắt đầu chọn");
            dialog = new TextRenderer();
            dialog.setText(sb.toString(), 7, 300 - fontH / 2, GameConfig.topRect.width - 14, fontH);
        }
        // The strip under the hint is refilled on every call before painting, so the text is not
        // drawn over its previous frame.
        GameUtil.fillColoredRect(g, 7, 300 - fontH / 2, GameConfig.topRect.width - 14, fontH, 1645849);
        dialog.paint(g);
    }

    /**
     * One shared panel: showMessage replaces its text, and drawMessage paints whatever was set
     * last.
     */
    private static TextPanel msg = new TextPanel();

    public static void showMessage(String content) {
        msg.setText(content);
    }

    public static void drawMessage(Graphics g) {
        msg.paint(g);
    }

    public static void drawHeaderImage(Graphics g, ImageFrame picture) {
        drawImageFrame(g, picture.image, picture.region.x, picture.region.y, picture.region.width, picture.region.height);
    }

    /**
     * Draws a style-4 border around the whole top area, then an opaque framed panel 27 px tall and
     * inset 3 px. The (rx, ry, w, h) region of img goes on top at the horizontal centre, 20 px
     * down, with flag 3.
     */
    public static void drawImageFrame(Graphics g, Image img, int rx, int ry, int w, int h) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        drawBorder(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        drawFramedPanel(g, 3, 7, GameConfig.screenWidth - 6, 27, 3285309, 0xff);
        GameUtil.drawImageFlagged(g, img, GameConfig.screenWidth >> 1, 20, rx, ry, w, h, 3);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static void drawPart(Graphics g, SpriteBase pic, int fh) {
        // Sprite frame rows hold x, y, width and height, which become the image region passed on.
        short[] r = pic.frames[fh];
        drawImageFrame(g, pic.image, r[0], r[1], r[2], r[3]);
    }

    /**
     * A one-tab version of drawTabs: it has a single tab with caps 30 and 33, the top bar, and the
     * highlight frame at x = 0. The sprite sp supplies the icon in place of a cached menu icon.
     */
    public static void drawHeaderTab(Graphics g, SpriteBase sp, int key) {
        drawBackground(g, 0);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        SpriteBase sprite = GraphicsUtil.newBoxAction;
        GameUtil.fillColoredRect(g, 7, 2, 31, 16, 0);
        sprite.drawFrame(g, 4, 1, 30);
        sprite.drawFrame(g, 36, 1, 33);
        GameUtil.fillColoredRect(g, 7, 0, 30, 1, 0);
        GameUtil.fillColoredRect(g, 7, 1, 31, 1, 14473689);
        drawTopBar(g);
        sprite.drawFrame(g, -4 + 4, 0, 52);
        sp.drawFrameTransformed(g, 21, 2, 3, 17);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Draws border style border around (bx, by, bw, bh). Styles 1 to 5 each draw differently, and
     * any other value draws nothing. Style 1 fills and outlines the box and puts the corner frames
     * 2 px outside it. Style 2 fills the inside and draws two outlines shifted by one pixel so the
     * corners are cut off. Style 3 draws only corner frames.
     */
    public static void drawBorder(Graphics g, int border, int bx, int by, int bw, int bh) {
        if (border == 1) {
            GameUtil.fillColoredRect(g, bx, by, bw, bh, 3285309);
            GameUtil.drawRectOutline(g, bx, by, bw, bh, 11049389);
            SpriteBase sprite = GraphicsUtil.newBoxAction;
            sprite.drawFrameInClip(g, bx - 2, by - 2, bw + 4, bh + 4, 8, 20);
            sprite.drawFrameInClip(g, bx - 2, by - 2, bw + 4, bh + 4, 9, 24);
            sprite.drawFrameInClip(g, bx - 2, by - 2, bw + 4, bh + 4, 10, 36);
            sprite.drawFrameInClip(g, bx - 2, by - 2, bw + 4, bh + 4, 11, 40);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            return;
        }
        if (border == 2) {
            GameUtil.fillColoredRect(g, bx + 1, by + 1, bw - 2, bh - 2, 1645849);
            GameUtil.drawRectOutline(g, bx + 1, by, bw - 2, bh, 6052956);
            GameUtil.drawRectOutline(g, bx, by + 1, bw, bh - 2, 6052956);
            return;
        }
        if (border == 3) {
            SpriteBase sprite = GraphicsUtil.newBoxAction;
            sprite.drawFrameInClip(g, bx, by, bw, bh, 8, 20);
            sprite.drawFrameInClip(g, bx, by, bw + 1, bh, 9, 24);
            sprite.drawFrameInClip(g, bx, by, bw, bh, 10, 36);
            sprite.drawFrameInClip(g, bx, by, bw, bh, 11, 40);
            return;
        }
        // Style 4 draws corner frames 44, 46, 49 and 51, then tiles edge frames between them. The
        // side edges start 9 px down, and the top and bottom edges start 8 px in from each corner.
        if (border == 4) {
            SpriteBase sprite = GraphicsUtil.newBoxAction;
            sprite.drawFrameInClip(g, bx, by, bw, bh, 44, 20);
            sprite.drawFrameInClip(g, bx, by, bw, bh, 46, 24);
            sprite.drawFrameInClip(g, bx, by, bw, bh, 49, 36);
            sprite.drawFrameInClip(g, bx, by, bw, bh, 51, 40);
            sprite.drawFrameTiled(g, bx, by + 9, 0, bh - 17, 47);
            sprite.drawFrameTiled(g, (bx + bw) - 7, by + 9, 0, bh - 17, 48);
            sprite.drawFrameTiled(g, bx + 8, by, bw - 16, 0, 45);
            sprite.drawFrameTiled(g, bx + 8, (by + bh) - 7, bw - 16, 0, 50);
        } else if (border == 5) {
            SpriteBase sprite = GraphicsUtil.newBoxAction;
            sprite.drawFrameTiled(g, bx, by, bw, sprite.frames[1][3], 1);
            sprite.drawFrameTiled(g, bx, (by + bh) - sprite.frames[6][3], bw, sprite.frames[6][3], 6);
            sprite.drawFrameTiled(g, bx + 1, by, sprite.frames[3][2], bh, 3);
            sprite.drawFrameTiled(g, ((bx + bw) - sprite.frames[4][2]) - 1, by, sprite.frames[4][2], bh, 4);
        }
    }
}
