/*
 * Integer combat math: random checks compare a computed percent with Fonts.random(100), attribute
 * comparisons start from a base of 100 and are floored at zero, and the other helpers scale values
 * by percentages using integer division, which truncates. The two damage-total methods build a
 * seven-slot array from per-kind damage and rates, sum it, and pick a dominant slot. The only
 * state is three static bases.
 */
package unnamed;

public final class CombatFormulas {
    private static int hitBase = 100;
    private static int damageBase = 100;
    private static int defaultRate = 50;

    /**
     * The percent is twice p1's share of p1+p2 scaled to 175, multiplied by p3's share of p3+p4,
     * and capped at 95. Either sum being zero returns false before any division. With p1=p2=100
     * and p3=p4=50: 175*100/200=87, doubled to 174, then *50/100 gives 87.
     */
    public static boolean rollChance(int p1, int p2, int p3, int p4) {
        if (p1 + p2 == 0 || p3 + p4 == 0) {
            return false;
        }
        int v1 = (p1 * 175 / (p1 + p2)) << 1;
        int rate = v1 * p3 / (p3 + p4);
        if (rate > 95) {
            rate = 95;
        }
        int v3 = Fonts.random(100);
        return v3 < rate;
    }

    public static boolean rollPercent(int chance) {
        int v1 = Fonts.random(100);
        return v1 < chance;
    }

    /**
     * Starts at 100 and moves by the difference in hit values, floored at 0, so 30 against 50
     * gives 80.
     */
    public static int hitModifier(ActorEntity p1, ActorEntity p2) {
        int v2 = hitBase + p1.getHitValue() - p2.getHitValue();
        if (v2 < 0) {
            v2 = 0;
        }
        return v2;
    }

    public static boolean rollCritical(ActorEntity a1) {
        short v1 = a1.getCritRate();
        int v2 = Fonts.random(100);
        return v2 < v1;
    }

    public static int getDefaultRate() {
        return defaultRate;
    }

    public static boolean rollEvade(ActorEntity p1, ActorEntity p2) {
        int v1 = p1.getCritRate();
        int v2 = v1 - p2.getCritResist();
        int v3 = Fonts.random(100);
        return v3 < v2;
    }

    public static int damageBonus(ActorEntity p1, ActorEntity p2) {
        int v1 = damageBase + p1.getDamageBonus() - p2.getDamageBonus();
        if (v1 < 0) {
            v1 = 0;
        }
        return v1;
    }

    /**
     * Each of the first four entries is cut by the matching percent in p2. 200 with 25 gives 150,
     * 100 gives 0, and a percent above 100 gives a negative value. Both arrays need at least four
     * entries.
     */
    public static int[] scaleByResist(int[] p1, int[] p2) {
        int[] v0 = new int[4];
        int v1;
        for (v1 = 0; v1 < 4; v1 += 1) {
            v0[v1] = p1[v1] * (100 - p2[v1]) / 100;
        }
        return v0;
    }

    /**
     * The flat amount is subtracted after the percent cut, and nothing floors the result: 100 at
     * 20 percent minus 90 gives -10.
     */
    public static int reduceWithFlat(int baseValue, int reductionPercent, int flatReduce) {
        int tmp = baseValue * (100 - reductionPercent) / 100;
        return tmp - flatReduce;
    }

    public static int reduceByPercent(int baseValue, int reductionPercent) {
        int v1 = baseValue * (100 - reductionPercent);
        return v1 / 100;
    }

    public static int divideByFlag(int baseValue, boolean flag) {
        if (flag) {
            return baseValue / 8;
        }
        return baseValue / 4;
    }

