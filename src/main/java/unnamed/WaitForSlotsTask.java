/*
 * Checks the six skill-bar slots on each run and advances the screens by 10 once every equipped
 * slot's owner reports ready. If constructed with done true, it advances immediately and execute
 * does nothing.
 */
package unnamed;

public final class WaitForSlotsTask implements Drawable {

    private boolean done;
    private ScreenSwitcher screens;

    public WaitForSlotsTask(boolean done, ScreenSwitcher screens) {
        this.done = done;
        if (this.done) {
            screens.advance(10);
        } else {
            this.screens = screens;
        }
    }

    public void execute() {
        if (this.done) {
            return;
        }
        // done is assumed true, then cleared by any equipped slot whose owner is not ready; empty
        // slots count as ready, so a bar with all six slots empty advances on the first run.
        this.done = true;
        SkillBar skillBar = SkillBar.getInstance();
        for (int i = 0; i < 6; ++i) {
            Countdown slot = skillBar.getEquipped(i);
            if (slot == null) continue;
            NpcDef owner = slot.owner;
            boolean ready = owner.isReady();
            if (ready) continue;
            this.done = false;
        }
        if (this.done) {
            this.screens.advance(10);
            return;
        }
    }

    public byte getPriority() {
        return 1;
    }

    public boolean isDone() {
        return this.done;
    }

    public byte getGroup() {
        return 0;
    }
}
