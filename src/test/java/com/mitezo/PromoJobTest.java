package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 15: promo codes (ok, invalid, used, too fast; each reward once per player). */
class PromoJobTest {
    /** This test's players' promo answers and balance syncs (timers may send other things meanwhile). */
    private static List<String> promo(List<String> out) {
        return out.stream().filter(l -> l.matches("\\[to Prom[ab]] (PromoResult|SyncState).*")).toList();
    }

    @Test
    void promoOncePerPlayerWithCooldown() {
        Game.as("Proma");
        List<String> out = Game.run("send mitezo:promo free");
        assertTrue(Game.has(out, "[to Proma] SyncStatePayload[balance=500, keys=1, cases={starter=1}"), out.toString());
        assertTrue(Game.has(out, "[to Proma] Promo code activated! You got 1 key(s) and case "), out.toString());
        assertTrue(Game.has(out, "[to Proma] PromoResultPayload[status=0]"), out.toString());
        // Another try within 1.5 s is refused before the code is looked at.
        assertEquals(List.of("[to Proma] PromoResultPayload[status=3]"), promo(Game.run("send mitezo:promo MITEZO")));
        Game.as("Promb");
        assertEquals(List.of("[to Promb] PromoResultPayload[status=1]"), promo(Game.run("send mitezo:promo"))); // an empty code
        out = Game.run("wait 1600", "as Proma", "send mitezo:promo FREE", "as Promb");
        assertEquals(List.of("[to Proma] PromoResultPayload[status=2]"), promo(out));
        // The same code still works once for someone else.
        assertTrue(Game.has(Game.run("send mitezo:promo FREE"), "[to Promb] PromoResultPayload[status=0]"));
    }
}
