/*
 * Prints tagged messages to standard output when the static level allows it: at level 5 both info,
 * which needs 2, and error, which needs 0, print. The record methods only read the system clock.
 */
package unnamed;

public final class Log {
    private static byte level = 5;

    public static void info(String m) {
        if (level >= 2) {
            System.out.print("INFO:");
            System.out.println(m);
        }
    }

    public static void error(String m) {
        if (level >= 0) {
            System.out.print("ERROR:");
            System.out.println(m);
        }
    }

    public static void recordStart() {
        System.currentTimeMillis();
    }

    public static void recordPause() {
        System.currentTimeMillis();
    }

    public static void recordResume() {
        System.currentTimeMillis();
    }

    public static void recordEnd() {
        System.currentTimeMillis();
    }
}
