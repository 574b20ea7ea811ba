/*
 * Declares a single callback that turns a key code into a KeyResult.
 */
package unnamed;

public interface KeyHandler {
    public KeyResult handleKey(int keyCode);
}
