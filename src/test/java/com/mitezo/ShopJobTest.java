package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Jobs 7 and 8, their rules and refusals (buying and selling themselves: ShopScreensTest). */
class ShopJobTest {
    /** This test's players' shop answers and balance syncs (timers may send other things meanwhile). */
    private static List<String> shop(List<String> out) {
        return out.stream().filter(l -> l.matches("\\[to (Buya|Sela)] (ShopMsg|SyncState).*")).toList();
    }

    /** Refusals: five keys more than the coins, an unknown case id; neither takes anything. */
    @Test
    void refusesWithoutCoinsAndAnUnknownCase() {
        Game.as("Buya");
        assertEquals(List.of("[to Buya] ShopMsgPayload[code=1]"), shop(Game.run("send mitezo:buy 0 0 6")));
        assertEquals(List.of(), shop(Game.run("send mitezo:buy 1 999 1")));
        assertTrue(Game.has(Game.run("send mitezo:buy 0 0 1"), "[to Buya] SyncStatePayload[balance=400, keys=1,"));
    }

    /** Rule: the amount is clamped to 1..64. */
    @Test
    void amountClamped() {
        Game.as("Clampa");
        List<String> out = Game.run("send mitezo:buy 1 23 0", "send mitezo:buy 1 23 500");
        assertTrue(Game.has(out, "[to Clampa] SyncStatePayload[balance=498, keys=0, cases={cheap_2=1}"), out.toString());
        assertTrue(Game.has(out, "[to Clampa] SyncStatePayload[balance=370, keys=0, cases={cheap_2=65}"), out.toString());
    }

    /** A sell of an empty slot does nothing. */
    @Test
    void sellingAnEmptySlotDoesNothing() {
        Game.as("Sela");
        assertEquals(List.of(), shop(Game.run("send mitezo:sell 0 true", "send mitezo:sell 99 false")));
    }
}
