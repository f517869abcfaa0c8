package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Job 9: Crash (Rocket): bet, launch, cash out or bust; refusals. */
class CrashJobTest {
    /** The player's Crash results in the output, each as {code, mult100, amount}. */
    private static List<long[]> results(List<String> out, String name) {
        Pattern p = Pattern.compile("\\[to " + name + "] CrashResultPayload\\[code=(\\d+), mult100=(\\d+), amount=(\\d+)]");
        List<long[]> r = new ArrayList<>();
        for (String l : out) {
            Matcher m = p.matcher(l);
            if (m.find()) r.add(new long[]{Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), Long.parseLong(m.group(3))});
        }
        return r;
    }

    @Test
    void betIsTakenThenCashOutPaysBetTimesMultiplierOrTheRocketBusts() {
        Game.as("Pilot");
        List<String> out = Game.run("send mitezo:crash 0 200", "wait 1000", "send mitezo:crash 1 0", "send mitezo:crash 1 0");
        assertTrue(Game.has(out, "[to Pilot] SyncStatePayload[balance=300,"), out.toString());
        List<long[]> r = results(out, "Pilot");
        assertEquals(2, r.size(), out.toString());
        assertEquals(List.of(0L, 100L, 0L), List.of(r.get(0)[0], r.get(0)[1], r.get(0)[2]));
        long code = r.get(1)[0], mult = r.get(1)[1], amount = r.get(1)[2];
        if (code == 1) {
            // cashed out about 0.9 s into the flight (1 s less the latency grace): 1.08x .. 1.25x
            assertTrue(mult >= 108 && mult <= 125, out.toString());
            assertEquals(200 * mult / 100, amount);
            assertTrue(Game.has(out, "[to Pilot] SyncStatePayload[balance=" + (300 + amount) + ","), out.toString());
        } else {
            // busted at its pre-rolled point before the cash-out: the bet stays spent
            assertEquals(2, code, out.toString());
            assertTrue(mult >= 100 && mult <= 125 && amount == 0, out.toString());
            assertEquals(1, out.stream().filter(l -> l.contains("[to Pilot] SyncStatePayload")).count(), out.toString());
        }
    }

    @Test
    void refusesAZeroBetAMissingStakeAndASecondRocket() {
        Game.as("Grounded");
        List<String> out = Game.run("send mitezo:crash 0 0", "send mitezo:crash 0 501", "send mitezo:crash 0 100", "send mitezo:crash 0 100");
        List<long[]> r = results(out, "Grounded");
        assertEquals(4, r.get(0)[0], out.toString());
        assertEquals(3, r.get(1)[0], out.toString());
        assertEquals(0, r.get(2)[0], out.toString());
        // a rocket that crashed at 1.00x right away frees the player for a new one
        if (r.get(3)[0] == 2) assertEquals(0, r.get(4)[0], out.toString());
        else assertEquals(5, r.get(3)[0], out.toString());
        assertTrue(Game.has(out, "[to Grounded] SyncStatePayload[balance=400,"), out.toString());
        // only a launched rocket takes its bet
        assertEquals(r.stream().filter(x -> x[0] == 0).count(), out.stream().filter(l -> l.contains("[to Grounded] SyncStatePayload")).count());
    }
}
