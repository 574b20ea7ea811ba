package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The key hint line at the bottom of a screen: a dark strip with the text over it, laid out like
 * UiRenderer.drawMenuHint. Text too long for the strip scrolls.
 */
public final class ButtonHint {
    private TextRenderer text = new TextRenderer();

    public final void setText(String hint) {
        this.text.setText(hint, 7, 300 - Fonts.lineHeight / 2, GameConfig.topRect.width - 14, Fonts.lineHeight);
    }

    public final void paint(Graphics g) {
        GameUtil.fillColoredRect(g, 7, 300 - Fonts.lineHeight / 2, GameConfig.topRect.width - 14, Fonts.lineHeight, 1645849);
        this.text.paint(g);
    }
}
