/*
 * Shared numeric entry box, reached through getInstance, that edits one int and keeps it at or
 * below maxValue as digits and steps change it. open sets the start value, the maximum and a
 * display mode, marks the next digit as replacing the value, and switches TouchPanel to mode 1.
 * handleKey2 reads the code at the head of TouchInput's queue and handles finishing, leaving,
 * deleting, held-arrow stepping and digits. On codes 21 and 8 it also switches TouchPanel back to
 * mode 0. handleNumericKey accepts digits only. paint draws the box centred on screen, and
 * drawInput draws the value in one of five layouts chosen by mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberInput extends Widget
{
    /**
     * Created lazily on first use, and the same object is reused for every later open.
     */
    private static NumberInput instance;
    private int value;
    /**
     * True from open until the first non-zero digit, so that digit replaces the starting value and
     * leading zeros are ignored.
     */
    private boolean entering;
    /**
     * Set on the first arrow code this instance sees and never cleared, so every later arrow press
     * goes through the delay check.
     */
    private boolean firstKeyPressed;
    private int maxValue;
    /**
     * Selects the drawInput layout, 0 to 4. Arrow stepping works only in mode 0.
     */
    private byte mode;

    public static NumberInput getInstance() {
        if (NumberInput.instance == null) {
            NumberInput.instance = new NumberInput();
        }
        return NumberInput.instance;
    }

    public final void open(final int value, final int maxValue, final byte mode) {
        this.maxValue = maxValue;
        this.value = value;
        this.entering = true;
        this.mode = mode;
        TouchPanel.setMode((byte)1);
    }

    public final void openSimple(final int value, final int maxValue) {
        this.open(value, maxValue, (byte)0);
    }

    public final int getValue() {
        return this.value;
    }

    public final KeyResult handleKey2(final int key) {
        if (key == -1) {
            return new KeyResult(2);
        }
        int code;
        // Codes 21 and 8 restore TouchPanel mode 0 and return result 0 carrying the value.
        if ((code = TouchInput.getHeadY()) == 21 || code == 8) {
            TouchPanel.setMode((byte)0);
            return new KeyResult(0, this.value);
        }
        // Code 22 returns result 1 without touching TouchPanel or the value.
        if (code == 22) {
            return new KeyResult(1);
        }
        // Code 35 drops the last digit: 123 becomes 12, and 0 stays 0.
        if (code == 35) {
            this.value /= 10;
        }
        else {
            code = TouchInput.getHeadY();
            if ((code == 2 || code == 5) && this.mode == 0) {
                // Held arrow keys repeat only after a short delay
                final TouchNode head = TouchInput.getHead();
                // The first arrow press is handled at once. After that, a head event with more
                // events queued behind it is marked consumed but still stepped. A lone head event
                // less than 200 ms old returns result 2 without changing the value.
                if (!this.firstKeyPressed) {
                    this.firstKeyPressed = true;
                    head.consumed = false;
                }
                else if (head.hasNext) {
                    head.consumed = true;
                }
                else {
                    if (System.currentTimeMillis() - head.timeMillis < 200L) {
                        head.consumed = false;
                        return new KeyResult(2);
                    }
                    head.consumed = false;
                }
            }
            // A down step stops at 0 and an up step stops at maxValue.
            if (code == 2 && this.mode == 0) {
                if (this.value > 0) {
                    --this.value;
                }
            }
            else if (code == 5 && this.mode == 0) {
                ++this.value;
                if (this.value > this.maxValue) {
                    this.value = this.maxValue;
                }
            }
            else if (code >= 48 & code <= 57) {
                // The digit is appended and then clamped. With max 500, value 45 and digit 7 the
                // result is 457; a further 9 gives 4579, clamped to 500.
                this.appendDigit(code - 48);
                if (this.value > this.maxValue) {
                    this.value = this.maxValue;
                }
            }
        }
        return new KeyResult(2);
    }

    /**
     * Only digit codes change the value, and every path returns result 2.
     */
    public final KeyResult handleNumericKey(final int key) {
        if (key != -1) {
            int code;
            if ((((code = TouchInput.getHeadY()) >= 48) & (code <= 57))) {
                this.appendDigit(code - 48);
                if (this.value > this.maxValue) {
                    this.value = this.maxValue;
                }
            }
            return new KeyResult(2);
        }
        return new KeyResult(2);
    }

    private void appendDigit(final int digit) {
        // Example: opened with 30, pressing 0 keeps 30 and stays in entering mode, while pressing
        // 5 sets the value to 5.
        if (this.entering) {
            if (digit != 0) {
                this.entering = false;
                this.value = digit;
            }
        }
        else {
            this.value = this.value * 10 + digit;
        }
    }

    /**
     * The lower box holds two input-tip frames and two corner sprites. The value panel above it is
     * 136 by 68 and centred on the top area.
     */
    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        final int x = GameConfig.screenWidth / 2 - 60;
        final int y = GameConfig.topRect.height / 2 + 32;
        GameUtil.fillColoredRect(graphics, x + 2, y, 116, 46, 0);
        UiRenderer.drawBorder(graphics, 5, x, y, 120, 46);
        GraphicsUtil.getInputTipSprites().drawFrameTransformed(graphics, GameConfig.screenWidth / 2, GameConfig.topRect.height / 2 + 43, 0, 17);
        GraphicsUtil.getInputTipSprites().drawFrameTransformed(graphics, GameConfig.screenWidth / 2, GameConfig.topRect.height / 2 + 57, 1, 17);
        GraphicsUtil.newBoxAction.drawFrame(graphics, x - 3, y + 46 - 17, 28);
        GraphicsUtil.newBoxAction.drawFrame(graphics, x + 120 - 16, y + 46 - 17, 85);
        final int panelX = GameConfig.screenWidth / 2 - 68;
        final int panelY = GameConfig.topRect.height / 2 - 32;
        UiRenderer.drawPanel(graphics, panelX, panelY, 136, 68, 6311019);
        this.drawInput(graphics, true, panelX, panelY);
        GraphicsUtil.drawSideButton(graphics, panelX + 9, panelY + 68 - 9);
        GraphicsUtil.drawBubbleUp(graphics, panelX + 136 - 9, panelY + 68 - 9);
    }

    /**
     * Mode 0 draws a caption and, when focused, side arrows. Mode 1 draws a fixed framed box and a
     * digit cell. Modes 2 and 4 draw a 58-wide box with coin frames 3 and 0, and mode 3 a 88-wide
     * box with coin frame 4. Mode 4 alone clips to the full screen. Any other mode draws nothing.
     */
    public final void drawInput(final Graphics graphics, final boolean focused, final int x, final int y) {
        if (this.mode == 0) {
            GraphicsUtil.getCaptionSprites().drawFrame(graphics, x + 36, y + 21, 42);
            if (focused) {
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, x + 82, y + 18, 35, 17, 2628401);
            }
            else {
                GameUtil.fillColoredRect(graphics, x + 82, y + 18, 35, 17, 2628401);
            }
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
            UiRenderer.drawNumberRight(graphics, 0, this.value, x + 82 + 28, y + 18 + 5);
            if (focused) {
                GraphicsUtil.drawTooltipArrow(graphics, 2, x + 82 - 10, y + 18 + 3);
                GraphicsUtil.drawTooltipArrow(graphics, 3, x + 82 + 35 + 3, y + 18 + 3);
            }
        }
        else if (this.mode == 1) {
            GraphicsUtil.drawZt(graphics, 14, x + 30, y + 21, 20);
            GraphicsUtil.drawNewBoxFrameAlpha(graphics, x + 77, y + 18, 35, 17, 2628401);
            GraphicsUtil.drawDigitCell(graphics, 0, x + 77 + 35 + 2, y + 22);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
            UiRenderer.drawNumberRight(graphics, 0, this.value, x + 77 + 28, y + 18 + 5);
        }
        else if (this.mode == 2) {
            if (focused) {
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, x + 57, y + 18, 58, 17, 2628401);
            }
            else {
                GameUtil.fillColoredRect(graphics, x + 57, y + 18, 58, 17, 2628401);
            }
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
            UiRenderer.drawNumberRight(graphics, 0, this.value, x + 57 + 51, y + 18 + 5);
            GraphicsUtil.getCoinSprites().drawFrame(graphics, x + 118, y + 21, 3);
        }
        else if (this.mode == 3) {
            if (focused) {
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, x + 57, y + 18, 88, 17, 2628401);
            }
            else {
                GameUtil.fillColoredRect(graphics, x + 57, y + 18, 88, 17, 2628401);
            }
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
            UiRenderer.drawNumberRight(graphics, 0, this.value, x + 57 + 51 + 30, y + 18 + 5);
            GraphicsUtil.getCoinSprites().drawFrame(graphics, x + 118 + 30, y + 21, 4);
        }
        else if (this.mode == 4) {
            if (focused) {
                GraphicsUtil.drawNewBoxFrameAlpha(graphics, x + 57, y + 18, 58, 17, 2628401);
            }
            else {
                GameUtil.fillColoredRect(graphics, x + 57, y + 18, 58, 17, 2628401);
            }
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            UiRenderer.drawNumberRight(graphics, 0, this.value, x + 57 + 51, y + 18 + 5);
            GraphicsUtil.getCoinSprites().drawFrame(graphics, x + 118, y + 21, 0);
        }
    }

    public final byte getType() {
        return 5;
    }

    public final void setValue(final int value) {
        this.value = value;
    }
}
