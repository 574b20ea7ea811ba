/*
 * Holds a shared stack of widgets in which the last entry is the top. Keys and type queries go to
 * the topmost widget that is both visible and active. paintAll draws active widgets from bottom to
 * top, so later entries cover earlier ones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WidgetStack {
    private static WidgetStack instance;
    private ObjectList widgets = new ObjectList(5, 1);

    public static WidgetStack getInstance() {
        if (instance == null) {
            instance = new WidgetStack();
        }
        return instance;
    }

    /**
     * A widget already on the stack is stored again at its existing index instead of being added
     * twice, so it keeps its place rather than moving to the top.
     */
    public final void push(Widget widget) {
        int index;
        if ((index = this.widgets.indexOf(widget)) == -1) {
            this.widgets.add(widget);
            return;
        }
        this.widgets.set(widget, index);
    }

    /**
     * Removes up to two widgets from the top; pop does nothing once the stack is empty.
     */
    public final void popTwo(int variant) {
        for (int i = 0; i < 2; ++i) {
            this.pop();
        }
    }

    public final void pop() {
        if (this.widgets.size() > 0) {
            this.widgets.removeAt(this.widgets.size() - 1);
        }
    }

    public final void clear() {
        this.widgets.clear();
    }

    private Widget getWidget(int index) {
        return (Widget) this.widgets.get(index);
    }

    public final void enableAll(boolean variant) {
        for (int i = this.widgets.size() - 1; i >= 0; --i) {
            Widget widget;
            (widget = this.getWidget(i)).active = true;
        }
    }

    /**
     * Only the topmost eligible widget sees the key, and its result is returned even when it is
     * null; with no eligible widget the result is code 2, the same code MessageBox returns for an
     * unhandled key.
     */
    public final KeyResult dispatchKey(int keyCode) {
        for (int i = this.widgets.size() - 1; i >= 0; --i) {
            Widget widget;
            if (!((widget = this.getWidget(i)).visible & widget.active)) continue;
            KeyResult result;
            return result = widget.handleKey2(keyCode);
        }
        return new KeyResult(2);
    }

    public final void paintAll(Graphics g) {
        for (int i = 0; i < this.widgets.size(); ++i) {
            Widget widget;
            if (!(widget = this.getWidget(i)).active) continue;
            widget.paint(g);
        }
    }

    /**
     * Returns -1 when no widget is both visible and active.
     */
    public final byte getTopType() {
        for (int i = this.widgets.size() - 1; i >= 0; --i) {
            Widget widget;
            if (!((widget = this.getWidget(i)).visible & widget.active)) continue;
            return widget.getType();
        }
        return -1;
    }
}
