package unnamed;

/**
 * A server dialog (reply 0x31 of the game state handler): its kind, title, the labels of its two
 * buttons, and the description, hint, extra and footer texts.
 */
public final class DialogInfo {
    public final byte kind;
    public final String title;
    public final String[] buttons;
    public final String description;
    public final String hint;
    public final String extra;
    public final String footer;

    public DialogInfo(byte kind, String title, String[] buttons, String description, String hint, String extra, String footer) {
        this.kind = kind;
        this.title = title;
        this.buttons = buttons;
        this.description = description;
        this.hint = hint;
        this.extra = extra;
        this.footer = footer;
    }
}
