/*
 * Checks CrashMath's multiplier curve, its inverse and the crash-point roll. Random is replaced by
 * a queue of fixed doubles so that each band and each edge of the curve can be reached on purpose.
 */
package com.mitezo.crash;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;

/** Job 9 rules: the Rocket's multiplier curve and the pre-rolled crash points. */
class CrashMathTest {
    /** A generator that hands out the given doubles in turn. */
    private static Random doubles(Double... values) {
        ArrayDeque<Double> q = new ArrayDeque<>(List.of(values));
        // nextDouble pops the queue in order. A roll that asks for more doubles than were given
        // throws from remove.
        return new Random() {
            @Override public double nextDouble() { return q.remove(); }
        };
    }

    @Test
    void curveStartsAtOneGrowsExponentiallyAndIsCapped() {
        assertEquals(1.0, CrashMath.multAt(-2), 0);
        assertEquals(1.0, CrashMath.multAt(0), 0);
        // At t=10 the multiplier is e^0.9, which gives a growth rate of 0.09 per unit of time.
        assertEquals(Math.exp(0.9), CrashMath.multAt(10), 1e-12);
        assertEquals(1000.0, CrashMath.multAt(1e6), 0);
        assertEquals(7.0, CrashMath.timeAt(CrashMath.multAt(7)), 1e-9);
        // A multiplier below 1 maps back to time 0.
        assertEquals(0.0, CrashMath.timeAt(0.5), 0);
    }

    @Test
    void crashPointsFollowTheFixedBandsThenTheClassicCurveInHundredths() {
        // The first double alone picks a fixed band: 0.02 gives 12.00, 0.1 gives 3.40 and 0.25
        // gives 2.80.
        assertEquals(12.00, CrashMath.roll(doubles(0.02)), 0);
        assertEquals(3.40, CrashMath.roll(doubles(0.1)), 0);
        assertEquals(2.80, CrashMath.roll(doubles(0.25)), 0);
        // From 0.4 up a second double u is used. The expected values fit 0.96/(1-u): 0.5 gives
        // 1.92.
        assertEquals(1.92, CrashMath.roll(doubles(0.4, 0.5)), 1e-9);
        // 0.96/(0.96/1.2345) is 1.2345, and the roll gives 1.23, so the point is cut down to
        // hundredths.
        assertEquals(1.23, CrashMath.roll(doubles(0.5, 1 - 0.96 / 1.2345)), 1e-9);
        // 0.96/0.99 is about 0.97, which is raised to 1.00.
        assertEquals(1.00, CrashMath.roll(doubles(0.9, 0.01)), 0);
        // A u this near 1 overshoots and is capped at 1000.
        assertEquals(1000.0, CrashMath.roll(doubles(0.9, 0.9999999)), 0);
        assertEquals(131, CrashMath.toHundredths(1.31));
    }
}
