/*
 * Runs the upgrade gamble on the server: a client picks a source slot and count, gets a priced
 * target and a success chance as a preview, then confirms. Every handler re-reads the source stack
 * from the player's slot and recomputes prices with Prices.unit, so no price is taken from a
 * payload, and targets must come from Cases.upgradeCatalog. On confirm the source is consumed and
 * a roll against UpgradeMath.chancePercent decides the outcome. A win is queued in PENDING and
 * handed out by tick after a fixed delay, or earlier by claim.
 */
package com.mitezo.server;

import com.mitezo.cases.Cases;
import com.mitezo.crash.UpgradeMath;
import com.mitezo.econ.Prices;
import com.mitezo.net.UpgradeCatalogPayload;
import com.mitezo.net.UpgradeConfirmPayload;
import com.mitezo.net.UpgradeManualPickPayload;
import com.mitezo.net.UpgradePreviewPayload;
import com.mitezo.net.UpgradePreviewRequestPayload;
import com.mitezo.net.UpgradeResultPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/** Server-authoritative Upgrade logic. */
public final class UpgradeServer {

    /** Multiplier buckets (target value = source * m). */
    private static final double[] BUCKET_MULT = {2.00, 4.00, 8.00, 16.00};
    /** Relative band around a bucket's multiplier in which a single item counts as a match. */
    private static final double BUCKET_TOLERANCE = 0.30;
    /**
     * Shared by preview target selection and the confirm roll.
     */
    private static final Random RNG = new Random();

    private UpgradeServer() {
    }

    public static void handleCatalogRequest(class_3222 player) {
        ServerPlayNetworking.send(player, catalogPayload());
    }

