package com.mitezo.server;

import com.mitezo.MiteZoMod;
import com.mitezo.crash.CrashMath;
import com.mitezo.econ.EconManager;
import com.mitezo.net.CrashPayload;
import com.mitezo.net.CrashResultPayload;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Server rules for "Rocket": every round is pre-rolled; the server integrates the motion curve
 *  so it can award or deny any cash-out request. Chips are moved through EconManager. */
public final class CrashServer {
    /** Latency grace in seconds: the server credits the flight time minus this fixed amount, so a
     *  cash-out that reaches the server up to this long after the crash point is still paid. */
    private static final double LATENCY_GRACE = 0.100;

    private static final Random RNG = new SecureRandom();
    private static final Map<UUID, Round> ROUNDS = new HashMap<>();

    private record Round(long bet, double crashMult, long startNanos) {}

    private CrashServer() {}

    /**
     * Action 0 starts a round and 1 cashes out; any other action is ignored with no reply.
     */
    public static void handle(class_3222 player, CrashPayload p) {
        MiteZoMod.LOGGER.info("[Rocket] server got action={} bet={} from {}", p.action(), p.bet(), player.method_5667());
        switch (p.action()) {
            case 0 -> start(player, p.bet());
            case 1 -> cashOut(player);
            default -> { }
        }
    }

    /** Sends a result code with the multiplier in hundredths and the chip amount. */
    private static void send(class_3222 p, int code, int mult100, long amount) {
        ServerPlayNetworking.send(p, new CrashResultPayload(code, mult100, amount));
    }

    /** The flight time the server credits — the elapsed time minus the fixed latency grace (≥ 0). */
    private static double effectiveTime(Round round, long nowNanos) {
        return Math.max(0, (nowNanos - round.startNanos()) / 1_000_000_000.0 - LATENCY_GRACE);
    }

    private static void start(class_3222 player, long bet) {
        // Every rejection comes before EconManager.spend, so a refused start never takes chips.
        // The bet must be within 1 to 1,000,000; anything else gets code 4.
        if (bet < CrashMath.MIN_BET || bet > CrashMath.MAX_BET) { send(player, 4, 0, 0); return; }
        // A player has at most one round, so a second start gets code 5 while a round is in
        // flight.
        if (ROUNDS.containsKey(player.method_5667())) { send(player, 5, 0, 0); return; }
        if (!EconManager.spend(player, bet)) { send(player, 3, 0, 0); return; }
        EconManager.sync(player);
        ROUNDS.put(player.method_5667(), new Round(bet, CrashMath.roll(RNG), System.nanoTime()));
        // Code 0 with 100 reports the start at 1.00x.
        send(player, 0, 100, 0);
    }

    private static void cashOut(class_3222 player) {
        // The round is removed before it is judged, so a repeated cash-out finds nothing and gets
        // no reply.
        Round round = ROUNDS.remove(player.method_5667());
        if (round == null) return;
        double mult = CrashMath.multAt(effectiveTime(round, System.nanoTime()));
        // Reaching the crash point exactly already counts as a bust, and the bet stays spent.
        if (mult >= round.crashMult()) {
            send(player, 2, CrashMath.toHundredths(round.crashMult()), 0);
            return;
        }
        int hundredths = CrashMath.toHundredths(mult);
        // Integer division truncates, e.g. a bet of 250 at 137 hundredths gives 250·137/100 = 342,
        // not 342.5.
        long payout = round.bet() * hundredths / 100; // bet · m at 2-dp precision
        EconManager.give(player, payout);
        send(player, 1, hundredths, payout);
    }

    /** Call once per server tick; busts every round whose multiplier has reached its crash point. */
    public static void tick(MinecraftServer server) {
        if (ROUNDS.isEmpty()) return;
        long now = System.nanoTime();
        // Rounds are collected first and removed after the loop, because removing from the HashMap
        // while iterating its entrySet would throw ConcurrentModificationException.
        List<UUID> exploded = new ArrayList<>();
        for (var e : ROUNDS.entrySet()) {
            Round round = e.getValue();
            if (CrashMath.multAt(effectiveTime(round, now)) >= round.crashMult()) exploded.add(e.getKey());
        }
        for (UUID id : exploded) {
            Round round = ROUNDS.remove(id);
            class_3222 target = find(server, id);
            // A bust whose player is offline is dropped without a message, and the bet stays
            // spent.
            if (target != null && round != null) {
                send(target, 2, CrashMath.toHundredths(round.crashMult()), 0);
            }
        }
    }

    private static class_3222 find(MinecraftServer server, UUID id) {
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5667().equals(id)) return p;
        }
        return null;
    }

    /** Logout mid-flight: settle the round right now. The crash fate is already decided, so the
     *  player either cashes out at the current multiplier or busts. */
    public static void onLeave(class_3222 player) {
        Round round = ROUNDS.remove(player.method_5667());
        if (round != null) settleQuietly(player, round);
    }

    /** Server stop: settle every in-flight round of an online player, then drop all rounds. */
    public static void settleAll(MinecraftServer server) {
        for (var e : new ArrayList<>(ROUNDS.entrySet())) {
            class_3222 target = find(server, e.getKey());
            if (target != null) settleQuietly(target, e.getValue());
        }
        // Rounds of players not found online are discarded here without any payout.
        ROUNDS.clear();
    }

    /** Pays out at the current multiplier only if the round hasn't crashed yet; otherwise the bet
     *  is lost. Credits the balance directly without sending anything to the client. */
    private static void settleQuietly(class_3222 player, Round round) {
        double mult = CrashMath.multAt(effectiveTime(round, System.nanoTime()));
        // A crashed round pays nothing, and its bet was already taken at start.
        if (mult >= round.crashMult()) return;
        long payout = round.bet() * CrashMath.toHundredths(mult) / 100;
        var acc = EconManager.get(player);
        acc.balance += payout;
        EconManager.markDirty();
    }
}
