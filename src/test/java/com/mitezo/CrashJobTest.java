package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Job 9, its refusals: a zero bet, a bet over the balance, a second rocket (the flight itself: CrashScreenTest). */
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
