/*
 * Checks WidgetStack's key routing with Probe widgets whose answer encodes which widget took the
 * key: type times 100 plus the key code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import org.junit.Test;

public class WidgetStackTest {
    /**
     * A widget whose key answer names itself: type 2 given key 5 answers 205.
     */
    static class Probe extends Widget {
        final byte type;

        Probe(int type) {
            this.type = (byte) type;
        }

        public KeyResult handleKey2(int keyCode) {
            return new KeyResult(0, this.type * 100 + keyCode);
        }

        public void paint(Graphics g) {
        }

        public byte getType() {
            return this.type;
        }
    }

    @Test
    public void keysGoToTheTopVisibleActiveWidgetAndPopRemovesIt() {
        WidgetStack stack = new WidgetStack();
        Probe bottom = new Probe(1);
        Probe top = new Probe(2);
        stack.push(bottom);
        stack.push(top);
        // Pushing bottom a second time does not make it the top: the top type stays 2, and two
        // pops later the stack is empty.
        stack.push(bottom);
        assertEquals(2, stack.getTopType());
        assertEquals(205, stack.dispatchKey(5).value);
        top.setVisible(false);
        // With top hidden the key passes to bottom, so 1*100+5 gives 105.
        assertEquals(105, stack.dispatchKey(5).value);
        stack.pop();
        stack.pop();
        assertEquals(-1, stack.getTopType());
        // On an empty stack there is no widget to ask, and the result comes back with code 2.
        assertEquals(2, stack.dispatchKey(5).code);
    }
}
