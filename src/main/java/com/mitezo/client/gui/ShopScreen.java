/*
 * Renders the shop as a key row followed by a paged list of case rows, and turns left clicks into
 * purchase or paging actions. Each drawContent pass clears and refills two parallel lists, one of
 * button rectangles and one of actions at the same index, so a click is matched against whatever
 * the last frame drew. Purchases only send a BuyPayload through ClientPlayNetworking and change no
 * local state. Whether the player can afford an item is judged from ClientState.balance at draw
 * time.
 */
package com.mitezo.client.gui;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.client.ClientState;
import com.mitezo.net.BuyPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/** Buy keys and cases; one-click x1 / x5. */
@Environment(EnvType.CLIENT)
public final class ShopScreen extends BaseCaseScreen {

    private static final int ROW_H = 26;

    /**
     * Zero-based page index; the page arrows can push it out of range, and the next draw clamps it
     * back.
     */
    private int page = 0;
    /**
     * Each entry is {x, y, width, height} in the same scaled space as vw and vh, and entry i
     * belongs to actions entry i.
     */
    private final List<int[]> rects = new ArrayList<>();
    private final List<Runnable> actions = new ArrayList<>();

    public ShopScreen() {
        super(class_2561.method_43471("mitezo.ui.nav_shop"));
    }

