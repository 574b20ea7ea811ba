package unnamed;

/**
 * Told to re-read its data when the state it shows has changed.
 */
public interface DataListener {
    void refresh();
}
