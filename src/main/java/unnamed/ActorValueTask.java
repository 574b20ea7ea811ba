package unnamed;

/**
 * A value for another player in view that arrived for a later sequence than the one the player
 * shows now (reply 88/META mode 0, Summon.getSequence). It stays queued until the player reaches
 * that sequence, then the value is applied.
 */
public final class ActorValueTask implements Drawable {
    private int sequence;
    private Summon actor;
    private short value;
    private boolean done;

    public ActorValueTask(int sequence, Summon actor, short value) {
        this.sequence = sequence;
        this.actor = actor;
        this.value = value;
        this.done = false;
    }

    public void execute() {
        if (!this.done && this.actor.getSequence() == this.sequence) {
            this.actor.setValue(this.value);
            this.done = true;
        }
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
