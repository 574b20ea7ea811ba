package unnamed;

public final class BagScreen extends ItemList {
    private static BagScreen instance;
    private byte pageSize;

    public static BagScreen getInstance() {
        return instance;
    }

    /**
     * Drops the bag of the last session when a game starts; the bag reply of the new one creates
     * it again.
     */
    public static void reset() {
        instance = null;
    }

    public static void create(short t) {
        instance = new BagScreen(t);
    }

    /**
     * Copies every item of the current box into a new one sized t. create must have run first,
     * since instance is read without a check.
     */
    public static void rebuild(short t) {
        BagScreen newBox = new BagScreen(t);
        for (int i = 0; i < instance.count; i++) {
            newBox.addOrStack(instance.get(i));
        }
        instance = newBox;
    }

    private BagScreen(short t) {
        super(t);
        // Example: a size of 84 gives a page size of 2.
        this.pageSize = (byte) (t / 42);
    }
}
