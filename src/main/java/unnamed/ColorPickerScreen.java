/*
 * Lets the player choose a display color, either from a 16-color preset grid or from four custom
 * slots whose red, green and blue values can be edited one at a time, and sends the chosen color
 * to the server before committing it. Key handling in onKey is a state machine with four layers:
 * the preset grid, the slot row, the channel editor, and a nested number-entry widget. update
 * polls the system connection for replies and repeats a held key while a channel is being
 * adjusted. SettingsScreen.settingValues is shared state: index 0 holds the current color and
 * indices 1..4 hold the slot colors, and they are written only after a successful reply. paint
 * draws the parts that match the current state and adds an editor overlay on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Color picker: a 16-color preset palette plus four editable RGB slots
public final class ColorPickerScreen extends Scene implements GridListener {

    /**
     * Caption frame drawn first in paint; it is only built in init, so init must run before the
     * first paint.
     */
    private PopupFrame titleBar;
    /**
     * Grid of preset swatches, with this screen registered as its listener; the cell index given
     * to paintBackground is used directly as an index into presetColors.
     */
    private ScrollGrid valueSlider;
    private int[] presetColors;               // preset palette colors
    /**
     * Also indexes SettingsScreen.settingValues directly (1..4), while slotRgb needs slotIndex -
     * 1.
     */
    private byte slotIndex;                   // active slot (1..4)
    /**
     * Row 0 edits slotRgb index 2 through 2 - channelIndex, so the on-screen row order is the
     * reverse of the array order.
     */
    private byte channelIndex;                // active channel row (0=R, 1=G, 2=B)
    /**
     * Example: a stored color 0x12AB34 loads as {0x34, 0xAB, 0x12}.
     */
    private int[][] slotRgb;                  // per-slot channel values [slot][0=B,1=G,2=R]
    /**
     * Only keys 0 and 2 in the channel editor set this; update clears it once the input head
     * reports done.
     */
    private boolean adjusting;                // set while a channel value is being changed, for key repeat
    private String hintText;
    private TextBlock hintBlock;

    /**
     * The same connection is used both for sendRequest (apply a color) and for writeTo (save a
     * slot); update reads replies from responseReady, responseText and resultCode.
     */
    private BroadcastPacket inputForm;

    /**
     * Starts on slot 1. slotRgb is a working copy for the four slots, filled from
     * SettingsScreen.settingValues only when the editor opens.
     */
    public ColorPickerScreen() {
        // Sixteen entries, one per grid cell; the grid cursor indexes this array, so its length
        // has to match the 16 cells set up in init.
        presetColors = new int[]{0xffff00, 0xfe8336, 0x804003, 0xff0000, 0x9933cc, 0xff66ff,
                0xfc027d, 0x990000, 0x807fff, 0xff00, 0xa7900, 0xfd, 0x7cffff, 0x7f7e08, 0, 0xffffff};
        slotIndex = 1;
        channelIndex = 0;
        slotRgb = new int[4][3];
        hintText = "Sử dụng các phím mũi tên để di chuyển con trỏ để điều chỉnh giá trị màu và phím giữa để nhập giá trị (0\n255)";
        // Built once here and drawn only inside the channel editor overlay.
        hintBlock = TextBlock.create(hintText, Fonts.font, 320);
        inputForm = PacketDispatcher.getSystemHandler();
    }

    public void init() {
        titleBar = new PopupFrame();
        titleBar.setContents(new ImageFrame(GraphicsUtil.getCaptionSprites(), 45), null);
        valueSlider = new ScrollGrid();
        // The final 16 matches the preset count, and the cursor starts on the first preset.
        valueSlider.init(21, 70, 80, 30, 4, 4, 16);
        valueSlider.setCursor(0);
        valueSlider.setListener(this);
        StringBuffer helpText = new StringBuffer();
        helpText.append(GameConfig.directionKeyLabel).append("Chọn màu;");
        helpText.append(GameConfig.centerKeyLabel).append("phong tục;");
        helpText.append(GameConfig.leftSoftKeyLabel).append("xác nhận;");
        helpText.append(GameConfig.rightSoftKeyLabel).append("từ bỏ");
        // The help line is assembled from the configured key labels; paint shows it each frame
        // through UiRenderer.drawMessage.
        UiRenderer.showMessage(helpText.toString());
        GraphicsUtil.resetAnim(0, 3, 1, 0);
        // Preset-grid state; onKey, update and paint all branch on this value.
        state = 101;
    }

    /**
     * Each state's branch returns after handling a key, so a key press only ever acts in the
     * current state.
     */
    public void onKey(int key) {
        if (state == 101) {
            if (key == 1) {
                // Key 1 leaves the grid only from cursor 12..15, the last four of the 16 cells;
                // from any other cell it falls through to the grid's own handling.
                if (valueSlider.getCursor() > 11) {
                    valueSlider.setActive(false);
                    state = 107;
                    return;
                }
            } else if (key == 21) {
                // The ready flag is cleared before sending so that update waits for this request's
                // reply and not an earlier one.
                inputForm.responseReady = false;
                inputForm.sendRequest(presetColors[valueSlider.getCursor()]);
                WidgetStack.getInstance().push(new LoadingScreen());
                // phase records which state sent the request; update uses it to choose what to
                // commit and which state to return to.
                phase = state;
                state = 106;
                return;
            }
            // Remaining keys go to the grid; result code 1 closes this scene.
            KeyResult r = valueSlider.handleKey(key);
            if (r.code == 1) {
                pop();
            }
            return;
        }
        if (state == 107) {
            if (key == 3) {
                valueSlider.setActive(true);
                state = 101;
                return;
            }
            if (key == 22) {
                pop();
                return;
            }
            if (key == 0) {
                // Slots wrap around: slot 1 with key 0 becomes 0 and wraps to 4, and slot 4 with
                // key 2 becomes 5 and wraps to 1.
                slotIndex--;
                if (slotIndex <= 0) {
                    slotIndex = 4;
                }
                return;
            }
            if (key == 2) {
                slotIndex++;
                if (slotIndex > 4) {
                    slotIndex = 1;
                }
                return;
            }
            if (key == 5) {
                // Reloads the working copy from the stored slot color each time the editor opens,
                // so edits that were never saved are discarded; byte i is taken from shift i*8,
                // which puts blue at index 0.
                for (byte i = 0; i < 3; i++) {
                    slotRgb[slotIndex - 1][i] = SettingsScreen.settingValues[slotIndex] >> (i << 3) & 0xff;
                }
                state = 108;
                return;
            }
            if (key == 21) {
                inputForm.responseReady = false;
                // Applies the stored slot color, not the values in slotRgb.
                inputForm.sendRequest(SettingsScreen.settingValues[slotIndex]);
                WidgetStack.getInstance().push(new LoadingScreen());
                phase = state;
                state = 106;
                return;
            }
            return;
        }
        int currentByte;
        if (state == 108) {
            // Goes back to the slot row without sending anything; edits remain only in slotRgb
            // until the next reload overwrites them.
            if (key == 22) {
                state = 107;
                return;
            }
            if (key == 1) {
                // Key 1 cycles rows 0→1→2→0, and key 3 cycles them in the reverse order.
                channelIndex++;
                if (channelIndex > 2) {
                    channelIndex = 0;
                }
                return;
            }
            if (key == 3) {
                channelIndex--;
                if (channelIndex < 0) {
                    channelIndex = 2;
                }
                return;
            }
            if (key == 0) {
                // Decrements the selected channel and clamps it at 0; setting adjusting lets
                // update repeat this key while it is held.
                adjusting = true;
                currentByte = slotIndex - 1;
                byte channel = (byte) (2 - channelIndex);
                slotRgb[currentByte][channel]--;
                currentByte = slotIndex - 1;
                channel = (byte) (2 - channelIndex);
                if (slotRgb[currentByte][channel] < 0) {
                    currentByte = slotIndex - 1;
                    channel = (byte) (2 - channelIndex);
                    slotRgb[currentByte][channel] = 0;
                }
                return;
            }
            if (key == 2) {
                adjusting = true;
                currentByte = slotIndex - 1;
                byte channel = (byte) (2 - channelIndex);
                // Same as the decrement path, but the value is clamped at 255.
                slotRgb[currentByte][channel]++;
                currentByte = slotIndex - 1;
                channel = (byte) (2 - channelIndex);
                if (slotRgb[currentByte][channel] > 255) {
                    currentByte = slotIndex - 1;
                    channel = (byte) (2 - channelIndex);
                    slotRgb[currentByte][channel] = 255;
                }
                return;
            }
            if (key == 5) {
                currentByte = slotIndex - 1;
                byte channel = (byte) (2 - channelIndex);
                // Opens the number input preset to the current channel value with 255 as the upper
                // bound; the screen then waits in state 110 until the input returns.
                NumberInput.getInstance().open(slotRgb[currentByte][channel], 255, (byte) 0);
                WidgetStack.getInstance().push(NumberInput.getInstance());
                state = 110;
                return;
            }
            if (key == 21) {
                // resultCode is set to -1 so that update stores the color only if the reply sets
                // it to 0.
                inputForm.resultCode = -1;
                inputForm.responseReady = false;
                // Packs the working copy as 0xRRGGBB, e.g. {0x34, 0xAB, 0x12} becomes 0x12AB34;
                // the masks keep red and green within their own byte.
                int rgb = 0
                        + (slotRgb[slotIndex - 1][2] << 16 & 0xff0000)
                        + (slotRgb[slotIndex - 1][1] << 8 & 0xff00)
                        + slotRgb[slotIndex - 1][0];
                Connection2 conn = inputForm;
                // The slot is sent zero-based, so slot 1 goes out as 0.
                byte statusCode = (byte) (slotIndex - 1);
                // Request with type code 1 and index 38, followed by the slot byte and the packed
                // color int.
                ReaderState pkt = new ReaderState();
                pkt.setTypeCode((byte) 1);
                pkt.setIndex(38);
                pkt.writeByte(statusCode);
                pkt.writeInt(rgb);
                conn.writeTo(pkt);
                WidgetStack.getInstance().push(new LoadingScreen());
                phase = state;
                // Waits in state 111; the stored slot color is updated only when the reply
                // arrives.
                state = 111;
                return;
            }
            return;
        }
        if (state == 110) {
            // While the number input is on top, keys go through the widget stack; code 1 cancels,
            // and code 0 writes ar.value into the channel being edited.
            KeyResult ar = WidgetStack.getInstance().dispatchKey(key);
            if (ar.code == 1) {
                WidgetStack.getInstance().pop();
                state = 108;
                return;
            }
            if (ar.code == 0) {
                WidgetStack.getInstance().pop();
                slotRgb[slotIndex - 1][2 - channelIndex] = ar.value;
                state = 108;
            }
        }
    }

    /**
     * Runs every frame; it handles key repeat first and then any pending server reply.
     */
    public void update() {
        TouchNode tn = TouchInput.getHead();
        // When the input head is still not done more than 200 ms after its timestamp and a channel
        // is being adjusted, its key is dispatched again each frame, giving auto-repeat; once the
        // head is done, repeating stops.
        if (!tn.done && System.currentTimeMillis() - tn.timeMillis > 200L) {
            if (adjusting) {
                onKey(tn.touchX);
            }
        } else if (tn.done) {
            adjusting = false;
        }
        if (state == 106) {
            if (inputForm.responseReady) {
                inputForm.responseReady = false;
                // An empty responseText means success: from phase 101 the preset is committed, and
                // from phase 107 the slot color is committed to settingValues[0], after which the
                // loading screen and this scene close. Any other text is shown as a message and
                // the screen returns to phase.
                if (inputForm.responseText.length() == 0) {
                    if (phase == 101) {
                        SettingsScreen.settingValues[0] = presetColors[valueSlider.getCursor()];
                    } else if (phase == 107) {
                        SettingsScreen.settingValues[0] = SettingsScreen.settingValues[slotIndex];
                    }
                    WidgetStack.getInstance().pop();
                    pop();
                } else {
                    WidgetStack.getInstance().pop();
                    push(new Message(inputForm.responseText));
                    state = phase;
                }
            }
        } else if (state == 111 && inputForm.responseReady) {
            inputForm.responseReady = false;
            // Only resultCode 0 stores the packed color into its slot; the loading screen is
            // removed and the reply text is shown in both cases.
            if (inputForm.resultCode == 0) {
                int rgb = 0
                        + (slotRgb[slotIndex - 1][2] << 16 & 0xff0000)
                        + (slotRgb[slotIndex - 1][1] << 8 & 0xff00);
                rgb += slotRgb[slotIndex - 1][0];
                SettingsScreen.settingValues[slotIndex] = rgb;
            }
            WidgetStack.getInstance().pop();
            push(new Message(inputForm.responseText));
            state = phase;
        }
    }

    public void drawItem(Graphics g, boolean isQuality, int actionIdx, int param1, int param2) {
    }

    /**
     * Draws the selection box over a cell only while the grid is visible.
     */
    public void paintForeground(Graphics g, int index, int x, int y) {
        if (valueSlider.isVisible()) {
            GraphicsUtil.drawItemsBox(g, x, y, 79, 29);
        }
    }

    public void paintBackground(Graphics g, int index, int x, int y) {
        // Fills a cell with presetColors[index], so index must be within 0..15.
        GameUtil.fillColoredRect(g, x, y, 79, 29, presetColors[index]);
    }

    public void paint(Graphics g) {
        titleBar.drawFrame(g);
        UiRenderer.fillPattern(g, 13, 40, 334, 242, 2305320, 255);
        GraphicsUtil.getCaptionSprites().drawFrameTransformed(g, 25, 50, 47, 20);
        valueSlider.paint(g);
        GameUtil.drawFrameRects(g, 18, 67, valueSlider.getWidth() + 5, 203, 2, 2, 16777215);
        // The preview shows the preset under the cursor while browsing or applying a preset, and
        // the stored slot color while on the slot row or applying it; the label is drawn in the
        // same color as the swatch.
        if (state == 101 || (state == 106 && phase == 101)) {
            GameUtil.fillColoredRect(g, 25, 193, Fonts.charWidth * 5, Fonts.lineHeight, presetColors[valueSlider.getCursor()]);
            GameUtil.drawStringDefault(g, "Xem trước màu", 25 + Fonts.charWidth / 2, 193, presetColors[valueSlider.getCursor()]);
        } else if (state == 107 || state == 106) {
            GameUtil.fillColoredRect(g, 25, 193, Fonts.charWidth * 5, Fonts.lineHeight, SettingsScreen.settingValues[slotIndex]);
            GameUtil.drawStringDefault(g, "Xem trước màu", 25 + Fonts.charWidth / 2, 193, SettingsScreen.settingValues[slotIndex]);
        }
        GraphicsUtil.getCaptionSprites().drawFrameTransformed(g, 210, 203, 46, 20);
        // Current color swatch, read from settingValues[0].
        GameUtil.fillColoredRect(g, 265, 200, 49, 20, SettingsScreen.settingValues[0]);
        GameUtil.fillColoredRect(g, 21, 225, valueSlider.getWidth(), 2, 0);
        GraphicsUtil.getCaptionSprites().drawFrameTransformed(g, 25, 230, 48, 20);
        int i, xPos;
        // Four slot swatches placed 40 px apart at x = 25, 65, 105 and 145, filled from
        // settingValues[1..4].
        for (i = 0; i < 4; xPos = 25 + i * 40, GameUtil.fillColoredRect(g, xPos, 245, 39, 20, SettingsScreen.settingValues[i + 1]), i++) {
        }
        if (state == 107) {
            // Highlight around the active slot; for example, slot 3 is boxed at x = 105.
            GraphicsUtil.drawItemsBox(g, 25 + (slotIndex - 1) * 40, 245, 39, 20);
        }
        UiRenderer.drawMessage(g);
        // Editor overlay for states 108, 110 and 111; it dims the whole screen before drawing the
        // channel bars.
        if (state == 108 || state == 110 || state == 111) {
            UiRenderer.fillPattern(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 1712158, 191);
            GameUtil.fillColoredRect(g, 15, 43, 330, 240, 0);
            GameUtil.drawFrameRects(g, 12, 40, 335, 245, 2, 2, 16777215);
            // Bars in 0xFF0000, 0x00FF00 and 0x0000FF at y 67, 102 and 137, one per row.
            UiRenderer.fillPattern(g, 55, 67, 270, 6, 16711680, 255);
            UiRenderer.fillPattern(g, 55, 102, 270, 6, 65280, 255);
            UiRenderer.fillPattern(g, 55, 137, 270, 6, 255, 255);
            for (i = 0; i < 3; i++) {
                GraphicsUtil.getCaptionSprites().drawFrame(g, 25, 65 + i * 35, i + 49);
                // Maps 0..255 onto the 270-px bar: 0 → 55, 128 → 190, 255 → 55 + 68850/256 = 323.
                xPos = 55 + slotRgb[slotIndex - 1][2 - i] * 270 / 256;
                // The marker top is 64 + i*35, so the 13-px marker spans the 6-px bar that starts
                // at 67 + i*35.
                int rank = 65 + i * 35 + 2 - 3;
                GameUtil.fillColoredRect(g, xPos, rank, 2, 13, 16371082);
                if (i == channelIndex) {
                    // bouncing arrows on both sides of the selected channel
                    GraphicsUtil.drawTooltipArrow(g, 2, 45 - GraphicsUtil.animTick, 65 + i * 35);
                    GraphicsUtil.drawTooltipArrow(g, 3, 329 + GraphicsUtil.animTick, 65 + i * 35);
                    // animTick moves by animDirty each frame; every animIndex frames animDirty
                    // changes sign, which reverses the direction of movement.
                    if (++GraphicsUtil.animState == GraphicsUtil.animIndex) {
                        GraphicsUtil.animDirty = (byte) -GraphicsUtil.animDirty;
                        GraphicsUtil.animState = 0;
                    }
                    GraphicsUtil.animTick += GraphicsUtil.animDirty;
                }
            }
            // Live swatch of the working copy, packed the same way as the save request.
            GameUtil.fillColoredRect(g, 55, 160, 100, 30,
                    0
                            + (slotRgb[slotIndex - 1][2] << 16 & 0xff0000)
                            + (slotRgb[slotIndex - 1][1] << 8 & 0xff00)
                            + slotRgb[slotIndex - 1][0]);
            GameUtil.fillColoredRect(g, 14, 200, 331, 2, 16777215);
            GameUtil.setClipScreen(g);
            // Hint text sits under the white divider line drawn at y 200.
            hintBlock.draw(g, 20, 208, Fonts.lineHeight + 3, 16777215);
            GraphicsUtil.drawSideButton(g, 15, 280);
            GraphicsUtil.drawSmallButton(g, 342, 280);
        }
        // The widget stack is painted last so the loading screen and number input appear above
        // everything else.
        WidgetStack.getInstance().paintAll(g);
    }
}
