/*
 * Carries a key outcome code, such as MessageBox's 0, 1 or 2, plus an optional value.
 */
package unnamed;

public final class KeyResult {
    public int code;
    public int value;

    public KeyResult(int code) {
        this.code = code;
    }

    public KeyResult(int code, int value) {
        this.code = code;
        this.value = value;
    }
}
