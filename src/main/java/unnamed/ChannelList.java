package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The entries of one chat tab, oldest first, with a browsing cursor (-1 = none). When the list is
 * full the entry at the offset set by setOffset is dropped before a new one is added (tab 0 keeps
 * its first entry). The view shows the last visibleRows lines that end with the cursor entry, or
 * with the newest entry while nothing is selected.
 */
public final class ChannelList {
    private Vector entries;
    private int maxEntries;
    private int visibleRows;
    private int offset;
    private byte cursor;
    /** Index of the entry the view ends with. */
    private int bottom;
    private int cursorY;

    public ChannelList(int maxEntries, int visibleRows) {
        this.entries = new Vector();
        this.maxEntries = maxEntries;
        this.visibleRows = visibleRows;
        this.cursor = -1;
        this.bottom = -1;
    }

    public final int size() {
        return this.entries.size();
    }

    public final ChatSlot get(int index) {
        return (ChatSlot) this.entries.elementAt(index);
    }

    public final ChatSlot getCurrent() {
        return this.get(this.cursor);
    }

    public final byte getCursor() {
        return this.cursor;
    }

    /** Puts the cursor on an entry (-1: none) and scrolls the view to end with it (refresh). */
    public final void setIndex(byte index) {
        this.cursor = index;
        this.refresh();
    }

    /**
     * Index of the entry dropped by the next add on a full list.
     */
    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void add(ChatSlot slot) {
        if (this.entries.size() >= this.maxEntries && this.offset < this.entries.size()) {
            this.entries.removeElementAt(this.offset);
        }
        this.entries.addElement(slot);
        if (this.cursor < 0) {
            this.bottom = this.entries.size() - 1;
        }
    }

    public final void clear() {
        this.entries.removeAllElements();
        this.cursor = -1;
        this.bottom = -1;
    }

    /**
     * Shows the newest entry at the bottom; with select the cursor is put on it, otherwise the
     * cursor is dropped.
     */
    public final void setActive(boolean active, boolean select) {
        if (!active) {
            return;
        }
        this.bottom = this.entries.size() - 1;
        this.cursor = select ? (byte) this.bottom : (byte) -1;
        if (select && this.cursor >= 0) {
            this.getCurrent().getItem().select();
        }
    }

    /**
     * Scrolls the view so it ends with the cursor entry, or with the newest one without a cursor.
     */
    public final void refresh() {
        this.bottom = this.cursor >= 0 ? this.cursor : this.entries.size() - 1;
    }

    /**
     * True when the cursor is on the oldest entry, so browsing cannot go further up.
     */
    public final boolean isFull() {
        return this.cursor <= 0;
    }

    /**
     * Keys 3 (up) and 1 (down) move the cursor to the older and the newer entry; the entry left
     * loses its link selection and the new one selects its first link. The side keys 2 and 0 step
     * to the cursor entry's next link, back to the first after the last.
     */
    public final void move(int key) {
        if (key == 2 || key == 0) {
            if (this.cursor >= 0) {
                this.getCurrent().getItem().select();
            }
            return;
        }
        int target = this.cursor;
        if (key == 3) {
            --target;
        } else if (key == 1) {
            ++target;
        }
        if (target < 0 || target >= this.entries.size() || target == this.cursor) {
            return;
        }
        if (this.cursor >= 0) {
            this.getCurrent().getItem().setSelected(false);
        }
        this.cursor = (byte) target;
        this.getCurrent().getItem().setSelected(true);
        this.refresh();
    }

    /**
     * The y just below the cursor entry as last painted from top with this line height.
     */
    public final int computeHeight(int top, int lineHeight) {
        return this.cursorY > top ? this.cursorY : top + lineHeight;
    }

    /**
     * Paints the entries ending with the bottom entry, newest lowest, within visibleRows lines;
     * the cursor entry gets a bar behind it.
     */
    public final void paint(Graphics g, int x, int y, int width, int lineHeight) {
        if (this.bottom >= this.entries.size()) {
            this.bottom = this.entries.size() - 1;
        }
        int first = this.bottom;
        int lines = 0;
        while (first >= 0) {
            int count = this.get(first).getItem().getLineCount();
            if (lines + count > this.visibleRows && lines > 0) {
                break;
            }
            lines += count;
            --first;
        }
        int rowY = y;
        for (int i = first + 1; i <= this.bottom; ++i) {
            ChatMessage message = this.get(i).getItem();
            int height = message.getLineCount() * lineHeight;
            if (i == this.cursor) {
                g.setColor(3355443);
                g.fillRect(x, rowY, width, height);
            }
            rowY = message.paint(g, x, rowY, lineHeight, 16777215);
            if (i == this.cursor) {
                this.cursorY = rowY;
            }
        }
    }
}
