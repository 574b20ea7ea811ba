package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of the chat window: marked-up text wrapped to the chat panel, whose links (player
 * names, items) can be selected while browsing. System notices (loot, money) are built from a
 * colour and plain text.
 */
public final class ChatMessage {
    private TextBlock text;

    public ChatMessage(int color, String text) {
        this.text = TextBlock.create(TextBlock.colorText(color, text), ChatScreen3.getInstance().getPanelWidth());
    }

    /**
     * A message whose text is already laid out.
     */
    public ChatMessage(TextBlock text) {
        this.text = text;
    }

    /**
     * Selecting puts the first link under the cursor; unselecting drops the link selection.
     */
    public final void setSelected(boolean selected) {
        this.text.clearSelection();
        if (selected) {
            this.text.selectLink();
        }
    }

    /**
     * Moves the selection to the next link of the message.
     */
    public final void select() {
        this.text.selectLink();
    }

    /**
     * Lays the text out again after the selection changed.
     */
    public final void refresh() {
        this.text.wrap();
    }

    /**
     * Index of the selected link, -1 when none is selected.
     */
    public final int getAmount() {
        return this.text.getSelectedLinkIndex();
    }

    /**
     * Numbers of the selected link: the top byte of the first is the link type (99 a player,
     * 98 an item), the second the player id. Null when no link is selected.
     */
    public final int[] getData() {
        return this.text.getSelectedLinkData();
    }

    public final String getName() {
        return this.text.getSelectedLinkText();
    }

    /**
     * True once the selection has moved past the first link of the message.
     */
    public final boolean isFull() {
        return this.text.getSelectedLinkIndex() > 0;
    }

    public final int getLineCount() {
        return this.text.getLineCount();
    }

    /**
     * Draws the message from (x, y) down and returns the y below it.
     */
    public final int paint(Graphics g, int x, int y, int lineHeight, int color) {
        return this.text.draw(g, x, y, lineHeight, color);
    }
}
