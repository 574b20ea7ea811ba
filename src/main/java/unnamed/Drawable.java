package unnamed;

/**
 * A job the game loop's task queue (EventBus) runs once per tick until it reports done.
 */
public interface Drawable {
    /**
     * Does one step of the job.
     */
    void execute();

    boolean isDone();

    /**
     * Tasks of higher priority run first.
     */
    byte getPriority();

    /**
     * The queue runs only the tasks of the group it is set to.
     */
    byte getGroup();
}
