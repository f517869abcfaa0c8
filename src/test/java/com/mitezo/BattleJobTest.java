package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.econ.Prices;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;

/** Job 13: Battle vs bot: 5..10 cases -> BattleResult with both sides and totals; the cost; the winner's items granted. */
class BattleJobTest {
    private static int[] ints(String list) {
        return Arrays.stream(list.split(", ")).mapToInt(Integer::parseInt).toArray();
    }

    @Test
    void battleChargesTheCasesShowsBothSidesAndTheWinnerTakesAllAfterTheReveal() {
        Game.as("Duelist");
        // five keyless nc_case cases at 100: a new account's 500 coins
        CaseDef def = Cases.all().stream().filter(d -> d.id.equals("nc_case")).findFirst().orElseThrow();
        String ids = String.join(",", Collections.nCopies(5, "" + def.index));
        List<String> out = Game.run("send mitezo:battle 0 " + ids, "inv");
        assertTrue(Game.has(out, "[to Duelist] SyncStatePayload[balance=0,"), out.toString());
        Matcher r = Pattern.compile("\\[to Duelist] BattleResultPayload\\[code=0, caseIds=\\[" + ids.replace(",", ", ") + "], playerDrops=\\[([\\d, ]+)], "
                + "botDrops=\\[([\\d, ]+)], playerWon=(\\w+), playerTotal=(\\d+), botTotal=(\\d+)]").matcher(String.join("\n", out));
        assertTrue(r.find(), out.toString());
        long[] totals = new long[2];
        Map<String, Integer> all = new TreeMap<>();
        for (int side = 0; side < 2; side++) {
            for (int d : ints(r.group(side + 1))) {
                class_1799 s = def.drop(d).newStack();
                totals[side] += Prices.stack(s);
                all.merge(s.method_7909().toString(), s.method_7947(), Integer::sum);
            }
        }
        assertEquals(totals[0], Long.parseLong(r.group(4)));
        assertEquals(totals[1], Long.parseLong(r.group(5)));
        boolean won = Boolean.parseBoolean(r.group(3));
        assertEquals(won, totals[0] > totals[1], out.toString());
        assertTrue(Game.has(out, "[inv Duelist]") && !Game.has(out, "[inv Duelist] "), out.toString());

        out = Game.ticks(312, "inv");
        String inv = out.stream().filter(l -> l.startsWith("[inv Duelist]")).findFirst().orElseThrow();
        Map<String, Integer> have = new TreeMap<>();
        Matcher s = Pattern.compile(" \\d+=(\\d+) (\\S+) \"").matcher(inv);
        while (s.find()) have.merge(s.group(2), Integer.parseInt(s.group(1)), Integer::sum);
        assertEquals(won ? all : Map.of(), have, out.toString());
        assertTrue(Game.has(out, won ? "[to Duelist] You won the battle and took all items (10)!" : "[to Duelist] You lost the battle."), out.toString());
    }

    @Test
    void fourCasesAreRefusedWithoutCharge() {
        Game.as("Skimper");
        List<String> out = Game.run("send mitezo:battle 0 1,1,1,1");
        assertTrue(Game.has(out, "[to Skimper] BattleResultPayload[code=3, caseIds=[], playerDrops=[], botDrops=[], playerWon=false, playerTotal=0, botTotal=0]"), out.toString());
        assertFalse(Game.has(out, "[to Skimper] SyncStatePayload"), out.toString());
    }
}
