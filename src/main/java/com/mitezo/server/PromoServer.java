/*
 * Redeems promo codes sent by clients and answers each request with a status: 0 redeemed, 1
 * unknown code or missing case, 2 already used on this account, 3 tried within COOLDOWN_MS of the
 * last attempt. A code maps to a Reward that can add keys, cases of a fixed or random kind, coins,
 * or free noob spins. All of these are applied to the player's Account before it is marked dirty
 * and synced.
 */
package com.mitezo.server;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.econ.Account;
import com.mitezo.econ.EconManager;
import com.mitezo.net.PromoPayload;
import com.mitezo.net.PromoResultPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Проверка и выдача промокодов на сервере. */
public final class PromoServer {

    private PromoServer() {}

    /** Кейсы, которые не выпадают как случайная награда. */
    private static final Set<String> RANDOM_EXCLUDED = Set.of("null_case");

    private static final long COOLDOWN_MS = 1500L;
    private static final String FREE_SPIN_CASE = "noob";

    private static final Random RNG = new Random();
    /**
     * Every attempt, including a rejected one, stores its time, so rapid retries keep the cooldown
     * running; forget drops the entry.
     */
    private static final Map<UUID, Long> LAST_TRY = new HashMap<>();

    /** ключ — верхний регистр; кейс null при caseCount > 0 → случайный кейс; freeSpins возвращают бесплатные прокрутки noob. */
    private record Reward(int keys, String caseId, int caseCount, int freeSpins, long coins) {}

    private static final Map<String, Reward> CODES = new HashMap<>();
    static {
        CODES.put("MITEZO", new Reward(1, null, 1, 0, 0L));
        CODES.put("FREE", new Reward(1, "starter", 1, 0, 0L));
        CODES.put("CLASSIC", new Reward(0, "classic", 3, 0, 0L));
        CODES.put("ONETWOONE", new Reward(0, null, 0, 2, 0L));
        CODES.put("NEOFORGE", new Reward(0, null, 0, 1, 0L));
        CODES.put("NULLUPDSOON", new Reward(0, null, 0, 0, 222L));
    }

    public static void handle(class_3222 player, PromoPayload payload) {
        long now = System.currentTimeMillis();
        Long last = LAST_TRY.put(player.method_5667(), now);
        if (last != null && now - last < COOLDOWN_MS) { reply(player, 3); return; }

        // Trimming and upper-casing make matching ignore surrounding spaces and letter case, so "
        // free " finds FREE.
        String code = payload.code().trim().toUpperCase(Locale.ROOT);
        Reward reward = CODES.get(code);
        if (reward == null) { reply(player, 1); return; }

        Account acc = EconManager.get(player);
        if (acc.usedPromos.contains(code)) { reply(player, 2); return; }

        // An unknown case id or an empty random pool fails the code with status 1 before anything
        // is granted or the code marked used.
        CaseDef def = null;
        if (reward.caseId() != null) {
            def = Cases.byId(reward.caseId());
            if (def == null) { reply(player, 1); return; }
        } else if (reward.caseCount() > 0) {
            def = randomCase();
            if (def == null) { reply(player, 1); return; }
        }

        acc.usedPromos.add(code); // проставляем до выдачи
        acc.keys += reward.keys();
        if (def != null && reward.caseCount() > 0) acc.addCase(def.id, reward.caseCount());
        if (reward.coins() > 0) acc.balance += reward.coins();
        // Free spins are granted by lowering the used count for the noob case: a count of 3 with
        // two spins becomes 1, and a missing entry becomes -2.
        if (reward.freeSpins() > 0) acc.freeUsed.merge(FREE_SPIN_CASE, -reward.freeSpins(), Integer::sum);
        EconManager.markDirty();
        EconManager.sync(player);

        class_2561 msg;
        // The message follows what was granted: keys together with a case, then cases alone, then
        // coins, otherwise free spins.
        if (def != null && reward.keys() > 0) {
            class_2561 caseName = class_2561.method_43471(def.nameKey()).method_27692(class_124.field_1065);
            msg = class_2561.method_48322("mitezo.promo.reward",
                    "Promo code activated! You got %s key(s) and case %s.",
                    reward.keys(), caseName);
        } else if (def != null) {
            class_2561 caseName = class_2561.method_43471(def.nameKey()).method_27692(class_124.field_1065);
            msg = class_2561.method_48322("mitezo.promo.cases",
                    "Promo code activated! You got %s x%s.", caseName, reward.caseCount());
        } else if (reward.coins() > 0) {
            msg = class_2561.method_48322("mitezo.promo.coins",
                    "Promo code activated! You got %s coins.", reward.coins());
        } else {
            msg = class_2561.method_48322("mitezo.promo.free_spins",
                    "Promo code activated! You got %s free spin(s).", reward.freeSpins());
        }
        player.method_7353(msg.method_27661().method_27692(class_124.field_1060), false);
        reply(player, 0);
    }

    /**
     * Draws uniformly from every case not in RANDOM_EXCLUDED; null when none remain.
     */
    private static CaseDef randomCase() {
        List<CaseDef> pool = new ArrayList<>();
        for (CaseDef c : Cases.all()) if (!RANDOM_EXCLUDED.contains(c.id)) pool.add(c);
        return pool.isEmpty() ? null : pool.get(RNG.nextInt(pool.size()));
    }

    public static void forget(class_3222 player) {
        LAST_TRY.remove(player.method_5667());
    }

    private static void reply(class_3222 player, int status) {
        ServerPlayNetworking.send(player, new PromoResultPayload(status));
    }
}
