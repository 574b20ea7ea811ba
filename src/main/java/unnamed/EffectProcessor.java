/*
 * Applies numbered effect codes to a character, and turns a numbered property code with up to
 * three values into display text. applyEffect switches on the effect code. Most codes are
 * forwarded to a StatEffect factory, some expand into several codes, and codes 2305 to 2309 manage
 * ranked states kept as flags on the character. A state code removes the states it outranks (buff,
 * state and flag together) before it sets its own flag. describeEffect picks a template holding
 * the markers x, y and z, may drop its "-y" range part, and then fills the markers through
 * replaceMarker and removeMarker, which edit the shared buffer in place.
 */
package unnamed;

/**
 * The class is final and is reached through getInstance; its only field is the shared instance, so
 * calls to applyEffect depend on their arguments and the character, not on processor state.
 */
public final class EffectProcessor {

    /**
     * Set on the first getInstance call and then reused; no other code in the class assigns it.
     */
    private static EffectProcessor instance;

    /**
     * Returns the shared instance, building it when the field is still null; every later call
     * returns that same object.
     */
    public static EffectProcessor getInstance() {
        if (instance == null)
            instance = new EffectProcessor();

        return instance;
    }

    /**
     * Empties one slot of the character's effect container by calling remove and then clear with
     * the same key; only code 2310 uses it, with key 0 or 1.
     */
    private static void clearEffect(Character mc, byte eo) {
        mc.getEffects().remove(eo);
        mc.getEffects().clear(eo);
    }

