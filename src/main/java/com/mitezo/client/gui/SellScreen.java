/*
 * Draws the 36 main inventory slots as a 9-by-4 grid with each stack's price, a running total and
 * a hover readout, and turns clicks on those cells into sell requests. Each draw rebuilds the
 * parallel lists cells and cellSlots, and the click handler hit-tests only against what the last
 * draw stored. Clicks therefore rely on at least one draw having run since the inventory was
 * shown. Left and right clicks both send a SellPayload, differing only in its boolean flag.
 */
package com.mitezo.client.gui;

import com.mitezo.econ.Prices;
import com.mitezo.net.SellPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/** Inventory quick-sell: all 36 main slots; a left or right click sends a sell request for the slot. */
@Environment(EnvType.CLIENT)
public final class SellScreen extends BaseCaseScreen {
    private static final int SLOTS = 36;
    private static final int CELL = 30;
    private static final int GAP = 3;

    /**
     * Rebuilt on every draw; entry i pairs with cellSlots entry i, so both lists must be cleared
     * and appended together.
     */
    private final List<int[]> cells = new ArrayList<>(); // x, y, w, h
    private final List<Integer> cellSlots = new ArrayList<>(); // inventory slot index

    public SellScreen() {
        super(class_2561.method_43471("mitezo.ui.nav_sell"));
    }

    @Override
    protected void drawContent(class_332 g) {
        cells.clear();
        cellSlots.clear();
        drawNav(g, NAV_SELL);
        if (this.field_22787 == null || this.field_22787.field_1724 == null) return;
        class_1661 inv = this.field_22787.field_1724.method_31548();

        int cols = 9;
        int rows = SLOTS / cols;
        int gridW = cols * CELL + (cols - 1) * GAP;
        int gridH = rows * CELL + (rows - 1) * GAP;
        int gx = (vw - gridW) / 2;
        // Centers the grid vertically between the title area and the footer, clamped so it never
        // rises above y 39. With gridH = 4*30 + 3*3 = 129 and vh = 240, the offset is (240 - 15 -
        // 44 - 129) / 2 = 26, giving gy = 65.
        int gy = 39 + Math.max(0, (vh - 15 - 44 - gridH) / 2);

        // Title row
        Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.ui.sell_title"), vw / 2f, 23, 0xFFE8EBEF, 1.2f);

        long total = 0;
        class_1799 hovered = class_1799.field_8037;
        long hoveredPrice = 0;

        // Inventory screen order: hotbar (0-8) at the bottom row, mains above.
        for (int i = 0; i < SLOTS && i < inv.method_5439(); i++) {
            // Grid positions 0-26 show slots 9-35 in the top three rows, and positions 27-35 show
            // slots 0-8 in the bottom row. For example, i = 0 maps to slot 9 and i = 27 maps to
            // slot 0.
            int slot = i < 27 ? 9 + i : i - 27; // hotbar last
            int col = i % cols;
            int row = i / cols;
            int x = gx + col * (CELL + GAP);
            // The bottom row is shifted 6 px down, so the hover test and the stored click
            // rectangle both use the shifted y.
            int y = gy + row * (CELL + GAP) + (i >= 27 ? 6 : 0); // separator gap before hotbar
            class_1799 stack = inv.method_5438(slot);
            long price = Prices.stack(stack);
            total += price;

            boolean hover = inside(x, y, CELL, CELL);
            g.method_25294(x, y, x + CELL, y + CELL, hover ? 0xFF39424E : 0xFF272E37);
            g.method_25294(x, y, x + CELL, y + 1, 0xFF434D5A);
            if (!stack.method_7960()) {
                Gfx.item(g, stack, x + 3, y + 3, 1.2f);
                if (stack.method_7947() > 1) {
                    Gfx.textRight(g, field_22793, "x" + stack.method_7947(), x + CELL - 2, y + 2, 0xFFFFFFFF, 0.6f);
                }
                Gfx.textCentered(g, field_22793, Gfx.money(price), x + CELL / 2f, y + CELL - 7, 0xFFF2C744, 0.6f);
                // The hover outline and hover readout only apply to non-empty stacks, so hovering
                // an empty cell leaves hovered as the empty stack.
                if (hover) {
                    hovered = stack;
                    hoveredPrice = price;
                    g.method_73198(x - 1, y - 1, CELL + 2, CELL + 2, 0xFFE9EDF2);
                }
            }
            cells.add(new int[]{x, y, CELL, CELL});
            cellSlots.add(slot);
        }

        // Footer: hint + total
        int footY = vh - 15;
        g.method_25294(0, footY - 3, vw, vh, 0xAA0C0F13);
        Gfx.text(g, field_22793, Gfx.tr("mitezo.ui.sell_hint"), 8, footY, 0xFF7D8896, 0.8f);
        String totalText = Gfx.tr("mitezo.ui.sell_total", Gfx.money(total));
        Gfx.textRight(g, field_22793, totalText, vw - 8, footY, 0xFFD9C271, 0.85f);

        // Hover tooltip value
        if (!hovered.method_7960()) {
            g.method_51446(this.field_22793, hovered, realMx, realMy);
            Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.ui.sell_for", Gfx.money(hoveredPrice)),
                    vw / 2f, 33, 0xFFF2C744, 0.85f);
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Divides by ui to bring raw mouse coordinates into the same scaled space the cells were
        // recorded in during drawing.
        double mx = event.comp_4798() / ui;
        double my = event.comp_4799() / ui;
        if (event.method_74245() == 0 && navClicked(mx, my, NAV_SELL)) return true;
        // Button 0 sends true and button 1 sends false; any other button falls through to the
        // superclass.
        if (event.method_74245() == 0 || event.method_74245() == 1) {
            for (int i = 0; i < cells.size(); i++) {
                int[] r = cells.get(i);
                if (inside(mx, my, r[0], r[1], r[2], r[3])) {
                    int slot = cellSlots.get(i);
                    // Re-reads the live inventory, so a slot emptied since the last draw sends
                    // nothing. It still returns true, so the click is consumed.
                    if (this.field_22787.field_1724 != null
                            && !this.field_22787.field_1724.method_31548().method_5438(slot).method_7960()) {
                        Sounds.click(1.4f);
                        ClientPlayNetworking.send(new SellPayload(slot, event.method_74245() == 0));
                    }
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public void method_25419() {
        // Closing leads back to CasesMenuScreen instead of leaving the GUI.
        this.field_22787.method_1507(new CasesMenuScreen());
    }
}
