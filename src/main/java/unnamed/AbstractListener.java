package unnamed;

/**
 * Told of an action taken on a screen instead of the screen acting itself; MapScreen reports
 * action 2 for the close key.
 */
public interface AbstractListener {
    void onAction(byte action);
}
