package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 16: bhop points converted to coins through ConvertPayload (the client's BhopBridge call is not driven here). */
class ConvertJobTest {
    /** This test's players' convert answers and balance syncs (timers may send other things meanwhile). */
    private static List<String> convert(List<String> out) {
        return out.stream().filter(l -> l.matches("\\[to Conv[ab]] (ConvertResult|SyncState).*")).toList();
    }

    @Test
    void convertWithinCapsAndCooldown() {
        Game.as("Conva");
        List<String> out = Game.run("send mitezo:bhop_convert 12345");
        assertTrue(Game.has(out, "[to Conva] SyncStatePayload[balance=1734,"), out.toString());
        assertTrue(Game.has(out, "[to Conva] Converted 12340 Bhop points into 1234 coins."), out.toString());
        assertTrue(Game.has(out, "[to Conva] ConvertResultPayload[status=0, points=12340, coins=1234]"), out.toString());
        assertEquals(List.of("[to Conva] ConvertResultPayload[status=2, points=0, coins=0]"), convert(Game.run("send mitezo:bhop_convert 100")));
        Game.as("Convb");
        assertEquals(List.of("[to Convb] ConvertResultPayload[status=1, points=0, coins=0]"), convert(Game.run("send mitezo:bhop_convert 9")));
        // After the cooldown a request is capped at 200 000 points.
        out = Game.run("wait 1600", "as Conva", "send mitezo:bhop_convert 5000000");
        assertTrue(Game.has(out, "[to Conva] SyncStatePayload[balance=21734,"), out.toString());
        assertTrue(Game.has(out, "[to Conva] ConvertResultPayload[status=0, points=200000, coins=20000]"), out.toString());
    }
}
