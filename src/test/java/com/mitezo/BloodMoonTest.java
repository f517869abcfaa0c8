package com.mitezo;

import static com.mitezo.NullSupport.count;
import static com.mitezo.NullSupport.mark;
import static com.mitezo.NullSupport.until;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Job 24: the blood moon, by /bloodmoon and on Null's days: phases, hordes and NullFx kind 2 pulses. */
class BloodMoonTest {
    @Test
    void commandStartsPhaseTwoWithHordesAndPulsesAndStops() {
        try (NullSupport.Op op = NullSupport.op("MoonMel")) {
            // Away from the zombies earlier moons left at the spawn, which count against the horde's cap.
            Game.console("tp MoonMel 5000 64 5000");
            List<String> out = Game.run("/bloodmoon start 3");
            assertTrue(Game.has(out, "[to MoonMel] Integer must not be more than 2, found 3"), String.join("\n", out));
            assertFalse(Game.has(out, "[command] time set"));

            int m = mark();
            long day = Game.host().server().method_30002().method_8532() / 24000;
            out = Game.run("/bloodmoon start 2");
            // Night falls on the same day.
            assertTrue(Game.has(out, "[command] time set " + (day * 24000 + 15000)), String.join("\n", out));
            assertTrue(Game.has(out, "[to MoonMel] The Blood Moon rises!"));
            assertTrue(Game.has(out, "[to MoonMel] NullFxPayload[kind=2, value=200000]"));
            assertTrue(Game.has(out, "fresh=blood_moon]"));
            assertTrue(Game.has(out, "[to MoonMel] [bloodmoon] phase 2 started"));
            // The first horde comes 100 ticks after the start; the state is resent every 40 ticks.
            out = until(m, "mitezo_horde", 120);
            long horde = count(out, "[command] summon minecraft:zombie");
            assertTrue(Game.has(out, "mitezo_horde") && horde >= 6, String.join("\n", out));
            assertTrue(count(out, "[to MoonMel] NullFxPayload[kind=2, value=2") >= 3);

            out = Game.run("/bloodmoon stop");
            assertTrue(Game.has(out, "[to MoonMel] The Blood Moon is over."), String.join("\n", out));
            assertTrue(Game.has(out, "[to MoonMel] NullFxPayload[kind=2, value=0]"));
            assertTrue(Game.has(out, "[to MoonMel] [bloodmoon] stopped"));
        } finally {
            Game.console("/bloodmoon stop");
            NullSupport.leave("MoonMel");
        }
    }

    @Test
    void risesOnTheFourthNightAfterNullCame() throws IOException {
        try (NullSupport.Op op = NullSupport.op("MoonNed")) {
            // Null's day is fixed (and saved) within a second of a player having Null.
            Game.run("/null join");
            NullSupport.ticks(22);
            Matcher day = Pattern.compile("\"nullDay\": (\\d+)").matcher(Files.readString(Game.dir.resolve("world/mitezo_bloodmoon.json")));
            assertTrue(day.find());
            // A start by hand on a later day keeps Null's day.
            Game.console("/time set " + ((Long.parseLong(day.group(1)) + 1) * 24000 + 1000));
            Game.run("/bloodmoon start", "/bloodmoon stop");
            NullSupport.ticks(2);
            assertTrue(Files.readString(Game.dir.resolve("world/mitezo_bloodmoon.json")).contains("\"nullDay\": " + day.group(1)));
            int m = mark();
            Game.console("/time set " + ((Long.parseLong(day.group(1)) + 4) * 24000 + 15000));
            List<String> out = until(m, "[to MoonNed] NullFxPayload[kind=2", 45);
            assertTrue(Game.has(out, "[to MoonNed] The Blood Moon rises!"), String.join("\n", out));
            assertTrue(Game.has(out, "[to MoonNed] NullFxPayload[kind=2, value=100000]"));
        } finally {
            Game.console("/bloodmoon stop");
            NullSupport.leave("MoonNed");
        }
    }
}
