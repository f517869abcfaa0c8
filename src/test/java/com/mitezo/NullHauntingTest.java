/*
 * Four tests trigger Null's haunting through commands, chat and case packets, then look for its
 * answers in the printed output. Most answers come after a delay, so NullSupport.until waits a
 * bounded number of ticks for a given line before the asserts run. Each test runs one operator
 * player and makes it leave in a finally block.
 */
package com.mitezo;

import static com.mitezo.NullSupport.mark;
import static com.mitezo.NullSupport.since;
import static com.mitezo.NullSupport.until;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 23: Null haunts: villagers killed with the item.null sword, chat, the Null case trap, silhouettes. */
class NullHauntingTest {
    @Test
    void threeVillagersKilledWithTheNullSwordBringNull() {
        try (NullSupport.Op op = NullSupport.op("HauntHal")) {
            int m = mark();
            Game.run("/null sword");
            for (int i = 1; i <= 4; i++) Game.run("/summon minecraft:villager " + (2 + i) + " 64 5 {UUID:[I;2323,0,0," + i + "]}");
            // A villager killed bare-handed does not count.
            Game.run("hold 8", "attack 00000913-0000-0000-0000-000000000001", "hold 0",
                    "attack 00000913-0000-0000-0000-000000000002", "attack 00000913-0000-0000-0000-000000000003");
            List<String> out = since(m);
            // One attack removes a villager at once, so the third is already gone here.
            assertTrue(Game.has(out, "[remove] minecraft:villager 00000913-0000-0000-0000-000000000003"), String.join("\n", out));
            assertFalse(Game.has(out, "null_villagers"));
            Game.run("attack 00000913-0000-0000-0000-000000000004");
            // Null joins 5-10 s later, 100-200 ticks at 20 ticks a second; 210 leaves a margin.
            out = until(m, "[to HauntHal] multiplayer.player.joined", 210);
            assertTrue(Game.has(out, "[to HauntHal] Achievement unlocked: Null Villagers"), String.join("\n", out));
            assertTrue(Game.has(out, "fresh=null_villagers]"));
            assertTrue(Game.has(out, "[to HauntHal] multiplayer.player.joined"), "Null connects 5-10 s later");
        } finally {
            NullSupport.leave("HauntHal");
        }
    }

    @Test
    void nullRepliesInChatAndGivesAGiftOnRequest() {
        try (NullSupport.Op op = NullSupport.op("HauntIda")) {
            int m = mark();
            Game.run("/null join", "say hello");
            // Null's chat reply is waited for, up to 80 ticks.
            List<String> out = until(m, "[broadcast] <Null> ", 80);
            assertTrue(Game.has(out, "[broadcast] <Null> "), String.join("\n", out));
            assertTrue(Game.has(out, "fresh=null_talk]"));

            NullSupport.ticks(12);
            m = mark();
            Game.run("say give me a gift");
            // The gift request is answered in chat and with one Null case.
            out = until(m, "<Null> take it.", 40);
            assertTrue(Game.has(out, "[broadcast] <Null> take it."), String.join("\n", out));
            assertTrue(Game.has(out, "[to HauntIda] SyncStatePayload[balance=500, keys=0, cases={null_case=1}"));
            assertTrue(Game.has(out, "fresh=null_gift]"));
            // Slot 0 now holds a single item of any id, the gift.
            assertTrue(Game.run("inv").stream().anyMatch(l -> l.matches("\\[inv HauntIda] 0=1 minecraft:\\S+ .*")));
        } finally {
            NullSupport.leave("HauntIda");
        }
    }

    @Test
    void nullCaseIsLockedThenItsTrapScreamsAndKicks() {
        CaseDef def = Cases.byId("null_case");
        // The case's position in Cases.all() is the id that the open_case packet carries.
        int id = Cases.all().indexOf(def);
        int trap = 0;
        while (!def.drop(trap).nullTrap()) trap++;
        try (NullSupport.Op op = NullSupport.op("HauntJo")) {
            List<String> out = Game.run("/null gift", "send mitezo:open_case " + id);
            // Before the achievement the case cannot be opened: an effect payload and a roll with
            // winnerIndex -1.
            assertTrue(Game.has(out, "[to HauntJo] NullFxPayload[kind=3, value=2]"), String.join("\n", out));
            assertTrue(Game.has(out, "[to HauntJo] CaseRollPayload[caseId=" + id + ", winnerIndex=-1]"));

            // Granting null_villagers lets the same case roll a real winner.
            Game.run("/null ach null_villagers");
            String trapRoll = "[to HauntJo] CaseRollPayload[caseId=" + id + ", winnerIndex=" + trap + "]";
            List<String> rolled = Game.run("send mitezo:open_case " + id);
            // The trap is 98% of the case; a rare other drop is claimed, and the case opened again.
            for (int i = 0; i < 8 && !Game.has(rolled, trapRoll); i++) {
                rolled = Game.run("send mitezo:claim_case", "/null gift", "send mitezo:open_case " + id);
            }
            int m = mark();
            // Claiming the trap drop is what starts the effect, scream and kick, ending in a
            // disconnect within 150 ticks.
            Game.run("send mitezo:claim_case");
            out = until(m, "[disconnect] HauntJo", 150);
            assertTrue(Game.has(out, "[effect HauntJo]"), String.join("\n", out));
            assertTrue(Game.has(out, "fresh=null_case]"));
            assertTrue(Game.has(out, "[to HauntJo] NullScreamPayload"));
            assertTrue(Game.has(out, "[disconnect] HauntJo: Err:Type.Null"));
        } finally {
            NullSupport.leave("HauntJo");
        }
    }

    @Test
    void silhouetteVanishesWhenLookedAt() {
        try (NullSupport.Op op = NullSupport.op("HauntKit")) {
            // Looking straight up, so that a figure spawned in front does not vanish at once.
            net.minecraft.class_3222 kit = Game.host().server().method_3760().byName("HauntKit");
            // A pitch of -90 looks straight up, so the figure teleported ahead stays out of view.
            kit.setLook(0, -90);
            List<String> out = Game.run("/null silhouette");
            String figure = out.stream().filter(l -> l.startsWith("[spawn] minecraft:mannequin")).findFirst().orElseThrow().split(" ")[2];
            // Straight ahead of the player's eyes (yaw 0 looks along +z).
            int m = mark();
            Game.console("/tp " + figure + " 0.5 64 40.5");
            NullSupport.ticks(4);
            // While the player looks up, four ticks pass without the figure being removed.
            assertFalse(Game.has(since(m), "[remove] minecraft:mannequin " + figure), String.join("\n", since(m)));
            // Yaw 0 and pitch 0 look level along +z, straight at the figure.
            kit.setLook(0, 0);
            NullSupport.ticks(4);
            // Still from the same mark, so both four-tick spans are covered.
            out = since(m);
            assertTrue(Game.has(out, "[remove] minecraft:mannequin " + figure), String.join("\n", out));
        } finally {
            NullSupport.leave("HauntKit");
        }
    }
}