    /**
     * (v1+100)/100 scales the level formula by the power difference. A difference below -100
     * becomes -99, a factor of 1/100, while exactly -100 gives 0. The level bands are under 16,
     * 16-30, 31-45, 46-60 and 61-99, and level 100 or more yields 0. Level 20 at equal power gives
     * (360-104)/3=85.
     */
    public static int levelDamage(ActorEntity p1, ActorEntity p2) {
        int v1 = p1.getPowerRating() - p2.getPowerRating();
        if (v1 < -100) {
            v1 = -99;
        }
        int v2 = p1.getLevel();
        int result;
        if (v2 < 16) {
            result = (v2 * 9 + 31) / 3 * (v1 + 100) / 100;
        } else {
            if (v2 <= 15 || v2 >= 31) {
                if (v2 <= 30 || v2 >= 46) {
                    if (v2 <= 45 || v2 >= 61) {
                        if (v2 > 60 && v2 < 100) {
                            result = (v2 * 45 - 1319) / 3 * (v1 + 100) / 100;
                        } else {
                            result = 0;
                        }
                    } else {
                        result = (v2 * 36 - 779) / 3 * (v1 + 100) / 100;
                    }
                } else {
                    result = (v2 * 27 - 374) / 3 * (v1 + 100) / 100;
                }
            } else {
                result = (v2 * 18 - 104) / 3 * (v1 + 100) / 100;
            }
        }
        return result;
    }

    /**
     * The multiplier counts as extra percent: base 200, bonus 10 and multiplier 20 give
     * 200*130/100=260. The product is formed before dividing, so large bases can overflow int.
     */
    public static int applyBonusPercent(int base, int bonusPct, int multiplier) {
        return base * (multiplier + 100 + bonusPct) / 100;
    }

    public static int increaseByPercent(int base, int bonusPct) {
        return base * (bonusPct + 100) / 100;
    }

    public static int percentOf(int base, int percent) {
        return base * percent / 100;
    }

    /**
     * Returns only the added part, truncated: 200 at 15 gives 30, but 7 at 10 gives 7*110/100-7=0.
     */
    public static int percentIncrease(int base, int percent) {
        int v1 = base * (percent + 100) / 100;
        return v1 - base;
    }

    public static int increaseWithFlat(int base, int percent, int flat) {
        int incr = increaseByPercent(base, percent);
        incr += flat;
        return incr;
    }

    /**
     * Slot 0 is attr[4] with its rate and the multiplier, slot 1 is attr[5], and slots 2-4 are
     * attr[0..2]. attr[3] and the Countdown are not read, and slots 5 and 6 stay 0. Returns the
     * sum and the dominant slot.
     */
    public static int[] computeDamageTotals(int[] attr, int[] rates, Countdown unused, int mult) {
        int[] arr = new int[7];
        arr[0] = applyBonusPercent(attr[4], rates[4], mult);
        arr[1] = increaseByPercent(attr[5], rates[5]);
        arr[2] = increaseByPercent(attr[0], rates[0]);
        arr[3] = increaseByPercent(attr[1], rates[1]);
        arr[4] = increaseByPercent(attr[2], rates[2]);
        arr[5] = 0;
        int tmp = 0;
        int total = 0;
        int index = 0;
        int i = 0;
        for (; i < 7; i += 1) {
            if (arr[i] > tmp) {
                tmp = arr[i];
                index = i;
            }
            // While slot 0 still leads, any positive value from slot 2 onward takes over even if
            // smaller: [50,0,10,0,0,0,0] gives total 60 and index 2.
            if (index == 0 && i > 1 && arr[i] > 0) {
                tmp = arr[i];
                index = i;
            }
            total += arr[i];
        }
        int[] ret = new int[2];
        ret[0] = total;
        ret[1] = index;
        return ret;
    }

    /**
     * Slots 1-4 use a zero percent here, so they equal the raw attr values. Only slot 0 gets its
     * rate and multiplier.
     */
    public static int[] computeDamageTotalsNoResist(int[] attr, int[] rates, Countdown unused, int mult) {
        int[] arr = new int[7];
        arr[0] = applyBonusPercent(attr[4], rates[4], mult);
        arr[1] = increaseByPercent(attr[5], 0);
        arr[2] = increaseByPercent(attr[0], 0);
        arr[3] = increaseByPercent(attr[1], 0);
        arr[4] = increaseByPercent(attr[2], 0);
        arr[5] = 0;
        int tmp = 0;
        int total = 0;
        int index = 0;
        int i = 0;
        for (; i < 7; i += 1) {
            if (arr[i] > tmp) {
                tmp = arr[i];
                index = i;
            }
            if (index == 0 && i > 1 && arr[i] > 0) {
                tmp = arr[i];
                index = i;
            }
            total += arr[i];
        }
        int[] ret = new int[2];
        ret[0] = total;
        ret[1] = index;
        return ret;
    }
}
