package unnamed;

/**
 * The screen that owns a Panel. When a panel's action has changed what the owner lists, the panel
 * asks it to reload.
 */
public interface Drawable2 {
    void refresh();
}
