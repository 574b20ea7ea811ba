package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Modal text pop-up drawn over the previous screen; it closes itself when the box reports
 * its dismiss result (code 1).
 */
public final class Message extends Scene {
    private MessageBox messageBox;

    /**
     * The one-argument constructor passes position 0.
     */
    public Message(String text, byte position) {
        this.messageBox = new MessageBox();
        this.messageBox.showStyled(text, position);
    }

    public Message(String text) {
        this(text, (byte) 0);
    }

    public final void update() {
    }

    public final void init() {
    }

    public final void onKey(int key) {
        if (this.messageBox.handleKey2(key).code == 1) {
            pop();
        }
    }

    /**
     * The previous screen is painted first so the box appears over it. If there is no previous
     * screen, only the box is drawn.
     */
    public final void paint(Graphics g) {
        if (this.previous != null) {
            this.previous.paint(g);
        }
        this.messageBox.paint(g);
    }
}
