/*
 * Reads and writes the client settings in mitezo_client.json in Fabric's config directory with
 * Gson. load fills only theme and gacha. save writes those two plus chosen and animations taken
 * from ClientSettings, so one file holds keys of both classes. A missing file leaves the defaults,
 * and any read or write failure is only logged.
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
 * Клиентские настройки: тема виджетов ({@link GuiTheme#DEFAULT} или {@link GuiTheme#ACRYLIC})
 * и показ гачи.
 * Файл: {@code config/mitezo_client.json}
 */
@Environment(EnvType.CLIENT)
public final class ClientConfig {
    private ClientConfig() {}

    @Environment(EnvType.CLIENT)
    public enum GuiTheme { DEFAULT, ACRYLIC }

    /** Активная тема. По умолчанию — ваниль. */
    public static GuiTheme theme = GuiTheme.DEFAULT;

    /** Показывать ли гачу. */
    public static boolean gacha = false;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    @Environment(EnvType.CLIENT)
    private static final class Data {
        String theme = "DEFAULT";

        boolean gacha = false;

        /** ClientSettings' keys in the same file, written back as they are. */
        boolean chosen = false;
        boolean animations = true;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("mitezo_client.json");
    }

    public static void load() {
        Path f = file();
        // With no file the static fields keep their defaults and no file is created here.
        if (!Files.exists(f)) return; /* создадим при первом save() */
        try (Reader reader = Files.newBufferedReader(f)) {
            Data d = GSON.fromJson(reader, Data.class);
            // Gson yields null for an empty file, and in that case the current values are kept.
            if (d != null) {
                try {
                    // valueOf is case-sensitive, so "acrylic", an unknown name or a missing key
                    // (null) all fall back to DEFAULT.
                    theme = GuiTheme.valueOf(d.theme);
                } catch (IllegalArgumentException | NullPointerException ignored) {
                    theme = GuiTheme.DEFAULT;
                }
                gacha = d.gacha;
            }
        } catch (IOException | RuntimeException e) {
            MiteZoMod.LOGGER.error("Не смог прочитать клиентские настройки", e);
        }
    }

    public static void save() {
        Data d = new Data();
        d.theme = theme.name();
        d.gacha = gacha;
        // These two values are copied from ClientSettings, so saving from here does not wipe that
        // class's keys in the shared file.
        d.chosen = ClientSettings.chosen();
        d.animations = ClientSettings.animations();
        // The writer replaces the whole file, which is why every key in Data must be filled in
        // before this point.
        try (Writer writer = Files.newBufferedWriter(file())) {
            GSON.toJson(d, writer);
        } catch (IOException e) {
            MiteZoMod.LOGGER.error("Не смог сохранить клиентские настройки", e);
        }
    }
}
