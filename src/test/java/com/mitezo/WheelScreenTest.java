package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.wheel.WheelMath;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;

/** Job 11 on the screen: the wheel icon opens WheelScreen with the wheel's state; BUY a spin for 350; drag to wind and release; the prize after the spin. */
class WheelScreenTest {
    /** The last match of the pattern in the output. */
    private static Matcher last(List<String> out, String regex) {
        Matcher found = null;
        for (String l : out) {
            Matcher m = Pattern.compile(regex).matcher(l);
            if (m.find()) found = m;
        }
        if (found == null) throw new AssertionError("no " + regex + " in " + out);
        return found;
    }

    private static int count(String inv, String id) {
        int n = 0;
        for (Matcher m = Pattern.compile(" \\d+=(\\d+) " + Pattern.quote(id) + " ").matcher(inv); m.find(); ) n += Integer.parseInt(m.group(1));
        return n;
    }

    @Test
    void boughtSpinIsWoundByADragAndItsSectorIsPaidAfterTheSpin() {
        int from = Game.host().output().size();
        long start = CrashScreenTest.balance(Game.console("coins give Tester 1000"));
        List<String> out = ScreenSupport.openFromMenu(2);
        assertTrue(Game.has(out, "[screen] WheelScreen"), String.join("\n", out));
        // near the turn of the wheel's epoch, let the screen fetch the next one itself
        long msLeft = Long.parseLong(last(out, "^\\[to Tester] WheelStatePayload\\[epoch=\\d+, msLeft=(\\d+)]").group(1));
        if (msLeft < 3000) Game.run("wait " + (msLeft + 1700));
        long epoch = Long.parseLong(last(Game.host().output(), "^\\[to Tester] WheelStatePayload\\[epoch=(\\d+),").group(1));

        out = Game.run("click 354 210", "wait 100");
        assertTrue(Game.has(out, "[to Tester] WheelResultPayload[code=5, sector=0, durationMs=0]"), String.join("\n", out));
        last(out, "^\\[to Tester] SyncStatePayload\\[balance=" + (start - 350) + ", .*wheel_bought=");
        assertTrue(Game.texts().contains("Bought!"), String.valueOf(Game.texts()));
        String inv = Game.run("inv").stream().filter(l -> l.startsWith("[inv Tester]")).findFirst().orElseThrow();

        // press on the wheel, drag (winding it up) and let go: the server rolls the sector and tells how long the spin runs
        out = Game.run("wait 100", "drag 213 100 213 140", "wait 100");
        Matcher r = last(out, "^\\[to Tester] WheelResultPayload\\[code=0, sector=(\\d), durationMs=(\\d+)]");
        int sector = Integer.parseInt(r.group(1));
        last(out, "^\\[to Tester] SyncStatePayload\\[balance=" + (start - 350) + ", .*wheel_used=");
        assertFalse(Game.has(out, "[to Tester] You won"), String.join("\n", out));

        // the prize falls due 20 ticks after the spin's end
        out = Game.run("wait " + (Integer.parseInt(r.group(2)) + 1500), "inv");
        Game.assertClean(Game.host().output().subList(from, Game.host().output().size()));
        String after = out.stream().filter(l -> l.startsWith("[inv Tester]")).findFirst().orElseThrow();
        if (WheelMath.isCoins(sector)) {
            String won = "You won " + WheelMath.COINS[sector] + " coins!";
            assertTrue(Game.has(out, "[to Tester] " + won), String.join("\n", out));
            last(out, "^\\[to Tester] SyncStatePayload\\[balance=" + (start - 350 + WheelMath.COINS[sector]) + ",");
            assertTrue(Game.texts().contains(won), String.valueOf(Game.texts()));
        } else if (WheelMath.isItem(sector)) {
            class_1799 prize = WheelMath.itemFor(epoch, sector).newStack();
            String id = prize.method_7909().toString();
            assertEquals(count(inv, id) + prize.method_7947(), count(after, id), inv + "\n" + after);
            assertTrue(Game.texts().stream().anyMatch(t -> t.startsWith("You won ") && t.endsWith("!")), String.valueOf(Game.texts()));
        } else {
            assertFalse(Game.has(out, "[to Tester] You won"), String.join("\n", out));
            assertTrue(Game.texts().contains("Nothing this time"), String.valueOf(Game.texts()));
        }
        Game.run("key 256", "key 256");
        assertEquals(null, Game.host().client().field_1755);
    }
}
