/*
 * Plays a full battle through the screens as Tester: it funds exactly five cases, picks them and a
 * mode, starts the battle, then checks the charge, the result payload against the drops' values,
 * the chat line, the final screen text and the inventory. The static helpers turn drop indices
 * from the payload into values and item counts.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.GachaRotation;
import com.mitezo.econ.Prices;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;

/** Job 13 on the screens: the swords icon, picking five cases and a mode, BATTLE, the result and the winner's items. */
class BattleScreenTest {
    /**
     * A drop whose stack is empty is worth 0, so it adds nothing to a side's total.
     */
    static long value(CaseDef def, int drop) {
        class_1799 s = def.drop(drop).newStack();
        return s.method_7960() ? 0 : Prices.stack(s);
    }

    /** Adds the stacks of the given drops to an inventory count. */
    static Map<String, Integer> plus(Map<String, Integer> inv, CaseDef def, int[] drops) {
        // Works on a sorted copy, so the inventory passed in is left as it was; counts of the same
        // item string are summed.
        Map<String, Integer> m = new TreeMap<>(inv);
        for (int d : drops) {
            class_1799 s = def.drop(d).newStack();
            if (!s.method_7960()) m.merge(s.method_7909().toString(), s.method_7947(), Integer::sum);
        }
        return m;
    }

    /**
     * Parses the payload's list form, e.g. "3, 0, 7" gives {3, 0, 7}.
     */
    static int[] ints(String list) {
        return java.util.Arrays.stream(list.split(", ")).mapToInt(Integer::parseInt).toArray();
    }

    @Test
    void pickFiveCasesAndModeThenBattleShowsBothSidesAndGrantsTheWinner() {
        Game.local();
        CaseDef def = Cases.all().stream().filter(GachaRotation::eligible).findFirst().orElseThrow();
        // Each case costs its price plus a key of 100 unless it is noKey, e.g. price 130 gives 230
        // and 1150 for five.
        long each = def.price + (def.noKey ? 0 : 100);
        // The balance is read from the sync that follows the grant, so the later charge check does
        // not depend on the starting coins.
        long balance = Long.parseLong(Game.last(Game.console("coins give Tester " + 5 * each),
                "\\[to Tester] SyncStatePayload\\[balance=(\\d+),").group(1));
        Map<String, Integer> before = GachaScreenTest.inv();
        List<String> out = ScreenSupport.openFromMenu(3);
        assertTrue(Game.has(out, "[screen] BattleScreen"), String.join("\n", out));

        // The first card five times, ROULETTE then back to VERTICAL, BATTLE.
        out.addAll(Game.run("click 45 80", "click 45 80", "click 45 80", "click 45 80", "click 45 80"));
        assertTrue(Game.texts().contains("Selected: 5/10"), String.valueOf(Game.texts()));
        List<String> fight = Game.run("click 380 143", "click 315 143", "click 348 207", "wait 100");
        out.addAll(fight);
        // The whole battle is charged at once: five cases with their keys.
        assertTrue(Game.has(fight, "[to Tester] SyncStatePayload[balance=" + (balance - 5 * each) + ","), String.join("\n", fight));
        // The pattern requires caseIds to hold def.index five times and captures both drop lists,
        // the winner flag and both totals.
        Matcher r = Game.last(fight, "\\[to Tester] BattleResultPayload\\[code=0, caseIds=\\[((?:" + def.index
                + "(?:, )?){5})], playerDrops=\\[([\\d, ]+)], botDrops=\\[([\\d, ]+)], playerWon=(\\w+), playerTotal=(\\d+), botTotal=(\\d+)]");
        int[] mine = ints(r.group(2)), bot = ints(r.group(3));
        boolean won = Boolean.parseBoolean(r.group(4));
        long myTotal = Long.parseLong(r.group(5)), botTotal = Long.parseLong(r.group(6));
        assertEquals(5, mine.length, r.group());
        assertEquals(5, bot.length, r.group());
        // Each side's total is the value of its drops, and the winner's is not the lower one.
        assertEquals(java.util.Arrays.stream(mine).mapToLong(d -> value(def, d)).sum(), myTotal, r.group());
        assertEquals(java.util.Arrays.stream(bot).mapToLong(d -> value(def, d)).sum(), botTotal, r.group());
        // On equal totals either outcome passes.
        assertTrue(won ? myTotal >= botTotal : myTotal <= botTotal, r.group());
        assertTrue(Game.texts().contains("Round 1/5") && Game.texts().contains("BOT"), String.valueOf(Game.texts()));

        // Five vertical rounds play in 12.5 s; the server grants after 310 ticks (a roulette battle would take 560).
        String chat = won ? "[to Tester] You won the battle and took all items (10)!" : "[to Tester] You lost the battle.";
        List<String> end = GachaScreenTest.waitFor(15400, chat, 10000);
        out.addAll(end);
        assertTrue(Game.texts().contains(won ? "YOU WON!" : "YOU LOST"), String.valueOf(Game.texts()));
        assertTrue(Game.has(end, chat), String.join("\n", end));
        // The winner receives both sides' drops, ten stacks in all; on a loss the inventory must
        // equal the one read before the battle.
        assertEquals(won ? plus(plus(before, def, mine), def, bot) : before, GachaScreenTest.inv());
        Game.assertClean(out);

        // The click on the result screen leads back to CasesMenuScreen.
        out = Game.run("click 269 206");
        assertTrue(Game.has(out, "[screen] CasesMenuScreen"), String.join("\n", out));
        Game.run("key 256");
    }
}
