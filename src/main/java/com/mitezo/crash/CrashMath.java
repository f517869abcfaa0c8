package com.mitezo.crash;

import java.util.Random;

/**
 * Crash game math (server-authoritative for rolls; shared constants).
 * Growth model: M(t) = e^{GROWTH·t}; fixed crash points 12.00 (5%), 3.40 (10%)
 * and 2.80 (20%), the rest follows the classic curve.
 */
public final class CrashMath {

    private CrashMath() {}

    /** Growth rate per second. */
    public static final double GROWTH = 0.09;
    public static final double RTP = 0.96;
    /** Hard cap on the multiplier. */
    public static final double MAX_MULT = 1000.0;

    /** Fixed crash points and their probabilities. */
    public static final double P_LOW = 0.20, STOP_LOW = 2.80;
    public static final double P_MID = 0.10, STOP_MID = 3.40;
    public static final double P_TOP = 0.05, STOP_TOP = 12.00;
    // Residual 65% follows the classic curve 0.96/v.

    public static final long MIN_BET = 1;
    public static final long MAX_BET = 1_000_000;

    /**
     * Negative time counts as 0, so the curve starts at 1.00; 10 s gives e^0.9 ≈ 2.46.
     */
    public static double multAt(double seconds) {
        return Math.min(MAX_MULT, Math.exp(GROWTH * Math.max(0, seconds)));
    }

    /**
     * Inverse of multAt; values below 1 map to 0 s, and 1000 maps to about 76.8 s.
     */
    public static double timeAt(double mult) {
        return Math.log(Math.max(1, mult)) / GROWTH;
    }

    /** Server picks the crash multiplier, cut to whole hundredths. */
    public static double roll(Random rng) {
        double r = rng.nextDouble(), m;
        // Bands are cumulative: r below 0.05, 0.15 and 0.35 selects the fixed points.
        if (r < P_TOP) m = STOP_TOP;
        else if (r < P_TOP + P_MID) m = STOP_MID;
        else if (r < P_TOP + P_MID + P_LOW) m = STOP_LOW;
        else m = classicRoll(rng);
        return Math.max(1.0, Math.min(MAX_MULT, Math.floor(m * 100 + 1e-9) / 100));
    }

    private static double classicRoll(Random rng) {
        double r = rng.nextDouble();
        // For r under 0.04 the quotient is below 1, so about 4% of these rolls crash at 1.00.
        return Math.max(1.0, 96.0 / (1.0 - r) / 100);
    }

    /** Multiplier as an exact integer in hundredths. */
    public static int toHundredths(double mult) {
        return (int) Math.floor(mult * 100 + 1e-9);
    }
}
