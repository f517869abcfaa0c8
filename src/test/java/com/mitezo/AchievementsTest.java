/*
 * Runs /null ach as player AchAda and checks the unlock chain: one achievement is announced and
 * sent once in an AchSyncPayload with fresh set, repeats and unknown ids send nothing, and
 * rejoining resends the full set.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.ach.Achievement;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 19: an unlock is announced and sent to the client (AchSync); /null ach unlocks; the client gets them all again on join. */
class AchievementsTest {
    @Test
    void unlocksReachTheClientOnceAndAgainOnJoin() {
        // The size of the enum is the total the rejoin sync must report at the end.
        int all = Achievement.values().length;
        try (NullSupport.Op op = NullSupport.op("AchAda")) {
            List<String> out = Game.run("/null ach open_20");
            assertTrue(Game.has(out, "[to AchAda] Achievement unlocked: 20 Cases"), String.join("\n", out));
            assertTrue(Game.has(out, "[to AchAda] AchSyncPayload[unlocked=[open_20], fresh=open_20]"));
            assertTrue(Game.has(out, "[to AchAda] [null] unlocked open_20"));

            // The upper-case id resolves to open_20, so both commands are refusals and neither may
            // send an AchSyncPayload.
            out = Game.run("/null ach OPEN_20", "/null ach opens_20");
            assertTrue(Game.has(out, "[to AchAda] [null] open_20 already unlocked"), String.join("\n", out));
            assertTrue(Game.has(out, "[to AchAda] [null] unknown achievement: opens_20"));
            assertFalse(Game.has(out, "AchSyncPayload"));

            // open_20 is already unlocked, so "all" adds all - 1; after the rejoin the sync lists
            // every achievement with fresh empty.
            out = Game.run("/null ach all", "leave", "join AchAda", "as AchAda");
            assertTrue(Game.has(out, "[to AchAda] [null] unlocked " + (all - 1) + " achievements"), String.join("\n", out));
            assertTrue(Game.has(out, "[to AchAda] AchSyncPayload[unlocked=[") && Game.has(out, ", ... (" + all + ")], fresh=]"));
        } finally {
            // Runs even when an assertion fails, so AchAda does not stay in the game.
            NullSupport.leave("AchAda");
        }
    }
}
