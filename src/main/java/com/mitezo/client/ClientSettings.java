/*
 * Keeps the client's open-animation preference in a JSON file in the config directory, loaded
 * lazily on first use and rewritten on every choice. Each accessor goes through data(), which
 * starts from defaults and replaces them with the parsed file when one exists. The file is shared
 * with ClientConfig: before each write, save copies ClientConfig's current theme and gacha flag
 * in, so writing the animation setting also stores those.
 */
package com.mitezo.client;

import com.mitezo.MiteZoMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Клиентские настройки (хранятся в config/mitezo_client.json): анимировать
 * открытие ящика или нет.
 */
@Environment(EnvType.CLIENT)
public final class ClientSettings {
    private ClientSettings() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @Environment(EnvType.CLIENT)
    private static final class Data {
        boolean chosen = false;     // был ли когда-либо явный выбор
        boolean animations = true;  // проигрывать ли анимацию открытия
        /**
         * Filled from ClientConfig just before each write, so the written file carries that
         * class's keys too.
         */
        String theme = "DEFAULT";   // ClientConfig's keys in the same file
        boolean gacha = false;
    }

    private static Data data;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("mitezo_client.json");
    }

    /**
     * Runs the disk read at most once, because data is set before reading; a read or parse error
     * is logged and defaults stay, and an empty file makes Gson return null, which also leaves
     * defaults.
     */
    private static Data data() {
        if (data == null) {
            data = new Data();
            Path f = file();
            if (Files.exists(f)) {
                try (Reader r = Files.newBufferedReader(f)) {
                    Data d = GSON.fromJson(r, Data.class);
                    if (d != null) data = d;
                } catch (IOException | RuntimeException e) {
                    MiteZoMod.LOGGER.error("Не смог прочитать mitezo_client.json", e);
                }
            }
        }
        return data;
    }

    private static void save() {
        // Refreshed on every save so the shared file never loses ClientConfig's current values.
        data().theme = ClientConfig.theme.name();
        data().gacha = ClientConfig.gacha;
        try (Writer w = Files.newBufferedWriter(file())) {
            GSON.toJson(data(), w);
        } catch (IOException e) {
            MiteZoMod.LOGGER.error("Не смог сохранить mitezo_client.json", e);
        }
    }

    /** Был ли когда-либо сделан выбор. */
    public static boolean chosen() { return data().chosen; }

    /** Проигрывать ли анимацию открытия ящика. */
    public static boolean animations() { return data().animations; }

    /** Сохранить явный выбор. */
    public static void choose(boolean animations) {
        // Setting chosen marks the value as the player's own pick rather than the default true.
        data().chosen = true;
        data().animations = animations;
        save();
    }

    /** Переключить анимацию. */
    public static void toggle() {
        choose(!animations());
    }
}
