package com.mitezo.server;

import com.mitezo.MiteZoMod;
import com.mitezo.net.ConvertPayload;
import com.mitezo.net.ConvertResultPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Серверная часть обмена Bhop-очков на монеты.
 *
 * <p>Количество очков присылает клиент в {@link ConvertPayload}; сервер ограничивает курс,
 * разовый потолок и частоту запросов:
 * <ul>
 *   <li><b>Курс:</b> {@value #POINTS_PER_COIN} очков = 1 монета.</li>
 *   <li><b>Разовый потолок:</b> не более {@value #MAX_POINTS_PER_REQUEST} очков за запрос
 *       (20 000 монет).</li>
 *   <li><b>КД:</b> {@value #COOLDOWN_MS} мс между запросами игрока.</li>
 * </ul>
 */
public final class ConvertServer {
    private ConvertServer() {}

    /** Сколько Bhop-очков за 1 монету (10 очков = 1 монета). */
    public static final int POINTS_PER_COIN = 10;

    /** Жёсткий разовый потолок очков (20 000 монет) — режет и кривой/накручиваемый запрос. */
    public static final long MAX_POINTS_PER_REQUEST = 200_000L;

    /** КД между запросами: 1.5 с. */
    private static final long COOLDOWN_MS = 1500L;

    /** uuid → момент последнего запроса (для рейт-лимита). */
    private static final Map<UUID, Long> LAST = new HashMap<>();

    public static void handle(class_3222 player, ConvertPayload payload) {
        long now = System.currentTimeMillis();

        // Момент запоминается при каждом запросе, в том числе отклонённом.
        Long last = LAST.put(player.method_5667(), now);
        if (last != null && now - last < COOLDOWN_MS) {
            reply(player, 2, 0L, 0L);
            return;
        }

        // Режем разовый потолок: защита от пакета с абсурдным числом (0 очков = нечего обменивать).
        long pts = Math.min(Math.max(0L, payload.points()), MAX_POINTS_PER_REQUEST);
        long coins = pts / POINTS_PER_COIN;
        if (coins <= 0L) {
            reply(player, 1, 0L, 0L);
            return;
        }
        long used = coins * POINTS_PER_COIN; // очки, ушедшие на целые монеты

        com.mitezo.econ.EconManager.give(player, coins); // +монеты

        MiteZoMod.LOGGER.info("{} converted {} Bhop points into {} coins",
                player.method_5477().getString(), used, coins);

        player.method_7353(class_2561.method_48322("mitezo.convert.ok",
                "Converted %s Bhop points into %s coins.", used, coins)
                .method_27692(class_124.field_1060), false);
        reply(player, 0, used, coins);
    }

    /** Снимает запись рейт-лимита игрока. */
    public static void forget(class_3222 player) {
        LAST.remove(player.method_5667());
    }

    private static void reply(class_3222 player, int status, long used, long coins) {
        ServerPlayNetworking.send(player, new ConvertResultPayload(status, used, coins));
    }
}
