/*
 * When the player's HP is above max HP, adds a mode 0 SkillCell carrying the excess to the
 * player's effects; for example, HP 120 against max 100 gives an amount of 20. isDone is always
 * true, so the task finishes after one run.
 */
package unnamed;

public final class ResourceSyncTask implements Drawable {

    public void execute() {
        Character character = GameContext.getInstance().getPlayer();
        if (character == null) return;
        
        int maxHp = character.getStats().getMaxHp();
        if (character.getHp() > maxHp) {
            int overflow = character.getHp() - maxHp;
            SkillCell cell = new SkillCell(character);
            cell.setMode((byte) 0);
            cell.setAmount(overflow);
            character.getEffects().add(cell);
        }
    }

    public boolean isDone() {
        return true;
    }

    public byte getPriority() {
        return 1;
    }

    public byte getGroup() {
        return 0;
    }
}