    /**
     * Applies one effect code to ch. Usually value and countdown pass straight into the created
     * effects, but 2311 and 2312 use countdown as a percentage, and 2316 scales it into a
     * duration. exert is the source: 2310 reads its faction and 2316 its stats, so it must be
     * non-null for those codes. sendToAll is passed on only by code 524. Codes without a case do
     * nothing, as do codes 2305 to 2309 when ch has flag 256.
     */
    public final void applyEffect(short effect, int value, int countdown, byte colour, Character ch, Character exert, byte level, boolean sendToAll) {
        switch (effect) {
            case 1: {
                // Code 1 clears flags 16 and 8 with their buffs and states, sets flag 32 and
                // attaches an effect from exert. It ends in break rather than return, which gives
                // the same result because nothing follows the switch.
                if (ch.hasFlag((short) 16)) {
                    ch.getEffects().removeBuff((short) 2309);
                    ch.getEffects().removeState((byte) 5);
                    ch.clearFlag((short) 16);
                }
                if (ch.hasFlag((short) 8)) {
                    ch.getEffects().removeBuff((short) 2308);
                    ch.getEffects().removeState((byte) 4);
                    ch.clearFlag((short) 8);
                }
                ch.setFlag((short) 32);
                // The value here is a fixed 5000 and the colour is 0, so the caller's value and
                // colour are ignored; countdown and level are kept.
                StatEffect.createAttached(ch, exert, (short) 1, 5000, countdown, 0, true, (byte) 0, 0, level);
                // Sprite 6 also gets the fixed 5000 rather than value.
                ActorSprite.spawn(ch, (short) 6, 5000, true, 0, (byte) 0, level);
                break;
            }
            case 266:
            case 269:
            case 514:
            case 516:
            case 517:
            case 520:
            case 521:
            case 522:
            case 775:
            case 777:
            case 778:
            case 779:
            case 780:
            case 781:
            case 782:
            case 783:
            case 792:
            case 1032:
            case 1034:
            case 1039:
            case 2053:
            case 2054:
            case 2317:
            case 4098:
            // Every code in this group passes straight through. The effect is created under its
            // own code with the caller's value, countdown, colour and level, 0 for both extra
            // numbers and false for the flag argument.
            case 29451: {
                StatEffect.createWithModifiers(ch, effect, value, countdown, 0, false, colour, 0, level);
                return;
            }
            case 518:
            case 519:
                // Same call as the group above; 518 and 519 only sit under their own labels.
                StatEffect.createWithModifiers(ch, effect, value, countdown, 0, false, colour, 0, level);
                return;
            // Code 523 clears flags 16 and 8 as code 1 does. Then, depending on flags 1, 2 and 4,
            // it shows sprite 8 and creates three short effects under other codes.
            case 523: {
                if (ch.hasFlag((short) 16)) {
                    ch.getEffects().removeBuff((short) 2309);
                    ch.getEffects().removeState((byte) 5);
                    ch.clearFlag((short) 16);
                }
                if (ch.hasFlag((short) 8)) {
                    ch.getEffects().removeBuff((short) 2308);
                    ch.getEffects().removeState((byte) 4);
                    ch.clearFlag((short) 8);
                }
                // Java binds && before ||, so this reads (neither 1 nor 2) or (not 4). The block
                // runs when flag 4 is clear, or when flags 1 and 2 are both clear. For example,
                // flags 1 and 4 set give false || false and skip it, while flag 4 alone gives
                // true.
                if (!ch.hasFlag((short) 1) && !ch.hasFlag((short) 2) || !ch.hasFlag((short) 4)) {
                    ActorSprite.spawn(ch, (short) 8, value, true, 0, colour, level);
                    // The three effects use codes 1036, 1037 and 1039 with a countdown of 50
                    // instead of the caller's. They pass 29696 as the eighth argument, the same
                    // number that is removed as a buff when flag 128 is cleared.
                    StatEffect.createWithModifiers(ch, (short) 1036, value, 50, 0, false, colour, 29696, level);
                    StatEffect.createWithModifiers(ch, (short) 1037, value, 50, 0, false, colour, 29696, level);
                    StatEffect.createWithModifiers(ch, (short) 1039, value, 50, 0, false, colour, 29696, level);
                }
                return;
            }
            // Code 524 clears flags 16 and 8, then reduces value by the target's percent stat
            // before the sprite and the effect both use it.
            case 524: {
                if (ch.hasFlag((short) 16)) {
                    ch.getEffects().removeBuff((short) 2309);
                    ch.getEffects().removeState((byte) 5);
                    ch.clearFlag((short) 16);
                }
                if (ch.hasFlag((short) 8)) {
                    ch.getEffects().removeBuff((short) 2308);
                    ch.getEffects().removeState((byte) 4);
                    ch.clearFlag((short) 8);
                }
                // reducedValue is value minus whatever percentIncrease returns for value and the
                // target's percent stat, so a larger return gives a weaker effect. The same
                // reduced number feeds both calls below.
                int reducedValue = value - CombatFormulas.percentIncrease(value, ch.getStats().getPercentStat());
                ActorSprite.spawn(ch, (short) 7, reducedValue, true, 0, colour, level);
                // The only case that forwards sendToAll. It goes through createForced with exert
                // as the source and true for the flag argument.
                StatEffect.createForced(ch, exert, (short) 524, reducedValue, countdown, 0, true, colour, 0, level, sendToAll);
                return;
            }
            // Code 773 is never created itself. It expands into five effects, codes 769, 770, 771,
            // 772 and 777, each with the caller's value, countdown and colour.
            case 773: {
                StatEffect.createWithModifiers(ch, (short) 769, value, countdown, 0, false, colour, 0, level);
                StatEffect.createWithModifiers(ch, (short) 770, value, countdown, 0, false, colour, 0, level);
                StatEffect.createWithModifiers(ch, (short) 771, value, countdown, 0, false, colour, 0, level);
                StatEffect.createWithModifiers(ch, (short) 772, value, countdown, 0, false, colour, 0, level);
                StatEffect.createWithModifiers(ch, (short) 777, value, countdown, 0, false, colour, 0, level);
                return;
            }
            // These codes use createAttached, which, unlike createWithModifiers, also receives
            // exert.
            case 1025:
            case 1026:
            case 1027:
            case 1028:
            case 1030:
            case 1031:
                StatEffect.createAttached(ch, exert, effect, value, countdown, 0, false, colour, 0, level);
                return;
            // Code 1029 expands into attached effects 1026, 1025, 1027, 1028 and 1031; code 1030
            // is not among them.
            case 1029: {
                StatEffect.createAttached(ch, exert, (short) 1026, value, countdown, 0, false, colour, 0, level);
                StatEffect.createAttached(ch, exert, (short) 1025, value, countdown, 0, false, colour, 0, level);
                StatEffect.createAttached(ch, exert, (short) 1027, value, countdown, 0, false, colour, 0, level);
                StatEffect.createAttached(ch, exert, (short) 1028, value, countdown, 0, false, colour, 0, level);
                StatEffect.createAttached(ch, exert, (short) 1031, value, countdown, 0, false, colour, 0, level);
                return;
            }
            // Codes 2305 to 2309 each set one state flag. Flag 256 blocks all five: the outer test
            // fails and the case breaks out with nothing changed. Otherwise each code first strips
            // the states it displaces, removing the buff, the state and the flag together so the
            // three stay in step.
            case 2305:
                if (!ch.hasFlag((short) 256)) {
                    if (ch.hasFlag((short) 8)) {
                        ch.getEffects().removeBuff((short) 2308);
                        ch.getEffects().removeState((byte) 4);
                        ch.clearFlag((short) 8);
                    }
                    if (ch.hasFlag((short) 16)) {
                        ch.getEffects().removeBuff((short) 2309);
                        ch.getEffects().removeState((byte) 5);
                        ch.clearFlag((short) 16);
                    }
                    // Flag 128 pairs with buff 29696 and state 8. Codes 2305, 2306 and 2307 remove
                    // it, but nothing in applyEffect sets it.
                    if (ch.hasFlag((short) 128)) {
                        ch.getEffects().removeBuff((short) 29696);
                        ch.getEffects().removeState((byte) 8);
                        ch.clearFlag((short) 128);
                    }
                    // State 1 yields to flags 2 and 4. If either is set, the removals above still
                    // happen, but flag 1 is not set and no sprite or effects are made.
                    if (!ch.hasFlag((short) 2) && !ch.hasFlag((short) 4)) {
                        ch.setFlag((short) 1);
                        ActorSprite.spawn(ch, (short) 1, value, true, 0, colour, level);
                        // The four effects 4609 to 4612 get countdown 0 and carry the parent code
                        // 2305 in the eighth argument, where the plain cases pass 0. Codes 2306 to
                        // 2309 follow the same pattern with their own code.
                        StatEffect.createWithModifiers(ch, (short) 4609, value, 0, 0, false, colour, 2305, level);
                        StatEffect.createWithModifiers(ch, (short) 4610, value, 0, 0, false, colour, 2305, level);
                        StatEffect.createWithModifiers(ch, (short) 4611, value, 0, 0, false, colour, 2305, level);
                        StatEffect.createWithModifiers(ch, (short) 4612, value, 0, 0, false, colour, 2305, level);
                    }
                    return;
                }
                break;
            // Code 2306 repeats the removals of 2305 and also outranks flag 1.
            case 2306:
                if (!ch.hasFlag((short) 256)) {
                    if (ch.hasFlag((short) 8)) {
                        ch.getEffects().removeBuff((short) 2308);
                        ch.getEffects().removeState((byte) 4);
                        ch.clearFlag((short) 8);
                    }
                    if (ch.hasFlag((short) 16)) {
                        ch.getEffects().removeBuff((short) 2309);
                        ch.getEffects().removeState((byte) 5);
                        ch.clearFlag((short) 16);
                    }
                    if (ch.hasFlag((short) 128)) {
                        ch.getEffects().removeBuff((short) 29696);
                        ch.getEffects().removeState((byte) 8);
                        ch.clearFlag((short) 128);
                    }
                    // Removing flag 1 here means a character moving from state 1 to state 2 loses
                    // buff 2305 and state 1 before the new effects are made.
                    if (ch.hasFlag((short) 1)) {
                        ch.getEffects().removeBuff((short) 2305);
                        ch.getEffects().removeState((byte) 1);
                        ch.clearFlag((short) 1);
                    }
                    // Only flag 4 blocks this code. It adds effect 4613 on top of the four shared
                    // ones.
                    if (!ch.hasFlag((short) 4)) {
                        ch.setFlag((short) 2);
                        ActorSprite.spawn(ch, (short) 2, value, true, 0, colour, level);
                        StatEffect.createWithModifiers(ch, (short) 4613, value, 0, 0, false, colour, 2306, level);
                        StatEffect.createWithModifiers(ch, (short) 4609, value, 0, 0, false, colour, 2306, level);
                        StatEffect.createWithModifiers(ch, (short) 4610, value, 0, 0, false, colour, 2306, level);
                        StatEffect.createWithModifiers(ch, (short) 4611, value, 0, 0, false, colour, 2306, level);
                        StatEffect.createWithModifiers(ch, (short) 4612, value, 0, 0, false, colour, 2306, level);
                    }
                    return;
                }
                break;
            // Code 2307 ranks highest of the three: it also removes flags 1 and 2, and only flag
            // 256 can block it.
            case 2307:
                if (!ch.hasFlag((short) 256)) {
                    if (ch.hasFlag((short) 8)) {
                        ch.getEffects().removeBuff((short) 2308);
                        ch.getEffects().removeState((byte) 4);
                        ch.clearFlag((short) 8);
                    }
                    if (ch.hasFlag((short) 16)) {
                        ch.getEffects().removeBuff((short) 2309);
                        ch.getEffects().removeState((byte) 5);
                        ch.clearFlag((short) 16);
                    }
                    if (ch.hasFlag((short) 128)) {
                        ch.getEffects().removeBuff((short) 29696);
                        ch.getEffects().removeState((byte) 8);
                        ch.clearFlag((short) 128);
                    }
                    if (ch.hasFlag((short) 1)) {
                        ch.getEffects().removeBuff((short) 2305);
                        ch.getEffects().removeState((byte) 1);
                        ch.clearFlag((short) 1);
                    }
                    if (ch.hasFlag((short) 2)) {
                        ch.getEffects().removeBuff((short) 2306);
                        ch.getEffects().removeState((byte) 2);
                        ch.clearFlag((short) 2);
                    }
                    // Whether the state lands depends on a roll against the target's primary
                    // resist chance. The displaced states above are removed even when the roll
                    // fails, so a failed roll can leave none of flags 1, 2, 4, 8 or 16 from this
                    // call.
                    int resistChance = ch.getStats().getPrimaryResistChance();
                    // The state lands when the roll is at least the resist chance. With a chance
                    // of 30, a roll of 45 applies it and a roll of 12 does not.
                    if (Fonts.random(100) >= resistChance) {
                        ch.setFlag((short) 4);
                        ActorSprite.spawn(ch, (short) 3, value, true, 0, colour, level);
                        // Effect 775 is added with countdown 50 and colour 0, not the caller's
                        // colour, next to the four shared effects.
                        StatEffect.createWithModifiers(ch, (short) 775, value, 50, 0, false, (byte) 0, 2307, level);
                        StatEffect.createWithModifiers(ch, (short) 4609, value, 0, 0, false, colour, 2307, level);
                        StatEffect.createWithModifiers(ch, (short) 4610, value, 0, 0, false, colour, 2307, level);
                        StatEffect.createWithModifiers(ch, (short) 4611, value, 0, 0, false, colour, 2307, level);
                        StatEffect.createWithModifiers(ch, (short) 4612, value, 0, 0, false, colour, 2307, level);
                    }
                    return;
                }
                break;
            // Code 2308 removes only flag 16. Flags 1, 2 and 4 stop it from being set, and it
            // rolls against the secondary resist chance.
            case 2308:
                if (!ch.hasFlag((short) 256)) {
                    if (ch.hasFlag((short) 16)) {
                        ch.getEffects().removeBuff((short) 2309);
                        ch.getEffects().removeState((byte) 5);
                        ch.clearFlag((short) 16);
                    }
                    // When any of flags 1, 2 or 4 is set, flag 16 may already have been removed
                    // above while flag 8 is still not set.
                    if (!ch.hasFlag((short) 1) && !ch.hasFlag((short) 2) && !ch.hasFlag((short) 4)) {
                        int resistChance = ch.getStats().getSecondaryResistChance();
                        if (Fonts.random(100) >= resistChance) {
                            ch.setFlag((short) 8);
                            ActorSprite.spawn(ch, (short) 4, value, true, 0, colour, level);
                            StatEffect.createWithModifiers(ch, (short) 4609, value, 0, 0, false, colour, 2308, level);
                            StatEffect.createWithModifiers(ch, (short) 4610, value, 0, 0, false, colour, 2308, level);
                            StatEffect.createWithModifiers(ch, (short) 4611, value, 0, 0, false, colour, 2308, level);
                            StatEffect.createWithModifiers(ch, (short) 4612, value, 0, 0, false, colour, 2308, level);
                        }
                    }
                    return;
                }
                break;
            // Code 2309 mirrors 2308 with flags 8 and 16 swapped, and it uses the tertiary resist
            // chance.
            case 2309:
                if (!ch.hasFlag((short) 256)) {
                    if (ch.hasFlag((short) 8)) {
                        ch.getEffects().removeBuff((short) 2308);
                        ch.getEffects().removeState((byte) 4);
                        ch.clearFlag((short) 8);
                    }
                    if (!ch.hasFlag((short) 1) && !ch.hasFlag((short) 2) && !ch.hasFlag((short) 4)) {
                        int resistChance = ch.getStats().getTertiaryResistChance();
                        if (Fonts.random(100) >= resistChance) {
                            ch.setFlag((short) 16);
                            // Only effect 4612 is created, with colour 0, and it is made before
                            // the sprite, the reverse of the other state codes.
                            StatEffect.createWithModifiers(ch, (short) 4612, value, 0, 0, false, (byte) 0, 2309, level);
                            ActorSprite.spawn(ch, (short) 5, value, true, 0, colour, level);
                        }
                    }
                    return;
                }
                break;
            case 2310:
                // Level 0 always clears key 1. Otherwise key 0 is cleared unless the two
                // characters are in factions 3 and 0, in either order. For example, level 2 with
                // exert in faction 3 and target in faction 0 clears key 1, while level 2 with both
                // in faction 3 clears key 0.
                if (level != 0 && (exert.getFaction() != 3 || ch.getFaction() != 0) && (exert.getFaction() != 0 || ch.getFaction() != 3)) {
                    clearEffect(ch, (byte) 0);
                    return;
                }
                clearEffect(ch, (byte) 1);
                return;
            case 2311: {
                // Here countdown is a percentage, not a time. percentIncrease gets the target's
                // maximum physical attack and countdown, and its result becomes the amount of a
                // new SkillCell of type 0 added to the target's effects.
                int amount = CombatFormulas.percentIncrease(ch.getStats().getMaxPhysicalAttack(), countdown);
                SkillCell damager = new SkillCell(ch, (byte) 0, false, amount);
                ch.getEffects().add(damager);
                return;
            }
            case 2312: {
                int base = ch.getStats().getMagicAttackMax();
                // The magic attack is scaled only when positive; zero or a negative value goes
                // into the SkillCell unchanged.
                if (base > 0) base = CombatFormulas.percentIncrease(base, countdown);
                // Type 1 marks this cell apart from the physical one that code 2311 adds with type
                // 0.
                SkillCell damager = new SkillCell(ch, (byte) 1, false, base);
                ch.getEffects().add(damager);
                return;
            }
            case 2316: {
                // The duration is countdown raised by the target's bonus percent, using integer
                // division. Countdown 4000 with bonus 25 gives 4000*125/100 = 5000, and bonus 0
                // keeps 4000.
                int duration = countdown * (100 + ch.getStats().getBonusPercent()) / 100;
                // A critical roll on exert's stats lengthens the duration again by the default
                // rate; with a rate of 50, the 5000 above becomes 7500.
                if (CombatFormulas.rollCritical(exert.getStats()))
                    duration = duration * (100 + CombatFormulas.getDefaultRate()) / 100;
                // value is capped at 3000 first, and the flag argument is true only for values
                // above 1000 after the cap. So 1500 and 9000 (capped to 3000) pass true, while
                // 1000 passes false.
                if (value > 3000) value = 3000;
                StatEffect.createWithModifiers(ch, effect, value, duration, 0, value > 1000, colour, 0, level);
                return;
            }
            case 2326:
                // Code 2326 ignores countdown and passes 0, and like the state codes it carries
                // its own code in the eighth argument.
                StatEffect.createWithModifiers(ch, (short) 2326, value, 0, 0, false, colour, 2326, level);
                return;
            case 4097: {
                StatEffect.createWithModifiers(ch, (short) 4097, value, countdown, 0, false, colour, 0, level);
                return;
            }
            // Codes 4871 and 4873 pass the target's maximum HP or MP as the fifth argument, where
            // the plain cases pass 0.
            case 4871:
                StatEffect.createWithModifiers(ch, effect, value, countdown, ch.getStats().getMaxHp(), false, colour, 0, level);
                return;
            case 4873:
                StatEffect.createWithModifiers(ch, effect, value, countdown, ch.getStats().getMaxMp(), false, colour, 0, level);
                return;
            case 29440:
                StatEffect.createWithModifiers(ch, effect, value, countdown, 0, false, colour, 0, level);
                return;
            case 29441:
            case 29442:
            case 29447:
            case 29448:
                StatEffect.createWithModifiers(ch, effect, value, countdown, 0, false, colour, 0, level);
                return;
            case 29449:
                // Codes 29449 and 29450 likewise pass a target stat, the special or the extra
                // offset, as the fifth argument.
                StatEffect.createWithModifiers(ch, effect, value, countdown, ch.getStats().getSpecialOffset(), false, colour, 0, level);
                return;
            case 29450:
                StatEffect.createWithModifiers(ch, effect, value, countdown, ch.getStats().getExtraOffset(), false, colour, 0, level);
                return;
            // Unlisted codes land here and change nothing.
            default:
                break;
        }
    }

