package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Job 9 on the screen: the "+" icon opens CrashScreen; a typed bet, LAUNCH and CASH OUT; a result after leaving goes to chat. */
class CrashScreenTest {
    /** The local player's last balance in the output. */
    static long balance(List<String> out) {
        long b = -1;
        for (String l : out) {
            Matcher m = Pattern.compile("^\\[to Tester] SyncStatePayload\\[balance=(\\d+),").matcher(l);
            if (m.find()) b = Long.parseLong(m.group(1));
        }
        return b;
    }

    /** The Crash results to the local player in the output, each {code, mult100, amount}. */
    private static List<long[]> results(List<String> out) {
        List<long[]> r = new ArrayList<>();
        for (String l : out) {
            Matcher m = Pattern.compile("^\\[to Tester] CrashResultPayload\\[code=(\\d+), mult100=(\\d+), amount=(\\d+)]").matcher(l);
            if (m.find()) r.add(new long[]{Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), Long.parseLong(m.group(3))});
        }
        return r;
    }

    @Test
    void typedBetLaunchesAndCashesOutAtTheMultiplierAndAResultAfterLeavingGoesToChat() {
        int from = Game.host().output().size();
        long start = balance(Game.console("coins give Tester 1000"));
        List<String> out = ScreenSupport.openFromMenu(0);
        assertTrue(Game.has(out, "[screen] CrashScreen"), String.join("\n", out));
        // Delete clears the bet field, digits type 150 ('0' goes to the field, not to the menu key); LAUNCH, then CASH OUT
        out = Game.run("key 261", "key 49", "key 53", "key 48", "click 342 209", "wait 400", "click 342 209", "wait 100");
        Game.assertClean(Game.host().output().subList(from, Game.host().output().size()));
        List<long[]> r = results(out);
        assertEquals(0, r.get(0)[0], String.join("\n", out));
        assertTrue(Game.has(out, "[to Tester] SyncStatePayload[balance=" + (start - 150) + ","), String.join("\n", out));
        long code = r.get(1)[0], mult = r.get(1)[1], amount = r.get(1)[2];
        // the round's chip in the history row, cashed or crashed
        assertTrue(Game.texts().contains(String.format(Locale.ROOT, "%.2fx", mult / 100.0)), mult + " " + Game.texts());
        if (code == 1) {
            assertEquals(150 * mult / 100, amount, String.join("\n", out));
            assertTrue(Game.has(out, "[to Tester] SyncStatePayload[balance=" + (start - 150 + amount) + ","), String.join("\n", out));
            assertTrue(Game.texts().contains("Cashed out " + amount + " coins!"), String.valueOf(Game.texts()));
        } else {
            // busted at its pre-rolled point (if before the click, the click launched the next round, which leaving settles)
            assertEquals(List.of(2L, 0L), List.of(code, amount), String.join("\n", out));
        }

        // A new screen launches its default bet of 10 with Enter; leaving mid-flight settles it, and the result shows in chat.
        Game.run("key 256", "wait 100");
        ScreenSupport.openFromMenu(0);
        out = Game.run("key 257", "wait 300", "key 256", "wait 150");
        Game.assertClean(Game.host().output().subList(from, Game.host().output().size()));
        List<long[]> s = results(out);
        assertEquals(0, s.get(0)[0], String.join("\n", out));
        String result = "[to Tester] CrashResultPayload[code=" + s.get(1)[0] + ", mult100=" + s.get(1)[1];
        String x = String.format(Locale.ROOT, "%.2f", s.get(1)[1] / 100.0);
        if (out.indexOf("[screen] CasesMenuScreen") > out.stream().filter(l -> l.startsWith(result)).map(out::indexOf).findFirst().orElseThrow()) {
            // it busted while the screen was still open: the screen showed it, not the chat
            assertTrue(s.get(1)[0] == 2 && !Game.has(out, "[client chat] Crash:"), String.join("\n", out));
        } else if (s.get(1)[0] == 1) {
            assertEquals(10 * s.get(1)[1] / 100, s.get(1)[2], String.join("\n", out));
            assertTrue(Game.has(out, "[client chat] Crash: cashed out at x" + x + " for " + s.get(1)[2] + " coins."), String.join("\n", out));
        } else {
            assertTrue(Game.has(out, "[client chat] Crash: crashed at x" + x + "."), String.join("\n", out));
        }
        Game.run("key 256");
        assertEquals(null, Game.host().client().field_1755);
    }
}
