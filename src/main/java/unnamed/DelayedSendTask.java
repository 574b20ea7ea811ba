/*
 * Adds one chat entry the first time execute runs while GameController reports state 1. Calls
 * before that do nothing and keep the task pending, and calls after it do nothing because done is
 * set.
 */
package unnamed;

public final class DelayedSendTask implements Drawable {

    private boolean done;
    private int color;
    private String text;
    private String label;
    private int maxWidth;
    private int slot = -1;
    private byte kind = 1;
    private String hint;

    public DelayedSendTask(byte kind, int slot, String label, String text, String hint, int maxWidth, int unusedValue, boolean unusedFlag) {
        this.label = label;
        this.text = text;
        this.hint = hint;
        this.maxWidth = maxWidth;
        // 16777215 is 0xFFFFFF, so every entry built by this task is drawn in white.
        this.color = 16777215;
        this.done = false;
    }

    public void execute() {
        if (GameController.getInstance().getState() != 1 || this.done) {
            return;
        }
        // done is set before the entry is built, so together with the guard above the entry
        // reaches ChatScreen3 at most once however often execute is called.
        this.done = true;
        TextEntry entry = new TextEntry(this.kind, this.slot, this.label, this.text, this.hint, this.maxWidth, this.color);
        ChatScreen3.getInstance().add(entry);
    }

    public boolean isDone() {
        return this.done;
    }

    public byte getPriority() {
        return 1;
    }

    public byte getGroup() {
        return 0;
    }
}
