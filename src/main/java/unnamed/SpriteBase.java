/*
 * Draws rectangular regions of one image. Each `frames` row holds source x, source y, width and
 * height. The plain draws clip the Graphics to the destination rectangle and paint the whole image
 * shifted so that the chosen region lands at (x, y). Anchor 20 is TOP | LEFT. The other draws pass
 * the same row to GameUtil helpers, and the argument order differs between them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteBase {
    public short[][] frames;
    public Image image;

    public final void drawFrame(Graphics g, int x, int y, int f) {
        short[] frame = this.frames[f];
        // The clip set here stays on the Graphics after the call returns.
        g.setClip(x, y, frame[2], frame[3]);
        g.drawImage(this.image, x - frame[0], y - frame[1], 20);
    }

    public final void drawFrameClipped(Graphics g, int x, int y, int f, int cx, int cy, int cw, int ch) {
        int x2;
        int y2;
        int w;
        int h;
        short[] frame = this.frames[f];
        int fx = frame[0];
        int fy = frame[1];
        int fw = frame[2];
        int fh = frame[3];
        // Each axis is trimmed to the clip box. For example, x=5, fw=20, cx=10 gives a clip from
        // 10 with width 15. When the left side is cut, the right edge is checked as well.
        if (x < cx) {
            x2 = cx;
            w = (x + fw > cx + cw ? cx + cw : x + fw) - x2;
        } else if (x + fw > cx + cw) {
            x2 = x;
            w = (cx + cw) - x;
        } else {
            x2 = x;
            w = fw;
        }
        if (y < cy) {
            y2 = cy;
            h = (y + fh > cy + ch ? cy + ch : y + fh) - y2;
        } else if (y + fh > cy + ch) {
            y2 = y;
            h = (cy + ch) - y;
        } else {
            y2 = y;
            h = fh;
        }
        g.setClip(x2, y2, w, h);
        // The image offset uses the untrimmed x and y, so the part stays in place and only the
        // visible window shrinks.
        g.drawImage(this.image, x - fx, y - fy, 20);
    }

    public final void drawFrameTransformed(Graphics g, int x, int y, int f, int transform) {
        short[] frame = this.frames[f];
        GameUtil.drawImageFlagged(g, this.image, x, y, frame[0], frame[1], frame[2], frame[3], transform);
    }

    public final void drawFrameTransformedSwapped(Graphics g, int x, int y, int f, int transform) {
        short[] frame = this.frames[f];
        // Passes the row with width and height ahead of the source coordinates, unlike
        // drawFrameTransformed.
        GameUtil.drawImageFrame(g, this.image, x, y, frame[2], frame[3], frame[0], frame[1], transform);
    }

    public final void drawFrameInClip(Graphics g, int x, int y, int cw, int ch, int f, int flags) {
        short[] frame = this.frames[f];
        GameUtil.drawImageAnchored(g, this.image, x, y, cw, ch, frame[0], frame[1], frame[2], frame[3], flags);
    }

    public final void drawFrameTiled(Graphics g, int x, int y, int w, int h, int f) {
        short[] frame = this.frames[f];
        GameUtil.drawImageTiled(g, this.image, x, y, w, h, frame[0], frame[1], frame[2], frame[3]);
    }
}
