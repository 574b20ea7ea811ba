/*
 * Edits a three-part number held as major, minor and patch, which getValue combines as major*10000
 * + minor*100 + patch. handleKey2 takes its key code from TouchInput rather than from its
 * argument. It moves a cursor across the three parts, appends digits to or removes digits from the
 * part under the cursor, and caps the combined value at an optional limit. paint draws the panel
 * and then delegates to drawFields, which can also be called on its own at any position with focus
 * off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DateField extends Widget
{
    private int major;
    private int minor;
    private int patch;
    /**
     * A value of -1 means no cap. Any other value caps the combined number after every digit
     * typed.
     */
    private int limit;
    /**
     * Which part is being edited: 0 for major, 1 for minor, 2 for patch. handleKey2 keeps it
     * within 0..2.
     */
    private int cursor;

    public DateField() {
        this.limit = -1;
    }

    public DateField(final int limit) {
        this.limit = limit;
    }

    public final void paint(final Graphics graphics) {
        final int x = GameConfig.halfWidth - 84;
        final int y = GameConfig.topRect.height / 2 - 38;
        UiRenderer.drawFramedPanel(graphics, x, y, 168, 76, 3874889, 255);
        DepotScreen.spritesA.drawFrame(graphics, x + 12, y + 11, 9);
        this.drawFields(graphics, true, x, y);
        GraphicsUtil.drawSideButton(graphics, x + 9, y + 76 - 9);
        GraphicsUtil.drawBubbleUp(graphics, x + 168 - 9, y + 76 - 9);
    }

    public final void drawFields(final Graphics graphics, final boolean focused, final int x, final int y) {
        final int fieldX = x + 15;
        final int fieldY = y + 30;
        // Each box is followed by a coin sprite frame (0, 1, 2). Only the box under the cursor is
        // highlighted, and only when focused.
        drawField(graphics, this.major, fieldX, fieldY, 61, 17, this.cursor == 0 && focused);
        GraphicsUtil.getCoinSprites().drawFrame(graphics, fieldX + 63, fieldY + 5, 0);
        drawField(graphics, this.minor, fieldX + 73, fieldY, 26, 17, this.cursor == 1 && focused);
        GraphicsUtil.getCoinSprites().drawFrame(graphics, fieldX + 101, fieldY + 5, 1);
        drawField(graphics, this.patch, fieldX + 111, fieldY, 22, 17, this.cursor == 2 && focused);
        GraphicsUtil.getCoinSprites().drawFrame(graphics, fieldX + 135, fieldY + 5, 2);
    }

    private static void drawField(final Graphics graphics, final int val, final int x, final int y, final int width, final int height, final boolean selected) {
        // The outer fill acts as the border colour, and the two overlapping inner rectangles make
        // a dark face with notched corners.
        GameUtil.fillColoredRect(graphics, x, y, width, 17, selected ? 65280 : 12630188);
        GameUtil.fillColoredRect(graphics, x + 2, y + 1, width - 4, 15, 3285309);
        GameUtil.fillColoredRect(graphics, x + 1, y + 2, width - 2, 13, 3285309);
        UiRenderer.drawNumberRight(graphics, 0, val, x + width - 8, y + 4);
    }

    public final byte getType() {
        return 0;
    }

    public final int getValue() {
        // Example: major 12, minor 5, patch 30 gives 120530. Minor and patch are capped at 99, so
        // their decimal places never overlap.
        return this.major * 10000 + this.minor * 100 + this.patch;
    }

    public final KeyResult handleKey2(final int key) {
        // A key of -1 skips all handling and returns result 2.
        if (key != -1) {
            int code;
            // Codes 21 and 8 return result 0 with the value, but only when the value is positive;
            // a zero value falls through to result 2.
            if ((code = TouchInput.getHeadY()) != 21 && code != 8) {
                // Code 22 drops the last digit of the current part, for example 345 becomes 34. If
                // that part is already 0, result 1 is returned instead.
                if (code == 22) {
                    if (this.cursor == 0 && this.major > 0) {
                        this.major /= 10;
                    }
                    else if (this.cursor == 1 && this.minor > 0) {
                        this.minor /= 10;
                    }
                    else {
                        if (this.cursor != 2 || this.patch <= 0) {
                            return new KeyResult(1);
                        }
                        this.patch /= 10;
                    }
                }
                else if (code == 2) {
                    if (this.cursor > 0) {
                        --this.cursor;
                    }
                }
                else if (code == 5) {
                    if (this.cursor < 2) {
                        ++this.cursor;
                    }
                }
                else if (code >= 48 && code <= 57) {
                    if (this.cursor == 0) {
                        this.major = appendDigit(code, this.major, 100000);
                    }
                    else if (this.cursor == 1) {
                        this.minor = appendDigit(code, this.minor, 99);
                    }
                    else if (this.cursor == 2) {
                        this.patch = appendDigit(code, this.patch, 99);
                    }
                    // When the limit is exceeded, the parts are rebuilt from the limit itself. For
                    // example, limit 123456 becomes major 12, minor 34, patch 56.
                    if (this.limit != -1 && this.major * 10000 + this.minor * 100 + this.patch > this.limit) {
                        this.major = this.limit / 10000;
                        this.minor = this.limit / 100 % 100;
                        this.patch = this.limit % 100;
                    }
                }
            }
            else if (this.getValue() > 0) {
                return new KeyResult(0, this.getValue());
            }
        }
        return new KeyResult(2);
    }

    private static int appendDigit(final int keyCode, final int value, final int max) {
        int result;
        // The digit is appended and then capped. Value 9 with code 53 gives 95; value 12 with max
        // 99 gives 125, which is capped to 99.
        if ((result = value * 10 + (keyCode - 48)) > max) {
            result = max;
        }
        return result;
    }

    /**
     * Only the part under the cursor is zeroed, and the other two are kept.
     */
    public final void clearField() {
        if (this.cursor == 0) {
            this.major = 0;
        }
        else if (this.cursor == 1) {
            this.minor = 0;
        }
        else if (this.cursor == 2) {
            this.patch = 0;
        }
    }
}
