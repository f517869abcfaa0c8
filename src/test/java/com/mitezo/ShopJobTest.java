package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.econ.Prices;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.junit.jupiter.api.Test;

/** Job 7 (shop: buy keys and cases) and job 8 (sell from the inventory). */
class ShopJobTest {
    /** This test's players' shop answers and balance syncs (timers may send other things meanwhile). */
    private static List<String> shop(List<String> out) {
        return out.stream().filter(l -> l.matches("\\[to (Buya|Sela)] (ShopMsg|SyncState).*")).toList();
    }

    @Test
    void buyCasesAndKeys() {
        Game.as("Buya");
        // Five cheap_2 cases (2 each), then five keys (500) are more than the 490 left.
        List<String> out = Game.run("send mitezo:buy 1 23 5", "send mitezo:buy 0 0 5");
        assertEquals(List.of("[to Buya] SyncStatePayload[balance=490, keys=0, cases={cheap_2=5}, freeUsed={}]",
                "[to Buya] ShopMsgPayload[code=0]", "[to Buya] ShopMsgPayload[code=1]"), shop(out));
        // An unknown case id buys nothing and gets no answer; the refusals took nothing.
        assertEquals(List.of(), shop(Game.run("send mitezo:buy 1 999 1")));
        assertTrue(Game.has(Game.run("send mitezo:buy 1 23 1"), "[to Buya] SyncStatePayload[balance=488, keys=0, cases={cheap_2=6}"));
    }

    /** Rule: the amount is clamped to 1..64. */
    @Test
    void amountClamped() {
        Game.as("Clampa");
        List<String> out = Game.run("send mitezo:buy 1 23 0", "send mitezo:buy 1 23 500");
        assertTrue(Game.has(out, "[to Clampa] SyncStatePayload[balance=498, keys=0, cases={cheap_2=1}"), out.toString());
        assertTrue(Game.has(out, "[to Clampa] SyncStatePayload[balance=370, keys=0, cases={cheap_2=65}"), out.toString());
    }

    @Test
    void sellOneThenAll() {
        Game.as("Sela");
        long one = Prices.stack(new class_1799(class_1802.field_8465));
        List<String> out = Game.run("give minecraft:crafting_table 3", "send mitezo:sell 0 false", "inv");
        assertTrue(Game.has(out, "[to Sela] SyncStatePayload[balance=" + (500 + one) + ","), out.toString());
        assertTrue(Game.has(out, "[to Sela] ShopMsgPayload[code=4]"), out.toString());
        assertTrue(Game.has(out, "[inv Sela] 0=2 minecraft:crafting_table "), out.toString());
        out = Game.run("send mitezo:sell 0 true", "inv");
        assertTrue(Game.has(out, "[to Sela] SyncStatePayload[balance=" + (500 + 3 * one) + ","), out.toString());
        assertTrue(out.contains("[inv Sela]"), out.toString());
        // Selling the now empty slot does nothing.
        assertEquals(List.of(), shop(Game.run("send mitezo:sell 0 true")));
    }
}
