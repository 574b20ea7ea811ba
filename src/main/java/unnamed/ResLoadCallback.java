package unnamed;

/**
 * Receives the result of a resource load it asked for.
 */
public interface ResLoadCallback {
    void handle(ResResult result);
}
