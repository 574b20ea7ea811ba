package unnamed;

/**
 * What a monster, NPC or pet is spawned from: its kind (type), how it attacks (attackType 1 is
 * the ranged attack the skill controller checks for) and whether it attacks on sight.
 */
public final class MonsterTemplate {
    private short id;
    private byte type;
    private byte attackType;
    private boolean aggressive;

    public MonsterTemplate(short id, byte type, byte attackType, boolean aggressive) {
        this.id = id;
        this.type = type;
        this.attackType = attackType;
        this.aggressive = aggressive;
    }

    public final short getId() {
        return this.id;
    }

    public final byte getType() {
        return this.type;
    }

    public final byte getAttackType() {
        return this.attackType;
    }

    public final boolean isAggressive() {
        return this.aggressive;
    }
}
