package com.mitezo.server;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.cases.GachaRotation;
import com.mitezo.cases.RarityText;
import com.mitezo.econ.Account;
import com.mitezo.econ.EconManager;
import com.mitezo.net.GachaPayload;
import com.mitezo.net.GachaResultPayload;
import com.mitezo.net.GachaStatePayload;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Server side of gacha case openings: validates the order (1 or 10 cases), deducts chips,
 *  rolls the drops, returns the result for the animation immediately, and hands out the
 *  items after a fixed delay. Cases rotate in shared 5-minute windows; pity is tracked
 *  server-side per account. */
public final class GachaServer {
    /** Item-delivery delay after an opening: 80 ticks = 4 s. */
    private static final int DELAY_TICKS = 80;
    /** Grace window after a rotation change: for this long the previous window's cases
     *  are still buyable. */
    private static final long GRACE_MS = 10_000;

    private static final Random RNG = new SecureRandom();

    private record Pending(UUID player, int caseId, int[] drops, int dueTick) {}

    private static final List<Pending> PENDING = new ArrayList<>();

    private GachaServer() {}

    /** Sends the current rotation window, the milliseconds left in it and the player's pity. */
    public static void sendState(class_3222 player) {
        long now = System.currentTimeMillis();
        // Windows are 300,000 ms (5 minutes) long and shared by all players because they derive
        // from wall-clock time.
        long window = now / GachaRotation.WINDOW_MS;
        // This is the time left in the current window, e.g. 120,000 ms into it leaves 180,000 ms.
        // It never exceeds 300,000, so the int cast holds.
        int left = (int) (GachaRotation.WINDOW_MS - now % GachaRotation.WINDOW_MS);
        ServerPlayNetworking.send(player, new GachaStatePayload(window, left, EconManager.get(player).gachaPity));
    }

    public static void handle(MinecraftServer server, class_3222 player, GachaPayload p) {
        Account acc = EconManager.get(player);
        // A count of 0 is a state request and is answered before any case validation.
        if (p.count() == 0) { sendState(player); return; } // state request only
        // Counts other than 1 and 10 are dropped without a reply.
        if (p.count() != 1 && p.count() != 10) return;
        if (!Cases.isValid(p.caseId())) {
            ServerPlayNetworking.send(player, GachaResultPayload.error(2, p.caseId(), acc.gachaPity));
            return;
        }
        CaseDef def = Cases.get(p.caseId());
        // Rotation gate: a case outside the rotation means a desynced client —
        // refuse and push the fresh state.
        if (!inRotation(def)) {
            ServerPlayNetworking.send(player, GachaResultPayload.error(2, p.caseId(), acc.gachaPity));
            sendState(player);
            return;
        }
        // Deliver any still-pending items of an earlier opening first.
        claim(player);
        int count = p.count();
        // A single case costs its price plus 100, while ten cost exactly ten times the price. At a
        // price of 500 that is 600 against 5,000. The long cast keeps price·10 from overflowing
        // int.
        long cost = count == 1 ? (long) def.price + Cases.KEY_PRICE : (long) def.price * count;
        if (!EconManager.spend(player, cost)) {
            ServerPlayNetworking.send(player, GachaResultPayload.error(1, def.index, acc.gachaPity));
            return;
        }
        int[] pool = GachaRotation.pityPool(def);
        int pity = acc.gachaPity; // server copy — the client never writes it
        int[] drops = new int[count];
        for (int i = 0; i < count; i++) {
            int idx;
            // Pity counts rolls since the last pool hit, so at 49 the 50th roll is forced into the
            // pool. With an empty pool this never applies, and pity keeps rising.
            if (pity >= 49 && pool.length > 0) {
                idx = pickFromPool(def, pool); // hard pity: roll inside the pity pool
            } else {
                idx = def.rollIndexGacha(RNG);
            }
            drops[i] = idx;
            // Natural pool hits reset pity too. Pity updates per roll, so a forced hit can fall
            // mid-batch in a 10-pull.
            if (GachaRotation.inPool(pool, idx)) pity = 0; else pity++;
        }
        acc.gachaPity = pity;
        EconManager.markDirty();
        EconManager.sync(player);
        // The items are handed out once the delay has passed.
        PENDING.add(new Pending(player.method_5667(), def.index, drops, server.method_3780() + DELAY_TICKS));
        // The result goes out at once for the animation, while the items arrive only after
        // DELAY_TICKS.
        ServerPlayNetworking.send(player, new GachaResultPayload(0, def.index, drops, pity));
    }

