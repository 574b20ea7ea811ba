/*
 * Holds one touch point with its creation time and its links in the TouchInput queue; consume sets
 * both flags that dequeue needs before it moves past the node.
 */
package unnamed;

public final class TouchNode {
    public TouchNode prev;
    public TouchNode next;
    public int touchX;
    public int touchY;
    public long timeMillis;
    public boolean hasNext;
    public boolean consumed;
    public boolean done;

    public TouchNode(int x, int y) {
        touchX = x;
        touchY = y;
        timeMillis = System.currentTimeMillis();
    }

    public final void consume() {
        consumed = true;
        done = true;
    }
}
