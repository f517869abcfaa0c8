package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.wheel.WheelMath;
import java.util.List;
import java.util.regex.Matcher;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;

/** Job 11: Wheel of fortune: state, spin rolled on the server, prize after the spin, extra spin bought for 350. */
class WheelJobTest {
    /** The current epoch, from a state request made well before the wheel turns over. */
    private static long epoch(String name) {
        Matcher s = Game.find(Game.run("send mitezo:wheel 0 0 0"), "\\[to " + name + "] WheelStatePayload\\[epoch=(\\d+), msLeft=(\\d+)]");
        if (Long.parseLong(s.group(2)) > 2000) return Long.parseLong(s.group(1));
        Game.run("wait " + (Long.parseLong(s.group(2)) + 100));
        return epoch(name);
    }

    @Test
    void freeSpinPaysItsSectorAfterTheSpinThenASpinIsBoughtFor350() {
        Game.as("Spinner");
        long epoch = epoch("Spinner");
        List<String> out = Game.run("send mitezo:wheel 1 " + epoch + " 0", "inv");
        assertTrue(Game.has(out, "[to Spinner] SyncStatePayload[balance=500, keys=0, cases={}, freeUsed={wheel_used=1}]"), out.toString());
        int sector = Integer.parseInt(Game.find(out, "\\[to Spinner] WheelResultPayload\\[code=0, sector=(\\d), durationMs=2800]").group(1));
        assertFalse(Game.has(out, "[to Spinner] You won"), out.toString());

        out = Game.ticks(78, "inv");
        String inv = out.stream().filter(l -> l.startsWith("[inv Spinner]")).findFirst().orElseThrow();
        long balance = 500;
        if (WheelMath.isCoins(sector)) {
            balance += WheelMath.COINS[sector];
            assertTrue(Game.has(out, "[to Spinner] SyncStatePayload[balance=" + balance + ","), out.toString());
            assertTrue(Game.has(out, "[to Spinner] You won " + WheelMath.COINS[sector] + " coins!"), out.toString());
            assertEquals("[inv Spinner]", inv);
        } else if (WheelMath.isItem(sector)) {
            class_1799 prize = WheelMath.itemFor(epoch, sector).newStack();
            assertTrue(inv.startsWith("[inv Spinner] 0=" + prize.method_7947() + " " + prize.method_7909() + " "), out + " sector " + sector);
            assertTrue(Game.has(out, "[to Spinner] You won "), out.toString());
        } else {
            assertEquals("[inv Spinner]", inv);
        }

        out = Game.run("send mitezo:wheel 1 " + epoch("Spinner") + " 0", "send mitezo:wheel 2 0 0");
        assertTrue(Game.has(out, "[to Spinner] WheelResultPayload[code=4, sector=0, durationMs=0]"), out.toString());
        Game.find(out, "\\[to Spinner] SyncStatePayload\\[balance=" + (balance - 350) + ", .*wheel_bought=1");
        assertTrue(Game.has(out, "[to Spinner] WheelResultPayload[code=5, sector=0, durationMs=0]"), out.toString());
        out = Game.run("send mitezo:wheel 1 " + epoch("Spinner") + " 100", "leave");
        assertTrue(Game.has(out, "[to Spinner] WheelResultPayload[code=0, sector="), out.toString());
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