    @Override
    protected void drawContent(class_332 g) {
        // Both lists must be cleared together, otherwise their indexes drift apart and buttons
        // from earlier frames stay clickable.
        rects.clear();
        actions.clear();

        drawNav(g, NAV_SHOP);

        // Centres a list at most 460 wide with an 8 margin: vw 600 gives width 460 at x 70, and vw
        // 400 gives width 384 at x 8.
        int listX = Math.max(8, (vw - Math.min(vw - 16, 460)) / 2);
        int listW = Math.min(vw - 16, 460);
        int top = 21;

        // Keys row.
        drawKeyRow(g, listX, top, listW);

        int bodyTop = top + ROW_H + 8;
        int bodyBottom = vh - 18;
        // Each row takes ROW_H plus a 4 gap, and the extra 4 drops the final gap; with vh 240,
        // bodyTop 55 and bottom 222 give 171 / 30 = 5 rows, never fewer than 1.
        int perPage = Math.max(1, (bodyBottom - bodyTop + 4) / (ROW_H + 4));
        List<CaseDef> all = Cases.all();
        // Ceiling division with a floor of one page, so an empty case list still shows one page;
        // 12 cases at 5 per page give 3.
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, pages - 1));
        int from = page * perPage;
        int to = Math.min(all.size(), from + perPage);
        int y = bodyTop;
        for (int i = from; i < to; i++) {
            drawCaseRow(g, listX, y, listW, all.get(i));
            y += ROW_H + 4;
        }
        drawPager(g, listX, listW, pages);
    }

    private void drawKeyRow(class_332 g, int x, int y, int w) {
        g.method_25296(x, y, x + w, y + ROW_H, Theme.panel(0xFF3A3322), Theme.panel(0xFF221E14));
        g.method_25294(x, y, x + 2, y + ROW_H, 0xFFF2C744);
        Gfx.key(g, x + 10, y + 9, 0xE8C765);
        Gfx.textShadow(g, field_22793, Gfx.tr("mitezo.ui.key_name"), x + 36, y + 5, 0xFFF4E6B5, 1f);
        Gfx.text(g, field_22793, Gfx.tr("mitezo.ui.key_desc"), x + 36, y + 16, 0xFF9E9A88, 0.8f);

        Gfx.moneyLabel(g, field_22793, Cases.KEY_PRICE, x + w - 170, y + 9, 0xFFF2C744, 1f);
        buyButton(g, x + w - 100, y + 5, 44, 16, "x1", Cases.KEY_PRICE, () -> buyKey(1));
        buyButton(g, x + w - 52, y + 5, 44, 16, "x5", 500, () -> buyKey(5));
    }

    private void drawCaseRow(class_332 g, int x, int y, int w, CaseDef def) {
        boolean hover = inside(x, y, w, ROW_H);
        g.method_25294(x, y, x + w, y + ROW_H, Theme.panel(hover ? 0xFF2E3640 : 0xFF232A33));
        g.method_25294(x, y, x + 2, y + ROW_H, Gfx.opaque(def.crateRgb));

        Gfx.item(g, new class_1799(def.emblem), x + 8, y + 5, 1f);
        String name = Gfx.tr(def.nameKey());
        Gfx.textShadow(g, field_22793, name, x + 30, y + 5, 0xFFEFF2F6, 1f);

        int owned = ClientState.owned(def), free = ClientState.freeLeft(def);
        String sub = free > 0 ? Gfx.tr("mitezo.ui.free_left", free)
                : Gfx.tr("mitezo.ui.in_stock", owned);
        Gfx.text(g, field_22793, sub, x + 30, y + 16, free > 0 ? 0xFF7FE38B : 0xFF95A0AC, 0.8f);

        Gfx.moneyLabel(g, field_22793, def.price, x + w - 170, y + 9, 0xFFF2C744, 1f);
        buyButton(g, x + w - 100, y + 5, 44, 16, "x1", def.price, () -> buyCase(def, 1));
        // The long cast keeps price times five from overflowing int.
        buyButton(g, x + w - 52, y + 5, 44, 16, "x5", (long) def.price * 5, () -> buyCase(def, 5));
    }

    /** A small green purchase button; disabled and only plays a low click when the player can't afford it. */
    private void buyButton(class_332 g, int x, int y, int w, int h, String label, long cost, Runnable action) {
        boolean afford = ClientState.balance >= cost;
        drawGreenButton(g, x, y, w, h, label, afford, afford && inside(x, y, w, h));
        rects.add(new int[]{x, y, w, h});
        // An unaffordable button still registers its rectangle, so a click on it is consumed with
        // a low click instead of reaching the base screen.
        actions.add(afford ? action : () -> Sounds.click(0.6f));
    }

    private void drawPager(class_332 g, int x, int w, int pages) {
        int y = vh - 15;
        g.method_25294(0, y - 3, vw, vh, 0xAA0C0F13);
        Gfx.text(g, field_22793, Gfx.tr("mitezo.ui.shop_hint"), 8, y, 0xFF7D8896, 0.8f);
        // With a single page no arrows are drawn or registered.
        if (pages <= 1) return;
        String label = (page + 1) + "/" + pages;
        Gfx.textRight(g, field_22793, label, x + w - 30, y, 0xFFC3CCD6, 0.9f);
        drawTextButton(g, x + w - 26, y - 3, 12, 12, "<", inside(x + w - 26, y - 3, 12, 12));
        rects.add(new int[]{x + w - 26, y - 3, 12, 12});
        actions.add(() -> page--);
        drawTextButton(g, x + w - 12, y - 3, 12, 12, ">", inside(x + w - 12, y - 3, 12, 12));
        rects.add(new int[]{x + w - 12, y - 3, 12, 12});
        actions.add(() -> page++);
    }

    private void buyKey(int amount) {
        Sounds.click(1.3f);
        // Kind 0: keys.
        ClientPlayNetworking.send(new BuyPayload(BuyPayload.KIND_KEY, 0, amount));
    }

    private void buyCase(CaseDef def, int amount) {
        Sounds.click(1.3f);
        // Kind 1: cases, by index.
        ClientPlayNetworking.send(new BuyPayload(BuyPayload.KIND_CASE, def.index, amount));
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (event.method_74245() == 0) {
            // Pointer coordinates are divided by ui to match the space the rectangles were
            // recorded in.
            double mx = event.comp_4798() / ui;
            double my = event.comp_4799() / ui;
            if (navClicked(mx, my, NAV_SHOP)) return true;
            // The first matching rectangle in draw order wins, and returning true keeps the base
            // handler from also seeing the click.
            for (int i = 0; i < rects.size(); i++) {
                int[] r = rects.get(i);
                if (inside(mx, my, r[0], r[1], r[2], r[3])) {
                    actions.get(i).run();
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public void method_25419() {
        // Opens the screen Theme.home() picks from ClientConfig.gacha, either GachaScreen or
        // CasesMenuScreen.
        field_22787.method_1507(Theme.home());
    }

    private static String upper(String s) {
        return s.toUpperCase(Locale.ROOT);
    }
}
