package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The dialog panel GameController clears when a game starts or the session is dropped, advances
 * each frame while no transition runs, and paints above the menu panel.
 * No file of the recovered program hands it anything to show (its callers only clear, update
 * and paint it, and the class it stood for is not among the recovered files), so it holds nothing
 * and these calls are hooks that act on no content.
 */
public final class DialogPanel {
    private static DialogPanel instance;

    public static DialogPanel getInstance() {
        if (instance == null) {
            instance = new DialogPanel();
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
