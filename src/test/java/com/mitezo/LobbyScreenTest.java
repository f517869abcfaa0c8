/*
 * Plays a whole lobby battle through the client screens, with the local player Tester as owner and
 * two named players acting by raw packets through the lobby helper. Each step either clicks screen
 * coordinates or sends packets, and the test collects the output lines into out and checks the
 * state broadcasts, balances and texts on screen. Balances are topped up first so each player can
 * pay for five picks, and inventories are captured before the battle so the winner's gain can be
 * compared afterwards. The steps depend on their order: the lobby id from Tester's create is
 * needed for every join, and the final clean check covers all the output gathered before it.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.GachaRotation;
import com.mitezo.net.LobbyPayload;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import org.junit.jupiter.api.Test;

/** Job 14 on the screens: LOBBY, create, others join, rounds, mode, start, ready/unready, a leaver, the result and the winner's items. */
class LobbyScreenTest {
    /**
     * These are the two remote players, while Tester is the local one.
     */
    private static final String DUELIST = "LobbyDuelist", QUITTER = "LobbyQuitter";

    /** The named player's client sends a lobby action, then the local player acts again. */
    private static List<String> lobby(String name, int action, int arg, int... ids) {
        Game.as(name);
        StringBuilder list = new StringBuilder();
        // Builds the comma list with no leading comma, and no ids gives an empty [].
        for (int id : ids) list.append(list.length() > 0 ? "," : "").append(id);
        // The bare "as" hands control back to the local player, and the copy lets callers add more
        // lines.
        return new ArrayList<>(Game.run("send mitezo:lobby " + action + " " + arg + " [" + list + "]", "as"));
    }

    private static long coins(String name, long amount) {
        // Tester is already the local player, so only other names are connected with Game.as
        // first.
        if (!name.equals("Tester")) Game.as(name);
        Game.local();
        // Returns the balance read from the grant's SyncStatePayload, which is the player's total
        // after the grant and not the amount given.
        return Long.parseLong(Game.last(Game.console("coins give " + name + " " + amount),
                "\\[to " + name + "] SyncStatePayload\\[balance=(\\d+),").group(1));
    }

