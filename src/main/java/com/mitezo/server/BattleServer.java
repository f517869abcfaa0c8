/*
 * Runs case battles against a bot: botPlay validates the chosen cases, charges their cost, decides
 * the winner and rolls both sides, then stores the battle in PENDING and sends the result at once.
 * The loot waits in PENDING until tick sees its grant tick pass, or until claim or flushAll hand
 * it over early and quietly. PENDING, keyed by player UUID, is the state these paths share, and it
 * holds at most one battle per player.
 */
package com.mitezo.server;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.cases.GachaRotation;
import com.mitezo.cases.RarityText;
import com.mitezo.econ.EconManager;
import com.mitezo.econ.Prices;
import com.mitezo.net.BattlePayload;
import com.mitezo.net.BattleResultPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Case Battle (server-authoritative) against a bot. The outcome for the player is decided
 * up front; both sides' rolls are then simulated (re-rolled on ties) and the higher or lower
 * set is assigned to the player accordingly, so the shown rolls always agree with the result.
 */
public final class BattleServer {

    public static final int MIN_CASES = 5;
    public static final int MAX_CASES = 10;

    /** Player win chance, percent (0-100). 20 = the player wins battles 20% of the time. */
    private static final int PLAYER_WIN_PERCENT = 20;

    /** Re-roll attempts to avoid ties before accepting whatever the groups produced. */
    private static final int TIE_RETRIES = 50;

    /** Animation timing; results are granted after the reveal. */
    private static final int TICKS_PER_ROUND = 50;
    private static final int TICKS_PER_ROUND_ROULETTE = 100;
    private static final int TICKS_EXTRA = 20 + 22 + 18;

    private static final Random RNG = new Random();

    /** Rolled battles awaiting their reveal tick; loot is granted only when it elapses. */
    private record Pending(int[] caseIds, int[] playerDrops, int[] botDrops, boolean won, int grantTick) {
    }

    /**
     * A player with an entry here cannot start another battle until tick, claim or flushAll
     * removes that entry.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private BattleServer() {
    }

    /**
     * Action 0 starts a normal battle and action 1 a roulette one; any other action gets no reply.
     */
    public static void handle(MinecraftServer server, class_3222 player, BattlePayload payload) {
        if (payload.action() == 0) {
            botPlay(server, player, payload.caseIds(), false);
        } else if (payload.action() == 1) {
            botPlay(server, player, payload.caseIds(), true);
        }
    }

    private static void botPlay(MinecraftServer server, class_3222 player, int[] caseIds, boolean roulette) {
        if (PENDING.containsKey(player.method_5667())) {
            ServerPlayNetworking.send(player, BattleResultPayload.error(2));
            return;
        }
        if (caseIds.length < MIN_CASES || caseIds.length > MAX_CASES) {
            ServerPlayNetworking.send(player, BattleResultPayload.error(3));
            return;
        }
        // Validate every case before charging anything.
        long cost = 0;
        List<CaseDef> defs = new ArrayList<>();
        // Any invalid or ineligible id aborts the whole battle with error 3 before spend runs, so
        // the player is never charged for a partly valid list.
        for (int id : caseIds) {
            if (!Cases.isValid(id)) {
                ServerPlayNetworking.send(player, BattleResultPayload.error(3));
                return;
            }
            CaseDef def = Cases.get(id);
            if (!GachaRotation.eligible(def)) {
                ServerPlayNetworking.send(player, BattleResultPayload.error(3));
                return;
            }
            defs.add(def);
            // Each case adds its price, plus Cases.KEY_PRICE unless noKey is set.
            cost += def.price + (def.noKey ? 0 : Cases.KEY_PRICE);
        }
        // One spend call covers the whole total. If it fails, nothing has been rolled or stored
        // yet.
        if (!EconManager.spend(player, cost)) {
            ServerPlayNetworking.send(player, BattleResultPayload.error(1));
            return;
        }
        EconManager.markDirty();
        EconManager.sync(player);

        // Decide how this player fares; the rolled groups are then assigned so the
        // visible result always agrees.
        boolean playerWins = RNG.nextInt(100) < PLAYER_WIN_PERCENT;

        int n = defs.size();
        int[] aRolls = new int[n], bRolls = new int[n];
        long aTotal = 0, bTotal = 0;
        // playerWins is true for 20 of the 100 values nextInt(100) can return. Up to 51 attempts
        // (0 through TIE_RETRIES inclusive) reroll every case for both sides, resetting the totals
        // each time. The loop stops at the first attempt whose totals differ; if all 51 tie, the
        // last tied rolls are kept.
        for (int attempt = 0; attempt <= TIE_RETRIES; attempt++) {
            aTotal = 0;
            bTotal = 0;
            for (int i = 0; i < n; i++) {
                aRolls[i] = defs.get(i).rollIndex(RNG);
                bRolls[i] = defs.get(i).rollIndex(RNG);
                aTotal += value(defs.get(i), aRolls[i]);
                bTotal += value(defs.get(i), bRolls[i]);
            }
            if (aTotal != bTotal) {
                break;
            }
        }
        // On a tie aHigher is false, so a winning player receives side b, whose total equals the
        // bot's.
        boolean aHigher = aTotal > bTotal;
        // Equal flags give the player side a. With aTotal 300 and bTotal 200, a winner (true ==
        // true) gets a, while a loser (false == true) gets b, which leaves the higher 300 to the
        // bot.
        int[] playerDrops = (playerWins == aHigher) ? aRolls : bRolls;
        int[] botDrops = (playerWins == aHigher) ? bRolls : aRolls;
        long playerTotal = (playerWins == aHigher) ? aTotal : bTotal;
        long botTotal = (playerWins == aHigher) ? bTotal : aTotal;

        // Loot is granted only once the reveal animation has finished (per-battle duration).
        int ticksPerRound = roulette ? TICKS_PER_ROUND_ROULETTE : TICKS_PER_ROUND;
        // The grant tick is the current server tick plus the reveal length. For example, 5 cases
        // in roulette mode give 5 * 100 + 60 = 560 ticks ahead, and 5 cases in normal mode give
        // 310.
        int grantTick = server.method_3780() + n * ticksPerRound + TICKS_EXTRA;
        // The cloned arrays keep PENDING and the reply independent of each other and of the
        // incoming payload.
        PENDING.put(player.method_5667(),
                new Pending(caseIds.clone(), playerDrops.clone(), botDrops.clone(), playerWins, grantTick));

        ServerPlayNetworking.send(player, new BattleResultPayload(
                0, caseIds.clone(), playerDrops.clone(), botDrops.clone(),
                playerWins, playerTotal, botTotal));
    }