    /** Is this case currently buyable: in the current 5-minute rotation window, or in the
     *  previous window while its grace period lasts. */
    private static boolean inRotation(CaseDef def) {
        long now = System.currentTimeMillis();
        long window = now / GachaRotation.WINDOW_MS;
        if (contains(GachaRotation.pick(window), def)) return true;
        // During the first 10 s of a window, the previous window's cases are still accepted, e.g.
        // at 4,000 ms past the boundary.
        return now % GachaRotation.WINDOW_MS < GRACE_MS && contains(GachaRotation.pick(window - 1), def);
    }

    private static boolean contains(List<CaseDef> list, CaseDef def) {
        for (CaseDef d : list) if (d.index == def.index) return true;
        return false;
    }

    /** Weighted roll inside the pity pool, by each item's chance. */
    private static int pickFromPool(CaseDef def, int[] pool) {
        double total = 0;
        for (int i : pool) total += def.itemChancePercent(i);
        // r lies in [0, total), and the first item that drives it negative is picked. For chances
        // 2 and 3, r = 3.1 falls to 1.1 and then to -1.9, which picks the second item.
        double r = RNG.nextDouble() * total;
        for (int i : pool) { r -= def.itemChancePercent(i); if (r < 0) return i; }
        // This is reached when rounding leaves r at or above 0, or when every chance is 0.
        return pool[pool.length - 1];
    }

    /** Deliver all of a player's pending openings right now. */
    public static void claim(class_3222 player) {
        if (PENDING.isEmpty()) return;
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (p.player().equals(player.method_5667())) { it.remove(); give(player, p); }
        }
    }

    /** Server shutdown: deliver everything in flight to online players immediately, then
     *  clear the queue. */
    public static void flushAll(MinecraftServer server) {
        // Entries of offline players are dropped by the clear below and never given.
        for (Pending p : new ArrayList<>(PENDING)) {
            class_3222 target = server.method_3760().method_14602(p.player());
            if (target != null) give(target, p);
        }
        PENDING.clear();
    }

    /** Call once per server tick; delivers finished openings. A due entry whose player isn't
     *  online stays queued. */
    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        int now = server.method_3780();
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (p.dueTick() > now) continue;
            class_3222 target = server.method_3760().method_14602(p.player());
            if (target == null) continue; // wait for the player to reappear
            it.remove(); // detach before giving out — a stray exception must not hang the entry forever
            give(target, p);
        }
    }

    private static void give(class_3222 player, Pending p) {
        // An entry with an invalid case id is discarded whole, so nothing is given.
        if (!Cases.isValid(p.caseId())) return;
        CaseDef def = Cases.get(p.caseId());
        for (int idx : p.drops()) {
            // Defensive: skip indices outside the case's drop list.
            if (idx < 0 || idx >= def.drops().size()) continue;
            // Explosion and null-trap drops grant nothing and are not announced.
            Drop drop = def.drop(idx);
            if (drop.explosion() || drop.nullTrap()) continue;
            class_1799 stack = drop.newStack();
            if (stack.method_7960()) continue;
            // The item name is colored by the drop's rarity, which also decides the broadcast.
            class_2561 itemName = RarityText.colored(stack.method_7964(), drop.rarity());
            int count = stack.method_7947(); // captured before inserting may empty the stack
            player.method_31548().method_7398(stack);
            if (drop.rarity().announce()) {
                class_2561 caseName = class_2561.method_43471(def.nameKey()).method_27692(class_124.field_1065);
                class_2561 msg = class_2561.method_48322("mitezo.broadcast",
                        "%s opened %s and got %s x%s!",
                        new Object[]{player.method_5476(), caseName, itemName, count})
                        .method_27692(class_124.field_1054);
                MinecraftServer server = player.method_51469().method_8503();
                // With no server, the item is still given but nobody is told.
                if (server != null) {
                    for (class_3222 other : server.method_3760().method_14571()) {
                        other.method_7353(msg, false);
                    }
                }
            }
        }
    }
}
