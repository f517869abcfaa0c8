package com.mitezo.crash;

/**
 * Upgrade math.
 *
 * The success chance follows a logistic curve in ln(mult):
 *   chance(mult) = 100 / (1 + exp(-(A + B·ln(mult))))
 * clamped to a floor/ceiling so one upgrade can never be a guaranteed win or
 * an impossible one.
 */
public final class UpgradeMath {

    private UpgradeMath() {}

    /** Floor/ceiling chance in percent. */
    public static final double MIN_CHANCE = 1.0;
    public static final double MAX_CHANCE = 95.0;
    /** Maximum number of targets. */
    public static final int MAX_TARGET_COUNT = 64;

    /** Logistic coefficients: logit(chance) = A + B·ln(mult). */
    private static final double A = 2.4945267523290644;
    private static final double B = -1.9116461726287586;

    /**
     * Multiplier for an item→target upgrade: target price over the item's price.
     * A non-positive item price returns MAX_VALUE.
     */
    public static double multiplier(long itemPrice, long targetPrice) {
        // A zero or negative item price makes chancePercent return MIN_CHANCE.
        if (itemPrice <= 0) return Double.MAX_VALUE;
        return (double) targetPrice / (double) itemPrice;
    }

    /** Success chance in percent for a multiplier, clamped. */
    public static double chancePercent(double mult) {
        if (mult <= 1.0) return MAX_CHANCE; // upgrading to same/lower value is a near-sure win
        // Example: mult 2 gives lg ≈ 2.4945 − 1.3250 = 1.1695, so p ≈ 76.3%.
        double lg = A + B * Math.log(mult);
        double p = 100.0 / (1.0 + Math.exp(-lg));
        // The 1% floor takes over from about mult 41 upward.
        return Math.max(MIN_CHANCE, Math.min(MAX_CHANCE, p));
    }

    /** Convenience: chance% from item→target prices. */
    public static double chancePercent(long itemPrice, long targetPrice) {
        return chancePercent(multiplier(itemPrice, targetPrice));
    }
}
