/*
 * Drives the lobby protocol directly with mitezo:lobby packets, written as action, argument and a
 * bracketed list of case indexes, and reads the LobbyStatePayload and SyncStatePayload lines sent
 * back. The helpers build a five-pick list and pull the lobby id from the creator's reply, which
 * later packets need in order to join that lobby.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** Job 14, its rules and refusals: rounds and mode clamped, a leaver refunded, a missing lobby (the battle itself: LobbyScreenTest). */
class LobbyJobTest {
    /** Five nc_case picks: keyless at 100 each, so a new account's 500 coins. */
    private static String picks() {
        // The comma-joined list of five nc_case indexes, in the form the packet's list argument
        // takes.
        return String.join(",", Collections.nCopies(5, "" + nc().index));
    }

    /**
     * orElseThrow fails the test at once if no loaded case has this id.
     */
    private static CaseDef nc() {
        return Cases.all().stream().filter(d -> d.id.equals("nc_case")).findFirst().orElseThrow();
    }

    private static int lobbyId(List<String> out, String name) {
        // All output lines are joined so that a single regex scan covers them, and only the first
        // code-0 state sent to that player counts.
        Matcher m = Pattern.compile("\\[to " + name + "] LobbyStatePayload\\[code=0, lobbyId=(\\d+),").matcher(String.join("\n", out));
        assertTrue(m.find(), out.toString());
        return Integer.parseInt(m.group(1));
    }

    /** Rule: the rounds are clamped to 5..10 and an unknown mode falls back to 0. */
    @Test
    void roundsAndModeAreClamped() {
        Game.as("Captain");
        // Action 1 with argument 0 creates a lobby, and the reply carries its id.
        int id = lobbyId(Game.run("send mitezo:lobby 1 0 []"), "Captain");
        // Going by the states checked below, 12 rounds becomes 10 and 3 becomes 5, mode 1 is kept,
        // and mode 7 falls back to 0.
        List<String> out = Game.run("send mitezo:lobby 5 12 []", "send mitezo:lobby 6 1 []", "send mitezo:lobby 5 3 []", "send mitezo:lobby 6 7 []",
                "send mitezo:lobby 3 0 []");
        // This is the prefix of a phase-0 state for this lobby, and each assert appends the rounds
        // and mode expected after clamping.
        String lobby = "[to Captain] LobbyStatePayload[code=0, lobbyId=" + id + ", phase=0, ";
        assertTrue(Game.has(out, lobby + "rounds=10, mode=1,") && Game.has(out, lobby + "rounds=5, mode=0,"), out.toString());
    }

    @Test
    void leavingMidPickRefundsAndAJoinToAMissingLobbyIsRefused() {
        Game.as("Opener");
        int id = lobbyId(Game.run("send mitezo:lobby 1 0 []"), "Opener");
        Game.as("Quitter");
        // Quitter joins with action 2, then readies with five picks, sends action 3, and finally
        // tries to join lobby 999999, which the test expects not to exist.
        List<String> out = Game.run("send mitezo:lobby 2 " + id + " []", "as Opener", "send mitezo:lobby 4 0 []", "as Quitter",
                "send mitezo:lobby 7 0 " + picks(), "send mitezo:lobby 3 0 []", "send mitezo:lobby 2 999999 []");
        // Five picks at 100 each take all 500 coins, and the later balance of 500 is the refund
        // given on leaving.
        assertTrue(Game.has(out, "[to Quitter] SyncStatePayload[balance=0,"), out.toString());
        assertTrue(Game.has(out, "[to Quitter] SyncStatePayload[balance=500,"), out.toString());
        // After the leave, only Opener remains in the lobby, still owner, in phase 0 with the
        // defaults.
        assertTrue(Game.has(out, "[to Opener] LobbyStatePayload[code=0, lobbyId=" + id + ", phase=0, rounds=5, mode=0, members=[Member[name=Opener, ready=false, owner=true]]"), out.toString());
        // The refused join comes back with code 2 and lobby id -2.
        assertTrue(Game.has(out, "[to Quitter] LobbyStatePayload[code=2, lobbyId=-2,"), out.toString());
    }
}
