/*
 * Checks that a gacha pull for a case outside the current rotation is refused with an empty drop
 * list and a fresh state, and that no balance sync is sent.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.GachaRotation;
import java.util.List;
import java.util.regex.Matcher;
import org.junit.jupiter.api.Test;

/** Job 12, its refusal: a case out of the rotation (the pulls themselves: GachaScreenTest). */
class GachaJobTest {
    /** The current rotation window, from a state request made well before it ends. */
    private static long window(String name) {
        Matcher s = Game.find(Game.run("send mitezo:gacha 0 0"), "\\[to " + name + "] GachaStatePayload\\[window=(\\d+), msLeft=(\\d+), pity=0]");
        // With more than 2000 ms of the window left, that window is used; otherwise it waits until
        // 100 ms past the end and asks again, so the rotation cannot change during the test.
        if (Long.parseLong(s.group(2)) > 2000) return Long.parseLong(s.group(1));
        Game.run("wait " + (Long.parseLong(s.group(2)) + 100));
        return window(name);
    }

    @Test
    void aCaseOutOfTheRotationIsRefusedWithFreshState() {
        Game.as("Drifter");
        long window = window("Drifter");
        // The case chosen is eligible but in neither the current window's pick nor the previous
        // one's.
        CaseDef off = Cases.all().stream().filter(GachaRotation::eligible)
                .filter(d -> !GachaRotation.pick(window).contains(d) && !GachaRotation.pick(window - 1).contains(d)).findFirst().orElseThrow();
        List<String> out = Game.run("send mitezo:gacha " + off.index + " 1");
        assertTrue(Game.has(out, "[to Drifter] GachaResultPayload[code=2, caseId=" + off.index + ", drops=[], pity=0]"), out.toString());
        assertTrue(Game.has(out, "[to Drifter] GachaStatePayload[window=" + window + ","), out.toString());
        assertFalse(Game.has(out, "[to Drifter] SyncStatePayload"), out.toString());
    }
}
