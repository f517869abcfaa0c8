package com.mitezo.client.gui;

import com.mitezo.client.ClientConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** GUI look-and-feel switches (material theme) and the Home screen. */
@Environment(EnvType.CLIENT)
public final class Theme {
    private Theme() {}

    /** {@code true} when the "Acrylic" theme is active (read from the config on each call). */
    public static boolean acrylic() {
        // Read on every call, so a theme change shows on the next draw without rebuilding screens.
        return ClientConfig.theme == ClientConfig.GuiTheme.ACRYLIC;
    }

    /** A panel/tile colour capped to a translucent alpha under Acrylic; unchanged otherwise. */
    public static int panel(int argb) {
        return panel(argb, 0x70);
    }

    public static int panel(int argb, int maxAlpha) {
        if (!acrylic()) return argb;
        // Only ever lowers alpha. For example, 0xFF3A3322 becomes 0x703A3322, while a colour
        // already below maxAlpha keeps its own alpha.
        int alpha = Math.min((argb >>> 24) & 0xFF, maxAlpha);
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /** Full-screen Acrylic tint: a steady gradient plus a faint highlight over the top half. */
    static void acrylicTint(class_332 g, int w, int h) {
        g.method_25296(0, 0, w, h, 0x8C2A3548, 0xB00C1118);
        g.method_25296(0, 0, w, h / 2, 0x1CFFFFFF, 0x00FFFFFF);
    }

    /** The home screen the menus/shop navigate to, chosen by the gacha setting. */
    public static class_437 home() {
        // Builds a fresh screen on every call.
        return ClientConfig.gacha ? new GachaScreen() : new CasesMenuScreen();
    }
}
