package unnamed;

/**
 * Scene whose key input arrives through handleKey; the controller treats such a screen as taking
 * the whole display, so the world menu is not painted under it.
 */
public abstract class BaseScreen3 extends Scene {

    public abstract void handleKey(int key);

    public void onKey(int key) {
        this.handleKey(key);
    }
}
