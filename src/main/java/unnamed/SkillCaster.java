package unnamed;

/**
 * Attacks of the player on the world map. Each cast runs one CombatTurn: begin() with the skill
 * and the caster's level, the targets are added, and resolve() applies the damage and effects.
 * Attack skills (types 1, 2 and 6) hit every live monster (actor slots 1 to 29, type 1) whose body
 * box overlaps the skill's area on the side the caster faces (direction 0 right, 1 left) and
 * that carries stats (the map's monsters carry none: they are fought in the turn-based battle
 * that the server starts when the hero walks into them); the other types act on the caster.
 * The area follows SkillController.inRange: shape (grade) 2, 3 and 5 a strip valueL - 1 tiles
 * long at half the caster's height, 4 and 6 a square valueM tiles wide valueL tiles ahead, 1 a
 * square valueM tiles wide around the caster, 0 the animation's attack box. The built-in attacks
 * (SkillBar's templates, type 0) carry no damage data of their own, so they hit as a plain
 * physical skill (type 1 with no extra attributes) of their id and level. The category (the
 * caster's job) is passed on by the callers; the area depends on the skill.
 */
public final class SkillCaster {
    private static CombatTurn turn = new CombatTurn();
    private static NpcDef plainHit;

    /** The plain swing with the primary template, over the animation's attack box. */
    public static void normalAttack(PlayerCharacter2 caster, byte category, byte direction) {
        cast(SkillBar.getPrimaryTemplate(), caster, direction, true);
    }

    /** The special weapon's attack; false when nothing stood in its strip. */
    public static boolean castSpecial(NpcDef template, PlayerCharacter2 caster, byte category, byte direction) {
        return cast(template, caster, direction, false);
    }

    /** A bar skill; false when an attack skill found no target, so nothing is spent. */
    public static boolean castSkill(NpcDef skill, PlayerCharacter2 caster, byte category, byte direction) {
        return cast(skill, caster, direction, false);
    }

    private static boolean cast(NpcDef skill, PlayerCharacter2 caster, byte direction, boolean swing) {
        if (skill == null) {
            return false;
        }
        NpcDef used = skill.type == 0 ? plainHit(skill) : skill;
        turn.reset();
        turn.setUnit(caster);
        boolean attack = used.type == 1 || used.type == 2 || used.type == 6;
        if (attack) {
            int[] area = area(skill, caster, direction, swing);
            for (int i = 1; i < 30; i++) {
                Character c = GameContext.getInstance().getActor(i);
                if (c == null || c == caster || c.getType() != 1 || !c.isTargetable() || c.getAnimation() == null
                        || c.getStats() == null) {
                    continue;
                }
                short[] body = c.getAnimation().getBodyBox(c.getFrame());
                if (Rect.intersects(area[0], area[1], area[2], area[3], body[0] + c.getX(), body[1] + c.getY(), body[2], body[3])) {
                    turn.addTarget(c);
                }
            }
            if (turn.getTargetCount() == 0) {
                turn.reset();
                return swing;
            }
        } else {
            turn.addTarget(caster);
        }
        turn.begin(caster, used, caster.getStats().getLevel());
        turn.resolve();
        turn.reset();
        return true;
    }

    /** The physical hit standing in for a built-in attack template. */
    private static NpcDef plainHit(NpcDef template) {
        if (plainHit == null) {
            plainHit = new NpcDef();
            plainHit.type = 1;
        }
        plainHit.id = template.id;
        plainHit.name = template.name;
        plainHit.level = template.level;
        plainHit.valueL = template.valueL;
        return plainHit;
    }

    /** The skill's area in map pixels as {x, y, width, height}. */
    private static int[] area(NpcDef skill, PlayerCharacter2 caster, byte direction, boolean swing) {
        int x = caster.getX();
        int y = caster.getY();
        int half = caster.getHeight() / 2;
        byte shape = swing ? 0 : skill.grade;
        if (!swing && skill == SkillBar.getSecondaryTemplate()) {
            shape = 2;
        }
        if (shape == 2 || shape == 3 || shape == 5) {
            int length = skill.valueL - 1 << 4;
            return new int[]{direction == 1 ? x - length : x, y - half, length, half};
        }
        if (shape == 4 || shape == 6) {
            int size = skill.valueM << 4;
            int ahead = skill.valueL << 4;
            return new int[]{direction == 1 ? x - ahead - size : x + ahead, y - size / 2, size, size};
        }
        if (shape == 1) {
            int size = skill.valueM << 4;
            return new int[]{x - size / 2, y - size / 2, size, size};
        }
        short[] box = caster.getAnimation().getAttackBox(direction);
        return new int[]{box[0] + x, box[1] + y, box[2], box[3]};
    }
}
