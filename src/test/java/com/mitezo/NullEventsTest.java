/*
 * Three tests each drive one named player through Game.run and NullSupport's tick helpers, then
 * check the printed output lines for the Null gift, the cube swarm and tasks from an earlier
 * session. Each player is an operator only inside its try-with-resources block, and the finally
 * block makes it leave so no pending task of the mod carries into the next test. mark() records
 * the output size before a step and since(m) returns only the lines after it, so each group of
 * asserts sees just one step.
 */
package com.mitezo;

import static com.mitezo.NullSupport.count;
import static com.mitezo.NullSupport.mark;
import static com.mitezo.NullSupport.since;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Jobs 22, 23: NullGift, NullEvents and NullSession (the gift, the cube event's life, tasks of an earlier session). */
class NullEventsTest {
    @Test
    void giftGivesNullCaseAndItemNeverTheTrap() {
        try (NullSupport.Op op = NullSupport.op("GiftGwen")) {
            // Twelve gifts in a row, then "inv" prints the inventory once all of them are in.
            List<String> lines = new ArrayList<>(Collections.nCopies(12, "/null gift"));
            lines.add("inv");
            List<String> out = Game.run(lines.toArray(String[]::new));
            // The first sync after the first gift shows one case; the joined output is the failure
            // message.
            assertTrue(Game.has(out, "[to GiftGwen] SyncStatePayload[balance=500, keys=0, cases={null_case=1}"), String.join("\n", out));
            // After twelve gifts the count reads 12, so each gift adds exactly one case.
            assertTrue(Game.has(out, "cases={null_case=12}"));
            assertEquals(12, count(out, "[to GiftGwen] [null] gift given (1 Null case + item)"));
            // The first inventory line of this player; orElseThrow fails the test if none was
            // printed.
            String inv = out.stream().filter(l -> l.startsWith("[inv GiftGwen]")).findFirst().orElseThrow();
            // A fresh inventory: every gift is one item (bedrock, or one of the two err.null lights), none the trap's barrier.
            assertEquals(12, Pattern.compile(" \\d+=(\\d+) ").matcher(inv).results().mapToInt(r -> Integer.parseInt(r.group(1))).sum(), inv);
            assertFalse(inv.contains("barrier"), inv);
            // No drop line means no gift fell to the ground.
            assertFalse(Game.has(out, "[drop GiftGwen]"));
        } finally {
            NullSupport.leave("GiftGwen");
        }
    }

    @Test
    void cubeEventPulsesWhileAliveAndEndsWithItsPlayer() {
        // As an int array this UUID is [5150,1,2,3], the same as the summon below, so the stray
        // cube's lines can be told apart from the swarm's.
        UUID stray = new UUID(5150L << 32 | 1, 2L << 32 | 3);
        try (NullSupport.Op op = NullSupport.op("CubeCid")) {
            int m = mark();
            // A cube left behind (say in a saved chunk) is discarded when it loads.
            Game.console("/summon minecraft:block_display 3 64 3 {UUID:[I;5150,1,2,3],Tags:[\"mitezo_null_cube\"]}");
            Game.run("/null swarm");
            // 22 ticks leave room for the swarm to spawn, turn and send its effect at least three
            // times.
            NullSupport.ticks(22);
            List<String> out = since(m);
            assertTrue(Game.has(out, "[remove] minecraft:block_display " + stray), String.join("\n", out));
            assertTrue(Game.has(out, "[to CubeCid] [null] swarm spawned"));
            List<String> cubes = out.stream().filter(l -> l.startsWith("[spawn] minecraft:block_display") && !l.contains(stray.toString()))
                    .map(l -> l.split(" ")[2]).toList();
            assertEquals(24, cubes.size());
            assertTrue(Game.has(out, "[command] tp " + cubes.get(0) + " "), "the swarm turns around the player");
            assertTrue(count(out, "[to CubeCid] NullFxPayload[kind=1, value=70]") >= 3, "refreshed while it lives");

            // A new mark, so only lines after the kill are checked.
            m = mark();
            Game.console("/kill CubeCid");
            NullSupport.ticks(3);
            out = since(m);
            for (String c : cubes) assertTrue(Game.has(out, "[remove] minecraft:block_display " + c), c);
            // A value of 0 switches the effect off on the client.
            assertTrue(Game.has(out, "[to CubeCid] NullFxPayload[kind=1, value=0]"));
            m = mark();
            // Twelve more ticks with no kind=1 payload show the pulse stopped for good.
            NullSupport.ticks(12);
            assertFalse(Game.has(since(m), "[to CubeCid] NullFxPayload[kind=1"));
        } finally {
            NullSupport.leave("CubeCid");
        }
    }

    @Test
    void taskOfAnEarlierSessionDoesNotReachTheRejoinedPlayer() {
        try (NullSupport.Op op = NullSupport.op("RejoinRuth")) {
            int m = mark();
            // A lone "null" schedules the type error line at 12 ticks and the lightning at 26.
            Game.run("/null join", "say null", "leave", "join RejoinRuth", "as RejoinRuth");
            // 34 ticks pass both scheduled times, 12 and 26, yet neither fires, because the player
            // left and joined again.
            NullSupport.ticks(34);
            List<String> out = since(m);
            assertFalse(Game.has(out, "err.type.null"), String.join("\n", out));
            assertFalse(Game.has(out, "lightning_bolt"));

            m = mark();
            Game.run("say null");
            // The same message in the current session brings both the error line and the
            // lightning, within 40 ticks.
            out = NullSupport.until(m, "lightning_bolt", 40);
            assertTrue(Game.has(out, "[broadcast] <Null> err.type.null= null"), String.join("\n", out));
            assertTrue(Game.has(out, "[command] summon minecraft:lightning_bolt 0.500 64.000 0.500"));
        } finally {
            NullSupport.leave("RejoinRuth");
        }
    }
}
