package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.cases.Rarity;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Job 5 (open a case) and job 6 (the chances the inspect view shows). */
class CaseJobTest {
    /** The winner index of the last CaseRoll for that case in the output. */
    private static int winner(List<String> out, int caseId) {
        Matcher m = Pattern.compile("CaseRollPayload\\[caseId=" + caseId + ", winnerIndex=(-?\\d+)]").matcher(String.join("\n", out));
        int w = Integer.MIN_VALUE;
        while (m.find()) w = Integer.parseInt(m.group(1));
        assertTrue(w != Integer.MIN_VALUE, out.toString());
        return w;
    }

    @Test
    void openFreeThenPaidAndClaim() {
        Game.as("Opal");
        List<String> out = Game.run("send mitezo:open_case 0");
        int k = winner(out, 0);
        assertTrue(k >= 0, out.toString());
        assertTrue(Game.has(out, "[to Opal] SyncStatePayload[balance=500, keys=0, cases={}, freeUsed={starter=1}]"), out.toString());
        // A builder case (130) and a key (100); opening it first hands out the pending starter drop.
        out = Game.run("send mitezo:buy 1 2 1", "send mitezo:buy 0 0 1", "send mitezo:open_case 2", "inv");
        assertTrue(Game.has(out, "[to Opal] SyncStatePayload[balance=270, keys=0, cases={builder=0}"), out.toString());
        assertTrue(winner(out, 2) >= 0, out.toString());
        Drop d = Cases.get(0).drop(k);
        assertTrue(Game.has(out, "[inv Opal] 0=" + d.count() + " " + d.item() + " "), out.toString());
        // An unknown case id closes the roll and charges nothing.
        out = Game.run("send mitezo:open_case 99");
        assertEquals(-1, winner(out, 99));
        assertFalse(Game.has(out, "[to Opal] SyncState"), out.toString());
    }

    /** Rules: three free rolls of the starter case, then a case and a key; refusals without either; noKey cases. */
    @Test
    void freeRollsThenChargingAndRefusals() {
        Game.as("Frea");
        List<String> out = Game.run("send mitezo:open_case 0", "send mitezo:open_case 0", "send mitezo:open_case 0");
        assertTrue(Game.has(out, "[to Frea] SyncStatePayload[balance=500, keys=0, cases={}, freeUsed={starter=3}]"), out.toString());
        assertTrue(winner(out, 0) >= 0, out.toString());
        out = Game.run("send mitezo:open_case 0");
        assertEquals(-1, winner(out, 0));
        assertTrue(Game.has(out, "[to Frea] ShopMsgPayload[code=3]") && !Game.has(out, "[to Frea] SyncState"), out.toString());
        out = Game.run("send mitezo:buy 1 0 1", "send mitezo:open_case 0");
        assertTrue(Game.has(out, "[to Frea] ShopMsgPayload[code=2]"), out.toString());
        assertEquals(-1, winner(out, 0));
        // classic (250) opens with the case alone; the starter case kept above is still there.
        out = Game.run("send mitezo:buy 1 1 1", "send mitezo:open_case 1");
        String sync = out.stream().filter(l -> l.startsWith("[to Frea] SyncState")).reduce((a, b) -> b).orElseThrow();
        assertTrue(sync.contains("balance=175, keys=0") && sync.contains("classic=0") && sync.contains("starter=1"), sync);
        assertTrue(winner(out, 1) >= 0, out.toString());
        assertFalse(Game.has(out, "ShopMsgPayload[code=2]"), out.toString());
    }

    /** Job 6: each rarity's shown chance is the sum of its items' shown chances, they add up to 100, and rolls follow them. */
    @Test
    void shownChancesMatchRolls() {
        Random rng = new Random(6);
        int n = 100_000;
        for (CaseDef def : Cases.all()) {
            if (def.drops().isEmpty()) continue; // all_food and all_armor: the stand-in has no food or armour items
            int[] hits = new int[def.drops().size()];
            for (int i = 0; i < n; i++) hits[def.rollIndex(rng)]++;
            double total = 0;
            for (Rarity r : Rarity.values()) {
                double items = 0;
                int h = 0;
                for (int i : def.indices(r)) {
                    items += def.itemChancePercent(i);
                    h += hits[i];
                }
                assertEquals(def.chancePercent(r), items, 1e-6, def.id + " " + r);
                assertEquals(def.chancePercent(r), 100.0 * h / n, 0.5, def.id + " " + r);
                total += def.chancePercent(r);
            }
            assertEquals(100.0, total, 1e-6, def.id);
        }
    }
}