    /**
     * Values a roll by building its drop's stack and pricing it with Prices.stack; an empty stack
     * counts as 0.
     */
    private static long value(CaseDef def, int dropIndex) {
        class_1799 s = def.drop(dropIndex).newStack();
        return s.method_7960() ? 0 : Prices.stack(s);
    }

    /** Hands over the whole pool when a pending battle is won. */
    private static void grant(class_3222 player, Pending p, boolean quiet) {
        // A lost battle gives nothing, and quiet only suppresses the chat notice.
        if (!p.won()) {
            if (!quiet) {
                player.method_7353(class_2561.method_48321("mitezo.battle.lost", "You lost the battle.")
                        .method_27692(class_124.field_1061), false);
            }
            return;
        }
        // A won battle gives the player both sides' drops. given counts the stacks handed over,
        // not individual items.
        int given = 0;
        given += giveAll(player, p.caseIds(), p.playerDrops());
        given += giveAll(player, p.caseIds(), p.botDrops());
        if (!quiet) {
            player.method_7353(class_2561.method_48322("mitezo.battle.won",
                    "You won the battle and took all items (%s)!", given)
                    .method_27692(class_124.field_1065), false);
        }
    }

    /**
     * Pairs drops[i] with caseIds[i] and gives one stack per index. An entry is skipped when its
     * case id is no longer valid, its index is outside the case's drops, the drop is an explosion
     * or nullTrap, or the stack is empty. Skipped entries do not count toward the returned total.
     */
    private static int giveAll(class_3222 player, int[] caseIds, int[] drops) {
        int given = 0;
        for (int i = 0; i < drops.length; i++) {
            if (!Cases.isValid(caseIds[i])) {
                continue;
            }
            CaseDef def = Cases.get(caseIds[i]);
            if (drops[i] < 0 || drops[i] >= def.drops().size()) {
                continue;
            }
            Drop drop = def.drop(drops[i]);
            if (drop.explosion() || drop.nullTrap()) {
                continue;
            }
            class_1799 stack = drop.newStack();
            if (!stack.method_7960()) {
                class_2561 name = RarityText.colored(stack.method_7964(), drop.rarity());
                // The name and count are read before the stack goes to the inventory, so the
                // broadcast reports the drop as rolled.
                int count = stack.method_7947();
                player.method_31548().method_7398(stack);
                given++;
                // Drops whose rarity announces are broadcast to every player in the server's
                // player list, even during quiet grants.
                if (drop.rarity().announce()) {
                    MinecraftServer server = player.method_51469().method_8503();
                    if (server != null) {
                        class_2561 caseName = class_2561.method_43471(def.nameKey()).method_27692(class_124.field_1065);
                        class_2561 msg = class_2561.method_48322("mitezo.broadcast",
                                "%s opened %s and got %s x%s!", player.method_5476(), caseName, name, count)
                                .method_27692(class_124.field_1054);
                        for (class_3222 viewer : server.method_3760().method_14571()) {
                            viewer.method_7353(msg, false);
                        }
                    }
                }
            }
        }
        return given;
    }

    /** Grants pending battle loot once the reveal animation has elapsed. */
    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        // Due ids are gathered first and removed in a second loop, because removing from PENDING
        // while iterating its entry set would throw ConcurrentModificationException.
        List<UUID> due = new ArrayList<>();
        for (var e : PENDING.entrySet()) {
            if (server.method_3780() >= e.getValue().grantTick()) {
                due.add(e.getKey());
            }
        }
        for (UUID id : due) {
            Pending p = PENDING.remove(id);
            // The entry is removed even when the player is no longer online, so its loot is not
            // granted later.
            class_3222 player = server.method_3760().method_14602(id);
            if (player != null && p != null) {
                grant(player, p, false);
            }
        }
    }

    /**
     * Removes and grants this player's battle at once, whether or not its grant tick has passed,
     * and sends no chat notice about the outcome.
     */
    public static void claim(class_3222 player) {
        Pending p = PENDING.remove(player.method_5667());
        if (p != null) {
            grant(player, p, true);
        }
    }

    /** Server stopping: losing stakes are gone; winning stakes are paid out now. */
    public static void flushAll(MinecraftServer server) {
        // Online players get their battles granted quietly, and entries for offline players are
        // discarded by the clear that follows.
        for (var e : new ArrayList<>(PENDING.entrySet())) {
            class_3222 player = server.method_3760().method_14602(e.getKey());
            if (player != null) {
                grant(player, e.getValue(), true);
            }
        }
        PENDING.clear();
    }
}
