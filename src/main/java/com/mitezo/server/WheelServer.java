/*
 * Runs the wheel on the server, where a client can ask for state, spin, or buy an extra spin. A
 * spin checks that no prize is pending, that the client's epoch matches WheelMath.epochNow and
 * that a spin is available. It then counts the use, rolls a sector and stores a Pending entry with
 * the tick at which the client's spin should end. tick grants due prizes with chat messages, while
 * claim and flushAll grant silently; each removes the entry, so a prize is granted at most once.
 */
package com.mitezo.server;

import com.mitezo.cases.Drop;
import com.mitezo.cases.RarityText;
import com.mitezo.econ.Account;
import com.mitezo.econ.EconManager;
import com.mitezo.net.WheelPayload;
import com.mitezo.net.WheelResultPayload;
import com.mitezo.net.WheelStatePayload;
import com.mitezo.wheel.WheelMath;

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

/** Server-authoritative Wheel of Fortune: rolls the prize server-side, waits
 *  for the spin to finish, then grants it. */
public final class WheelServer {

    private static final Random RNG = new Random();

    /** Pending prize of a player whose spin is still running. */
    private record Pending(int sector, long epoch, int grantTick) {
    }

    /**
     * Holds one pending prize per player UUID, and its presence blocks a second spin.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private WheelServer() {
    }

    public static void handle(MinecraftServer server, class_3222 player, WheelPayload p) {
        // Any other action value is ignored without a reply.
        switch (p.action()) {
            case 0 -> sendState(player);
            case 1 -> spin(server, player, p);
            case 2 -> buy(player);
            default -> {
            }
        }
    }

    private static void sendState(class_3222 player) {
        ServerPlayNetworking.send(player,
                new WheelStatePayload(WheelMath.epochNow(), WheelMath.msLeft()));
    }

    private static void spin(MinecraftServer server, class_3222 player, WheelPayload p) {
        if (PENDING.containsKey(player.method_5667())) {
            ServerPlayNetworking.send(player, new WheelResultPayload(3, 0, 0));
            return;
        }
        long epoch = WheelMath.epochNow();
        if (p.epoch() != epoch) {
            ServerPlayNetworking.send(player, new WheelResultPayload(2, 0, 0));
            // A spin for a stale epoch is refused with status 2, and the current state is resent
            // so the client can retry.
            sendState(player); // resync the client
            return;
        }
        Account acc = EconManager.get(player);
        if (WheelMath.available(acc.freeUsed) <= 0) {
            ServerPlayNetworking.send(player, new WheelResultPayload(4, 0, 0));
            return;
        }
        // The use is recorded and persisted before the roll, so it counts as soon as the spin
        // starts.
        acc.freeUsed.merge(WheelMath.USED_KEY, 1, Integer::sum);
        EconManager.markDirty();
        EconManager.sync(player);

        int power = Math.max(0, Math.min(100, p.power()));
        // Power from the client, clamped to 0..100, sets the spin length: 0 gives 2800 ms and 100
        // gives 2800 + 5700 = 8500 ms.
        int durationMs = 2800 + power * 57;
        int sector = WheelMath.roll(RNG);
        // durationMs / 50 converts to ticks at 50 ms each, so 8500 ms is 170 ticks; the 20 extra
        // ticks make the prize land after the client's spin ends.
        int grantTick = server.method_3780() + durationMs / 50 + 20; // small slack
        PENDING.put(player.method_5667(), new Pending(sector, epoch, grantTick));
        ServerPlayNetworking.send(player, new WheelResultPayload(0, sector, durationMs));
    }

    private static void buy(class_3222 player) {
        if (!EconManager.spend(player, WheelMath.COST)) {
            ServerPlayNetworking.send(player, new WheelResultPayload(1, 0, 0));
            return;
        }
        // A bought spin is counted under BOUGHT_KEY, apart from used spins, and only after spend
        // succeeds.
        EconManager.get(player).freeUsed.merge(WheelMath.BOUGHT_KEY, 1, Integer::sum);
        EconManager.markDirty();
        EconManager.sync(player);
        ServerPlayNetworking.send(player, new WheelResultPayload(5, 0, 0));
    }

    /**
     * With quiet set there is no sync and no message; coins go straight into the balance and reach
     * the client on a later sync.
     */
    private static void grant(class_3222 player, Pending p, boolean quiet) {
        int s = p.sector();
        if (WheelMath.isCoins(s)) {
            long coins = WheelMath.COINS[s];
            if (quiet) {
                EconManager.get(player).balance += coins;
                EconManager.markDirty();
            } else {
                EconManager.give(player, coins);
                EconManager.sync(player);
                player.method_7353(class_2561.method_43469("mitezo.wheel.won_coins",
                        coins).method_27692(class_124.field_1065), false);
            }
            return;
        }
        if (!WheelMath.isItem(s)) return;
        // The item depends on both epoch and sector, so the epoch stored at spin time is used
        // rather than the current one.
        Drop drop = WheelMath.itemFor(p.epoch(), s);
        if (drop == null) return;
        class_1799 stack = drop.newStack();
        if (stack.method_7960()) return;
        class_2561 name = RarityText.colored(stack.method_7964(), drop.rarity());
        // count is read before the stack is handed over, so the message shows the full amount.
        int count = stack.method_7947();
        player.method_31548().method_7398(stack);
        if (quiet) return; // silent claim; item is in the inventory
        player.method_7353(class_2561.method_43469(
                "mitezo.wheel.won_item", name, count).method_27692(class_124.field_1054), false);
        // A rarity that announces is broadcast to every online player, the winner included.
        if (drop.rarity().announce()) {
            MinecraftServer server = player.method_51469().method_8503();
            if (server != null) {
                class_2561 msg = class_2561.method_43469("mitezo.wheel.broadcast",
                        player.method_5476(), name, count).method_27692(class_124.field_1054);
                for (class_3222 other : server.method_3760().method_14571()) {
                    other.method_7353(msg, false);
                }
            }
        }
    }

    /** Called every server tick to fire due prizes. */
    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        // Due ids are collected first and removed in a second loop, because removing from the
        // HashMap while iterating its entries would throw.
        List<UUID> due = new ArrayList<>();
        for (Map.Entry<UUID, Pending> e : PENDING.entrySet()) {
            if (server.method_3780() >= e.getValue().grantTick()) due.add(e.getKey());
        }
        for (UUID id : due) {
            Pending p = PENDING.remove(id);
            // The entry is removed even when the player is not found, and then no prize is
            // granted.
            class_3222 target = find(server, id);
            if (target != null && p != null) grant(target, p, false);
        }
    }

    /** Grant a player's pending prize right now, silently. */
    public static void claim(class_3222 player) {
        Pending p = PENDING.remove(player.method_5667());
        if (p != null) grant(player, p, true);
    }

    /** Grant everything pending to online players, then clear. */
    public static void flushAll(MinecraftServer server) {
        // Iterates over a copy of the entries; entries for players not online are dropped by the
        // final clear.
        for (Map.Entry<UUID, Pending> e : new ArrayList<>(PENDING.entrySet())) {
            class_3222 target = find(server, e.getKey());
            if (target != null) grant(target, e.getValue(), true);
        }
        PENDING.clear();
    }

    private static class_3222 find(MinecraftServer server, UUID id) {
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5667().equals(id)) return p;
        }
        return null;
    }
}
