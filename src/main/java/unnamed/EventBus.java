package unnamed;

import java.util.Vector;

/**
 * The game loop's task queue. GameController adds loading tasks to it while a map loads and ticks
 * it once per frame; packet handlers add tasks that must wait until the world is ready. Every tick
 * runs each task of the current group once and drops the tasks that report done.
 */
public final class EventBus {
    private static EventBus instance;
    private Vector tasks = new Vector(5, 5);
    /**
     * Only tasks whose group equals this value run. All queued tasks use group 0, and
     * GameController sets 0 once the map data is in place.
     */
    private byte mode;

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * A task of higher priority is run before the tasks of lower priority already queued; tasks of
     * equal priority keep their order.
     */
    public final void add(Drawable task) {
        int i = 0;
        int size = this.tasks.size();
        while (i < size && ((Drawable) this.tasks.elementAt(i)).getPriority() >= task.getPriority()) {
            i++;
        }
        this.tasks.insertElementAt(task, i);
    }

    public final void update() {
        for (int i = 0; i < this.tasks.size(); i++) {
            Drawable task = (Drawable) this.tasks.elementAt(i);
            if (task.getGroup() == this.mode) {
                task.execute();
            }
        }
        // Done tasks are removed from the end down, so the indexes still to be checked stay valid.
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            if (((Drawable) this.tasks.elementAt(i)).isDone()) {
                this.tasks.removeElementAt(i);
            }
        }
    }

    /**
     * Drops every queued task, run or not.
     */
    public final void reset() {
        this.tasks.removeAllElements();
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }
}
