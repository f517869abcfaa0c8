/*
 * Checks GachaRotation's choice of cases per time window and its pity pool. The choice must be
 * fixed for a given window, must hold three eligible cases and must change over the next few
 * windows. The pity pool must hold the indices of the top rarities when a case has them.
 */
package com.mitezo.cases;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.LongStream;
import org.junit.jupiter.api.Test;

/** Job 12 rules: the gacha rotation windows, which cases may rotate, and the pity pool. */
class GachaRotationTest {
    private static CaseDef byId(String id) {
        return Cases.all().stream().filter(d -> d.id.equals(id)).findFirst().orElseThrow();
    }

    @Test
    void eachWindowShowsThreeEligibleCasesTheSameForEveryone() {
        List<CaseDef> now = GachaRotation.pick(1000);
        assertEquals(3, now.size());
        // A second call for the same window must give an equal list, so every player sees the same
        // three cases.
        assertEquals(now, GachaRotation.pick(1000));
        assertTrue(now.stream().allMatch(GachaRotation::eligible));
        // At least one of the windows 1001 to 1009 must show a different set, which proves that
        // the rotation moves.
        assertTrue(LongStream.range(1001, 1010).anyMatch(w -> !GachaRotation.pick(w).equals(now)));
        assertFalse(GachaRotation.eligible(byId("null_case")));
        assertFalse(GachaRotation.eligible(byId("fifty_fifty")));
        assertTrue(GachaRotation.eligible(byId("starter")));
    }

    @Test
    void pityPoolHoldsTheTopRaritiesOrElseTheHighestOne() {
        CaseDef starter = byId("starter");
        int[] pool = GachaRotation.pityPool(starter);
        assertTrue(pool.length > 0);
        // For each of starter's drops, being in the pool must match having rarity ARCANE, MYTHIC
        // or SPECIAL, checked index by index.
        for (int i = 0; i < starter.drops().size(); i++) {
            Rarity r = starter.drop(i).rarity();
            boolean top = r == Rarity.ARCANE || r == Rarity.MYTHIC || r == Rarity.SPECIAL;
            assertEquals(top, GachaRotation.inPool(pool, i), "drop " + i + " " + r);
        }
        CaseDef trials = byId("trials");
        // The highest rarity is taken by enum order, through compareTo.
        Rarity best = trials.drops().stream().map(Drop::rarity).max(Enum::compareTo).orElseThrow();
        // For trials, the pool must equal exactly the indices of that highest rarity, in the same
        // order.
        assertArrayEquals(trials.indices(best), GachaRotation.pityPool(trials));
    }
}
