package unnamed;

/**
 * A character's current HP or MP as the world loop sees it. get, set and add work on the one held
 * value; the caller clamps it to the maximum.
 */
public final class IntValue {
    private int value;

    public IntValue() {
    }

    public IntValue(int value) {
        this.value = value;
    }

    public final int get() {
        return this.value;
    }

    public final void set(int value) {
        this.value = value;
    }

    public final void add(int amount) {
        this.value += amount;
    }
}