    /**
     * Builds the description of a property and fills in its x, y and z placeholders.
     */
    public static String describeEffect(short prop, int[] values) {
        // Holds the chosen template; the marker helpers edit this buffer in place.
        StringBuffer dsb = new StringBuffer();
        // Values past the array's end stay 0. With {5}, y and z are both 0, and an empty array
        // leaves all three at 0.
        int x = 0;
        int y = 0;
        int z = 0;
        // Text appended after the markers are filled; only code 1798 sets it.
        String tail = "";
        // Each guard reads only indexes that exist, so short arrays do not throw here.
        if (values.length > 0) {
            x = values[0];
        }
        if (values.length > 1) {
            y = values[1];
        }
        if (values.length > 2) {
            z = values[2];
        }
        // Each case appends one template. An unlisted code appends nothing, so no marker is found
        // and the method returns with no text.
        switch (prop) {
            case 257:
            {
                // A template with a range x-y. The range part is dropped after the switch when x
                // is at least y.
                dsb.append("+x-y s\u00e1t th\u01b0\u01a1ng v\u1eadt l\u00fd");
            }
            break;
            case 258:
            {
                dsb.append("+x s\u00e1t th\u01b0\u01a1ng v\u1eadt l\u00fd t\u1ed1i thi\u1ec3u");
            }
            break;
            case 259:
            {
                dsb.append("+x s\u00e1t th\u01b0\u01a1ng v\u1eadt l\u00fd t\u1ed1i \u0111a");
            }
            break;
            case 260:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng v\u1eadt l\u00fd");
            }
            break;
            case 261:
            {
                dsb.append("\u0110\u00f2n \u0111\u00e1nh th\u00eam s\u00e1t th\u01b0\u01a1ng ph\u00e9p x-y");
            }
            break;
            case 262:
            {
                dsb.append("\u0110\u00f2n t\u1ea5n c\u00f4ng th\u00eam s\u00e1t th\u01b0\u01a1ng l\u1eeda x-y");
            }
            break;
            case 263:
            {
                dsb.append("\u0110\u00f2n t\u1ea5n c\u00f4ng th\u00eam s\u00e1t th\u01b0\u01a1ng l\u1ea1nh x-y, th\u1eddi gian z");
                // The third value is divided by 1000 with integer division before it fills z: 2500
                // gives 2 and 999 gives 0. Code 265 does the same.
                z /= 1000;
            }
            break;
            case 264:
            {
                dsb.append("\u0110\u00f2n t\u1ea5n c\u00f4ng th\u00eam s\u00e1t th\u01b0\u01a1ng s\u00e9t x-y");
            }
            break;
            case 265:
            {
                dsb.append("\u0110\u00f2n t\u1ea5n c\u00f4ng th\u00eam s\u00e1t th\u01b0\u01a1ng \u0111\u1ed9c x-y, th\u1eddi gian z");
                z /= 1000;
            }
            break;
            case 266:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng tinh th\u1ea7n");
            }
            break;
            case 267:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng k\u1ef9 n\u0103ng h\u1ecfa");
            }
            break;
            case 268:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng k\u1ef9 n\u0103ng b\u0103ng");
            }
            break;
            case 269:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng s\u00e9t");
            }
            break;
            case 270:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng k\u1ef9 n\u0103ng \u0111\u1ed9c");
            }
            break;
            case 271:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng l\u00ean x\u00e1c s\u1ed1ng");
            }
            break;
            case 272:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng l\u00ean qu\u1ef7");
            }
            break;
            case 273:
            {
                dsb.append("T\u1ea5t c\u1ea3 thi\u1ec7t h\u1ea1i +x%");
            }
            break;
            case 274:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng k\u1ef9 n\u0103ng ph\u00e9p");
            }
            break;
            case 275:
            {
                dsb.append("T\u0103ng s\u00e1t th\u01b0\u01a1ng l\u00ean qu\u00e1i v\u1eadt th\u00eam x%");
            }
            break;
            case 276:
            {
                dsb.append("\u0110\u00f2n t\u1ea5n c\u00f4ng th\u00eam s\u00e1t th\u01b0\u01a1ng tinh th\u1ea7n x-y");
            }
            break;
            case 513:
            {
                dsb.append("+x tr\u00fang \u0111\u00edch");
            }
            break;
            case 514:
            {
                dsb.append("+x% tr\u00fang \u0111\u00edch");
            }
            break;
            case 515:
            {
                dsb.append("+x Ph\u00f2ng th\u1ee7");
            }
            break;
            case 516:
            {
                dsb.append("x% T\u0103ng c\u01b0\u1eddng ph\u00f2ng th\u1ee7 ");
            }
            break;
            case 517:
            {
                dsb.append("+x \u0110\u1ee1 \u0111\u00f2n");
            }
            break;
            case 518:
            {
                dsb.append("+x% t\u1ed1c \u0111\u1ed9 t\u1ea5n c\u00f4ng");
            }
            break;
            case 519:
            {
                dsb.append("+x% t\u1ed1c \u0111\u1ed9 ph\u00e9p");
            }
            break;
            case 520:
            {
                dsb.append("x% Ch\u00ed m\u1ea1ng v\u1eadt l\u00fd");
            }
            break;
            case 521:
            {
                dsb.append("x% \u00c9p v\u1ee1 ");
            }
            break;
            case 522:
            {
                dsb.append("x% V\u1ebft th\u01b0\u01a1ng r\u00e1ch");
            }
            break;
            case 523:
            {
                dsb.append("Th\u1eddi gian h\u1ed3i");
            }
            break;
            case 524:
            {
                dsb.append("Th\u1eddi gian \u0111\u1ed9c");
            }
            break;
            case 525:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng ch\u00ed m\u1ea1ng");
            }
            break;
            case 526:
            {
                dsb.append("x% Ch\u00ed m\u1ea1ng ph\u00e9p");
            }
            break;
            case 527:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng ph\u00e9p");
            }
            break;
            case 528:
            {
                dsb.append("+x% s\u00e1t th\u01b0\u01a1ng ch\u1ea3y m\u00e1u");
            }
            break;
            case 769:
            {
                dsb.append("+x kh\u00e1ng h\u1ecfa");
            }
            break;
            case 770:
            {
                dsb.append("+x kh\u00e1ng l\u1ea1nh");
            }
            break;
            case 771:
            {
                dsb.append("+x kh\u00e1ng s\u00e9t");
            }
            break;
            case 772:
            {
                dsb.append("+x Kh\u00e1ng \u0111\u1ed9c");
            }
            break;
            case 773:
            {
                dsb.append("T\u1ea5t c\u1ea3 kh\u00e1ng ph\u00e9p +x");
            }
            break;
            case 774:
            {
                dsb.append("Gi\u1ea3m s\u00e1t th\u01b0\u01a1ng v\u1eadt l\u00fd x");
            }
            break;
            case 775:
            {
                dsb.append("Kh\u00e1ng v\u1eadt l\u00fd +x");
            }
            break;
            case 776:
            {
                dsb.append("Gi\u1ea3m s\u00e1t th\u01b0\u01a1ng ph\u00e9p x");
            }
            break;
            case 777:
            {
                dsb.append("Kh\u00e1ng tinh th\u1ea7n +x");
            }
            break;
            case 778:
            {
                dsb.append("H\u1ea5p th\u1ee5 s\u00e1t th\u01b0\u01a1ng x%");
            }
            break;
            case 779:
            {
                dsb.append("x% S\u00e1t th\u01b0\u01a1ng \u0111\u01b0\u1ee3c chuy\u1ec3n \u0111\u1ed5i th\u00e0nh n\u0103ng l\u01b0\u1ee3ng");
            }
            break;
            case 780:
            {
                dsb.append("Kh\u00e1ng cho\u00e1ng +x");
            }
            break;
            case 781:
            {
                dsb.append("Kh\u00e1ng \u0111\u00f3ng b\u0103ng +x");
            }
            break;
            case 782:
            {
                dsb.append("Kh\u00e1ng ng\u1ee7 +x");
            }
            break;
            case 783:
            {
                dsb.append("Kh\u00e1ng tr\u1ea7m m\u1eb7c +x");
            }
            break;
            case 784:
            {
                dsb.append("Th\u1eddi gian nhi\u1ec5m \u0111\u1ed9c gi\u1ea3m x%");
            }
            break;
            case 785:
            {
                dsb.append("+x kh\u00e1ng ph\u00e9p");
            }
            break;
            case 786:
            {
                dsb.append("+x% kh\u00e1ng h\u1ecfa");
            }
            break;
            case 787:
            {
                dsb.append("+x% gi\u1edbi h\u1ea1n kh\u00e1ng b\u0103ng");
            }
            break;
            case 788:
            {
                dsb.append("+x% gi\u1edbi h\u1ea1n kh\u00e1ng s\u00e9t");
            }
            break;
            case 789:
            {
                dsb.append("+x% kh\u00e1ng \u0111\u1ed9c t\u1ed1i \u0111a");
            }
            break;
            case 790:
            {
                dsb.append("+x% gi\u1edbi h\u1ea1n kh\u00e1ng v\u1eadt l\u00fd");
            }
            break;
            case 791:
            {
                dsb.append("+x% gi\u1edbi h\u1ea1n kh\u00e1ng ph\u00e9p");
            }
            break;
            case 792:
            {
                dsb.append("Kh\u00e1ng giam c\u1ea7m +x");
            }
            break;
            case 793:
            {
                dsb.append("T\u1ea5t c\u1ea3 kh\u00e1ng kh\u1ed1ng ch\u1ebf +x");
            }
            break;
            case 1025:
            {
                dsb.append("-x kh\u00e1ng h\u1ecfa c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 1026:
            {
                dsb.append("-x kh\u1ea3 n\u0103ng kh\u00e1ng b\u0103ng c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 1027:
            {
                dsb.append("-x kh\u00e1ng s\u00e9t c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 1028:
            {
                dsb.append("-x kh\u00e1ng \u0111\u1ed9c");
            }
            break;
            case 1029:
            {
                dsb.append("-x t\u1ea5t c\u1ea3 kh\u00e1ng ph\u00e9p c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 1030:
            {
                dsb.append("-x kh\u00e1ng v\u1eadt l\u00fd c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 1031:
            {
                dsb.append("-x kh\u00e1ng tinh th\u1ea7n k\u1ebb th\u00f9");
            }
            break;
            case 1032:
            {
                dsb.append("-x% ph\u00f2ng th\u1ee7 c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 1033:
            {
                dsb.append("-x ph\u00f2ng th\u1ee7 c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 1034:
            {
                dsb.append("-x% tr\u00fang \u0111\u00edch c\u1ee7a k\u1ebb \u0111\u1ecbch");
            }
            break;
            case 1035:
            {
                dsb.append("-x tr\u00fang \u0111\u00edch c\u1ee7a \u0111\u1ecbch");
            }
            break;
            case 1036:
            {
                dsb.append("-x% t\u1ed1c \u0111\u1ed9 \u0111\u00e1nh c\u1ee7a k\u1ebb \u0111\u1ecbch");
            }
            break;
            case 1037:
            {
                dsb.append("-x% t\u1ed1c \u0111\u1ed9 ph\u00e9p c\u1ee7a k\u1ebb \u0111\u1ecbch");
            }
            break;
            case 1038:
            {
                dsb.append("B\u1ecf qua ph\u00f2ng th\u1ee7 m\u1ee5c ti\u00eau");
            }
            break;
            case 1040:
            {
                dsb.append("-x% ch\u00ed m\u1ea1ng ph\u00e9p c\u1ee7a k\u1ebb \u0111\u1ecbch");
            }
            break;
            case 1041:
            {
                dsb.append("-x% \u00e9p v\u1ee1 k\u1ebb th\u00f9");
            }
            break;
            case 1042:
            {
                dsb.append("-x% ch\u00ed m\u1ea1ng v\u1eadt l\u00fd c\u1ee7a k\u1ebb \u0111\u1ecbch");
            }
            break;
            case 1043:
            {
                dsb.append("Gi\u1ea3m s\u00e1t th\u01b0\u01a1ng ch\u00ed m\u1ea1ng x%");
            }
            break;
            case 1044:
            {
                dsb.append("Gi\u1ea3m s\u00e1t th\u01b0\u01a1ng ph\u00e9p x%");
            }
            break;
            case 1045:
            {
                dsb.append("Kh\u1ea3 n\u0103ng ch\u1ed1ng v\u1ebft r\u00e1ch x%");
            }
            break;
            case 1046:
            {
                dsb.append("Gi\u1ea3m s\u00e1t th\u01b0\u01a1ng ch\u1ea3y m\u00e1u x%");
            }
            break;
            case 1047:
            {
                dsb.append("Ch\u1ed1ng cho\u00e1ng c\u1ee7a k\u1ebb th\u00f9 -x");
            }
            break;
            case 1048:
            {
                dsb.append("Kh\u1ea3 n\u0103ng ch\u1ed1ng \u0111\u00f3ng b\u0103ng c\u1ee7a k\u1ebb th\u00f9 -x");
            }
            break;
            case 1049:
            {
                dsb.append("Kh\u00e1ng ng\u1ee7 k\u1ebb th\u00f9 -x");
            }
            break;
            case 1050:
            {
                dsb.append("Kh\u00e1ng tr\u1ea7m m\u1eb7c c\u1ee7a k\u1ebb th\u00f9-x");
            }
            break;
            case 1051:
            {
                dsb.append("Kh\u00e1ng giam c\u1ea7m k\u1ebb th\u00f9 -x");
            }
            break;
            case 1052:
            {
                dsb.append("T\u1ea5t c\u1ea3 kh\u00e1ng kh\u1ed1ng ch\u1ebf k\u1ebb th\u00f9 -x");
            }
            break;
            case 1053:
            {
                dsb.append("Th\u1eddi gian \u0111\u1ea7u \u0111\u1ed9c k\u1ebb \u0111\u1ecbch t\u0103ng x%");
            }
            break;
            case 1281:
            {
                dsb.append("x% H\u00fat HP");
            }
            break;
            case 1282:
            {
                dsb.append("x% H\u00fat MP");
            }
            break;
            case 1283:
            {
                dsb.append("x% C\u01a1 h\u1ed9i nh\u1eadn trang b\u1ecb cao h\u01a1n");
            }
            break;
            case 1284:
            {
                dsb.append("x% Kinh nghi\u1ec7m t\u0103ng th\u00eam");
            }
            break;
            case 1285:
            {
                dsb.append("x% V\u00e0ng t\u0103ng th\u00eam");
            }
            break;
            case 1286:
            {
                dsb.append("T\u1ed1c \u0111\u1ed9 h\u1ed3i HP +x");
            }
            break;
            case 1287:
            {
                dsb.append("T\u1ed1c \u0111\u1ed9 h\u1ed3i ph\u1ee5c mana +x%");
            }
            break;
            case 1288:
            {
                dsb.append("Hi\u1ec7u qu\u1ea3 h\u1ed3i m\u00e1u +x%");
            }
            break;
            case 1537:
            {
                dsb.append("+x s\u1ee9c m\u1ea1nh");
            }
            break;
            case 1538:
            {
                dsb.append("+x nhanh nh\u1eb9n");
            }
            break;
            case 1539:
            {
                dsb.append("+x tinh l\u1ef1c");
            }
            break;
            case 1540:
            {
                dsb.append("+x th\u1ec3 l\u1ef1c");
            }
            break;
            case 1541:
            {
                dsb.append("T\u1ea5t c\u1ea3 thu\u1ed9c t\u00ednh +x");
            }
            break;
            case 1793:
            {
                dsb.append("+x c\u1ea5p t\u1ea5t c\u1ea3 c\u00e1c k\u1ef9 n\u0103ng");
            }
            break;
            case 1794:
            {
                dsb.append("+x c\u1ea5p k\u1ef9 n\u0103ng k\u1ef5 s\u0129");
            }
            break;
            case 1795:
            {
                dsb.append("+x c\u1ea5p k\u1ef9 n\u0103ng ph\u00e1p s\u01b0 ");
            }
            break;
            case 1796:
            {
                dsb.append("+x c\u1ea5p k\u1ef9 n\u0103ng chi\u1ebfn binh");
            }
            break;
            case 1797:
            {
                dsb.append("+x c\u1ea5p k\u1ef9 n\u0103ng vu s\u01b0");
            }
            break;
            case 1798:
            {
                // append returns the same buffer, so levelText and dsb are one object. The
                // category is kept apart and added after the markers are filled in.
                StringBuffer levelText = dsb.append("+x c\u1ea5p");
                String category;
                // values[1] is read from the array directly, so code 1798 needs at least two
                // values; the same number is also y.
                switch (values[1]) {
                    case 1:
                        category = " ch\u1ee7 \u0111\u1ed9ng k\u1ef5 s\u0129";
                        break;
                    case 2:
                        category = " b\u1ecb \u0111\u1ed9ng k\u1ef5 s\u0129";
                        break;
                    case 3:
                        category = " ch\u1ee7 \u0111\u1ed9ng ph\u00e1p s\u01b0";
                        break;
                    case 4:
                        category = " b\u1ecb \u0111\u1ed9ng ph\u00e1p s\u01b0";
                        break;
                    case 5:
                        category = " ch\u1ee7 \u0111\u1ed9ng chi\u1ebfn binh";
                        break;
                    case 6:
                        category = " b\u1ecb \u0111\u1ed9ng chi\u1ebfn binh";
                        break;
                    case 7:
                        category = " ch\u1ee7 \u0111\u1ed9ng vu s\u01b0";
                        break;
                    case 8:
                        category = " b\u1ecb \u0111\u1ed9ng vu s\u01b0";
                        break;
                    case 9:
                        category = " ch\u1ee7 \u0111\u1ed9ng th\u1ee3 s\u0103n";
                        break;
                    case 10:
                        category = " b\u1ecb \u0111\u1ed9ng th\u1ee3 s\u0103n";
                        break;
                    case 20:
                        category = "Chuy\u00ean ng\u00e0nh l\u00ednh \u0111\u00e1nh thu\u00ea:";
                        break;
                    // An unlisted category adds no category text.
                    default:
                        category = "";
                        break;
                }
                // tail always ends in a space, so an unlisted category still adds one space after
                // the filled template.
                tail = category + " ";
            }
            break;
            case 1799:
            {
                // y holds a skill id. Its index in SkillTable selects the name placed between the
                // bracket characters.
                int index = SkillTable.getInstance().indexOf((short) y);
                // The skill name goes after the template's own x, so replaceMarker, which takes
                // the first match, fills the template's x and not a letter in the name.
                dsb.append("+x c\u1ea5p\u3010").append(SkillTable.getInstance().names[index]).append("\u3011");
            }
            break;
            case 1800:
            {
                dsb.append("+x c\u1ea5p k\u1ef9 n\u0103ng th\u1ee3 s\u0103n");
            }
            break;
            case 2049:
            {
                dsb.append("V\u00f4 h\u00ecnh (kh\u00f4ng th\u1ec3 s\u1eeda ch\u1eefa)");
            }
            break;
            case 2050:
            {
                dsb.append("kh\u00f4ng th\u1ec3 b\u1ecb ph\u00e1 h\u1ee7y");
            }
            break;
            case 2051:
            {
                // z is filled after x, and both markers are accepted because '(' and '/' sort
                // below 'A'. With {4, 9, 2}, the text ends in (2/4).
                dsb.append("S\u1ed1 l\u01b0\u1ee3ng l\u1ed7 (z/x)");
            }
            break;
            case 4870:
            {
                dsb.append("+x HP");
            }
            break;
            case 4871:
            {
                dsb.append("+x% gi\u1edbi h\u1ea1n HP");
            }
            break;
            case 4872:
            {
                dsb.append("+x MP");
            }
            break;
            case 4873:
            {
                dsb.append("+x% n\u0103ng l\u01b0\u1ee3ng gi\u1edbi h\u1ea1n");
            }
            break;
            case 5121:
            {
                dsb.append("-x% gi\u1edbi h\u1ea1n kh\u00e1ng l\u1eeda c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 5122:
            {
                dsb.append("-x% gi\u1edbi h\u1ea1n kh\u00e1ng b\u0103ng");
            }
            break;
            case 5123:
            {
                dsb.append("-x% gi\u1edbi h\u1ea1n kh\u00e1ng c\u1ef1 c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 5124:
            {
                dsb.append("-x% gi\u1edbi h\u1ea1n kh\u00e1ng \u0111\u1ed9c c\u1ee7a k\u1ebb \u0111\u1ecbch");
            }
            break;
            case 5125:
            {
                dsb.append("-x% gi\u1edbi h\u1ea1n kh\u00e1ng v\u1eadt l\u00fd c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 5126:
            {
                dsb.append("-x% gi\u1edbi h\u1ea1n kh\u00e1ng tinh th\u1ea7n c\u1ee7a k\u1ebb th\u00f9");
            }
            break;
            case 5127:
            {
                dsb.append("-x% t\u1ea5t c\u1ea3 kh\u00e1ng ph\u00e9p c\u1ee7a k\u1ebb \u0111\u1ecbch");
            }
            break;
            default:
                break;
        }
        // With at least two values and x not below y, the first '-' and the first 'y' are deleted,
        // turning a range into one number. For code 257, {5, 5} makes the text start with "+5 ",
        // while {3, 8} keeps "+3-8".
        if (values.length > 1) {
            if (x >= y) {
                removeMarker(dsb, '-');
                removeMarker(dsb, 'y');
            }
        }
        // Markers are filled in the order x, y, z, one occurrence each. A number inserted for x
        // holds only digits and perhaps a sign, so it cannot be taken for a later y or z.
        replaceMarker(dsb, 'x', x);
        replaceMarker(dsb, 'y', y);
        replaceMarker(dsb, 'z', z);
        // Returns the filled template followed by tail, which is empty for every code except 1798.
        return dsb.append(tail).toString();
    }

    /**
     * Replaces the first marker of the given type with the value.
     */
    private static void replaceMarker(StringBuffer dsb, char type, int val) {
        // A marker starts the text or follows a sign, space or digit; a letter inside a word
        // ("chảy", "Chuyên") follows another letter and is left alone. The cached size
        // stays valid because the loop stops after its one edit. The number goes in as decimal
        // with its sign, so -15 becomes "-15".
        for (int i = 0, size = dsb.length(); i < size; i++) {
            // Example: in "+x%", the x at index 1 follows '+', which sorts below 'A', so it
            // matches; with val 12 the text becomes "+12%".
            if (dsb.charAt(i) == type && (i == 0 || dsb.charAt(i - 1) < 'A')) {
                dsb.deleteCharAt(i);
                // Inserting at the deleted index keeps the surrounding text in place. When no
                // marker matches, the buffer is left unchanged.
                dsb.insert(i, val);
                break;
            }
        }
    }

    /**
     * Removes the first marker of the given type.
     */
    private static void removeMarker(StringBuffer dsb, char type) {
        // Unlike replaceMarker, this loop does not check the preceding character, so it deletes
        // the first matching character wherever it sits. A buffer without that character is left
        // unchanged.
        for (int i = 0, size = dsb.length(); i < size; i++) {
            if (dsb.charAt(i) == type) {
                dsb.deleteCharAt(i);
                break;
            }
        }
    }
}
