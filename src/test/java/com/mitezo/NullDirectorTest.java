/*
 * Drives the /null and /nullevent operator commands and checks the replies, spawned entities,
 * effect payloads and achievements they produce. A plain player gets the unknown-command reply for
 * all three roots, while an operator gets a usage line and an unknown-name reply. The event tests
 * read output from a mark and tick the server so that delayed actions show up. Each finally
 * removes the operator, and the event test also stops the blood moon.
 */
package com.mitezo;

import static com.mitezo.NullSupport.mark;
import static com.mitezo.NullSupport.since;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Job 22: the Null director, /null and /nullevent, for operators only. */
class NullDirectorTest {
    @Test
    void refusesNonOperatorsAndUnknownSubcommands() {
        Game.as("DirGuest");
        List<String> out = Game.run("/null square", "/nullevent join", "/bloodmoon start");
        assertTrue(Game.has(out, "[to DirGuest] Unknown or incomplete command: null square"), String.join("\n", out));
        assertTrue(Game.has(out, "[to DirGuest] Unknown or incomplete command: nullevent join"));
        assertTrue(Game.has(out, "[to DirGuest] Unknown or incomplete command: bloodmoon start"));
        // Nothing must start for the guest: no bracketed reply to that player, no display entity
        // and no time command.
        assertFalse(Game.has(out, "[to DirGuest] [") || Game.has(out, "[spawn] minecraft:block_display") || Game.has(out, "[command] time"));
        try (NullSupport.Op op = NullSupport.op("DirOlga")) {
            // A bare /nullevent prints the usage listing the events, and an unknown name is echoed
            // back.
            out = Game.run("/nullevent", "/nullevent squares");
            assertTrue(Game.has(out, "[to DirOlga] [null] /nullevent <join|square|swarm|silhouette|noise|sword|gift|bloodmoon|"), String.join("\n", out));
            assertTrue(Game.has(out, "[to DirOlga] [null] unknown: squares"));
            assertFalse(Game.has(out, "[spawn] minecraft:block_display"));
        } finally {
            NullSupport.leave("DirOlga");
        }
    }

    @Test
    void joinSwordNoiseAndReset() {
        try (NullSupport.Op op = NullSupport.op("DirPia")) {
            List<String> out = Game.run("/null join", "/null sword", "inv", "/null noise");
            assertTrue(Game.has(out, "[to DirPia] multiplayer.player.joined"), String.join("\n", out));
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[to DirPia] PlayerList") && l.endsWith("[Null]")), "Null in the tab list");
            assertTrue(Game.has(out, "[to DirPia] [null] Null connected"));
            assertTrue(Game.has(out, "[to DirPia] [null] item.null sword given"));
            assertTrue(Game.has(out, "[inv DirPia] 0=1 minecraft:item_8371 \"item.null\""));
            // By this point null_insult is unlocked for DirPia, and the reset below clears it.
            assertTrue(Game.has(out, "[to DirPia] AchSyncPayload[unlocked=[null_insult], fresh=null_insult]"));
            assertTrue(Game.has(out, "[to DirPia] [null] noise -> kill"));

            out = Game.run("/null reset");
            assertTrue(Game.has(out, "[to DirPia] AchSyncPayload[unlocked=[], fresh=]"), String.join("\n", out));
            assertTrue(Game.has(out, "[to DirPia] [null] Null state reset"));
        } finally {
            // Leaving drops the pending punishment and the greeting.
            NullSupport.leave("DirPia");
        }
    }

