/*
 * Checks UpgradeMath's chance curve, which falls from 95% at a multiplier of 1 to a floor of 1%,
 * and the multiplier, which is the target's price over the source's.
 */
package com.mitezo.crash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 10 rules: the upgrade chance curve and its clamps. */
class UpgradeMathTest {
    @Test
    void chanceFallsWithTheMultiplierBetweenTheFloorAndTheCeiling() {
        assertEquals(95.0, UpgradeMath.chancePercent(1.0), 0);
        // A price of 100 upgrading to 40 is a multiplier below 1, and it is held at the 95
        // ceiling.
        assertEquals(95.0, UpgradeMath.chancePercent(100, 40), 0);
        assertEquals(76.3, UpgradeMath.chancePercent(2.0), 0.05);
        assertTrue(UpgradeMath.chancePercent(4.0) < UpgradeMath.chancePercent(2.0));
        assertEquals(1.0, UpgradeMath.chancePercent(1000.0), 0);
        // A source price of 0 gives the 1% floor.
        assertEquals(1.0, UpgradeMath.chancePercent(0, 500), 0);
        assertEquals(2.5, UpgradeMath.multiplier(200, 500), 0);
    }
}
