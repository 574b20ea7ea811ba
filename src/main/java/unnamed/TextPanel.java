/*
 * Shows a one-line text strip across the top area over a filled background, with the text inset 5
 * pixels on each side through its own TextRenderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Widget {
    private TextRenderer textRenderer = new TextRenderer();
    private Rect bounds;

    public TextPanel() {
        int h = Fonts.lineHeight;
        // The default strip is centered on y 300; the int constructor moves it to y 25.
        this.bounds = new Rect(0, 300 - h / 2, GameConfig.topRect.width, h);
    }

    public TextPanel(int variant) {
        this();
        this.bounds.y = 25;
    }

    public final void setText(String text) {
        this.textRenderer.setText(text, this.bounds.x + 5, this.bounds.y, this.bounds.width - 10, this.bounds.height);
    }

    @Override
    public final void paint(Graphics g) {
        GameUtil.fillColoredRect(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height, 1645849);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.topRect.height);
        g.setColor(16777215);
        this.textRenderer.paint(g);
    }

    @Override
    public final byte getType() {
        return 0;
    }

    /**
     * Returns null, so when this panel is the top eligible widget, key dispatch stops here and
     * yields no result.
     */
    @Override
    public final KeyResult handleKey2(int keyCode) {
        return null;
    }
}
