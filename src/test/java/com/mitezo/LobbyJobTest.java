package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.econ.Prices;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1799;
import org.junit.jupiter.api.Test;

/** Job 14: Lobby battle: create, join, settings, start, ready/unready, the result to all and every item to the winner; refunds. */
class LobbyJobTest {
    /** Five nc_case picks: keyless at 100 each, so a new account's 500 coins. */
    private static String picks() {
        return String.join(",", Collections.nCopies(5, "" + nc().index));
    }

    private static CaseDef nc() {
        return Cases.all().stream().filter(d -> d.id.equals("nc_case")).findFirst().orElseThrow();
    }

    private static int lobbyId(List<String> out, String name) {
        Matcher m = Pattern.compile("\\[to " + name + "] LobbyStatePayload\\[code=0, lobbyId=(\\d+),").matcher(String.join("\n", out));
        assertTrue(m.find(), out.toString());
        return Integer.parseInt(m.group(1));
    }

    @Test
    void twoPlayersPickAndTheWinnerReceivesEveryItem() {
        Game.as("Captain");
        int id = lobbyId(Game.run("send mitezo:lobby 1 0 []"), "Captain");
        Game.as("Mate");
        List<String> out = Game.run("send mitezo:lobby 2 " + id + " []", "as Captain", "send mitezo:lobby 5 12 []", "send mitezo:lobby 6 1 []",
                "send mitezo:lobby 5 3 []", "send mitezo:lobby 6 7 []", "send mitezo:lobby 4 0 []");
        String both = "members=[Member[name=Captain, ready=false, owner=true], Member[name=Mate, ready=false, owner=false]]";
        assertTrue(Game.has(out, "[to Mate] LobbyStatePayload[code=0, lobbyId=" + id + ", phase=0, rounds=5, mode=0, " + both), out.toString());
        assertTrue(Game.has(out, "[to Mate] LobbyStatePayload[code=0, lobbyId=" + id + ", phase=0, rounds=10, mode=1, " + both), out.toString());
        assertTrue(Game.has(out, "[to Mate] LobbyStatePayload[code=0, lobbyId=" + id + ", phase=1, rounds=5, mode=0, " + both), out.toString());

        out = Game.run("send mitezo:lobby 7 0 " + picks(), "send mitezo:lobby 8 0 []", "send mitezo:lobby 7 0 " + picks(), "as Mate", "send mitezo:lobby 7 0 " + picks());
        assertTrue(Game.has(out, "[to Captain] SyncStatePayload[balance=0,"), out.toString());
        assertTrue(Game.has(out, "[to Captain] SyncStatePayload[balance=500,"), out.toString());
        assertTrue(Game.has(out, "[to Mate] SyncStatePayload[balance=0,"), out.toString());
        Matcher r = Pattern.compile("\\[to Mate] LobbyResultPayload\\[mode=0, rounds=5, names=\\[Captain, Mate], caseIds=\\[[\\d, ]+], "
                + "drops=\\[([\\d, ]+)], totals=\\[(\\d+), (\\d+)], winner=(\\d), you=1]").matcher(String.join("\n", out));
        assertTrue(r.find(), out.toString());
        int winner = Integer.parseInt(r.group(4));
        assertTrue(Game.has(out, "[to Captain] LobbyResultPayload[mode=0, rounds=5, names=[Captain, Mate]") && Game.has(out, "winner=" + winner + ", you=0]"), out.toString());
        String[] drops = r.group(1).split(", ");
        long[] totals = new long[2];
        Map<String, Integer> all = new TreeMap<>();
        for (int i = 0; i < 10; i++) {
            class_1799 s = nc().drop(Integer.parseInt(drops[i])).newStack();
            totals[i / 5] += Prices.stack(s);
            all.merge(s.method_7909().toString(), s.method_7947(), Integer::sum);
        }
        assertEquals(totals[0], Long.parseLong(r.group(2)));
        assertEquals(totals[1], Long.parseLong(r.group(3)));
        assertTrue(totals[winner] >= totals[1 - winner]);

        String champ = winner == 0 ? "Captain" : "Mate", other = winner == 0 ? "Mate" : "Captain";
        out = Game.ticks(312, "as " + champ, "inv", "as " + other, "inv");
        Map<String, Integer> have = new TreeMap<>();
        Matcher s = Pattern.compile(" \\d+=(\\d+) (\\S+) \"").matcher(out.stream().filter(l -> l.startsWith("[inv " + champ + "]")).findFirst().orElseThrow());
        while (s.find()) have.merge(s.group(2), Integer.parseInt(s.group(1)), Integer::sum);
        assertEquals(all, have, out.toString());
        assertTrue(Game.has(out, "[inv " + other + "]") && !Game.has(out, "[inv " + other + "] "), out.toString());
        assertTrue(Game.has(out, "[to " + other + "] " + champ + " won the lobby battle."), out.toString());
    }

    @Test
    void leavingMidPickRefundsAndAJoinToAMissingLobbyIsRefused() {
        Game.as("Opener");
        int id = lobbyId(Game.run("send mitezo:lobby 1 0 []"), "Opener");
        Game.as("Quitter");
        List<String> out = Game.run("send mitezo:lobby 2 " + id + " []", "as Opener", "send mitezo:lobby 4 0 []", "as Quitter",
                "send mitezo:lobby 7 0 " + picks(), "send mitezo:lobby 3 0 []", "send mitezo:lobby 2 999999 []");
        assertTrue(Game.has(out, "[to Quitter] SyncStatePayload[balance=0,"), out.toString());
        assertTrue(Game.has(out, "[to Quitter] SyncStatePayload[balance=500,"), out.toString());
        assertTrue(Game.has(out, "[to Opener] LobbyStatePayload[code=0, lobbyId=" + id + ", phase=0, rounds=5, mode=0, members=[Member[name=Opener, ready=false, owner=true]]"), out.toString());
        assertTrue(Game.has(out, "[to Quitter] LobbyStatePayload[code=2, lobbyId=-2,"), out.toString());
    }
}
