/*
 * Draws every Achievement as a grid of square cells inside a framed panel, with connector bars
 * between neighbouring cells. drawContent counts how many entries ClientAch.has reports, draws the
 * window with a done/total header, and works out the column count from the panel width. It then
 * makes two passes over the same position formula: connectors first, then cells, so cell frames
 * cover the connector ends. The cell under the mouse is remembered and its tooltip is drawn last
 * so it sits above everything. A mouse click on this screen's own nav tab is consumed here.
 */
package com.mitezo.client.gui;

import com.mitezo.ach.Achievement;
import com.mitezo.client.ClientAch;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/**
 * Achievement visualizer: a grid of unlock cells joined by connector lines,
 * in an MC-style window (beveled frame + tiled background).
 * A connector lights up when both achievements it joins are unlocked.
 * Secret achievements stay hidden until earned.
 */
@Environment(EnvType.CLIENT)
public final class AchievementsScreen extends BaseCaseScreen {

    /**
     * Pixel sizes: GAP separates columns, ROW_GAP separates rows, and HEADER_H is both the header
     * strip height and the y offset of the separator and tiled body.
     */
    private static final int CELL = 26;
    private static final int GAP = 12;
    private static final int ROW_GAP = 20;
    private static final int HEADER_H = 22;

    private static final int WIN_BORDER = 0xFF6B6B6B;
    private static final int WIN_BORDER_DARK = 0xFF2A2A2A;
    private static final int HEADER_BG = 0xFF1B1B1B;
    private static final int TILE_A = 0xFF161616;
    private static final int TILE_B = 0xFF1A1A1A;

    private static final int FRAME_DONE = 0xFFE9D27A;
    private static final int FRAME_LOCKED = 0xFF5F5F5F;
    private static final int CELL_DONE = 0xFF454033;
    private static final int CELL_LOCKED = 0xFF262626;
    private static final int LINE_DONE = 0xFFD8D8D8;
    private static final int LINE_LOCKED = 0xFF3C3C3C;

    public AchievementsScreen() {
        super(class_2561.method_43471("mitezo.ui.nav_ach"));
    }

    @Override
    protected void drawContent(class_332 g) {
        drawNav(g, NAV_ACH);

        Achievement[] all = Achievement.values();
        int done = 0;
        for (Achievement a : all) if (ClientAch.has(a)) done++;

        // The panel keeps an 8px margin on each side up to a 460px cap, and is at least 80px tall
        // even if that overflows a short view.
        int panelW = Math.min(vw - 16, 460);
        int panelX = (vw - panelW) / 2;
        int panelY = 21;
        int panelH = Math.max(80, vh - panelY - 6);
        drawWindow(g, panelX, panelY, panelW, panelH, done, all.length);

        // grid layout
        int cols = Math.max(1, ((panelW - 24) + GAP) / (CELL + GAP));
        // Capping at the entry count makes a short list form one centred row instead of a
        // left-aligned partial row.
        cols = Math.min(cols, all.length);
        int rows = (all.length + cols - 1) / cols;
        int gridW = cols * CELL + (cols - 1) * GAP;
        int startX = panelX + (panelW - gridW) / 2;
        int startY = panelY + HEADER_H + 14;

        // connectors first, so cells paint over them
        for (int i = 0; i < all.length; i++) {
            // Entries fill row-major, so index i sits at column i % cols and row i / cols; the
            // cell pass below uses the same formula.
            int col = i % cols, row = i / cols;
            int x = startX + col * (CELL + GAP);
            int y = startY + row * (CELL + ROW_GAP);
            // Rows whose cells are not drawn below get no connectors either.
            if (y + CELL > panelY + panelH - 4) break;
            boolean got = ClientAch.has(all[i]);
            // A horizontal bar fills the GAP to the left, joining this cell to the previous one in
            // its row; it is lit only when both are unlocked.
            if (col > 0) {
                boolean prevGot = ClientAch.has(all[i - 1]);
                hLine(g, x - GAP, y + CELL / 2, GAP, got && prevGot);
            }
            // Only column 0 gets a vertical bar, linking each row's first cell to the first cell
            // of the row above (index i - cols).
            if (col == 0 && row > 0) {
                boolean upGot = ClientAch.has(all[i - cols]);
                vLine(g, x + CELL / 2, y - ROW_GAP, ROW_GAP, got && upGot);
            }
        }

        Achievement hovered = null;
        for (int i = 0; i < all.length; i++) {
            int col = i % cols, row = i / cols;
            int x = startX + col * (CELL + GAP);
            int y = startY + row * (CELL + ROW_GAP);
            // Same cutoff as the connector pass, so rows past the panel bottom are neither linked
            // nor drawn.
            if (y + CELL > panelY + panelH - 4) break;
            boolean hover = inside(x, y, CELL, CELL);
            drawCell(g, x, y, all[i], hover);
            if (hover) hovered = all[i];
        }

        // Drawn after all cells so no later cell paints over the tooltip.
        if (hovered != null) drawTooltip(g, hovered);
    }