    @Test
    void createJoinSetUpReadyLeaveAndTheWinnerTakesEveryItem() {
        // Takes the first case that GachaRotation marks eligible, so the test does not rely on one
        // fixed case.
        CaseDef def = Cases.all().stream().filter(GachaRotation::eligible).findFirst().orElseThrow();
        // Five picks, each costing the case price plus 100 unless the case needs no key; for
        // example, a keyed case priced 250 gives 5 × 350 = 1750.
        long cost = 5L * (def.price + (def.noKey ? 0 : 100));
        int[] ids = {def.index, def.index, def.index, def.index, def.index};
        long duelist = coins(DUELIST, cost), quitter = coins(QUITTER, cost), tester = coins("Tester", cost);
        Game.as(DUELIST);
        Map<String, Integer> duelistInv = GachaScreenTest.inv();
        Game.local();
        Map<String, Integer> testerInv = GachaScreenTest.inv();

        List<String> out = ScreenSupport.openFromMenu(3);
        out.addAll(Game.run("click 348 160", "wait 50", "click 75 60", "wait 50"));
        assertTrue(Game.has(out, "[screen] LobbyScreen"), String.join("\n", out));
        // The id comes from the last create reply, in which Tester is the only member and owner,
        // with the default of 5 rounds and mode 0.
        int id = Integer.parseInt(Game.last(out, "\\[to Tester] LobbyStatePayload\\[code=0, lobbyId=(\\d+), phase=0, rounds=5, mode=0, "
                + "members=\\[Member\\[name=Tester, ready=false, owner=true]]").group(1));
        String room = "LobbyStatePayload[code=0, lobbyId=" + id + ", phase=";

        // Two more players join; the owner sets 6 then 5 rounds, ROULETTE then VERTICAL, and starts the picking.
        List<String> joined = lobby(DUELIST, LobbyPayload.JOIN, id);
        joined.addAll(lobby(QUITTER, LobbyPayload.JOIN, id));
        assertTrue(Game.has(joined, "[to Tester] " + room + "0, rounds=5, mode=0, members=[Member[name=Tester, ready=false, owner=true], "
                + "Member[name=" + DUELIST + ", ready=false, owner=false], Member[name=" + QUITTER + ", ready=false, owner=false]]"), String.join("\n", joined));
        out.addAll(joined);
        out.addAll(Game.run("wait 50"));
        // The wait lets the screen show both new members before its texts are read.
        assertTrue(Game.texts().containsAll(List.of("Lobby #" + id, DUELIST, QUITTER, "OWNER", "START")), String.valueOf(Game.texts()));
        List<String> setup = Game.run("click 294 63", "wait 50", "click 232 63", "wait 50", "click 370 88", "wait 50", "click 270 88", "wait 50",
                "click 320 116", "wait 50");
        out.addAll(setup);
        // Each click's broadcast is checked on Quitter's side: 6 rounds, back to 5, mode 1, back
        // to 0, and finally phase 1 once picking starts.
        for (String s : List.of("0, rounds=6, mode=0", "0, rounds=5, mode=0", "0, rounds=5, mode=1", "1, rounds=5, mode=0")) {
            assertTrue(Game.has(setup, "[to " + QUITTER + "] " + room + s), s + "\n" + String.join("\n", setup));
        }
        assertTrue(Game.texts().contains("Pick your cases"), String.valueOf(Game.texts()));

        // READY takes the picks' cost, CANCEL READY gives it back.
        List<String> ready = Game.run("click 45 80", "click 45 80", "click 45 80", "click 45 80", "click 45 80", "click 348 183", "wait 50");
        out.addAll(ready);
        // Five clicks on the same spot pick the case five times and the sixth click presses READY,
        // so the balance falls by exactly cost.
        assertTrue(Game.has(ready, "[to Tester] SyncStatePayload[balance=" + (tester - cost) + ",")
                && Game.has(ready, "Member[name=Tester, ready=true, owner=true]"), String.join("\n", ready));
        // The same button now cancels, and the balance returns to its value from before READY.
        ready = Game.run("click 348 183", "wait 50");
        out.addAll(ready);
        assertTrue(Game.has(ready, "[to Tester] SyncStatePayload[balance=" + tester + ",")
                && Game.has(ready, "Member[name=Tester, ready=false, owner=true]"), String.join("\n", ready));

        // A player who paid and then leaves gets the cost back; the other one readies.
        List<String> others = lobby(QUITTER, LobbyPayload.READY, 0, ids);
        assertTrue(Game.has(others, "[to " + QUITTER + "] SyncStatePayload[balance=" + (quitter - cost) + ","), String.join("\n", others));
        others.addAll(lobby(QUITTER, LobbyPayload.LEAVE, 0));
        // Quitter's balance is restored after paying and leaving, and the lobby shrinks to two
        // members while staying in phase 1.
        assertTrue(Game.has(others, "[to " + QUITTER + "] SyncStatePayload[balance=" + quitter + ",")
                && Game.has(others, "[to Tester] " + room + "1, rounds=5, mode=0, members=[Member[name=Tester, ready=false, owner=true], "
                + "Member[name=" + DUELIST + ", ready=false, owner=false]]"), String.join("\n", others));
        // The Duelist readies too, but the battle waits for Tester, whose READY comes last.
        others.addAll(lobby(DUELIST, LobbyPayload.READY, 0, ids));
        assertTrue(Game.has(others, "[to " + DUELIST + "] SyncStatePayload[balance=" + (duelist - cost) + ","), String.join("\n", others));
        out.addAll(others);

        // The last READY starts the battle: the same result to both players, the highest total wins.
        out.addAll(Game.run("wait 50"));
        // The screen still holds Tester's five picks from before the cancel, so READY can be
        // pressed without picking again.
        assertTrue(Game.texts().contains("Selected: 5/5"), String.valueOf(Game.texts()));
        List<String> fight = Game.run("click 348 183", "wait 100");
        out.addAll(fight);
        // Tester pays again on this READY.
        assertTrue(Game.has(fight, "[to Tester] SyncStatePayload[balance=" + (tester - cost) + ","), String.join("\n", fight));
        // Quitter has left, so no result is sent to that player.
        assertFalse(Game.has(fight, "[to " + QUITTER + "] LobbyResultPayload"), String.join("\n", fight));
        // Matches the shared result: ten case ids all equal to def.index, ten drops, two totals
        // and the winner's index, with you= left open so each copy can be checked with its own
        // index (0 for Tester, 1 for the Duelist).
        String result = "LobbyResultPayload\\[mode=0, rounds=5, names=\\[Tester, " + DUELIST + "], caseIds=\\[((?:" + def.index
                + "(?:, )?){10})], drops=\\[([\\d, ]+)], totals=\\[(\\d+), (\\d+)], winner=([01]), you=";
        Matcher r = Game.last(fight, "\\[to Tester] " + result + "0]");
        // Both players must receive identical drops.
        assertEquals(r.group(2), Game.last(fight, "\\[to " + DUELIST + "] " + result + "1]").group(2));
        int[] drops = BattleScreenTest.ints(r.group(2));
        long[] totals = {Long.parseLong(r.group(3)), Long.parseLong(r.group(4))};
        int winner = Integer.parseInt(r.group(5));
        // The first five drops belong to Tester and the last five to the Duelist, and each is
        // valued with BattleScreenTest.value to rebuild the totals.
        assertEquals(Arrays.stream(drops, 0, 5).mapToLong(d -> BattleScreenTest.value(def, d)).sum(), totals[0], r.group());
        assertEquals(Arrays.stream(drops, 5, 10).mapToLong(d -> BattleScreenTest.value(def, d)).sum(), totals[1], r.group());
        // The winner's total is at least the other's, so a tie still passes.
        assertTrue(totals[winner] >= totals[1 - winner], r.group());
        assertTrue(Game.texts().contains("Round 1/5"), String.valueOf(Game.texts()));

        // Five vertical rounds play in 12.5 s; the winner is granted every item after 310 ticks.
        String winnerName = winner == 0 ? "Tester" : DUELIST, loserName = winner == 0 ? DUELIST : "Tester";
        // The loser's notice marks the end of the battle, and the item grant is checked after it.
        List<String> end = GachaScreenTest.waitFor(15400, "[to " + loserName + "] " + winnerName + " won the lobby battle.", 10000);
        out.addAll(end);
        assertTrue(Game.texts().contains(winner == 0 ? "YOU WON!" : "YOU LOST"), String.valueOf(Game.texts()));
        assertTrue(Game.has(end, "[to " + winnerName + "] You won the lobby battle and took all items (10)!")
                && Game.has(end, "[to " + loserName + "] " + winnerName + " won the lobby battle."), String.join("\n", end));
        Game.as(winnerName);
        Map<String, Integer> inv = winner == 0 ? testerInv : duelistInv;
        // The winner's inventory must equal the snapshot taken before the battle plus the items of
        // all ten drops.
        assertEquals(BattleScreenTest.plus(inv, def, drops), GachaScreenTest.inv());
        Game.local();
        // assertClean checks all the output collected during the test in a single call.
        Game.assertClean(out);

        out = Game.run("click 269 168");
        assertTrue(Game.has(out, "[screen] BattleScreen"), String.join("\n", out));
        // Presses key 256 until field_1755 is null, at most five times, so the loop cannot run on
        // forever.
        for (int i = 0; i < 5 && Game.host().client().field_1755 != null; i++) Game.run("key 256");
    }
}
