/*
 * Copies one frame rectangle and the image out of a sprite, so that a single sub-image can be
 * drawn later without keeping the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFrame {
    public Rect region;
    public Image image;

    /**
     * Leaves region and image null; both must be assigned before drawRegion is called.
     */
    public ImageFrame() {
    }


    /**
     * Each frames row is read as x, y, width and height within the sprite's image.
     */
    public ImageFrame(SpriteBase sprite, int frame) {
        region = new Rect();
        region.x = sprite.frames[frame][0];
        region.y = sprite.frames[frame][1];
        region.width = sprite.frames[frame][2];
        region.height = sprite.frames[frame][3];
        image = sprite.image;
    }


    public final void drawRegion(Graphics g, int x, int y, int anchor) {
        GameUtil.drawImageFlagged(g, image, x, y, region.x, region.y, region.width, region.height, anchor);
    }
}
