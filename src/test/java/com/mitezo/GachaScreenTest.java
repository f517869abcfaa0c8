package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.GachaRotation;
import com.mitezo.client.ClientConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;

/** Job 12 on the screens: gacha mode in the settings, the rotation tabs, pull x1 and x10, pity and the delayed items. */
class GachaScreenTest {
    /** Item id to total count in the acting player's inventory. */
    static Map<String, Integer> inv() {
        Map<String, Integer> m = new TreeMap<>();
        Matcher s = Pattern.compile(" \\d+=(\\d+) (\\S+) \"").matcher(Game.last(Game.run("inv"), "^\\[inv .*").group());
        while (s.find()) m.merge(s.group(2), Integer.parseInt(s.group(1)), Integer::sum);
        return m;
    }

    /** Runs the wait, then short waits until its output shows text, for at most ms more (server ticks can run late). */
    static List<String> waitFor(int wait, String text, int ms) {
        List<String> out = new ArrayList<>(Game.run("wait " + wait));
        for (int t = 0; t < ms && !Game.has(out, text); t += 200) out.addAll(Game.run("wait 200"));
        return out;
    }

    @Test
    void gachaModeTabsPullsWithPityAndItemsAfterTheDelay() {
        Game.local();
        try {
            pulls();
        } finally {
            if (ClientConfig.gacha) Game.run("key 256", "key 256", "key 48", "wait 50", "click 416 7", "wait 50", "click 360 154", "key 256");
            for (int i = 0; i < 5 && Game.host().client().field_1755 != null; i++) Game.run("key 256");
        }
    }

    private static void pulls() {
        List<String> out = ScreenSupport.menu();
        assertTrue(Game.has(out, "[screen] CasesMenuScreen"), String.join("\n", out));
        // Gear -> GachaMode toggle -> ESC: the home screen is now the gacha screen, which asks for the rotation.
        out.addAll(Game.run("click 416 7", "wait 50", "click 360 154", "key 256", "wait 150"));
        assertTrue(Game.has(out, "[screen] SettingsScreen") && Game.has(out, "[screen] GachaScreen"), String.join("\n", out));
        Matcher st = Game.last(out, "\\[to Tester] GachaStatePayload\\[window=(\\d+), msLeft=(\\d+), pity=(\\d+)]");
        if (Long.parseLong(st.group(2)) < 5_000) { // the rotation is about to change: let the screen fetch the next one
            out.addAll(Game.run("wait " + (Long.parseLong(st.group(2)) + 1700)));
            st = Game.last(out, "\\[to Tester] GachaStatePayload\\[window=(\\d+), msLeft=(\\d+), pity=(\\d+)]");
        }
        CaseDef def = GachaRotation.pick(Long.parseLong(st.group(1))).get(1);
        int pity = Integer.parseInt(st.group(3));
        int[] pool = GachaRotation.pityPool(def);
        long balance = Long.parseLong(Game.last(Game.console("coins give Tester " + (11L * def.price + 100)),
                "\\[to Tester] SyncStatePayload\\[balance=(\\d+),").group(1));
        Map<String, Integer> before = inv();
        assertTrue(Game.texts().contains("Pity: " + pity + "/50") && Game.texts().contains("Open x10"), String.valueOf(Game.texts()));

        // Second tab, then Open x1: the price plus 100 is taken, one drop rolled, nothing handed out yet.
        List<String> pull = Game.run("click 213 32", "wait 50", "click 255 222", "wait 100");
        out.addAll(pull);
        assertTrue(Game.has(pull, "[to Tester] SyncStatePayload[balance=" + (balance - def.price - 100) + ","), String.join("\n", pull));
        List<Integer> drops = new ArrayList<>();
        pity = checkPulls(pull, def, pool, pity, 1, drops);
        assertEquals(before, inv(), "items before the delay");
        // A click skips the comets to the result cards; the next one (after 0.5 s) closes them.
        out.addAll(Game.run("click 213 120"));
        assertTrue(Game.texts().contains("Results"), String.valueOf(Game.texts()));
        out.addAll(Game.run("wait 600", "click 213 120"));

        // Open x10: ten times the price, ten drops rolled in order with the pity carried over.
        pull = Game.run("click 367 222", "wait 100", "click 213 120");
        out.addAll(pull);
        assertTrue(Game.has(pull, "[to Tester] SyncStatePayload[balance=" + (balance - 11L * def.price - 100) + ","), String.join("\n", pull));
        pity = checkPulls(pull, def, pool, pity, 10, drops);
        assertTrue(Game.texts().contains("Results"), String.valueOf(Game.texts()));
        out.addAll(Game.run("wait 4000"));
        Map<String, Integer> expected = new TreeMap<>(before);
        for (int d : drops) {
            class_1799 s = def.drop(d).newStack();
            if (!s.method_7960()) expected.merge(s.method_7909().toString(), s.method_7947(), Integer::sum);
        }
        for (int i = 0; i < 20 && !expected.equals(inv()); i++) out.addAll(Game.run("wait 200"));
        assertEquals(expected, inv(), "all eleven drops after the delay");
        assertTrue(Game.texts().contains("Pity: " + Math.min(pity, 50) + "/50"), String.valueOf(Game.texts()));
        Game.assertClean(out);

        // Gacha mode off again: the home screen is the case menu.
        out = Game.run("click 213 120", "click 416 7", "wait 50", "click 360 154", "key 256", "wait 50");
        assertTrue(Game.has(out, "[screen] CasesMenuScreen"), String.join("\n", out));
    }

    /** The pull's result: count drops of the case, pity reset by a pool drop (forced at 49), else counted up. */
    private static int checkPulls(List<String> out, CaseDef def, int[] pool, int pity, int count, List<Integer> drops) {
        Matcher r = Game.last(out, "\\[to Tester] GachaResultPayload\\[code=0, caseId=" + def.index + ", drops=\\[([\\d, ]+)], pity=(\\d+)]");
        String[] ds = r.group(1).split(", ");
        assertEquals(count, ds.length, r.group());
        for (String s : ds) {
            int d = Integer.parseInt(s);
            assertTrue(d >= 0 && d < def.drops().size() && (pity < 49 || GachaRotation.inPool(pool, d)), r.group());
            pity = GachaRotation.inPool(pool, d) ? 0 : pity + 1;
            drops.add(d);
        }
        assertEquals(pity, Integer.parseInt(r.group(2)), r.group());
        return pity;
    }
}
