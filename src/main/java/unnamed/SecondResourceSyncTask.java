/*
 * When the player's MP is above max MP, adds a mode 1 SkillCell carrying the excess to the
 * player's effects. It then resets the stats cooldown to 0 whether or not MP overflowed. Nothing
 * happens when there is no player. isDone is always true.
 */
package unnamed;

public final class SecondResourceSyncTask implements Drawable {

    public void execute() {
        Character character = GameContext.getInstance().getPlayer();
        if (character == null) return;
        
        int maxMp = character.getStats().getMaxMp();
        if (character.getMp() > maxMp) {
            int overflow = character.getMp() - maxMp;
            SkillCell cell = new SkillCell(character);
            cell.setMode((byte) 1);
            cell.setAmount(overflow);
            character.getEffects().add(cell);
        }
        character.getStats().cooldown = 0;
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
