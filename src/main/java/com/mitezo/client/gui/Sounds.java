/*
 * Plays client-side sounds for GUI moments through the sound manager, fetched from the client
 * instance on every call. click and tick take a pitch. caseOpen uses a sound id stored on the
 * CaseDef. win picks one or two layered sounds by Rarity.
 */
package com.mitezo.client.gui;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Rarity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_7923;

/** Client-side sound playback hooks for GUI moments. */
@Environment(EnvType.CLIENT)
final class Sounds {
    private Sounds() {}

    /**
     * Pitch shifts one sound up or down; ShopScreen uses 1.3 for a purchase and 0.6 for a refused
     * click.
     */
    static void click(float pitch) {
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_47978(class_3417.field_15015, pitch));
    }

    static void tick(float pitch) {
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_47978(class_3417.field_15015, pitch));
    }

    /** Plays the case's own opening sound, if it has one. */
    static void caseOpen(CaseDef def) {
        // A case without an openSound plays nothing.
        if (def.openSound == null) return;
        // The lookup returns an Optional, so an id with no registered entry is skipped silently.
        class_7923.field_41172.method_17966(def.openSound).ifPresent(ev ->
                class_310.method_1551().method_1483().method_4873(class_1109.method_4758(ev, 1.0F)));
    }

    /** Plays the chest-open sound. */
    static void chestOpen() {
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4758(class_3417.field_14982, 1.0f));
    }

    /** The win fanfare, chosen by the reward's rarity. */
    static void win(Rarity rarity) {
        class_1144 mgr = class_310.method_1551().method_1483();
        // Rarities that fall to the default branch get no fanfare at all.
        switch (rarity) {
            case RARE -> mgr.method_4873(class_1109.method_4758(class_3417.field_14627, 1.2f));
            case EPIC -> mgr.method_4873(class_1109.method_4758(class_3417.field_14709, 1.0f));
            case LEGENDARY -> mgr.method_4873(class_1109.method_4758(class_3417.field_15195, 1.2f));
            case ARCANE -> mgr.method_4873(class_1109.method_4758(class_3417.field_15195, 1.0f));
            // Mythic, expensive and special each stack the same two sounds and differ only in the
            // pitches used.
            case MYTHIC -> {
                mgr.method_4873(class_1109.method_4758(class_3417.field_15195, 0.9f));
                mgr.method_4873(class_1109.method_4758(class_3417.field_14709, 0.9f));
            }
            case EXPENSIVE -> {
                mgr.method_4873(class_1109.method_4758(class_3417.field_15195, 0.8F));
                mgr.method_4873(class_1109.method_4758(class_3417.field_14709, 1.1f));
            }
            case SPECIAL -> {
                mgr.method_4873(class_1109.method_4758(class_3417.field_15195, 1.0f));
                mgr.method_4873(class_1109.method_4758(class_3417.field_14709, 0.8f));
            }
            default -> { }
        }
    }
}
