/*
 * Keeps a queue of touch points and tests the current pointer against on-screen direction zones.
 * The queue is a doubly linked list that starts from a (-1, -1) node and never becomes empty:
 * enqueue appends at the tail, dequeue moves the head past a consumed node, and flush drops
 * everything before the newest node. Each direction zone is built from three triangles around the
 * buttonBounds rectangle and is tested against the pointer given to setPointer.
 */
package unnamed;

public final class TouchInput {
    private static TouchNode head;
    private static TouchNode tail;
    private static int pointerX;
    private static int pointerY;
    /**
     * Button rectangle stored as x, y, width, height; the direction zones use its corners as
     * triangle vertices.
     */
    public static final int[] buttonBounds = new int[]{125, 438, 104, 61};
    /**
     * Parallel tables: the entry at an index in keyCodes pairs with the entry at the same index in
     * keyMap.
     */
    public static final int[] keyCodes = new int[]{49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 48, 35};
    public static final int[] keyMap = new int[]{6, 23, 8, 24, 5, 25, 7, 26, 9, 11, 10, 12};
    /**
     * Scratch arrays reused by every isInsideTriangle call, one for the three edge vectors and one
     * for the three vertex-to-pointer vectors.
     */
    private static int[] edgeVecs = new int[6];
    private static int[] pointVecs = new int[6];

    /**
     * Relies on a non-null tail, which the static initializer provides; the new node links back to
     * the old tail.
     */
    public static void enqueue(int x, int y) {
        TouchNode node = new TouchNode(x, y);
        node.prev = tail;
        tail.hasNext = true;
        tail.next = node;
        tail = node;
    }

    public static void dequeue() {
        // The head advances only when its node is both consumed and done and a newer node exists,
        // so the last node is never dropped. Unlinking the node behind the head keeps at most one
        // older node reachable.
        if (head.consumed && head.done && head.next != null) {
            TouchNode prevNode;
            if ((prevNode = head.prev) != null) {
                prevNode.next = null;
            }
            head.prev = null;
            head = head.next;
        }
    }

    public static TouchNode getHead() {
        return head;
    }

    public static TouchNode getTail() {
        return tail;
    }

    public static void consumeHead() {
        head.consume();
    }

    public static void flush() {
        // Marks the newest node consumed and makes it the head, which drops every node queued
        // before it.
        tail.consume();
        head = tail;
    }

    public static int getHeadY() {
        return head.touchY;
    }

    public static void resetPointer() {
        pointerX = 0;
        pointerY = 0;
    }

    public static void setPointer(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    public static boolean isDownPressed() {
        // Each direction is the union of three triangles, checked in turn until one of them
        // contains the pointer.
        if (isInsideTriangle(183, 568, 96, 549, buttonBounds[0], buttonBounds[1] + buttonBounds[3])) {
            return true;
        }
        if (isInsideTriangle(183, 568, buttonBounds[0], buttonBounds[1] + buttonBounds[3], buttonBounds[0] + buttonBounds[2], buttonBounds[1] + buttonBounds[3])) {
            return true;
        }
        return isInsideTriangle(183, 568, buttonBounds[0] + buttonBounds[2], buttonBounds[1] + buttonBounds[3], 265, 547);
    }

    public static boolean isUpPressed() {
        if (isInsideTriangle(178, 372, buttonBounds[0], buttonBounds[1], 96, 396)) {
            return true;
        }
        if (isInsideTriangle(178, 372, buttonBounds[0] + buttonBounds[2], buttonBounds[1], buttonBounds[0], buttonBounds[1])) {
            return true;
        }
        return isInsideTriangle(178, 372, 268, 393, buttonBounds[0] + buttonBounds[2], buttonBounds[1]);
    }

    public static boolean isRightPressed() {
        if (isInsideTriangle(268, 393, 312, 471, buttonBounds[0] + buttonBounds[2], buttonBounds[1])) {
            return true;
        }
        if (isInsideTriangle(312, 471, buttonBounds[0] + buttonBounds[2], buttonBounds[1] + buttonBounds[3], buttonBounds[0] + buttonBounds[2], buttonBounds[1])) {
            return true;
        }
        return isInsideTriangle(312, 471, 265, 547, buttonBounds[0] + buttonBounds[2], buttonBounds[1] + buttonBounds[3]);
    }

    public static boolean isLeftPressed() {
        if (isInsideTriangle(buttonBounds[0], buttonBounds[1], 52, 468, 96, 396)) {
            return true;
        }
        if (isInsideTriangle(buttonBounds[0], buttonBounds[1], buttonBounds[0], buttonBounds[1] + buttonBounds[3], 52, 468)) {
            return true;
        }
        return isInsideTriangle(buttonBounds[0], buttonBounds[1] + buttonBounds[3], 96, 549, 52, 468);
    }

    // true when the pointer lies on the inner side of all three edges
    private static boolean isInsideTriangle(int vax, int vay, int vbx, int vby, int vcx, int vcy) {
        int[] arrv = edgeVecs;
        arrv[0] = vbx - vax;
        arrv[1] = vby - vay;
        arrv[2] = vcx - vbx;
        arrv[3] = vcy - vby;
        arrv[4] = vax - vcx;
        arrv[5] = vay - vcy;
        arrv = pointVecs;
        arrv[0] = pointerX - vax;
        arrv[1] = pointerY - vay;
        arrv[2] = pointerX - vbx;
        arrv[3] = pointerY - vby;
        arrv[4] = pointerX - vcx;
        arrv[5] = pointerY - vcy;
        // Each cross product of an edge with the vector from that edge's start to the pointer must
        // be non-negative. Points on an edge therefore count as inside, and the vertices must be
        // listed clockwise as seen on screen, with y pointing down. For A(0,0), B(10,0), C(0,10)
        // and the pointer at (1,1), the products are 10, 80 and 10, so the pointer is inside;
        // listing the vertices the other way round gives a negative product for every inside
        // point.
        for (int i = 0; i < 3; ++i) {
            int ax = edgeVecs[i << 1];
            int ay = edgeVecs[(i << 1) + 1];
            int bx = pointVecs[2 * i];
            int by = pointVecs[2 * i + 1];
            if (ax * by - bx * ay >= 0) continue;
            return false;
        }
        return true;
    }

    /**
     * Bounds are exclusive on all sides: with x 10 and w 20, only pointerX values 11 to 29 count.
     */
    public static boolean isInRect(int x, int y, int w, int h) {
        int px = pointerX - x;
        int py = pointerY - y;
        if (px > 0 && px < w && py > 0 && py < h) {
            return true;
        }
        return false;
    }

    static {
        // The starting node gives head and tail a non-null value, so enqueue and getHeadY need no
        // check for an empty queue.
        tail = head = new TouchNode(-1, -1);
    }
}
