package unnamed;

/**
 * Brings a player that the region list (88/REGION) names for the first time into view: on its run
 * the player is built (its hero look loads with it) and put in a free slot of GameContext, named
 * by the list like the players already there. PlayerStateMessage queues at most three of them per
 * list, so the looks load a few at a time. A player that came in meanwhile (matched by its record
 * id, as the region list matches them) is not added twice; with all 10 slots taken it is dropped.
 */
public final class AddItemTask implements Drawable {
    private EquipBase entry;
    private boolean done;

    public AddItemTask(EquipBase entry) {
        this.entry = entry;
        this.done = false;
    }

    public void execute() {
        if (this.done) {
            return;
        }
        this.done = true;
        GameContext context = GameContext.getInstance();
        for (int i = 0; i < 10; i++) {
            Summon summon = context.getSummon(i);
            if (summon != null && summon.getItem().member.id == this.entry.member.id) {
                return;
            }
        }
        Summon summon = new Summon(this.entry);
        summon.setSelected(true);
        summon.setHighlighted(true);
        context.addSummon(summon);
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
