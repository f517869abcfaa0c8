package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import org.junit.jupiter.api.Test;

/** Job 11, its rules: a spin while one turns and a stale epoch (the spin and its prize: WheelScreenTest). */
class WheelJobTest {
    /** The current epoch, from a state request made well before the wheel turns over. */
    private static long epoch(String name) {
        Matcher s = Game.find(Game.run("send mitezo:wheel 0 0 0"), "\\[to " + name + "] WheelStatePayload\\[epoch=(\\d+), msLeft=(\\d+)]");
        if (Long.parseLong(s.group(2)) > 2000) return Long.parseLong(s.group(1));
        Game.run("wait " + (Long.parseLong(s.group(2)) + 100));
        return epoch(name);
    }

    /** Rule: a spin while the last one still turns is refused. */
    @Test
    void aSecondSpinWhileTheFirstTurnsIsRefused() {
        Game.as("Spinner");
        long epoch = epoch("Spinner");
        List<String> out = Game.run("send mitezo:wheel 1 " + epoch + " 0", "send mitezo:wheel 1 " + epoch + " 0");
        assertTrue(Game.has(out, "[to Spinner] SyncStatePayload[balance=500, keys=0, cases={}, freeUsed={wheel_used=1}]"), out.toString());
        assertTrue(Game.has(out, "[to Spinner] WheelResultPayload[code=0, sector="), out.toString());
        assertTrue(Game.has(out, "[to Spinner] WheelResultPayload[code=3, sector=0, durationMs=0]"), out.toString());
    }

    @Test
    void aSpinOnAStaleEpochIsRefusedWithFreshState() {
        Game.as("Laggard");
        long epoch = epoch("Laggard");
        List<String> out = Game.run("send mitezo:wheel 1 " + (epoch - 1) + " 50");
        assertTrue(Game.has(out, "[to Laggard] WheelResultPayload[code=2, sector=0, durationMs=0]"), out.toString());
        assertTrue(Game.has(out, "[to Laggard] WheelStatePayload[epoch=" + epoch + ","), out.toString());
        assertFalse(Game.has(out, "[to Laggard] SyncStatePayload"), out.toString());
    }
}
