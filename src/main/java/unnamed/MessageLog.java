package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * System messages shown over the world, centred near the top of the screen. Each message stays
 * for SHOW_MILLIS; at most MAX_LINES are kept, the oldest dropped first.
 */
public final class MessageLog {
    private static final int MAX_LINES = 3;
    private static final long SHOW_MILLIS = 3000L;
    private static MessageLog instance;
    private Vector texts = new Vector(MAX_LINES);
    private Vector times = new Vector(MAX_LINES);

    public static MessageLog getInstance() {
        if (instance == null) {
            instance = new MessageLog();
        }
        return instance;
    }

    public final void append(String text) {
        if (text == null) {
            return;
        }
        if (this.texts.size() == MAX_LINES) {
            this.texts.removeElementAt(0);
            this.times.removeElementAt(0);
        }
        this.texts.addElement(text);
        this.times.addElement(new Long(System.currentTimeMillis()));
    }

    public final void clear() {
        this.texts.removeAllElements();
        this.times.removeAllElements();
    }

    public final void paint(Graphics g) {
        long now = System.currentTimeMillis();
        while (this.times.size() > 0 && now - ((Long) this.times.elementAt(0)).longValue() > SHOW_MILLIS) {
            this.texts.removeElementAt(0);
            this.times.removeElementAt(0);
        }
        GameUtil.setClipScreen(g);
        g.setFont(Fonts.font);
        for (int i = 0; i < this.texts.size(); ++i) {
            // The outline is drawn from the plain text, the marked-up text over it, centred.
            TextBlock block = TextBlock.create((String) this.texts.elementAt(i));
            int x = GameConfig.halfWidth - block.getWidth() / 2;
            UiRenderer.drawOutlinedTextDefault(g, TextBlock.plainText((String) this.texts.elementAt(i)), 1, x, 40 + i * (Fonts.lineHeight + 2), 0, 0);
            block.drawLine(g, 0, x, 40 + i * (Fonts.lineHeight + 2), 16777215);
        }
    }
}
