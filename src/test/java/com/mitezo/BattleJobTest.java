/*
 * Sends a battle request with four case ids as Skimper and expects result code 3 with empty lists.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 13, its refusal: a battle needs 5..10 cases (the battle itself: BattleScreenTest). */
class BattleJobTest {
    @Test
    void fourCasesAreRefusedWithoutCharge() {
        Game.as("Skimper");
        List<String> out = Game.run("send mitezo:battle 0 1,1,1,1");
        assertTrue(Game.has(out, "[to Skimper] BattleResultPayload[code=3, caseIds=[], playerDrops=[], botDrops=[], playerWon=false, playerTotal=0, botTotal=0]"), out.toString());
        // Without a SyncStatePayload the balance and cases were left unchanged, so nothing was
        // charged.
        assertFalse(Game.has(out, "[to Skimper] SyncStatePayload"), out.toString());
    }
}
