/*
 * Runs one step per execute call until done, then advances the screens by 10. Step 0 gives actors
 * their indices. Step 1 requests missing fills one at a time from the combat handler and stores
 * each reply. Step 2 waits until every fill is loaded. Step 3 attaches each fill to its actor. The
 * combat handler's pending flag is the hand-off between a request and its reply.
 */
package unnamed;

public final class StepwiseLoadTask implements Drawable {

    private ScreenSwitcher screens;
    private boolean waiting = false;
    private boolean done;
    private byte step = 0;

    public StepwiseLoadTask(ScreenSwitcher screens) {
        this.screens = screens;
        this.done = false;
    }

    public void execute() {
        ItemBag bag = Session.getInstance().getMapData();
        byte memberCount = bag.getMonsterCount();
        GameContext context = GameContext.getInstance();
        
        // Actor ids start at 1, so actor i + 1 gets index i in the map data's id array.
        if (this.step == 0) {
            context.setIds(bag.getIds());
            for (int i = 0; i < memberCount; ++i) {
                Character entity = context.getActor(i + 1);
                if (entity == null) {
                    Actor actor = (Actor) GameContext.getInstance().getActor(i + 1);
                    if (actor == null) {
                        continue;
                    }
                    actor.setIndex(i);
                    continue;
                }
                ((Actor) entity).setIndex(i);
            }
            this.waiting = false;
            ++this.step;
            return;
        }
        // Only the first id without a fill is requested per call. After the reply is stored, the
        // next call rescans from the start, so step 2 comes only after a full scan finds a fill
        // for every id.
        if (this.step == 1) {
            if (!this.waiting) {
                for (int i = 0; i < memberCount; ++i) {
                    GradientFill fill = context.getFill(bag.getIds()[i]);
                    if (fill != null) {
                        continue;
                    }
                    // pending is cleared before the request, so a flag left from an earlier reply
                    // is not taken as this answer.
                    PacketDispatcher.getCombatHandler().pending = false;
                    PacketDispatcher.getCombatHandler().requestLoad(bag.getIds()[i]);
                    this.waiting = true;
                    return;
                }
                ++this.step;
                return;
            } 
            // While waiting with no reply yet, the call does nothing; step 1 is retried on the
            // next call.
            if (PacketDispatcher.getCombatHandler().pending) {
                PacketDispatcher.getCombatHandler().pending = false;
                context.setData(PacketDispatcher.getCombatHandler().data);
                this.waiting = false;
                return;
            }
        } else {
            if (this.step == 2) {
                int fillCount = context.getCount();
                // Returns at the first fill that is present but not loaded; null entries are
                // skipped. The step advances only when every present fill reports loaded.
                for (int i = 0; i < fillCount; ++i) {
                    GradientFill fill = context.getFillAt(i);
                    if (fill == null) continue;
                    boolean loaded = fill.isLoaded();
                    if (loaded) continue;
                    return;
                }
                ++this.step;
                return;
            }
            if (this.step == 3) {
                for (int i = 0; i < memberCount; ++i) {
                    Actor actor = (Actor) context.getActor(i + 1);
                    if (actor == null) {
                        continue;
                    }
                    actor.attach(context.getFill(bag.getIds()[i]), i);
                }
                // After step 3 the step value matches no branch and done is true, so later calls
                // change nothing.
                ++this.step;
                this.done = true;
                this.screens.advance(10);
                return;
            }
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
