package unnamed;

/**
 * Stand-in for the phone's SMS service, through which the SMS top-up sent its message. No SMS
 * service or billing stands behind it: send() sends nothing, charges nothing and answers that the
 * message did not go, as an unpaid top-up.
 */
public final class SmsSender {
    private SmsSender() {
    }

    /** Would send text to number; there is no service, so nothing is sent: false. */
    public static boolean send(String number, String text) {
        return false;
    }
}
