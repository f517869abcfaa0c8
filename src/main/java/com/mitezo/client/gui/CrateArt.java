package com.mitezo.client.gui;

import com.mitezo.cases.CaseDef;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_332;

/**
 * A drawn 2D isometric treasure crate in the case's own colour (no chest
 * texture). Drawn with pure rectangles, so it works at any size.
 *
 * The lid is animated via an {@code open} parameter (0 = closed, 1 = fully
 * open). Above 0 the lid lifts and swings back, leaving a dark, glowing recess
 * on top.
 */
@Environment(EnvType.CLIENT)
final class CrateArt {
    private CrateArt() {}

    /** Width of the drawn crate for a height-sized footprint. */
    static int widthFor(int h) {
        // Truncating integer maths, e.g. h = 40 gives 58. Callers should size w with this so both
        // crate states keep the same proportions.
        return h * 145 / 100;
    }

    static void draw(class_332 g, int x, int y, int w, int h, CaseDef def) {
        draw(g, x, y, w, h, def, 0f);
    }

    static void draw(class_332 g, int x, int y, int w, int h, CaseDef def, float open) {
        // A near-zero open value uses the closed art, which has straps, fittings and top planks;
        // any value above 1 is clamped to 1.
        if (open <= 0.001f) {
            drawClosed(g, x, y, w, h, def);
            return;
        }
        drawOpening(g, x, y, w, h, def, Math.min(1f, open));
    }

