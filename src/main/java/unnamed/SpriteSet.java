/*
 * Holds the three tables of an animated sprite. `frames` lists image parts (source x, y, width,
 * height). `frames2` lists composed frames, whose entries are [part, dx, dy, transform]. `actions`
 * lists rows of frame numbers. Each table is a little-endian short stream with its count at index
 * 2 and data from index 3. Tables come either from three resource files or from one blob with
 * three length-prefixed chunks. computeOrigins runs last. Drawing goes from action to frame
 * number, then paints each part of that frame with its transform.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSet extends SpriteBase {
    private short[][][] frames2;
    private short partCount;
    private short frameCount;
    private short partTotal;
    private short frameTotal;
    private short actionTotal;
    public short actionCount;
    public short[][] actions;
    private short[][] origins;

    public SpriteSet(String folder, String prefix) {
        this.frames = loadParts(folder, String.valueOf(prefix) + "_mod.bin");
        this.actions = loadActions(folder, String.valueOf(prefix) + "_act.bin");
        this.frames2 = loadFrames(folder, String.valueOf(prefix) + "_frame.bin");
        this.partCount = this.partTotal;
        this.actionCount = this.actionTotal;
        this.frameCount = this.frameTotal;
        // Must follow the parsing, because it reads both `frames` and `frames2`.
        computeOrigins();
    }

    public SpriteSet() {
    }

    public final void load(byte[] data) {
        byte[][] chunks = new byte[3][];
        ReaderState rs = new ReaderState();
        // Blob layout: three chunks, each an int length followed by that many bytes, in the order
        // parts, actions, frames.
        rs.writeBytes(data);
        for (int i = 0; i < 3; i++) {
            int length = rs.readInt();
            chunks[i] = rs.readBytes(length);
        }
        this.frames = parseParts(chunks[0]);
        this.actions = parseActions(chunks[1]);
        this.frames2 = parseFrames(chunks[2]);
        this.partCount = this.partTotal;
        this.actionCount = this.actionTotal;
        this.frameCount = this.frameTotal;
        computeOrigins();
    }

    /**
     * For each composed frame, stores the span from the leftmost part edge to the farthest right
     * edge, and the same vertically. Parts at x=-4 width 10 and x=2 width 6 give rights 6 and 8
     * and lefts -4 and 2, so the span is 8 - (-4) = 12.
     */
    private void computeOrigins() {
        this.origins = new short[this.frameCount][2];
        short n = this.frameCount;
        for (short i = 0; i < n; i = (short) (i + 1)) {
            if (this.frames2[i] != null) {
                short[] xs = new short[this.frames2[i].length];
                short[] ys = new short[xs.length];
                short[] xsum = new short[xs.length];
                short[] ysum = new short[xs.length];
                short n2 = (short) xs.length;
                for (short j = 0; j < n2; j = (short) (j + 1)) {
                    short[] f = this.frames2[i][j];
                    xs[j] = (short) (f[1] + partSize(f[0], 2));
                    ys[j] = (short) (f[2] + partSize(f[0], 3));
                    xsum[j] = f[1];
                    ysum[j] = f[2];
                }
                sortShorts(xs);
                sortShorts(ys);
                sortShorts(xsum);
                sortShorts(ysum);
                // A frame with no entries gets origin (0, 0).
                if (xs.length > 0) {
                    this.origins[i][0] = (short) (xs[xs.length - 1] - xsum[0]);
                    this.origins[i][1] = (short) (ys[ys.length - 1] - ysum[0]);
                } else {
                    this.origins[i][0] = 0;
                    this.origins[i][1] = 0;
                }
            }
        }
    }

    /**
     * Reads one column of a part row. The sign of the part number is dropped, and a part past the
     * table gives size 0.
     */
    private short partSize(int part, int k) {
        int index = Math.abs(part);
        if (index >= this.frames.length) {
            return 0;
        }
        return this.frames[index][k];
    }

    /**
     * Clamps the stored count to the entries that fit, where `unit` is shorts per entry. With 19
     * shorts and unit 4, (19-3)/4 = 4, so a stored count of 10 becomes 4. A negative count or a
     * stream shorter than 3 shorts gives 0.
     */
    private static short readCount(short[] raw, int unit) {
        if (raw.length < 3 || raw[2] < 0) {
            return 0;
        }
        return (short) Math.min(raw[2], (raw.length - 3) / unit);
    }

    /**
     * Bubble sort, ascending, in place.
     */
    private static void sortShorts(short[] a) {
        for (short i = 0; i < a.length; i = (short) (i + 1)) {
            for (short j = (short) (a.length - 2); j >= i; j = (short) (j - 1)) {
                if (a[j + 1] < a[j]) {
                    short t = a[j + 1];
                    a[j + 1] = a[j];
                    a[j] = t;
                }
            }
        }
    }

    private short[][][] loadFrames(String folder, String file) {
        short[] raw = readShorts(folder, file);
        // The count is taken unchecked. Data that runs out ends in the catch, and the rows not
        // reached stay null.
        this.frameTotal = raw[2];
        short pos = 3;
        short[][][] result = new short[this.frameTotal][][];
        try {
            for (int i = 0; i < this.frameTotal; i++) {
                short num = raw[pos];
                pos = (short) (pos + 1);
                result[i] = new short[num][4];
                for (int j = 0; j < num; j++) {
                    for (int k = 0; k < 4; k++) {
                        result[i][j][k] = raw[pos];
                        pos = (short) (pos + 1);
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private short[][][] parseFrames(byte[] data) {
        short[] raw = bytesToShorts(data);
        this.frameTotal = readCount(raw, 1);
        short pos = 3;
        short[][][] result = new short[this.frameTotal][][];
        try {
            for (int i = 0; i < this.frameTotal; i++) {
                short num = raw[pos];
                pos = (short) (pos + 1);
                // Stops at a negative length or one whose entries don't fit the remaining shorts.
                // Later rows stay null, and getFrameBounds and drawFrameParts skip null rows.
                if (num < 0 || num * 4 > raw.length - pos) {
                    break;
                }
                result[i] = new short[num][4];
                for (int j = 0; j < num; j++) {
                    for (int k = 0; k < 4; k++) {
                        result[i][j][k] = raw[pos];
                        pos = (short) (pos + 1);
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private short[][] loadParts(String folder, String file) {
        short[] raw = readShorts(folder, file);
        try {
            this.partTotal = raw[2];
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
        short pos = 3;
        // Rows default to zeros where the data runs short.
        short[][] result = new short[this.partTotal][4];
        try {
            for (int i = 0; i < this.partTotal; i++) {
                for (int j = 0; j < 4; j++) {
                    result[i][j] = raw[pos];
                    pos = (short) (pos + 1);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private short[][] parseParts(byte[] data) {
        short[] raw = bytesToShorts(data);
        this.partTotal = readCount(raw, 4);
        short pos = 3;
        short[][] result = new short[this.partTotal][4];
        try {
            for (int i = 0; i < this.partTotal; i++) {
                for (int j = 0; j < 4; j++) {
                    result[i][j] = raw[pos];
                    pos = (short) (pos + 1);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private short[][] loadActions(String folder, String file) {
        short[] raw = readShorts(folder, file);
        this.actionTotal = raw[2];
        short pos = 3;
        short[][] result = new short[this.actionTotal][];
        try {
            for (int i = 0; i < this.actionTotal; i++) {
                short num = raw[pos];
                pos = (short) (pos + 1);
                result[i] = new short[num];
                for (int j = 0; j < num; j++) {
                    result[i][j] = raw[pos];
                    pos = (short) (pos + 1);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    private short[][] parseActions(byte[] data) {
        short[] raw = bytesToShorts(data);
        this.actionTotal = readCount(raw, 1);
        short pos = 3;
        short[][] result = new short[this.actionTotal][];
        try {
            for (int i = 0; i < this.actionTotal; i++) {
                short num = raw[pos];
                pos = (short) (pos + 1);
                // Same stop rule as parseFrames, with one short per entry.
                if (num < 0 || num > raw.length - pos) {
                    break;
                }
                result[i] = new short[num];
                for (int j = 0; j < num; j++) {
                    result[i][j] = raw[pos];
                    pos = (short) (pos + 1);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    // Little-endian byte pairs to shorts.
    private static short[] bytesToShorts(byte[] data) {
        short[] result = new short[data.length >> 1];
        // A trailing odd byte is ignored.
        for (int i = 0; i + 1 < data.length; i += 2) {
            result[i >> 1] = (short) ((data[i] & 255) | ((data[i + 1] & 255) << 8));
        }
        return result;
    }

    private static short[] readShorts(String folder, String file) {
        short[] res = (short[]) null;
        InputStream is = null;
        try {
            String path = file;
            if (folder != null) {
                // A non-null folder makes an absolute path "/folder/file". Otherwise the name is
                // used as given.
                path = "/" + folder + "/" + file;
            }
            is = ResourceLoader.getInstance().openResource(path);
            ByteArrayOutputStream bs = new ByteArrayOutputStream(1024);
            byte[] buff = new byte[128];
            while (true) {
                int size = is.read(buff);
                if (size == -1) {
                    break;
                }
                bs.write(buff, 0, size);
            }
            byte[] data = bs.toByteArray();
            res = new short[data.length >> 1];
            for (int i = 0; i < data.length; i += 2) {
                res[i >> 1] = (short) ((data[i] & 255) | ((data[i + 1] & 255) << 8));
            }
            is.close();
            bs.close();
        } catch (Exception e) {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
            }
        }
        return res;
    }

    public final Rect getActionFrameBounds(int actionIndex, int frameIndex) {
        // Out-of-range indices give null here, whereas getFrameBounds returns an empty Rect for a
        // bad frame.
        if (actionIndex < 0 || actionIndex >= this.actions.length || frameIndex < 0 || frameIndex >= this.actions[actionIndex].length) {
            return null;
        }
        return getFrameBounds(this.actions[actionIndex][frameIndex]);
    }

    public final Rect getFrameBounds(int frameIndex) {
        // The bounds start at 0, so the box always contains the origin. A single part at (5, 5)
        // sized 10x10 gives Rect(0, 0, 15, 15).
        int minY = 0;
        int maxY = 0;
        int maxX = 0;
        int minX = 0;
        if (frameIndex < 0 || frameIndex >= this.frames2.length || this.frames2[frameIndex] == null) {
            return new Rect(0, 0, 0, 0);
        }
        int n = this.frames2[frameIndex].length;
        short[][] f = this.frames2[frameIndex];
        for (int j = 0; j < n; j++) {
            int index = Math.abs(f[j][0]);
            if (index >= this.frames.length) {
                continue;
            }
            int x = f[j][1];
            int y = f[j][2];
            int w = this.frames[index][2];
            int h = this.frames[index][3];
            if (x < minX) {
                minX = x;
            }
            if (x + w > maxX) {
                maxX = x + w;
            }
            if (y < minY) {
                minY = y;
            }
            if (y + h > maxY) {
                maxY = y + h;
            }
        }
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }

    public static final void drawActionFrame(Graphics g, SpriteSet sprite, Image img, int actionIndex, int frameIndex, int x, int y) {
        // Frame numbers past the row are clamped to its last frame. Negative ones are passed on.
        if (frameIndex > sprite.actions[actionIndex].length - 1) {
            frameIndex = sprite.actions[actionIndex].length - 1;
        }
        drawFrameParts(g, sprite, img, sprite.actions[actionIndex][frameIndex], x, y);
    }

    private static void drawFrameParts(Graphics g, SpriteSet sprite, Image img, int frameIndex, int x, int y) {
        if (frameIndex < 0 || frameIndex >= sprite.frameCount || sprite.frames2[frameIndex] == null) {
            return;
        }
        int n = sprite.frames2[frameIndex].length;
        for (int j = 0; j < n; j++) {
            int transform = sprite.frames2[frameIndex][j][3];
            // The part number's sign is dropped before lookup, and parts past the table are
            // skipped.
            int index = Math.abs(sprite.frames2[frameIndex][j][0]);
            if (index >= sprite.frames.length) {
                continue;
            }
            int pixelX = x + sprite.frames2[frameIndex][j][1];
            int pixelY = y + sprite.frames2[frameIndex][j][2];
            short[] s = sprite.frames[index];
            drawPart(g, img, s[0], s[1], pixelX, pixelY, s[2], s[3], transform);
        }
    }

    /**
     * Draws action 0 with the set's own image.
     */
    public static void drawDefault(Graphics g, SpriteSet sprite, int imageIndex, int frameIndex, int x, int y) {
        drawActionFrame(g, sprite, sprite.image, 0, frameIndex, x, y);
    }

    private static void drawPart(Graphics g, Image img, int srcX, int srcY, int dstX, int dstY, int w, int h, int transform) {
        // Map the stored part transform code to a drawRegion transform and anchor.
        int t;
        int anchor = 20;
        switch (transform) {
            case 1:
                // MIDP Sprite transform values: 2 is TRANS_MIRROR, 1 is TRANS_MIRROR_ROT180 and 3
                // is TRANS_ROT180.
                t = 2;
                break;
            case 2:
                t = 1;
                break;
            case 3:
                t = 3;
                break;
            // The rotated and mirrored cases also anchor on the top-left corner, so the turned
            // region starts at the clip origin (dstX, dstY). 20 is TOP | LEFT.
            case 4:
                t = 5;
                anchor = 20;
                break;
            case 5:
                t = 6;
                anchor = 20;
                break;
            case 6:
                t = 7;
                anchor = 20;
                break;
            case 7:
                t = 4;
                break;
            default:
                t = 0;
                break;
        }
        // drawRegion throws IllegalArgumentException when the source area leaves the image, so
        // width and height are trimmed to its edges first.
        if (t > 0) {
            g.setClip(dstX, dstY, w, h);
            if (srcX + w > img.getWidth()) {
                w = img.getWidth() - srcX;
            }
            if (srcY + h > img.getHeight()) {
                h = img.getHeight() - srcY;
            }
            g.drawRegion(img, srcX, srcY, w, h, t, dstX, dstY, anchor);
            return;
        }
        // Code 0 and any unmapped code draw untransformed: the part is clipped and the whole image
        // is offset.
        g.setClip(dstX, dstY, w, h);
        g.drawImage(img, dstX - srcX, dstY - srcY, 20);
    }
}
