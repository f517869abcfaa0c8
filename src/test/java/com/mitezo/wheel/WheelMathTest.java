/*
 * Checks WheelMath's count of spins left, its sector roll and its item per epoch. The roll gets a
 * Random whose nextInt always returns the given number, so every boundary between sector weights
 * can be hit.
 */
package com.mitezo.wheel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mitezo.cases.Drop;
import java.util.Map;
import java.util.Random;
import org.junit.jupiter.api.Test;

/** Job 11 rules: spins available, the weighted sector roll and the epoch's fixed items. */
class WheelMathTest {
    /**
     * The bound passed to nextInt is ignored, so r must lie within it for the roll to be
     * meaningful.
     */
    private static int rollAt(int r) {
        return WheelMath.roll(new Random() {
            @Override public int nextInt(int bound) { return r; }
        });
    }

    @Test
    void oneFreeSpinPlusBoughtMinusUsedNeverBelowZero() {
        assertEquals(1, WheelMath.available(Map.of()));
        assertEquals(0, WheelMath.available(Map.of("wheel_used", 1)));
        // Spins left are 1 free plus wheel_bought minus wheel_used: 1+2-1 gives 2.
        assertEquals(2, WheelMath.available(Map.of("wheel_bought", 2, "wheel_used", 1)));
        // 1+0-4 is -3, which is raised to 0.
        assertEquals(0, WheelMath.available(Map.of("wheel_used", 4)));
    }

    @Test
    void sectorsAreRolledByTheirCumulativeWeights() {
        assertEquals(0, rollAt(0));
        assertEquals(0, rollAt(13));
        // Sector 0 covers 0 to 13, so its weight is 14.
        assertEquals(1, rollAt(14));
        assertEquals(5, rollAt(50));
        assertEquals(7, rollAt(95));
        // 99 falls in the last range, sector 8.
        assertEquals(8, rollAt(99));
    }

    @Test
    void anItemSectorGivesTheSameDropThroughoutAnEpoch() {
        // Sector 0 is not an item sector, so it has no drop.
        assertNull(WheelMath.itemFor(5, 0));
        Drop d = WheelMath.itemFor(5, 8);
        // For a fixed epoch and sector the very same Drop instance comes back.
        assertSame(d, WheelMath.itemFor(5, 8));
        assertEquals(WheelMath.RARITY[8], d.rarity());
    }
}