    @Test
    void startsAndStopsTheWorldEvents() {
        try (NullSupport.Op op = NullSupport.op("DirQuin")) {
            int m = mark();
            // Storm is run twice, and the second run is refused while the first is still going.
            Game.run("/null square", "/null silhouette", "/null storm", "/null storm");
            NullSupport.ticks(3);
            List<String> out = since(m);
            assertTrue(Game.has(out, "[to DirQuin] [null] square spawned"), String.join("\n", out));
            // The square is made of 25 block displays tagged mitezo_null_cube.
            assertEquals(25, out.stream().filter(l -> l.startsWith("[command] summon minecraft:block_display") && l.contains("mitezo_null_cube")).count());
            assertTrue(Game.has(out, "[to DirQuin] NullFxPayload[kind=1, value=45]"));
            assertTrue(Game.has(out, "fresh=null_square]"));
            assertTrue(Game.has(out, "[to DirQuin] [null] silhouette spawned"));
            assertTrue(Game.has(out, "[spawn] minecraft:mannequin"));
            assertTrue(Game.has(out, "fresh=null_silhouette]"));
            assertTrue(Game.has(out, "[to DirQuin] [null] storm started (7 s)"));
            assertTrue(Game.has(out, "[to DirQuin] NullFxPayload[kind=4, value=140]"));
            assertTrue(Game.has(out, "fresh=null_storm]"));
            assertTrue(Game.has(out, "[to DirQuin] [null] storm failed (overworld needed / already running)"));
            assertTrue(Game.has(out, "[spawn] minecraft:item_display"), "storm cubes");
            // A storm cube whose entity is gone (say its chunk unloaded) is untracked, so when it loads again it is removed.
            Matcher cube = Pattern.compile("summon minecraft:block_display \\S+ \\S+ \\S+ \\{UUID:\\[I;(-?\\d+),(-?\\d+),(-?\\d+),(-?\\d+)],Tags:\\[\"mitezo_bm_cube\"]")
                    .matcher(String.join("\n", out));
            assertTrue(cube.find(), String.join("\n", out));
            long[] i = new long[4];
            // Each NBT int is masked to its unsigned 32 bits before pairs are joined into the
            // UUID's two longs, because a negative int would otherwise sign-extend into the high
            // half; for example, -1 becomes 0xFFFFFFFF.
            for (int k = 0; k < 4; k++) i[k] = Long.parseLong(cube.group(k + 1)) & 0xFFFFFFFFL;
            UUID id = new UUID(i[0] << 32 | i[1], i[2] << 32 | i[3]);
            // Removes the cube's entity, then summons a new one with the same UUID and tag at 3 90
            // 3.
            Game.console("/kill " + id);
            m = mark();
            Game.console("/summon minecraft:block_display 3 90 3 {UUID:[I;" + String.join(",", cube.group(1), cube.group(2), cube.group(3), cube.group(4)) + "],Tags:[\"mitezo_bm_cube\"]}");
            NullSupport.ticks(2);
            // Within two ticks, the re-summoned cube is removed, identified by the same UUID.
            assertTrue(Game.has(since(m), "[remove] minecraft:block_display " + id), String.join("\n", since(m)));

            m = mark();
            // Phase 1 and phase 2 are started back to back.
            Game.run("/null bloodmoon", "/null bloodmoon2");
            // A state sent less than 40 ticks ago is only resent at a later pulse (checked every 20 ticks).
            out = NullSupport.until(m, "[to DirQuin] NullFxPayload[kind=2, value=2", 70);
            assertTrue(Game.has(out, "[to DirQuin] [null] Blood Moon phase 1 started"), String.join("\n", out));
            assertTrue(Game.has(out, "[to DirQuin] NullFxPayload[kind=2, value=100000]"));
            assertTrue(Game.has(out, "fresh=blood_moon]"));
            assertTrue(Game.has(out, "[to DirQuin] [null] Blood Moon phase 2 started"));
            assertTrue(Game.has(out, "[to DirQuin] NullFxPayload[kind=2, value=2"));
            out = Game.run("/null bloodmoon_off");
            assertTrue(Game.has(out, "[to DirQuin] [null] Blood Moon stopped"), String.join("\n", out));
            // Stopping sends a kind-2 payload with value 0.
            assertTrue(Game.has(out, "[to DirQuin] NullFxPayload[kind=2, value=0]"));
        } finally {
            // Stops the blood moon from the console even if an assert failed, so the event does
            // not carry over into other tests.
            Game.console("/bloodmoon stop");
            NullSupport.leave("DirQuin");
        }
    }
}
