/*
 * Checks the clouds event from both the console and the /null command. Each joined player gets one
 * NullFx kind-5 pulse and the level's achievement, a level above 3 is refused or capped, and
 * stopping sends value 0. Players join under names of their own and leave in finally blocks, so
 * later tests in the shared host do not see them.
 */
package com.mitezo;

import static com.mitezo.NullSupport.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 25: the clouds event by /clouds and /null clouds: NullFx kind 5 to every player, the level kept to 1-3, unlocks. */
class CloudsTest {
    @Test
    void cloudsCommandReachesEveryPlayer() {
        Game.as("CloudCy");
        Game.as("CloudDee");
        try {
            List<String> out = new ArrayList<>(Game.console("/clouds 4"));
            out.addAll(Game.console("/clouds 2"));
            // The console argument is range-checked to at most 3, so /clouds 4 is refused and
            // sends nothing; CloudCy's pulse count stays at one across both commands.
            assertTrue(Game.has(out, "[console] Integer must not be more than 3, found 4"), String.join("\n", out));
            assertTrue(Game.has(out, "[console] Clouds event: level 2"));
            // Level 2 arrives as 200400, with the level in the hundred-thousands, as
            // ClientEffectsTest also builds it.
            assertEquals(1, count(out, "[to CloudCy] NullFxPayload[kind=5, value=200400]"));
            assertEquals(1, count(out, "[to CloudDee] NullFxPayload[kind=5, value=200400]"));
            assertEquals(1, count(out, "[to CloudCy] NullFxPayload[kind=5"));
            // The console started it: each player the pulse reaches gets the level's achievement, once.
            assertEquals(1, count(out, "[to CloudCy] AchSyncPayload[unlocked=[clouds_2], fresh=clouds_2]"));
            assertEquals(1, count(out, "[to CloudDee] AchSyncPayload[unlocked=[clouds_2], fresh=clouds_2]"));
            // Over the next 100 server ticks no further clouds achievement is sent, so each unlock
            // happens once.
            assertEquals(0, count(Game.ticks(100), "fresh=clouds"));
            try (NullSupport.Op op = NullSupport.op("CloudCy")) {
                assertTrue(Game.has(Game.run("/null clouds_off"), "[to CloudDee] NullFxPayload[kind=5, value=0]"));
            }
        } finally {
            NullSupport.leave("CloudCy");
            NullSupport.leave("CloudDee");
        }
    }

    @Test
    void nullCloudsKeepsTheLevelToThreeAndUnlocks() {
        Game.as("CloudFay");
        try (NullSupport.Op op = NullSupport.op("CloudEve")) {
            // Level 9 is kept to 3, which gives value 300600 and clouds_3 for both players.
            List<String> out = Game.run("/null clouds 9", "/null clouds_off");
            assertEquals(1, count(out, "[to CloudEve] AchSyncPayload[unlocked=[clouds_3], fresh=clouds_3]"), String.join("\n", out));
            assertTrue(Game.has(out, "[to CloudFay] AchSyncPayload[unlocked=[clouds_3], fresh=clouds_3]"));
            assertTrue(Game.has(out, "[to CloudEve] [null] Clouds event: level 3"), String.join("\n", out));
            assertTrue(Game.has(out, "[to CloudEve] NullFxPayload[kind=5, value=300600]"));
            assertTrue(Game.has(out, "[to CloudEve] AchSyncPayload[unlocked=[clouds_3], fresh=clouds_3]"));
            assertTrue(Game.has(out, "[to CloudEve] [null] Clouds event stopped"));
            assertTrue(Game.has(out, "[to CloudEve] NullFxPayload[kind=5, value=0]"));
        } finally {
            NullSupport.leave("CloudFay");
            NullSupport.leave("CloudEve");
        }
    }
}
