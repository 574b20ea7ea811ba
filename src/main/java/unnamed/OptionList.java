/*
 * Draws the quit options for a MenuScreen: the constructor loads the "quit" image into the owner,
 * and paint draws one box per item, coloring the cursor row differently. Each row clips the image
 * to an 11-pixel strip and shifts it up by index*11 pixels, so row 2 shows the part that starts 22
 * pixels down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class OptionList extends ScrollableList {
    private MenuScreen owner;

    public OptionList(MenuScreen owner) {
        this.owner = owner;
        MenuScreen.setIcon(owner, GraphicsUtil.loadUiImage("quit"));
        this.init(4, 0, 0, 25, 4, true, false, false);
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int y = 92;
        UiRenderer.drawPanel(g, 118, y, 124, 130, 5325914);
        y += 13;

        for(int index = 0; index < this.itemCount; ++index) {
            int color = 3285309;
            if (index == this.cursorIndex) {
                color = 7232632;
            }

            GraphicsUtil.drawNewBoxFrameAlpha(g, 131, y, 98, 21, color);
            g.setClip((GameConfig.screenWidth - MenuScreen.getIcon(this.owner).getWidth()) / 2, y + 5, 83, 11);
            g.drawImage(MenuScreen.getIcon(this.owner), GameConfig.screenWidth / 2, y + 5 - index * 11, 17);
            y += this.itemSize;
        }

    }
}
