package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.GachaRotation;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;

/** Job 12: Gacha: rotation state, a pull takes the chips, rolls with pity and hands the items out after the delay. */
class GachaJobTest {
    /** The current rotation window, from a state request made well before it ends. */
    private static long window(String name) {
        Matcher s = Game.find(Game.run("send mitezo:gacha 0 0"), "\\[to " + name + "] GachaStatePayload\\[window=(\\d+), msLeft=(\\d+), pity=0]");
        if (Long.parseLong(s.group(2)) > 2000) return Long.parseLong(s.group(1));
        Game.run("wait " + (Long.parseLong(s.group(2)) + 100));
        return window(name);
    }

    /** Item id to total count in an "inv" line. */
    private static Map<String, Integer> counts(String inv) {
        Map<String, Integer> m = new TreeMap<>();
        Matcher s = Pattern.compile(" \\d+=(\\d+) (\\S+) \"").matcher(inv);
        while (s.find()) m.merge(s.group(2), Integer.parseInt(s.group(1)), Integer::sum);
        return m;
    }

    @Test
    void pullTakesTheChipsRollsWithPityAndDeliversAfterTheDelay() {
        Game.as("Whale");
        CaseDef def = GachaRotation.pick(window("Whale")).stream().min(Comparator.comparingInt(d -> d.price)).orElseThrow();
        List<String> out = Game.run("send mitezo:gacha " + def.index + " 1", "inv");
        // a single pull costs the case's price plus 100
        assertTrue(Game.has(out, "[to Whale] SyncStatePayload[balance=" + (400 - def.price) + ","), out.toString());
        Matcher r = Game.find(out, "\\[to Whale] GachaResultPayload\\[code=0, caseId=" + def.index + ", drops=\\[(\\d+)], pity=(\\d+)]");
        int drop = Integer.parseInt(r.group(1));
        int pity = GachaRotation.inPool(GachaRotation.pityPool(def), drop) ? 0 : 1;
        assertEquals(pity, Integer.parseInt(r.group(2)), out.toString());
        assertTrue(Game.has(out, "[inv Whale]") && !Game.has(out, "[inv Whale] "), out.toString());

        out = Game.ticks(82, "inv", "send mitezo:gacha 0 0");
        class_1799 s = def.drop(drop).newStack();
        assertEquals(Map.of(s.method_7909().toString(), s.method_7947()), counts(out.stream().filter(l -> l.startsWith("[inv Whale]")).findFirst().orElseThrow()), out.toString());
        assertTrue(Game.has(out, "[to Whale] GachaStatePayload[window=") && Game.has(out, "pity=" + pity + "]"), out.toString());
    }

    @Test
    void aCaseOutOfTheRotationIsRefusedWithFreshState() {
        Game.as("Drifter");
        long window = window("Drifter");
        CaseDef off = Cases.all().stream().filter(GachaRotation::eligible)
                .filter(d -> !GachaRotation.pick(window).contains(d) && !GachaRotation.pick(window - 1).contains(d)).findFirst().orElseThrow();
        List<String> out = Game.run("send mitezo:gacha " + off.index + " 1");
        assertTrue(Game.has(out, "[to Drifter] GachaResultPayload[code=2, caseId=" + off.index + ", drops=[], pity=0]"), out.toString());
        assertTrue(Game.has(out, "[to Drifter] GachaStatePayload[window=" + window + ","), out.toString());
        assertFalse(Game.has(out, "[to Drifter] SyncStatePayload"), out.toString());
    }
}
