package com.mitezo.client;

import com.mitezo.MiteZoMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Персональный выбор клиента: показывать ли облака-эффекты (см. CloudsClient).
 *
 * Это визуальная настройка — выбор делает каждый игрок у себя, поэтому он хранится
 * локально, в config/mitezo_events.properties.
 */
@Environment(EnvType.CLIENT)
public final class ClientEvents {
    private ClientEvents() {}

    private static boolean loaded = false;     // уже ли читали файл с диска
    private static boolean chosen = false;     // был ли когда-либо явный выбор
    private static boolean enabled = true;     // собственно флажок

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("mitezo_events.properties");
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // loaded is set before reading, so a missing or unreadable file is never retried and the
        // defaults (chosen false, enabled true) stay in effect.
        loaded = true;
        Path p = file();
        if (!Files.isRegularFile(p)) return;      // файла нет — первый раз
        try (Reader r = Files.newBufferedReader(p)) {
            Properties props = new Properties();
            props.load(r);
            // A missing key falls back to its default, and any text other than "true"
            // (case-insensitive) reads as false.
            chosen = Boolean.parseBoolean(props.getProperty("chosen", "false"));
            enabled = Boolean.parseBoolean(props.getProperty("enabled", "true"));
        } catch (IOException e) {
            MiteZoMod.LOGGER.warn("ClientEvents: не смог прочитать {}", p, e);
        }
    }

    private static void save() {
        Properties props = new Properties();
        props.setProperty("chosen", Boolean.toString(chosen));
        props.setProperty("enabled", Boolean.toString(enabled));
        // Both keys are rewritten every time. A failed write is only logged, so the new value
        // still holds in memory until restart.
        try (Writer w = Files.newBufferedWriter(file())) {
            props.store(w, "Case Opener: client events setting");
        } catch (IOException e) {
            MiteZoMod.LOGGER.warn("ClientEvents: не смог записать настройки", e);
        }
    }

    /** Был ли когда-либо явный выбор. */
    public static boolean chosen() { ensureLoaded(); return chosen; }

    /** Показывать ли облака-эффекты. */
    public static boolean enabled() { ensureLoaded(); return enabled; }

    /** Сохранить явный выбор. */
    public static void choose(boolean on) { ensureLoaded(); chosen = true; apply(on); }

    /** Переключить выбор. */
    public static void toggle() { ensureLoaded(); chosen = true; apply(!enabled); }

    /**
     * Callers set chosen first, so the saved file always records that an explicit choice was made.
     */
    private static void apply(boolean on) {
        enabled = on;
        save();
        // выключение на лету гасит уже идущие облака тоже
        if (!on) CloudsClient.onPulse(0);
    }
}