    // ---- open state: front face + dark recess + lid swung back ----
    private static void drawOpening(class_332 g, int x, int y, int w, int h, CaseDef def, float open) {
        int c = Gfx.opaque(def.crateRgb);
        // Same layout maths as drawClosed, so the crate does not shift when the lid starts to
        // move. For w = 58 and h = 40: off = 9, topH = 10, fw = 49.
        int off = Math.max(4, w * 17 / 100);
        int topH = Math.max(4, h * 27 / 100);
        int fw = w - off;
        int fy = y + topH;
        int fh = h - topH;

        // drop shadow
        g.method_25294(x + off / 2, y + h, x + w + 2, y + h + Math.max(2, h / 22), 0x66000000);

        // right side wall, darker
        int side = Gfx.shade(c, 0.62f);
        for (int i = 0; i < off; i++) {
            // t runs from 0 to 1 across the wall. Each column is raised by topH * t, so the far
            // edge rises the full cap height and meets the cap's back edge.
            float t = off <= 1 ? 0f : i / (float) (off - 1);
            int drop = Math.round(topH * t);
            g.method_25294(x + fw + i, fy - drop, x + fw + i + 1, y + h - drop, side);
        }
        // dark interior peeking out from under the opening lid
        int inner = Gfx.mix(0xFF0A0C10, Gfx.opaque(def.bgTopRgb), 0.25f);
        // The recess fills the cap area as a parallelogram. Its top row starts off pixels right
        // and its bottom row starts at x. The lid is drawn last so it covers part of it.
        for (int i = 0; i < topH; i++) {
            float t = topH <= 1 ? 1f : i / (float) (topH - 1);
            int cx = x + Math.round(off * (1f - t));
            g.method_25294(cx, y + i, cx + fw, y + i + 1, inner);
        }
        // glow inside the recess, stronger as the lid opens
        int glowA = (int) (0x90 * open);
        int glow = Gfx.withAlpha(Gfx.mix(0xFFFFFFFF, Gfx.opaque(def.crateRgb), 0.35f), glowA);
        for (int i = 0; i < topH; i++) {
            float t = topH <= 1 ? 1f : i / (float) (topH - 1);
            int cx = x + Math.round(off * (1f - t)) + 2;
            g.method_25294(cx, y + i, cx + fw - 4, y + i + 1, glow);
        }

        // front face, full colour
        g.method_25294(x, fy, x + fw, y + h, c);
        // highlight + inner bevel border
        int rim = Math.max(2, fh / 9);
        g.method_25294(x, fy, x + fw, fy + rim, Gfx.shade(c, 1.18f));
        g.method_25294(x, y + h - rim, x + fw, y + h, Gfx.shade(c, 0.78f));
        // slim vertical side ridges
        int slats = 6;
        int slatW = Math.max(1, w / 60);
        for (int s = 1; s < slats; s++) {
            int cx = x + fw * s / slats;
            g.method_25294(cx, fy + rim, cx + slatW, y + h - rim, Gfx.shade(c, 0.84f));
            g.method_25294(cx + slatW, fy + rim, cx + slatW + 1, y + h - rim, Gfx.shade(c, 1.08f));
        }
        // dark outline around the front face
        g.method_73198(x, fy, fw, fh, 0x44000000);
        // emblem diamond on the front
        int cx0 = x + fw / 2;
        int cy0 = fy + fh / 2 + rim / 2;
        int rad = Math.max(5, Math.min(fw, fh) * 30 / 100);
        Gfx.diamond(g, cx0, cy0, rad + 2, 0xFF15181C);
        Gfx.diamond(g, cx0, cy0, rad, Gfx.shade(c, 1.45f));
        Gfx.diamond(g, cx0, cy0, Math.max(2, rad - 2), Gfx.shade(c, 0.32f));
        // The emblem item is 16 units square, so it is scaled to about 1.15 * rad and shifted by 8
        // * scale to centre it. For rad = 10: scale is 0.72 and the offset is 5.76.
        float scale = Math.max(0.4f, (rad * 1.15f) / 16f);
        Gfx.item(g, new class_1799(def.emblem), cx0 - 8f * scale, cy0 - 8f * scale, scale);

        // LID: swings up and back. Its thickness follows the cosine of the hinge
        // angle, and the top face darkens once it tips past vertical.
        float angle = (float) (open * Math.PI * 0.62);
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);
        int lidW = fw;
        // The lid is thinnest near vertical. The +2 and the minimum of 3 keep it visible. With
        // topH = 10 at open = 1, cosA is about -0.37, giving lidH = 6.
        int lidH = Math.max(3, Math.round(topH * Math.abs(cosA)) + 2);
        // The lift peaks at 0.55 * h when the lid is vertical: 22 px for h = 40. At open = 1 it
        // falls back to 20 px.
        int lidLift = Math.round(sinA * h * 0.55f);
        int lidY = y - lidLift + Math.round(topH * (1f - Math.abs(cosA)) * 0.25f);
        int topCol = Gfx.shade(c, cosA >= 0 ? 1.28f : 0.70f);
        // The slant shrinks from off at rest to 0.4 * off at full open.
        int skew = Math.round(off * (1f - open * 0.6f));
        for (int i = 0; i < lidH; i++) {
            float t = lidH <= 1 ? 1f : i / (float) (lidH - 1);
            int cx = x + Math.round(skew * (1f - t));
            g.method_25294(cx, lidY + i, cx + lidW, lidY + i + 1, topCol);
        }
        int underH = Math.max(2, h / 12);
        int under = Gfx.shade(c, 0.85f);
        g.method_25294(x, lidY + lidH, x + lidW, lidY + lidH + underH, under);
        // dark outline around the whole lid
        g.method_73198(x, lidY, lidW, lidH + underH, 0x55000000);
    }

    private static void drawClosed(class_332 g, int x, int y, int w, int h, CaseDef def) {
        int c = Gfx.opaque(def.crateRgb);
        int off = Math.max(4, w * 17 / 100);   // depth of the right side wall
        int topH = Math.max(4, h * 27 / 100);  // height of the top cap
        int fw = w - off;                      // front width
        int fy = y + topH;                     // front top
        int fh = h - topH;

        // drop shadow
        g.method_25294(x + off / 2, y + h, x + w + 2, y + h + Math.max(2, h / 22), 0x66000000);

        // right side wall, darker, with slat planks
        int side = Gfx.shade(c, 0.62f);
        for (int i = 0; i < off; i++) {
            float t = off <= 1 ? 0f : i / (float) (off - 1);
            int drop = Math.round(topH * t);
            g.method_25294(x + fw + i, fy - drop, x + fw + i + 1, y + h - drop, side);
        }
        // The two divider lines sit at one and two thirds of the front height and follow the same
        // per-column drop as the wall.
        for (int s = 1; s <= 2; s++) { // plank divider lines, slanting like the side
            int yy = fy + fh * s / 3;
            for (int i = 0; i < off; i++) {
                float t = off <= 1 ? 0f : i / (float) (off - 1);
                int drop = Math.round(topH * t);
                g.method_25294(x + fw + i, yy - drop, x + fw + i + 1, yy - drop + 1, Gfx.shade(c, 0.45f));
            }
        }

        // front face, full colour
        g.method_25294(x, fy, x + fw, y + h, c);
        // bevel (highlight top, shadow bottom) + vertical slats
        int rim = Math.max(2, fh / 9);
        g.method_25294(x, fy, x + fw, fy + rim, Gfx.shade(c, 1.18f));
        g.method_25294(x, y + h - rim, x + fw, y + h, Gfx.shade(c, 0.78f));
        int slats = 6;
        int slatW = Math.max(1, w / 60);
        for (int s = 1; s < slats; s++) {
            int cx = x + fw * s / slats;
            g.method_25294(cx, fy + rim, cx + slatW, y + h - rim, Gfx.shade(c, 0.84f));
            g.method_25294(cx + slatW, fy + rim, cx + slatW + 1, y + h - rim, Gfx.shade(c, 1.08f));
        }

        // top cap (isometric), brightest
        int topCol = Gfx.shade(c, 1.28f);
        for (int i = 0; i < topH; i++) {
            float t = topH <= 1 ? 1f : i / (float) (topH - 1);
            int cx = x + Math.round(off * (1f - t));
            g.method_25294(cx, y + i, cx + fw, y + i + 1, topCol);
        }
        // planks on the top face too
        for (int s = 1; s <= 2; s++) {
            // Lines at one and two thirds of the cap height. Shade 1.0 keeps the base colour,
            // which reads darker than the 1.28 cap.
            int i = topH * s / 3;
            float t = topH <= 1 ? 1f : i / (float) (topH - 1);
            int cx = x + Math.round(off * (1f - t));
            g.method_25294(cx, y + i, cx + fw, y + i + 1, Gfx.shade(c, 1.0f));
        }

        // iron strap on the top (horizontal band) + front fittings
        int strapW = Math.max(12, w / 6);
        // Subtracting roughly half the strap width centres the strap on the cap's midline, x + fw
        // / 2 + off / 2. For w = 58 the strap spans x + 22 to x + 34.
        int strapX = x + fw / 2 + off / 2 - Math.max(6, w / 12);
        g.method_25294(strapX, y + topH / 3, strapX + strapW, y + topH / 3 + Math.max(2, topH / 5), Gfx.shade(c, 0.35f));
        int fit = Math.max(3, w / 24);
        int fitH = Math.max(4, fh / 5);
        int fitDark = Gfx.shade(c, 0.4f);
        // The fittings mirror each other at 16% and 84% of the front width, just under the top
        // bevel.
        g.method_25294(x + fw * 16 / 100, fy + rim, x + fw * 16 / 100 + fit, fy + rim + fitH, fitDark);
        g.method_25294(x + fw * 84 / 100 - fit, fy + rim, x + fw * 84 / 100, fy + rim + fitH, fitDark);
        // A one-pixel bright line sits 2 px above each fitting's bottom, inset 1 px per side.
        g.method_25294(x + fw * 16 / 100 + 1, fy + rim + fitH - 2, x + fw * 16 / 100 + fit - 1, fy + rim + fitH - 1, 0xFFC9CED6);
        g.method_25294(x + fw * 84 / 100 - fit + 1, fy + rim + fitH - 2, x + fw * 84 / 100 - 1, fy + rim + fitH - 1, 0xFFC9CED6);

        // dark outline around the front face + bright diamond emblem on it
        g.method_73198(x, fy, fw, fh, 0x44000000);
        int cx0 = x + fw / 2;
        int cy0 = fy + fh / 2 + rim / 2;
        int rad = Math.max(5, Math.min(fw, fh) * 30 / 100);
        Gfx.diamond(g, cx0, cy0, rad + 2, 0xFF15181C);             // outline
        Gfx.diamond(g, cx0, cy0, rad, Gfx.shade(c, 1.45f));        // glowing core
        Gfx.diamond(g, cx0, cy0, Math.max(2, rad - 2), Gfx.shade(c, 0.32f));

        // The same emblem sizing as in drawOpening, so it does not jump when the lid starts to
        // open.
        float scale = Math.max(0.4f, (rad * 1.15f) / 16f);
        Gfx.item(g, new class_1799(def.emblem), cx0 - 8f * scale, cy0 - 8f * scale, scale);
    }
}
