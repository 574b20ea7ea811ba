/*
 * Builds a centered two-row entry panel: the top row is a NumberInput bounded by the constructor's
 * min and max, and the bottom row is a second NumberInput when kind is 0, or a DateField for any
 * other kind. The selected field records which row takes keys, and paint highlights that row.
 * Callers read the top row through getItemCount and the bottom row through getValue.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChoicePanel extends Widget {
    private byte selected;
    private byte kind;
    private NumberInput firstSlider;
    private NumberInput secondSlider;
    private DateField toggle;

    public ChoicePanel(byte kind, int min, int max) {
        this.kind = kind;
        this.firstSlider = new NumberInput();
        this.firstSlider.open(min, max, (byte)0);
        if (kind == 0) {
            this.secondSlider = new NumberInput();
            // The second input has a fixed range of 0 to 1000000 and is opened with mode 2, while
            // the top row uses mode 0.
            this.secondSlider.open(0, 1000000, (byte)2);
        } else {
            this.toggle = new DateField();
        }

    }

    public void paint(Graphics g) {
        int x = GameConfig.fullRect.width / 2 - 84;
        byte height = (byte) 145;
        int y = GameConfig.fullRect.height / 2 - 72;
        short width = 168;
        UiRenderer.drawFramedPanel(g, x, y, width, 145, 3874889, 255);
        ConsignScreen.config.drawFrame(g, x + 18, y + 10, 2);
        this.firstSlider.drawInput(g, this.selected == 0, x, y + 12);
        ConsignScreen.config.drawFrame(g, x + 18, y + 58, 3);
        if (this.kind == 0) {
            this.secondSlider.drawInput(g, this.selected == 1, x, y + 60);
        } else {
            // The DateField is drawn 10 pixels higher than the second NumberInput would be.
            this.toggle.drawFields(g, this.selected == 1, x, y + 50);
        }

        ConsignScreen.config.drawFrame(g, x + 18, y + 105, 4);
        GraphicsUtil.drawSideButton(g, x + 9, y + 145 - 9);
        GraphicsUtil.drawBubbleUp(g, x + width - 9, y + 145 - 9);
    }

    public byte getType() {
        return 0;
    }

    /**
     * The key is mapped through TouchInput.getHeadY. On the top row, action 6 moves down and any
     * other action goes to the top input. On the bottom row, action 1 moves up, 22 returns
     * KeyResult(1), 35 zeroes or clears the bottom control, and the rest go to that control. Key
     * -1 and both row moves end in KeyResult(2).
     */
    public KeyResult handleKey2(int key) {
        if (key != -1) {
            int action = TouchInput.getHeadY();
            if (this.selected != 0) {
                if (action == 1) {
                    this.selected = 0;
                } else if (action == 22) {
                    return new KeyResult(1);
                } else if (action != 35) {
                    return this.kind == 0 ? this.secondSlider.handleKey2(key) : this.toggle.handleKey2(key);
                } else {
                    if (this.kind == 0) {
                        this.secondSlider.setValue(0);
                    } else {
                        this.toggle.clearField();
                    }
                }
            } else if (action == 6) {
                this.selected = 1;
            } else {
                return this.firstSlider.handleKey2(key);
            }
        }

        return new KeyResult(2);
    }

    public int getItemCount() {
        return this.firstSlider.getValue();
    }

    public int getValue() {
        return this.kind == 0 ? this.secondSlider.getValue() : this.toggle.getValue();
    }
}
