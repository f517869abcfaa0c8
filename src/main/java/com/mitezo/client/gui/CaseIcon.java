package com.mitezo.client.gui;

import com.mitezo.cases.CaseDef;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_332;

/**
 * Case icon: the case's custom texture when {@code iconTexture} is set, else the
 * procedural {@link CrateArt}.
 */
@Environment(EnvType.CLIENT)
final class CaseIcon {

    private CaseIcon() {}

    /** True when the case has its own icon texture. */
    static boolean custom(CaseDef def) {
        return def.iconTexture != null;
    }

    /** Icon width for a given height: square for custom textures, the procedural width otherwise. */
    static int widthFor(CaseDef def, int tileH) {
        // Custom textures are drawn square.
        return custom(def) ? tileH : CrateArt.widthFor(tileH);
    }

    static void draw(class_332 g, int tx, int ty, int tw, int th, CaseDef def) {
        draw(g, tx, ty, tw, th, def, 0f);
    }

    static void draw(class_332 g, int tx, int ty, int tw, int th, CaseDef def, float lift) {
        if (custom(def)) drawTexture(g, tx, ty, tw, th, def, lift);
        else CrateArt.draw(g, tx, ty, tw, th, def, lift);
    }

    /** Draws the custom texture stretched to the tile, with a warm glow rising as it opens. */
    private static void drawTexture(class_332 g, int tx, int ty, int tw, int th,
                                    CaseDef def, float lift) {
        // raise the texture slightly as the lid value grows
        int drawY = ty + Math.round(-lift * th * 0.04f);
        // The whole texture is stretched over a tw x th tile.
        g.method_25290(class_10799.field_56883, def.iconTexture,
                tx, drawY, 0f, 0f, tw, th, tw, th);
        if (lift > 0f) {
            // Glow alpha grows from 0 to 120 as lift goes from 0 to 1.
            int light = Math.round(120f * lift);
            // Spans the middle three fifths of the tile. It is transparent at the top and
            // brightest at mid-height, and its top edge rises by up to a quarter of the tile
            // height with lift.
            g.method_25296(tx + tw / 5, ty - Math.round(th * 0.25f * lift),
                    tx + tw * 4 / 5, ty + th / 2, 0x00FFE9A0, (light << 24) | 0xFFE9A0);
        }
    }
}