    /**
     * Nested rectangles give a 1px light outline, a dark band, and a header fill; the body is
     * tiled afterwards over the lower part.
     */
    private void drawWindow(class_332 g, int x, int y, int w, int h, int done, int total) {
        g.method_25294(x, y, x + w, y + h, WIN_BORDER);
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, WIN_BORDER_DARK);
        g.method_25294(x + 3, y + 3, x + w - 3, y + h - 3, HEADER_BG);
        Gfx.text(g, field_22793, Gfx.tr("mitezo.ui.ach_title"), x + 10f, y + 8f, 0xFFE8E8E8, 1f);
        Gfx.textRight(g, field_22793, Gfx.tr("mitezo.ui.ach_progress", done, total),
                x + w - 10f, y + 9f, 0xFF9A9A9A, 0.85f);

        // separator + tiled body
        g.method_25294(x + 3, y + HEADER_H, x + w - 3, y + HEADER_H + 1, WIN_BORDER_DARK);
        int ix = x + 3, iy = y + HEADER_H + 1, iw = w - 6, ih = h - HEADER_H - 4;
        // Checkerboard of 16px tiles alternating by (tx + ty) parity; Math.min trims the last row
        // and column to the inner edges.
        for (int ty = 0; ty * 16 < ih; ty++) {
            for (int tx = 0; tx * 16 < iw; tx++) {
                int x0 = ix + tx * 16, y0 = iy + ty * 16;
                g.method_25294(x0, y0, Math.min(x0 + 16, ix + iw), Math.min(y0 + 16, iy + ih),
                        ((tx + ty) & 1) == 0 ? TILE_A : TILE_B);
            }
        }
    }

    private void hLine(class_332 g, int x, int cy, int len, boolean lit) {
        // A 4px black band under a 2px coloured core leaves a 1px dark outline on both sides of
        // the bar; vLine does the same vertically.
        g.method_25294(x, cy - 2, x + len, cy + 2, 0xFF000000);
        g.method_25294(x, cy - 1, x + len, cy + 1, lit ? LINE_DONE : LINE_LOCKED);
    }

    private void vLine(class_332 g, int cx, int y, int len, boolean lit) {
        g.method_25294(cx - 2, y, cx + 2, y + len, 0xFF000000);
        g.method_25294(cx - 1, y, cx + 1, y + len, lit ? LINE_DONE : LINE_LOCKED);
    }

    private void drawCell(class_332 g, int x, int y, Achievement a, boolean hover) {
        boolean got = ClientAch.has(a);
        // Secret entries show a question mark and no icon only while locked; once unlocked they
        // draw like any other.
        boolean hidden = a.secret && !got;
        int frame = got ? FRAME_DONE : FRAME_LOCKED;
        g.method_25294(x, y, x + CELL, y + CELL, frame);
        g.method_25294(x + 2, y + 2, x + CELL - 2, y + CELL - 2, got ? CELL_DONE : CELL_LOCKED);
        if (got) g.method_25294(x + 2, y + 2, x + CELL - 2, y + 3, 0xFF6A6248);

        // Centres the 16px icon in the 26px cell, an offset of 5px.
        int ix = x + (CELL - 16) / 2, iy = y + (CELL - 16) / 2;
        if (hidden) {
            Gfx.textCentered(g, field_22793, "?", x + CELL / 2f, y + (CELL - 8) / 2f + 0.5f,
                    0xFF8A8A8A, 1.2f);
        } else {
            Gfx.item(g, new class_1799(a.icon), ix, iy, 1f);
            if (!got) g.method_25294(ix, iy, ix + 16, iy + 16, 0xB0101010);   // dim locked icons
        }
        // Four 1px white strips just outside the cell outline the hovered cell without covering
        // its frame.
        if (hover) {
            g.method_25294(x - 1, y - 1, x + CELL + 1, y, 0xFFFFFFFF);
            g.method_25294(x - 1, y + CELL, x + CELL + 1, y + CELL + 1, 0xFFFFFFFF);
            g.method_25294(x - 1, y, x, y + CELL, 0xFFFFFFFF);
            g.method_25294(x + CELL, y, x + CELL + 1, y + CELL, 0xFFFFFFFF);
        }
    }

    private void drawTooltip(class_332 g, Achievement a) {
        boolean got = ClientAch.has(a);
        boolean hidden = a.secret && !got;
        String name = hidden ? "???" : Gfx.tr(a.nameKey());
        String desc = hidden ? "???" : Gfx.tr(a.descKey());
        String status = Gfx.tr(got ? "mitezo.ui.ach_unlocked" : "mitezo.ui.ach_locked");

        // The description wraps at 210px or at 40px less than the view width, whichever is
        // smaller.
        float maxTextW = Math.min(vw - 40, 210);
        List<String> lines = wrap(desc, 0.85f, maxTextW);
        float textW = Math.max(Gfx.width(field_22793, name, 1f), Gfx.width(field_22793, status, 0.85f));
        for (String line : lines) textW = Math.max(textW, Gfx.width(field_22793, line, 0.85f));
        int boxW = Math.round(textW) + 14;
        // Height sums the padding, the 14px name row, 9px per description line and the status row;
        // two lines give 9 + 14 + 18 + 11 + 4 = 56.
        int boxH = 9 + 14 + lines.size() * 9 + 11 + 4;

        int bx = vmx + 12;
        int by = vmy - 6;
        // If the box would pass the right edge it flips to the left of the cursor, then is clamped
        // to x 4; vertically it stays below y 17 and, space allowing, above the bottom margin.
        if (bx + boxW > vw - 4) bx = vmx - boxW - 8;
        bx = Math.max(4, bx);
        by = Math.max(17, Math.min(by, vh - boxH - 4));

        // two-tone border + dark fill
        g.method_25294(bx, by, bx + boxW, by + boxH, 0xFF000000);
        g.method_25294(bx + 1, by + 1, bx + boxW - 1, by + boxH - 1, got ? 0xFFD8C36A : WIN_BORDER);
        g.method_25294(bx + 2, by + 2, bx + boxW - 2, by + boxH - 2, 0xFF141414);

        // The name sits 6px below the top, description lines start 12px lower at 9px each, and
        // status follows 2px after the last line.
        float ty = by + 6f;
        Gfx.textShadow(g, field_22793, name, bx + 7f, ty, got ? 0xFFFFFF55 : 0xFFFFFFFF, 1f);
        ty += 12f;
        for (String line : lines) {
            Gfx.text(g, field_22793, line, bx + 7f, ty, 0xFFB8B8B8, 0.85f);
            ty += 9f;
        }
        Gfx.text(g, field_22793, status, bx + 7f, ty + 2f, got ? 0xFF7FE38B : 0xFFE06B6B, 0.85f);
    }

    /**
     * Greedy word wrap on single spaces: a word moves to a new line only if the current line is
     * non-empty, so a word wider than maxW keeps its own line unsplit; empty text yields no lines.
     */
    private List<String> wrap(String text, float scale, float maxW) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String word : text.split(" ")) {
            String test = cur.length() == 0 ? word : cur + " " + word;
            if (cur.length() > 0 && Gfx.width(field_22793, test, scale) > maxW) {
                out.add(cur.toString());
                cur = new StringBuilder(word);
            } else {
                cur = new StringBuilder(test);
            }
        }
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // The tab index must match the one passed to drawNav.
        if (event.method_74245() == 0 && navClicked(event.comp_4798() / ui, event.comp_4799() / ui, NAV_ACH)) return true;
        // Clicks that are not on this tab fall through to the base screen.
        return super.method_25402(event, doubleClick);
    }

    @Override
    public void method_25419() {
        // Instead of the base behaviour, hands the screen returned by Theme.home() to field_22787.
        field_22787.method_1507(Theme.home());
    }
}
