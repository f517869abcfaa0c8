package com.mitezo.client;

import com.mitezo.net.ConvertPayload;
import com.mitezo.net.ConvertResultPayload;
import com.mitezo.server.ConvertServer;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Мост «очки → монеты»: запрос конвертации на сервер и передача результата подписчику.
 */
@Environment(EnvType.CLIENT)
public final class BhopBridge {

    private BhopBridge() {
    }

    /**
     * Written and read from different places, so volatile; while it is null, results are dropped.
     */
    private static volatile Consumer<long[]> handler;

    public static void setResultHandler(Consumer<long[]> h) {
        handler = h;
    }

    /** Можно ли слать запрос конвертации на текущий сервер. */
    public static boolean canSend() {
        return ClientPlayNetworking.canSend(ConvertPayload.TYPE);
    }

    /** Сколько очков идёт за одну монету. */
    public static int pointsPerCoin() {
        return ConvertServer.POINTS_PER_COIN;
    }

    public static void request(long points) {
        ClientPlayNetworking.send(new ConvertPayload(points));
    }

    /** [status, points, coins] — трёхэлементный массив. */
    static void onResult(ConvertResultPayload p) {
        // Reading the volatile field once means a handler cleared to null between the check and
        // the call cannot throw.
        Consumer<long[]> h = handler;
        if (h != null) {
            // Element order is status, points, coins, and subscribers read it by position.
            h.accept(new long[]{p.status(), p.points(), p.coins()});
        }
    }
}
