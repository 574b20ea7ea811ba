package unnamed;

/**
 * Stand-in for the ad service that showed an advertisement on the splash screen before the game
 * started. The ad network cannot be reached, so there is nothing to show: update() has no ad to
 * advance and isDone() reports at once that the ad is over, so the start-up goes on.
 */
public final class AdManager {
    private static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
    }

    /**
     * Called once per splash frame; with no ad there is nothing to advance.
     */
    public final void update() {
    }

    public final boolean isDone() {
        return true;
    }
}