    private static void sendPreview(class_3222 player, UpgradePreviewPayload payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * One stacked-target candidate: the item, its quantity, and the absolute log-distance of its
     * total value from the bucket's multiplier.
     */
    private record Pick(class_1792 item, int qty, double diff) {
    }

    public static void handlePreviewRequest(class_3222 player, UpgradePreviewRequestPayload p) {
        class_1799 source = sourceStack(player, p.slot());
        int count = p.count();
        // count must lie between 1 and the source stack's size.
        if (source.method_7960() || count < 1 || count > source.method_7947()) {
            sendPreview(player, UpgradePreviewPayload.fail());
            return;
        }
        // Source value is unit price times count; for example, unit 10 with count 5 gives 50.
        long itemPrice = (long) Prices.unit(source.method_7909()) * count;
        if (itemPrice <= 0L || p.bucket() < 0 || p.bucket() >= BUCKET_MULT.length) {
            sendPreview(player, UpgradePreviewPayload.fail());
            return;
        }
        double targetMult = BUCKET_MULT[p.bucket()];
        // For bucket 1 (x4) the band is 4 x 0.7 = 2.8 to 4 x 1.3 = 5.2, so with a source value of
        // 50 a single item priced 140..260 matches.
        double lo = targetMult * (1.0 - BUCKET_TOLERANCE);
        double hi = targetMult * (1.0 + BUCKET_TOLERANCE);

        // Prefer a single item whose price falls inside the requested bucket.
        List<class_1792> candidates = new ArrayList<>();
        for (class_1792 it : Cases.upgradeCatalog()) {
            // The source's own item is skipped, so an upgrade never targets the same item.
            if (it == source.method_7909()) continue;
            int unit = Prices.unit(it);
            if (unit <= 0) continue;
            double mult = (double) unit / itemPrice;
            if (mult >= lo && mult <= hi) candidates.add(it);
        }
        if (!candidates.isEmpty()) {
            // When several items fit, one is chosen uniformly at random, so repeated previews can
            // show different targets.
            class_1792 target = candidates.get(RNG.nextInt(candidates.size()));
            long targetPrice = Prices.unit(target);
            double chance = UpgradeMath.chancePercent(itemPrice, targetPrice);
            sendPreview(player, UpgradePreviewPayload.of(target, 1, targetPrice, chance));
            return;
        }

        // No single item fits: build a stack (N x cheap item). Pick randomly among
        // the item + qty combinations whose total value lands nearest the target.
        double desiredPrice = itemPrice * targetMult;
        // First pass: every candidate pack and the smallest log-distance to the target.
        List<Pick> picks = new ArrayList<>();
        double bestDiff = Double.MAX_VALUE;
        for (class_1792 it : Cases.upgradeCatalog()) {
            if (it == source.method_7909()) continue;
            int unit = Prices.unit(it);
            if (unit <= 0) continue;
            // qty is the count that comes nearest desiredPrice, clamped to 1..MAX_TARGET_COUNT;
            // with value 50 at x4 the goal is 200, and unit 30 gives round(6.67) = 7, a total of
            // 210.
            int qty = (int) Math.max(1L, Math.min(UpgradeMath.MAX_TARGET_COUNT, Math.round(desiredPrice / unit)));
            // Distance is on a log scale, so being twice over and twice under score the same; 210
            // against 200 gives |ln 4.2 - ln 4|, about 0.049.
            double diff = Math.abs(Math.log(((double) unit * qty) / itemPrice) - Math.log(targetMult));
            picks.add(new Pick(it, qty, diff));
            if (diff < bestDiff) {
                bestDiff = diff;
            }
        }
        List<Pick> best = new ArrayList<>();
        for (Pick pick : picks) {
            // Every pack within 0.05 of the best log-distance (about 5% in value) is kept. The
            // best pack itself always qualifies, so best is empty only when no priced catalog item
            // other than the source exists.
            if (pick.diff() <= bestDiff + 0.05) best.add(pick);
        }
        if (best.isEmpty()) {
            sendPreview(player, UpgradePreviewPayload.fail());
            return;
        }
        Pick pick = best.get(RNG.nextInt(best.size()));
        long targetPrice = (long) Prices.unit(pick.item()) * pick.qty();
        double chance = UpgradeMath.chancePercent(itemPrice, targetPrice);
        sendPreview(player, UpgradePreviewPayload.of(pick.item(), pick.qty(), targetPrice, chance));
    }

    /**
     * Previews a target the client chose itself: the count is clamped and the target validated,
     * but no bucket check applies.
     */
    public static void handleManualPick(class_3222 player, UpgradeManualPickPayload p) {
        class_1799 source = sourceStack(player, p.slot());
        int count = p.count();
        if (source.method_7960() || count < 1 || count > source.method_7947()) {
            sendPreview(player, UpgradePreviewPayload.fail());
            return;
        }
        // An unknown id resolves to class_1802.field_8162, which is rejected below together with
        // any item outside the catalog.
        class_1792 target = class_7923.field_41178.method_17966(p.targetId()).orElse(class_1802.field_8162);
        // Client-chosen targets are accepted only from the upgrade catalog.
        if (target == class_1802.field_8162 || !Cases.upgradeCatalog().contains(target)) {
            sendPreview(player, UpgradePreviewPayload.fail());
            return;
        }
        int targetCount = clampTargetCount(p.targetCount());
        long itemPrice = (long) Prices.unit(source.method_7909()) * count;
        long targetPrice = (long) Prices.unit(target) * targetCount;
        if (itemPrice <= 0L || targetPrice <= 0L) {
            sendPreview(player, UpgradePreviewPayload.fail());
            return;
        }
        double chance = UpgradeMath.chancePercent(itemPrice, targetPrice);
        sendPreview(player, UpgradePreviewPayload.of(target, targetCount, targetPrice, chance));
    }

    /**
     * Repeats every check a preview makes, because the confirm payload carries its own target and
     * count.
     */
    public static void handleConfirm(class_3222 player, UpgradeConfirmPayload p) {
        class_1799 source = sourceStack(player, p.slot());
        int count = p.count();
        if (source.method_7960() || count < 1 || count > source.method_7947()) {
            // Status 2 is sent for a bad source and 3 for a bad or unpriced target; nothing is
            // consumed in either case.
            ServerPlayNetworking.send(player, new UpgradeResultPayload(2, p.targetId(), 0, 0.0));
            return;
        }
        class_1792 target = class_7923.field_41178.method_17966(p.targetId()).orElse(class_1802.field_8162);
        if (target == class_1802.field_8162 || !Cases.upgradeCatalog().contains(target)) {
            ServerPlayNetworking.send(player, new UpgradeResultPayload(3, p.targetId(), 0, 0.0));
            return;
        }
        int targetCount = clampTargetCount(p.targetCount());
        long itemPrice = (long) Prices.unit(source.method_7909()) * count;
        long targetPrice = (long) Prices.unit(target) * targetCount;
        if (itemPrice <= 0L || targetPrice <= 0L) {
            ServerPlayNetworking.send(player, new UpgradeResultPayload(3, p.targetId(), 0, 0.0));
            return;
        }

        // Consume the source stack first; a won target is delivered after a delay.
        source.method_7934(count);
        if (source.method_7960()) {
            player.method_31548().method_5447(p.slot(), class_1799.field_8037);
        }
        player.field_7512.method_7623();

        double chance = UpgradeMath.chancePercent(itemPrice, targetPrice);
        // chance is a percentage: with 25.0, success needs a draw below 25 out of 100.
        boolean success = RNG.nextDouble() * 100.0 < chance;
        if (!success) {
            ServerPlayNetworking.send(player, new UpgradeResultPayload(1, p.targetId(), 0, chance));
            return;
        }

        // The reward is keyed by UUID so tick can look the player up again, and it falls due
        // REWARD_DELAY_TICKS after the current tickCounter.
        PENDING.add(new PendingReward(
                player.method_5667(), target, targetCount, tickCounter + REWARD_DELAY_TICKS));
        ServerPlayNetworking.send(player,
                new UpgradeResultPayload(0, p.targetId(), targetCount, chance));
    }

    /**
     * For example, 0 becomes 1, and anything above MAX_TARGET_COUNT becomes that maximum.
     */
    private static int clampTargetCount(int count) {
        return Math.max(1, Math.min(UpgradeMath.MAX_TARGET_COUNT, count));
    }

    /**
     * An out-of-range slot yields class_1799.field_8037 instead of throwing, so callers reject it
     * with the same stack checks.
     */
    private static class_1799 sourceStack(class_3222 player, int slot) {
        if (slot < 0 || slot >= player.method_31548().method_5439()) {
            return class_1799.field_8037;
        }
        return player.method_31548().method_5438(slot);
    }

    // ----- delayed reward -----
    private static final int REWARD_DELAY_TICKS = 93; // 4650 ms
    private record PendingReward(UUID player, class_1792 item, int count, long dueTick) {}
    private static final List<PendingReward> PENDING = new ArrayList<>();
    /**
     * Counts calls to tick and serves as the clock for dueTick.
     */
    private static long tickCounter = 0L;
    /** Immutable catalog snapshot, built on the first request. */
    private static volatile List<UpgradeCatalogPayload.Entry> catalogCache;

    /**
     * Must be called once per server tick: each call advances tickCounter by one and delivers due
     * rewards, while rewards for players who are not online stay queued.
     */
    public static void tick(MinecraftServer server) {
        tickCounter++;
        if (PENDING.isEmpty()) return;
        Iterator<PendingReward> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingReward p = it.next();
            if (p.dueTick() > tickCounter) continue;
            class_3222 player = server.method_3760().method_14602(p.player());
            if (player == null) continue; // keep queued until the player is online
            giveReward(player, p.item(), p.count());
            it.remove();
        }
    }
    /** Deliver any rewards queued for this player immediately. */
    public static void claim(class_3222 player) {
        // dueTick is ignored here, so a reward queued a moment ago is delivered at once.
        if (PENDING.isEmpty()) return;
        Iterator<PendingReward> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingReward p = it.next();
            if (p.player().equals(player.method_5667())) {
                giveReward(player, p.item(), p.count());
                it.remove();
            }
        }
    }

    private static void giveReward(class_3222 player, class_1792 item, int count) {
        // Split into stacks respecting the item's max stack size.
        int maxStack = Math.max(1, item.method_7882());
        int remaining = count;
        while (remaining > 0) {
            int n = Math.min(remaining, maxStack);
            player.method_31548().method_7398(new class_1799(item, n));
            remaining -= n;
        }
        player.field_7512.method_7623();
    }

    /**
     * Items without a positive price are left out. Prices are read only on the first build, and
     * catalogCache is never rebuilt afterwards.
     */
    private static UpgradeCatalogPayload catalogPayload() {
        List<UpgradeCatalogPayload.Entry> cached = catalogCache;
        if (cached == null) {
            List<UpgradeCatalogPayload.Entry> list = new ArrayList<>();
            for (class_1792 it : Cases.upgradeCatalog()) {
                int price = Prices.unit(it);
                if (price <= 0) continue;
                list.add(new UpgradeCatalogPayload.Entry(
                        UpgradeCatalogPayload.idOf(it), price));
            }
            cached = List.copyOf(list);
            catalogCache = cached;
        }
        return new UpgradeCatalogPayload(cached);
    }
}
