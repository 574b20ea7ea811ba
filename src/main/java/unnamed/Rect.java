package unnamed;

/**
 * A plain rectangle: top-left corner and size. Fields are public and set directly by the screens
 * and sprite code; the static helpers work on loose coordinates as well.
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The smallest rectangle holding both. A rectangle with no area does not count, so the other
     * one comes back as a copy; when both are empty the result is empty too.
     */
    public static Rect union(Rect a, Rect b) {
        if (a == null || a.width <= 0 || a.height <= 0) {
            return b == null ? new Rect() : new Rect(b.x, b.y, b.width, b.height);
        }
        if (b == null || b.width <= 0 || b.height <= 0) {
            return new Rect(a.x, a.y, a.width, a.height);
        }
        int left = Math.min(a.x, b.x);
        int top = Math.min(a.y, b.y);
        int right = Math.max(a.x + a.width, b.x + b.width);
        int bottom = Math.max(a.y + a.height, b.y + b.height);
        return new Rect(left, top, right - left, bottom - top);
    }

    /**
     * True when the point (px, py) lies inside the rectangle; the right and bottom edges are
     * outside.
     */
    public static boolean contains(int px, int py, int x, int y, int width, int height) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /**
     * True when the two rectangles share at least one pixel.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
