package com.mitezo.server;

import com.mitezo.ach.Achievement;
import com.mitezo.clouds.CloudsShared;
import com.mitezo.net.NullFxPayload;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Событие «Облака»: первое случается после 15 минут игры с игроками онлайн, дальше раз в
 * {@link #INTERVAL_TICKS} игрового времени — с шансом 50%. Тир 1–3 выбирается случайно,
 * длительность задаёт {@link com.mitezo.clouds.CloudsShared}. Одновременно идёт только одно
 * событие. Команда {@code clouds [уровень]} запускает событие сразу.
 */
public final class CloudsEvent {
    private CloudsEvent() {}

    /** Сколько тиков с игроками онлайн до первого события. */
    private static final int FIRST_DELAY_TICKS = 15 * 60 * 20; // 15 минут = 18000 тиков
    /** Интервал между роллами шанса — в единицах игрового времени Overworld. */
    private static final long INTERVAL_TICKS = 720000L;
    /** Шанс, что на очередном интервале событие начнётся (если сейчас оно не идёт). */
    private static final double ROLL_CHANCE = 0.5D;
    /** Период повторного пинга активного события (тиков) — подстраховка и для свежих клиентов. */
    private static final int PULSE_TICKS = 100;
    /** Файл сохранения позиции цикла — лежит в папке мира. */
    private static final String FILE_NAME = "mitezo_clouds.txt";

    private static final java.util.Random RNG = new java.util.Random();

    /** Текущий тир 1–3 (0 = облаков нет). Живёт на сервере; всем слушателям уходит по пакету {@link com.mitezo.net.NullFxPayload}. */
    private static int level = 0;
    /** Сколько тиков события осталось на сервере (отсчёт идёт, пока облака висят). */
    private static int ticksLeft = 0;
    /** Прошёл ли уже стартовый 15-минутный отсчёт — дальше действует интервал роллов. */
    private static boolean firstDone = false;
    /** Игровое время, когда следующий ролл шанса — якорь цикла от рестарта к рестарту. */
    private static long nextRollGameTime = -1L;
    /** Счётчик ИГРОВОГО времени (тики, пока есть кто-то онлайн) — отсчитывает стартовые 15 минут. */
    private static int playedTicks = 0;

    public static void init() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            level = 0;
            ticksLeft = 0;
            playedTicks = 0;
            load(server);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Клиенты уже отключены — просто сбрасываем состояние события.
            level = 0;
            ticksLeft = 0;
        });
        ServerTickEvents.END_SERVER_TICK.register(CloudsEvent::tick);
    }

    private static void tick(MinecraftServer server) {
        if (level > 0) {
            ticksLeft--;
            if (ticksLeft <= 0) {
                stop(server);
            } else if (ticksLeft % PULSE_TICKS == 0) {
                broadcast(server, level * 100_000 + ticksLeft);
            }
            return;
        }
        // Таймер тикает ТОЛЬКО когда на сервере есть игроки.
        if (server.method_3760().method_14574() == 0) return;
        long now = server.method_30002().method_75260();
        if (!firstDone) {
            if (++playedTicks >= FIRST_DELAY_TICKS) {
                firstDone = true;
                nextRollGameTime = now + INTERVAL_TICKS; // дальше ролл раз в интервал от предыдущего
                save(server);
                start(server, randomLevel()); // первое событие всегда случается
            }
        } else if (now >= nextRollGameTime) {
            nextRollGameTime = now + INTERVAL_TICKS;
            save(server);
            if (RNG.nextDouble() < ROLL_CHANCE) start(server, randomLevel());
        }
    }

    /** Запускает событие данного тира (1–3) и сразу пушит пинг всем. Перезаписывает активное. */
    public static void start(MinecraftServer server, int lvl) {
        level = Math.max(1, Math.min(3, lvl));
        ticksLeft = CloudsShared.durationTicks(level);
        broadcast(server, level * 100_000 + ticksLeft);
    }

    /** Гасит активное событие: клиентам уходит значение 0. */
    public static void stop(MinecraftServer server) {
        level = 0;
        ticksLeft = 0;
        broadcast(server, 0);
    }

    /** Случайный тир 1–3. */
    private static int randomLevel() { return 1 + RNG.nextInt(3); }

    private static void broadcast(MinecraftServer server, int value) {
        for (class_3222 p : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(p, com.mitezo.net.NullFxPayload.TYPE)) {
                ServerPlayNetworking.send(p, new com.mitezo.net.NullFxPayload(5, value));
                // Пинг с уровнем открывает ачивку этого тира (уже открытая не повторяется); 0 — ничего.
                if (value > 0) NullAchievements.unlock(p, level == 1 ? Achievement.CLOUDS_1
                        : level == 2 ? Achievement.CLOUDS_2 : Achievement.CLOUDS_3);
            }
        }
    }

    // --- сохранение позиции цикла (чтобы рестарт не сбрасывал цикл) -----------------

    private static java.nio.file.Path file(MinecraftServer server) {
        return server.method_27050(class_5218.field_24188).resolve(FILE_NAME);
    }

    /** Поднимает цикл из файла. Файла нет = свежий цикл: стартовый 15-минутный отсчёт с нуля. */
    private static void load(MinecraftServer server) {
        firstDone = false;
        nextRollGameTime = -1L;
        java.nio.file.Path f = file(server);
        if (!java.nio.file.Files.isRegularFile(f)) return;
        try {
            for (String line : java.nio.file.Files.readAllLines(f, java.nio.charset.StandardCharsets.UTF_8)) {
                String[] kv = line.split("=", 2);
                if (kv.length != 2) continue;
                if (kv[0].trim().equals("firstDone")) firstDone = Boolean.parseBoolean(kv[1].trim());
                else if (kv[0].trim().equals("nextRoll")) nextRollGameTime = Long.parseLong(kv[1].trim());
            }
        } catch (java.io.IOException | NumberFormatException e) {
            com.mitezo.MiteZoMod.LOGGER.warn("Clouds: не смог прочитать {}", f, e);
        }
        // Отсчёт роллов уже идёт (firstDone), а момент ролла не записан — отсчитываем
        // интервал от текущего игрового времени.
        if (firstDone && nextRollGameTime < 0L) nextRollGameTime = server.method_30002().method_75260() + INTERVAL_TICKS;
    }

    private static void save(MinecraftServer server) {
        java.nio.file.Path f = file(server);
        try {
            java.nio.file.Files.writeString(f,
                    "firstDone=" + firstDone + "\nnextRoll=" + nextRollGameTime + "\n",
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            com.mitezo.MiteZoMod.LOGGER.warn("Clouds: не смог записать {}", f, e);
        }
    }

    /** {@code clouds [уровень 1–3]} — запустить событие сейчас (без уровня — случайный). */
    public static LiteralArgumentBuilder<class_2168> command() {
        return class_2170.method_9247("clouds").executes(ctx -> run(ctx.getSource(), 0))
                .then(class_2170.method_9244("level", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 3))
                        .executes(ctx -> run(ctx.getSource(),
                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "level"))));
    }

    private static int run(class_2168 source, int lvl) {
        int use = lvl == 0 ? randomLevel() : lvl;
        start(source.method_9211(), use);
        source.method_9226(() -> class_2561.method_43470("Clouds event: level " + use), true);
        return use;
    }
}
