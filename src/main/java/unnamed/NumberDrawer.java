/*
 * Draws an int digit by digit in one of three glyph styles and returns the x just past the last
 * digit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberDrawer {
    private static byte digitCount;
    private static byte[] digits;

    static {
        NumberDrawer.digits = new byte[15];
    }

    public static int drawNumber(final Graphics graphics, final int style, int value, final int x, final int y) {
        // Digits are collected least significant first into a static buffer shared by all calls;
        // the do-while still gives 0 one digit.
        NumberDrawer.digitCount = 0;
        do {
            final int digit = value % 10;
            NumberDrawer.digits[NumberDrawer.digitCount] = (byte) digit;
            value /= 10;
            NumberDrawer.digitCount++;
        } while (value != 0);
        int drawX = x;
        int step;
        // Style 0 advances 11 px per digit, styles 1 and 2 advance 6, and any other style draws
        // nothing and advances 0.
        switch (style) {
            case 0: {
                step = 11;
                break;
            }
            case 1: {
                step = 6;
                break;
            }
            case 2: {
                step = 6;
                break;
            }
            default: {
                step = 0;
                break;
            }
        }
        final int advance = step;
        // Example: 305 in style 1 at x 10 is stored as 5,0,3, drawn as 3,0,5 at x 10, 16 and 22,
        // and the call returns 28.
        for (int i = NumberDrawer.digitCount - 1; i >= 0; --i) {
            final byte digit = NumberDrawer.digits[i];
            switch (style) {
                // Digit 0 maps to source x 11 + 9*11 = 110, and digit 1 maps to 11.
                case 0: {
                    // the glyph strip starts with "1", so "0" is the last cell
                    GameUtil.drawImageClipped(graphics, GraphicsUtil.damageNumImage, drawX, y, 11 + (digit - 1 + 10) % 10 * 11, 104, 11, 14);
                    break;
                }
                case 1: {
                    // The cells are 5 px wide, so the 6 px advance leaves a 1 px gap.
                    GameUtil.drawImageClipped(graphics, MapScene.numberImage, drawX, y, 5 * digit, 33, 5, 8);
                    break;
                }
                case 2: {
                    GraphicsUtil.drawNum(graphics, 0, digit, drawX, y);
                    break;
                }
            }
            drawX += advance;
        }
        return drawX;
    }
}
