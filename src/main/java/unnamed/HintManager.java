package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-world hint layer GameController clears when a game starts, advances each in-world frame
 * and paints over the world after the party list.
 * No file of the recovered program hands it anything to show (its callers only clear, update
 * and paint it, and the class it stood for is not among the recovered files), so it holds nothing
 * and these calls are hooks that act on no content.
 */
public final class HintManager {
    private static HintManager instance;

    public static HintManager getInstance() {
        if (instance == null) {
            instance = new HintManager();
        }
        return instance;
    }

    /** Nothing is held, so there is nothing to drop. */
    public final void clear() {
    }

    /** Nothing is held, so there is nothing to advance. */
    public final void update() {
    }

    /** Nothing is held, so nothing is drawn. */
    public final void paint(Graphics g) {
    }
}
