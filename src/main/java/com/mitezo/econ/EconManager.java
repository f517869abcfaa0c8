/*
 * Keeps one Account per player UUID in a static map: load fills it from a JSON file, get creates
 * entries on demand, and save writes it back. Mutators change the account, set the shared dirty
 * flag and send a SyncStatePayload to the player. save writes only when that flag is set, and tick
 * calls it at a fixed interval. load must run before save can write, because save does nothing
 * while file is null.
 */
package com.mitezo.econ;

import com.mitezo.MiteZoMod;
import com.mitezo.net.SyncStatePayload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/** Per-player economy: balance + keys, persisted to JSON in the world folder. */
public final class EconManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<UUID, Account> DATA = new HashMap<>();
    private static Path file;
    private static boolean dirty = false;

    private EconManager() {}

    public static void load(MinecraftServer server) {
        DATA.clear();
        // file is set even when the JSON does not exist yet, so a later save can create it.
        file = server.method_27050(class_5218.field_24188).resolve("mitezo_economy.json");
        if (!Files.exists(file)) return;
        try (Reader r = Files.newBufferedReader(file)) {
            Type type = new TypeToken<Map<String, Account>>() {}.getType();
            Map<String, Account> raw = GSON.fromJson(r, type);
            if (raw != null) {
                // Keys that are not valid UUIDs are skipped one at a time, and the other entries
                // still load.
                raw.forEach((k, v) -> {
                    try {
                        DATA.put(UUID.fromString(k), v);
                    } catch (IllegalArgumentException ignored) {
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            // DATA was cleared first, so a failed read leaves every player with a fresh account on
            // the next get.
            MiteZoMod.LOGGER.error("Не смог прочитать экономику", e);
        }
    }

    public static void save() {
        if (file == null || !dirty) return;
        Map<String, Account> raw = new HashMap<>();
        // JSON object keys are strings, so UUIDs are written with toString, the same form load
        // parses back.
        DATA.forEach((k, v) -> raw.put(k.toString(), v));
        try (Writer w = Files.newBufferedWriter(file)) {
            GSON.toJson(raw, w);
            // The flag is cleared only after a successful write, so a failed save is tried again
            // on the next call.
            dirty = false;
        } catch (IOException e) {
            MiteZoMod.LOGGER.error("Не смог сохранить экономику", e);
        }
    }

    /** Periodic autosave (called from the server tick). */
    public static void tick(MinecraftServer server) {
        if (server.method_3780() % 600 == 0) save(); // every 30s
    }

    public static Account get(class_3222 player) {
        // A new Account starts with a balance of 500 but does not mark the data dirty, so it is
        // not written until some later change calls markDirty.
        return DATA.computeIfAbsent(player.method_5667(), id -> new Account());
    }

    public static void markDirty() {
        dirty = true;
    }

    public static long balance(class_3222 player) {
        return get(player).balance;
    }

    public static void give(class_3222 player, long amount) {
        Account a = get(player);
        // The balance never goes below zero: 100 with amount -300 gives 0, not -200.
        a.balance = Math.max(0, a.balance + amount);
        markDirty();
        sync(player);
    }

    public static void set(class_3222 player, long amount) {
        get(player).balance = Math.max(0, amount);
        markDirty();
        sync(player);
    }

    /** Списывает amount, если хватает. Возвращает false — средств не хватило, баланс не тронут. */
    public static boolean spend(class_3222 player, long amount) {
        Account account = get(player);
        // Unlike give and set, this does not call sync, so the client sees the new balance only
        // when sync is sent later.
        if (account.balance < amount) return false;
        account.balance -= amount;
        markDirty();
        return true;
    }

    public static void sync(class_3222 player) {
        ServerPlayNetworking.send(player, SyncStatePayload.of(get(player)));
    }
}
