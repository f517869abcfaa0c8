/*
 * Runs multiplayer case-battle lobbies on the server. handle dispatches each client action code to
 * a handler that changes the shared static LOBBIES and MEMBER maps, then broadcasts a fresh state
 * payload to every member. A lobby moves from waiting (phase 0) to picking (phase 1) when its
 * owner starts it with at least two players. ready charges each pick, and once every member has
 * picked, startBattle rolls all drops, sends the same result to everyone, removes the lobby and
 * queues a Result. tick must run each server tick to grant due results, while onDisconnect and
 * flushAll handle refunds and early grants outside that path.
 */
package com.mitezo.server;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.cases.GachaRotation;
import com.mitezo.cases.RarityText;
import com.mitezo.econ.EconManager;
import com.mitezo.econ.Prices;
import com.mitezo.net.LobbyPayload;
import com.mitezo.net.LobbyResultPayload;
import com.mitezo.net.LobbyStatePayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Multiplayer lobbies. Up to {@link #MAX_PLAYERS} players join, each one pays
 * to pick one case per round, then the battle is rolled server-side. The
 * player with the highest total value of all drops wins and receives every
 * item opened in the battle.
 *
 * <p>Picks are refunded when a player un-readies or leaves before the battle
 * starts. The winner is granted the items once the animation has had time to
 * finish.
 */
public final class LobbyServer {
    /**
     * Checked in join and openList, and the owner counts toward it.
     */
    public static final int MAX_PLAYERS = 4;
    /**
     * create refuses new lobbies once LOBBIES holds this many, whether they are waiting or
     * picking.
     */
    private static final int MAX_LOBBIES = 64;

    // how long each round lasts plus the result overlay, after which the
    // winner is granted
    private static final int TICKS_PER_ROUND = 50;
    /**
     * Used instead of TICKS_PER_ROUND when the lobby's mode is 1. TICKS_EXTRA is added once per
     * battle, not once per round.
     */
    private static final int TICKS_PER_ROUND_ROULETTE = 100;
    private static final int TICKS_EXTRA = 60;

    /**
     * Shared by every battle for both drop rolls and tie-breaks.
     */
    private static final Random RNG = new Random();

    /**
     * Mutable lobby state that only the static handlers touch. players keeps join order, which
     * fixes each player's index in the battle result.
     */
    private static final class Lobby {
        final int id;
        final UUID owner;
        final List<UUID> players = new ArrayList<>();
        /**
         * The owner can set this between 5 and 10 through setting, and ready requires exactly this
         * many case ids.
         */
        int rounds = 5;
        int mode = 0;
        /**
         * 0 while waiting for players and settings, 1 while members pick. join and setting accept
         * only phase 0, while ready and unready accept only phase 1.
         */
        int phase = 0;
        // per player: case ids to open, one per round (validated at pick time)
        final Map<UUID, int[]> picks = new HashMap<>();
        // per player: tokens spent at pick time (refunded on leave mid-pick)
        final Map<UUID, Long> paid = new HashMap<>();

        Lobby(int id, UUID owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    /** A finished battle whose items are granted to the winner at grantTick. */
    private record Result(UUID[] ids, int[][] caseIds, int[][] drops, int winner, int grantTick) {}

    /**
     * Lobby id to lobby, kept in creation order, so openList lists older lobbies first.
     */
    private static final Map<Integer, Lobby> LOBBIES = new LinkedHashMap<>();
    /**
     * Player to the id of the lobby they are in. An entry here stops a player from creating or
     * joining a second lobby.
     */
    private static final Map<UUID, Integer> MEMBER = new HashMap<>();
    /**
     * Battles already rolled but not yet granted, scanned by tick, onDisconnect and flushAll.
     */
    private static final List<Result> RESULTS = new ArrayList<>();
    /**
     * Ids are never reused while the server runs, even after a lobby is removed.
     */
    private static int nextId = 1;

    private LobbyServer() {}

    // ------------------------------------------------------------- C2S

    public static void handle(MinecraftServer server, class_3222 player, LobbyPayload p) {
        // Action 0 only returns the current state to the caller. Codes 5 and 6 share setting,
        // which tells them apart by action again, and unknown codes are ignored.
        switch (p.action()) {
            case 0 -> send(player, build(server, player.method_5667()));
            case 1 -> create(server, player);
            case 2 -> join(server, player, p.arg());
            case 3 -> leave(server, player, true);
            case 4 -> startPick(server, player);
            case 5, 6 ->
                    setting(server, player, p);
            case 7 -> ready(server, player, p.caseIds());
            case 8 -> unready(server, player);
            default -> {}
        }
    }

    /**
     * Null when the player is in no lobby or the id no longer maps to one.
     */
    private static Lobby lobbyOf(UUID who) {
        Integer id = MEMBER.get(who);
        return id == null ? null : LOBBIES.get(id);
    }

    private static void create(MinecraftServer server, class_3222 player) {
        if (MEMBER.containsKey(player.method_5667())) {
            send(player, LobbyStatePayload.error(1));
            return;
        }
        if (LOBBIES.size() >= MAX_LOBBIES) {
            send(player, LobbyStatePayload.error(5));
            return;
        }
        // The creator becomes owner and first member, then receives the state through broadcast.
        Lobby l = new Lobby(nextId++, player.method_5667());
        l.players.add(player.method_5667());
        LOBBIES.put(l.id, l);
        MEMBER.put(player.method_5667(), l.id);
        broadcast(server, l);
    }

    private static void join(MinecraftServer server, class_3222 player, int id) {
        if (MEMBER.containsKey(player.method_5667())) {
            send(player, LobbyStatePayload.error(1));
            return;
        }
        Lobby l = LOBBIES.get(id);
        // Only waiting lobbies can be joined, and the client gets the same error for a lobby
        // already picking as for a missing one.
        if (l == null || l.phase != 0) {
            send(player, LobbyStatePayload.error(2));
            return;
        }
        if (l.players.size() >= MAX_PLAYERS) {
            send(player, LobbyStatePayload.error(3));
            return;
        }
        l.players.add(player.method_5667());
        MEMBER.put(player.method_5667(), l.id);
        broadcast(server, l);
    }

    private static void startPick(MinecraftServer server, class_3222 player) {
        Lobby l = lobbyOf(player.method_5667());
        // Only the owner can move the lobby into picking, and only while it is waiting.
        if (l == null || !l.owner.equals(player.method_5667())
                || l.phase != 0) {
            send(player, LobbyStatePayload.error(5));
            return;
        }
        if (l.players.size() < 2) {
            send(player, LobbyStatePayload.error(7));
            return;
        }
        l.phase = 1;
        broadcast(server, l);
    }

    private static void setting(MinecraftServer server, class_3222 player, LobbyPayload p) {
        Lobby l = lobbyOf(player.method_5667());
        if (l == null || !l.owner.equals(player.method_5667())
                || l.phase != 0) {
            send(player, LobbyStatePayload.error(5));
            return;
        }
        if (p.action() == 5) {
            // Clamped to 5..10, so an argument of 12 becomes 10 and 3 becomes 5.
            l.rounds = Math.max(5, Math.min(10, p.arg()));
        } else {
            // Any argument other than 1 sets mode to 0.
            l.mode = p.arg() == 1
                    ? 1 : 0;
        }
        broadcast(server, l);
    }

    private static void ready(MinecraftServer server, class_3222 player, int[] ids) {
        UUID me = player.method_5667();
        Lobby l = lobbyOf(me);
        // Rejects a second pick by the same player and any list whose length differs from the
        // round count, such as 4 ids in a 5-round lobby.
        if (l == null || l.phase != 1
                || l.picks.containsKey(me) || ids.length != l.rounds) {
            send(player, LobbyStatePayload.error(5));
            return;
        }
        // validate gacha eligibility + total price, then charge
        long cost = 0;
        for (int id : ids) {
            if (!Cases.isValid(id) || !GachaRotation.eligible(Cases.get(id))) {
                send(player, LobbyStatePayload.error(5));
                return;
            }
            CaseDef def = Cases.get(id);
            // Each case costs its price plus one key unless it is noKey. For example, two keyed
            // cases priced 100 cost 200 + 2 * KEY_PRICE.
            cost += def.price + (def.noKey ? 0
                    : Cases.KEY_PRICE);
        }
        // Every id is checked before anything is charged, so a bad id leaves the balance
        // untouched, and a failed spend records no pick.
        if (!EconManager.spend(player, cost)) {
            send(player, LobbyStatePayload.error(4));
            return;
        }
        EconManager.markDirty();
        EconManager.sync(player);
        // The array is cloned so later changes by the caller don't alter the stored picks. paid
        // keeps the exact charge for a refund.
        l.picks.put(me, ids.clone());
        l.paid.put(me, cost);
        broadcast(server, l);
        // The last member to ready starts the battle at once.
        if (l.picks.size() == l.players.size()) {
            startBattle(server, l);
        }
    }

    private static void unready(MinecraftServer server, class_3222 player) {
        Lobby l = lobbyOf(player.method_5667());
        // Does nothing, and sends no error, outside picking or for a player without a pick.
        if (l == null || l.phase != 1
                || !l.picks.containsKey(player.method_5667())) {
            return;
        }
        unpick(l, player.method_5667(), player, true);
        broadcast(server, l);
    }

    /**
     * Removes the pick and refunds the amount recorded in paid. With sync true the refund goes
     * through EconManager.give; otherwise it is added straight to the account balance and marked
     * dirty, which is the path leave takes when notify is false. If sp is null, the pick and
     * payment record are still dropped but nothing is refunded.
     */
    private static void unpick(Lobby l, UUID who, class_3222 sp, boolean sync) {
        l.picks.remove(who);
        Long paid = l.paid.remove(who);
        if (paid != null) {
            if (sp != null) {
                if (sync) {
                    EconManager.give(sp, paid);
                } else {
                    EconManager.get(sp).balance += paid;
                    EconManager.markDirty();
                }
            }
        }
    }

    /**
     * notify is true for the explicit leave action and false from onDisconnect. It selects the
     * refund path and decides whether the leaver is sent a new state.
     */
    public static void leave(MinecraftServer server, class_3222 player, boolean notify) {
        UUID me = player.method_5667();
        // Removing the membership first makes a second leave by the same player a no-op.
        Integer id = MEMBER.remove(me);
        if (id == null) {
            return;
        }
        Lobby l = LOBBIES.get(id);
        if (l == null) {
            return;
        }
        // refund any pick: nobody forfeits value they paid for
        unpick(l, me, player, notify);
        l.players.remove(me);
        if (me.equals(l.owner) || l.players.isEmpty()) {
            // owner or last one out destroys the lobby
            LOBBIES.remove(l.id);
            // Iterates a copy of players. Every remaining member is detached and refunded, and
            // each one online gets a state with no lobby (id -1) plus the open list.
            for (UUID u : new ArrayList<>(l.players)) {
                MEMBER.remove(u);
                class_3222 sp = server.method_3760().method_14602(u);
                unpick(l, u, sp, true);
                if (sp != null) {
                    send(sp, new LobbyStatePayload(6,
                            -1, 0, 0, 0, List.of(), openList(server)));
                }
            }
            if (notify) {
                send(player, build(server, me));
            }
            return;
        }
        // For example, with three players picking, if two leave, the one left drops back to phase
        // 0 and their pick is refunded.
        if (l.phase == 1 && l.players.size() < 2) {
            // battle impossible with one player left -> back to waiting and
            // refund the remaining picks so everyone keeps their value
            l.phase = 0;
            for (UUID u : new ArrayList<>(l.picks.keySet())) {
                unpick(l, u, server.method_3760().method_14602(u), true);
            }
        }
        if (notify) {
            send(player, build(server, me));
        }
        broadcast(server, l);
        // When a member who had not picked leaves, everyone still in the lobby may have picked, so
        // the battle can start here instead of in ready.
        if (l.phase == 1
                && l.picks.size() == l.players.size()) {
            startBattle(server, l);
        }
    }

    // -------------------------------------------------------- battle core

    private static long value(CaseDef def, int dropIndex) {
        // Worth of a single drop for ranking: an empty stack counts as 0, and any other stack is
        // valued by Prices.
        class_1799 stack = def.drop(dropIndex).newStack();
        return stack.method_7960() ? 0L : Prices.stack(stack);
    }

    private static void startBattle(MinecraftServer server, Lobby l) {
        // Player index i follows lobby join order, and ids, caseIds, drops and totals all share
        // that index.
        int playerCount = l.players.size();
        int n = l.rounds;
        UUID[] ids = l.players.toArray(new UUID[0]);
        int[][] caseIds = new int[playerCount][];
        int[][] drops = new int[playerCount][n];
        long[] totals = new long[playerCount];

        // server-authoritative rolls: players can't influence outcomes
        for (int i = 0; i < playerCount; i++) {
            // Both callers reach this point only when picks and players have equal size, so each
            // member has a pick array of length n.
            caseIds[i] = l.picks.get(ids[i]);
            for (int r = 0; r < n; r++) {
                CaseDef def = Cases.get(caseIds[i][r]);
                drops[i][r] = def.rollIndex(RNG);
                totals[i] += value(def, drops[i][r]);
            }
        }
        // the highest total value wins; ties are broken at random
        long best = Long.MIN_VALUE;
        // For example, totals 100, 250, 250 give best 250 and leads [1, 2], and the winner is one
        // of those two at random.
        for (long t : totals) best = Math.max(best, t);
        List<Integer> leads = new ArrayList<>();
        for (int i = 0; i < playerCount; i++) if (totals[i] == best) leads.add(i);
        int winner = leads.get(RNG.nextInt(leads.size()));

        // Rolls are flattened row by row at index i * n + r, so with 5 rounds, player 2's round 3
        // lands at index 13.
        int[] flatCases = new int[playerCount * n];
        int[] flatDrops = new int[playerCount * n];
        List<String> names = new ArrayList<>();
        for (int i = 0; i < playerCount; i++) {
            names.add(name(server, ids[i]));
            for (int r = 0; r < n; r++) {
                flatCases[i * n + r] = caseIds[i][r];
                flatDrops[i * n + r] = drops[i][r];
            }
        }
        // every player animates the identical rolls; the winner is granted
        // later, once the animation is over
        for (int i = 0; i < playerCount; i++) {
            class_3222 sp = server.method_3760().method_14602(ids[i]);
            if (sp != null) {
                // Each player's copy differs only in the last argument, their own index i, and
                // totals is cloned for each payload.
                send(sp, new LobbyResultPayload(l.mode, n, names, flatCases, flatDrops,
                        totals.clone(), winner, i));
            }
        }
        // Grant delay in server ticks. With 5 rounds, mode 0 gives 5 * 50 + 60 = 310 ticks and
        // mode 1 gives 5 * 100 + 60 = 560.
        int grantTick = server.method_3780() + n * (l.mode == 1 ? TICKS_PER_ROUND_ROULETTE : TICKS_PER_ROUND) + TICKS_EXTRA;
        RESULTS.add(new Result(ids, caseIds, drops, winner, grantTick));
        // The lobby and all its memberships end here, so players can create or join again before
        // their items are granted.
        LOBBIES.remove(l.id);
        for (UUID u : l.players) {
            MEMBER.remove(u);
        }
    }

    /**
     * Gives the winner every drop from every player's row. Returns false without doing anything
     * when the winner can't be resolved to an online player. quiet suppresses the win and loss
     * chat messages.
     */
    private static boolean grant(MinecraftServer server, Result r, boolean quiet) {
        class_3222 winner = server.method_3760().method_14602(r.ids()[r.winner()]);
        if (winner == null) {
            return false;
        }
        int items = 0;
        for (int i = 0; i < r.ids().length; i++) {
            items += giveAll(winner, r.caseIds()[i], r.drops()[i]);
        }
        if (!quiet) {
            winner.method_7353(class_2561.method_48322("mitezo.lobby.won",
                    "You won the lobby battle and took all items (%s)!", items)
                    .method_27692(class_124.field_1065), false);
            for (UUID u : r.ids()) {
                class_3222 sp = server.method_3760().method_14602(u);
                if (sp != null && sp != winner) {
                    sp.method_7353(class_2561.method_48322("mitezo.lobby.lost",
                            "%s won the lobby battle.",
                            winner.method_5477()).method_27692(class_124.field_1061), false);
                }
            }
        }
        return true;
    }

    /** Give every drop of one player's picks; returns how many items landed. */
    private static int giveAll(class_3222 player, int[] caseIds, int[] drops) {
        int given = 0;
        for (int r = 0; r < drops.length; r++) {
            if (!Cases.isValid(caseIds[r])) {
                continue;
            }
            CaseDef def = Cases.get(caseIds[r]);
            // Invalid case ids and out-of-range drop indexes are skipped rather than failing the
            // whole grant.
            if (drops[r] < 0 || drops[r] >= def.drops().size()) {
                continue;
            }
            Drop drop = def.drop(drops[r]);
            if (drop.explosion() || drop.nullTrap()) {
                continue; // explosions and null traps are skipped
            }
            class_1799 stack = drop.newStack();
            if (stack.method_7960()) {
                continue;
            }
            class_2561 name = RarityText.colored(stack.method_7964(), drop.rarity());
            // Name and count are read before the stack goes into the inventory so the announcement
            // can use them.
            int count = stack.method_7947();
            player.method_31548().method_7398(stack);
            given++;
            // Drops whose rarity is flagged for announcement are broadcast to every online player.
            if (drop.rarity().announce()) {
                MinecraftServer server = player.method_51469().method_8503();
                if (server != null) {
                    class_2561 caseName = class_2561.method_43471(def.nameKey()).method_27692(class_124.field_1065);
                    class_2561 msg = class_2561.method_48322("mitezo.broadcast",
                            "%s opened %s and got %s x%s!", player.method_5476(),
                            caseName, name, count).method_27692(class_124.field_1054);
                    for (class_3222 other : server.method_3760().method_14571()) {
                        other.method_7353(msg, false);
                    }
                }
            }
        }
        return given;
    }

    public static void tick(MinecraftServer server) {
        if (RESULTS.isEmpty()) {
            return;
        }
        // grant results whose animation should be over
        List<Result> done = new ArrayList<>();
        // Due results are collected first and removed afterwards, so RESULTS isn't modified while
        // it is being iterated.
        for (Result r : RESULTS) {
            if (server.method_3780() >= r.grantTick()) {
                done.add(r);
            }
        }
        for (Result r : done) {
            RESULTS.remove(r);
            grant(server, r, false);
        }
    }

    public static void onDisconnect(MinecraftServer server, class_3222 player) {
        leave(server, player, false);
        // winner quit before the animation finished: hand over the items
        List<Result> mine = new ArrayList<>();
        for (Result r : RESULTS) {
            // Only results this player won are granted early and quietly, and results where they
            // lost stay queued.
            if (r.ids()[r.winner()].equals(player.method_5667())) {
                mine.add(r);
            }
        }
        for (Result r : mine) {
            RESULTS.remove(r);
            grant(server, r, true);
        }
    }

    /** Refund every pick and flush pending results. */
    public static void flushAll(MinecraftServer server) {
        // Refunds every pick in lobbies that are waiting or picking, then clears all lobby state.
        for (Lobby l : new ArrayList<>(LOBBIES.values())) {
            for (UUID u : new ArrayList<>(l.picks.keySet())) {
                unpick(l, u, server.method_3760().method_14602(u), true);
            }
        }
        LOBBIES.clear();
        MEMBER.clear();
        // Every queued result is granted quietly whatever its grant tick, and the queue is then
        // emptied.
        for (Result r : new ArrayList<>(RESULTS)) {
            grant(server, r, true);
        }
        RESULTS.clear();
    }

    // ------------------------------------------------------------- views

    private static String name(MinecraftServer server, UUID id) {
        class_3222 sp = server.method_3760().method_14602(id);
        // Players who aren't online are shown as "?".
        return sp == null ? "?" : sp.method_5477().getString();
    }

    private static List<LobbyStatePayload.Entry> openList(MinecraftServer server) {
        List<LobbyStatePayload.Entry> list = new ArrayList<>();
        for (Lobby o : LOBBIES.values()) {
            // Only waiting lobbies that aren't full are listed, at most 32 of them.
            if (o.phase == 0 && o.players.size() < MAX_PLAYERS
                    && list.size() < 32) {
                list.add(new LobbyStatePayload.Entry(o.id, name(server, o.owner),
                        o.players.size(), o.rounds, o.mode));
            }
        }
        return list;
    }

    /**
     * Builds a per-player view: the caller's own lobby with each member's ready and owner flags,
     * plus the open list. Without a lobby, the id is -1 and the member list is empty.
     */
    private static LobbyStatePayload build(MinecraftServer server, UUID who) {
        Lobby l = lobbyOf(who);
        List<LobbyStatePayload.Entry> list = openList(server);
        if (l == null) {
            return new LobbyStatePayload(0, -1, 0, 0, 0,
                    List.of(), list);
        }
        List<LobbyStatePayload.Member> members = new ArrayList<>();
        for (UUID u : l.players) {
            members.add(new LobbyStatePayload.Member(name(server, u),
                    l.picks.containsKey(u), u.equals(l.owner)));
        }
        return new LobbyStatePayload(0, l.id, l.phase, l.rounds, l.mode, members, list);
    }

    /**
     * Each member gets a view built for them, and members who aren't online are skipped.
     */
    private static void broadcast(MinecraftServer server, Lobby l) {
        for (UUID u : l.players) {
            class_3222 sp = server.method_3760().method_14602(u);
            if (sp != null) {
                send(sp, build(server, u));
            }
        }
    }

    private static void send(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }
}
