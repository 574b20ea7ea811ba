package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;

/**
 * The map notice shown over the world: one or more lines such as the monsters left, drawn in
 * yellow, or in green once the server reports the goal complete. It also carries the revive
 * countdown (channel counts the elapsed milliseconds up to startTime while active) and the
 * pending request counters that a revive resets.
 */
public final class Notifier {
    private static Notifier instance;
    private static boolean complete;
    private String[] lines;
    public boolean active;
    public int channel;
    public int endTime;
    public int startTime;
    public int pendingInvites;
    public int pendingTrades;
    public int pendingTeams;
    public boolean enabled;

    public static Notifier getInstance() {
        if (instance == null) {
            instance = new Notifier();
        }
        return instance;
    }

    public static void setComplete(boolean done) {
        complete = done;
    }

    public final void showLine(String line) {
        this.lines = new String[] { line };
    }

    /**
     * Null entries are skipped when painting.
     */
    public final void showLines(String[] lines) {
        this.lines = lines;
    }

    /**
     * The first line shown, or null when there is none.
     */
    public final String getMessage() {
        if (this.lines == null) {
            return null;
        }
        for (int i = 0; i < this.lines.length; ++i) {
            if (this.lines[i] != null) {
                return this.lines[i];
            }
        }
        return null;
    }

    /**
     * Ends the interface session: the scene stack is dropped and the world takes over again, as
     * when its root scene pops.
     */
    public final void fire() {
        EventBus2.getInstance().onStart();
    }

    public final void clear() {
        this.lines = null;
        complete = false;
    }

    /**
     * Advances the revive countdown by the frame time, then draws the notice lines under the top
     * bar.
     */
    public final void paint(Graphics g) {
        if (this.active && this.channel < this.startTime) {
            this.channel += (int) GameLoop.frameTime;
        }
        if (this.lines == null) {
            return;
        }
        GameUtil.setClipScreen(g);
        g.setFont(Fonts.font);
        int y = 40;
        for (int i = 0; i < this.lines.length; ++i) {
            if (this.lines[i] == null) {
                continue;
            }
            // Anchor 20 is TOP | LEFT.
            UiRenderer.drawOutlinedText(g, this.lines[i], 1, 5, y, complete ? 65280 : 16774663, 0, 20);
            y += Fonts.lineHeight + 2;
        }
    }
}
