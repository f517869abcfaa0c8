/*
 * Draws the case-browsing hub: a nav bar, category filter tabs, a scrollable grid of case cards
 * and a footer with an animation toggle. On first open it also draws a modal choice overlay on
 * top. Each frame, drawContent clears the hit lists and the draw helpers rebuild them, so mouse
 * handling always tests against the layout of the last drawn frame. Scrolling keeps a target
 * offset that wheel and keys change through scrollBy, plus a shown offset that drawGrid eases
 * toward it and clamps to maxScroll. While a setup prompt is unanswered, input is swallowed except
 * for the two choice buttons and two answer keys.
 */
package com.mitezo.client.gui;

import com.mitezo.cases.CaseCategory;
import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Rarity;
import com.mitezo.cases.RarityText;
import com.mitezo.client.MiteZoClient;
import com.mitezo.client.ClientEvents;
import com.mitezo.client.ClientSettings;
import com.mitezo.client.ClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class CasesMenuScreen extends BaseCaseScreen {

    /**
     * Layout sizes in virtual pixels, the same space used by vw, vh and the converted mouse
     * coordinates.
     */
    private static final int HEADER_H = 20;
    private static final int FOOTER_H = 16;
    private static final int CARD_H = 104;
    private static final int IMG_H = 60;
    private static final int GRID_GAP = 8;
    private static final int GRID_PAD = 8;
    private static final int SCROLL_STEP = 36;

    /**
     * null means all categories; the header compares it by identity, so the null tab is active
     * when no filter is set.
     */
    private CaseCategory filter = null;
    /**
     * tabRects and tabValues are parallel lists, as are cardRects and cardCases: index i in one
     * belongs to index i in the other. They are cleared and refilled every frame.
     */
    private final List<int[]> tabRects = new ArrayList<>();
    private final List<CaseCategory> tabValues = new ArrayList<>();
    private final List<int[]> cardRects = new ArrayList<>();
    private final List<CaseDef> cardCases = new ArrayList<>();

    /**
     * scrollTarget is where input wants the grid to be; scrollShown eases toward it each frame and
     * is what the grid is actually drawn at.
     */
    private float scrollTarget = 0;
    private float scrollShown = 0;
    /**
     * Both of these are recomputed by drawGrid, so they only hold real values after the first
     * frame.
     */
    private int maxScroll = 0;
    private int viewHeight = 100;

    /** Layout (virtual px) of the on-open hub choice buttons. */
    private final int[] choiceAnimRect = new int[4];
    /**
     * Same x, y, width, height layout as choiceAnimRect. Both are written only while the choice
     * overlay is drawn.
     */
    private final int[] choiceFastRect = new int[4];

    /**
     * x, y, width and height of the footer toggle, written by drawFooter and read by the click
     * handler.
     */
    private final int[] footToggleRect = new int[4];

    public static class_437 home() {
        return Theme.home();
    }

    public CasesMenuScreen() {
        super(class_2561.method_43471("mitezo.ui.menu_title"));
    }

    @Override
    protected void drawContent(class_332 g) {
        tabRects.clear();
        tabValues.clear();
        cardRects.clear();
        cardCases.clear();

        // The on-open hub choice overlays the full screen — make the hidden menu unclickable.
        boolean prompt = promptActive();
        // Save the mouse coordinates, then move them far off-screen so every hover test in the
        // nav, header, grid and footer fails under the overlay. They are restored before
        // drawChoice so its buttons still hover normally.
        int svx = vmx, svy = vmy, srx = realMx, sry = realMy;
        if (prompt) { vmx = vmy = realMx = realMy = -10000; }

        drawNav(g, NAV_CASES);
        drawHeader(g);
        drawGrid(g);
        drawFooter(g);

        if (prompt) { vmx = svx; vmy = svy; realMx = srx; realMy = sry; drawChoice(g); }
    }

    /** Whether either first-open setup prompt is still waiting for a hub choice. */
    private static boolean promptActive() { return !ClientSettings.chosen() || !ClientEvents.chosen(); }

    /**
     * Answers whichever prompt is pending. The animation prompt is answered first, and only once
     * it is chosen does a call go to the events prompt, so two answers are needed to close the
     * overlay.
     */
    private static void choosePrompt(boolean on) {
        if (!ClientSettings.chosen()) ClientSettings.choose(on);
        else ClientEvents.choose(on);
    }

    /** Translucent backdrop: explain the two separate toggles and let the player choose immediately. */
    private void drawChoice(class_332 g) {
        g.method_71048();
        // The backdrop extends 10 px past every edge so no strip of the menu shows at the borders.
        g.method_25294(-10, -10, vw + 10, vh + 10, 0xE6000000);

        // The box is at most 380 wide and keeps a 12 px margin on narrow screens. Its top stays at
        // least 6 px down. Example: vw=300 gives w=276 and x=12.
        int w = Math.min(vw - 24, 380), h = 132;
        int x = (vw - w) / 2, y = Math.max(6, (vh - h) / 2);
        g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3B4450);
        g.method_25296(x, y, x + w, y + h, 0xFF262C34, 0xFF14181D);

        // The animation prompt comes first; once it is answered the events prompt follows.
        boolean events = ClientSettings.chosen();
        // The same key suffixes serve both prompts; only this prefix switches between the
        // animation and events texts.
        String pfx = events ? "mitezo.events." : "mitezo.anim.";
        Gfx.textCenteredShadow(g, field_22793, Gfx.tr(pfx + "title"), x + w / 2F, y + 10, 0xFFFFFFFF, 1.4f);
        float ss = Gfx.fitScale(field_22793, Gfx.tr(pfx + "subtitle"), 0.9f, 0.55f, w - 20);
        Gfx.textCentered(g, field_22793, Gfx.tr(pfx + "subtitle"), x + w / 2F, y + 28, 0xFF9AA4B0, ss);

        // Two buttons: primary (animated) and secondary (fast), side by side.
        int gap = 10, bw = (w - 24 - gap) / 2, bh = 66, by = y + 46;
        int bx1 = x + 12, bx2 = bx1 + bw + gap;
        drawChoiceButton(g, bx1, by, bw, bh, events ? "mitezo.events.with" : "mitezo.anim.with",
                         events ? "mitezo.events.with_desc" : "mitezo.anim.with_desc", true);
        drawChoiceButton(g, bx2, by, bw, bh, events ? "mitezo.events.without" : "mitezo.anim.without",
                         events ? "mitezo.events.without_desc" : "mitezo.anim.without_desc", false);
        // Recorded for the click handler, which converts the mouse position to virtual px and
        // tests it against these rectangles.
        choiceAnimRect[0] = bx1; choiceAnimRect[1] = by; choiceAnimRect[2] = bw; choiceAnimRect[3] = bh;
        choiceFastRect[0] = bx2; choiceFastRect[1] = by; choiceFastRect[2] = bw; choiceFastRect[3] = bh;

        Gfx.textCentered(g, field_22793, Gfx.tr(pfx + "change_later"), x + w / 2F, y + h - 12, 0xFF6F7B89, 0.75f);
    }

    private void drawChoiceButton(class_332 g, int x, int y, int w, int h, String labelKey, String descKey, boolean green) {
        boolean hover = inside(x, y, w, h);
        // green selects the primary palette; each palette has a lighter variant for hover.
        int top = green ? (hover ? 0xFF39B955 : 0xFF2E9B44) : (hover ? 0xFF56606D : 0xFF444C57);
        int bot = green ? (hover ? 0xFF248A3A : 0xFF1F7A33) : (hover ? 0xFF3A424D : 0xFF2E353E);
        g.method_25296(x, y, x + w, y + h, top, bot);
        g.method_25294(x, y, x + w, y + 1, Gfx.shade(top, 1.25f));
        if (hover) g.method_73198(x - 1, y - 1, w + 2, h + 2, 0xFFE9EDF2);

        String label = Gfx.tr(labelKey).toUpperCase(Locale.ROOT);
        float ls = Gfx.fitScale(field_22793, label, 1.1f, 0.6f, w - 12);
        Gfx.textCenteredShadow(g, field_22793, label, x + w / 2F, y + 10, 0xFFFFFFFF, ls);
        // The description is wrapped at 0.8 scale to the button width minus padding, capped at
        // three lines spaced 9.5 px apart.
        List<String> lines = wrapText(Gfx.tr(descKey), 0.8f, w - 14, 3);
        float ty = y + 28;
        for (String ln : lines) { Gfx.textCentered(g, field_22793, ln, x + w / 2F, ty, 0xFFDDE3EA, 0.8f); ty += 9.5f; }
    }

    /** Greedy word wrap that respects a wrapped-width limit and a line cap. */
    private List<String> wrapText(String text, float scale, float maxW, int maxLines) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String word : text.split(" ")) {
            // A line's first word is always accepted even if it is wider than maxW, so a single
            // long word is never split and may overflow.
            String candidate = cur.length() == 0 ? word : cur + " " + word;
            if (cur.length() == 0 || Gfx.width(field_22793, candidate, scale) <= maxW) cur = new StringBuilder(candidate);
            else { lines.add(cur.toString()); cur = new StringBuilder(word); }
        }
        // Empty text splits to one empty word that is never added, so the result is an empty list
        // and nothing is drawn.
        if (cur.length() > 0) lines.add(cur.toString());
        while (lines.size() > maxLines) { // fold overflow back in
            String last = lines.remove(lines.size() - 1);
            lines.set(lines.size() - 1, lines.get(lines.size() - 1) + " " + last);
        }
        return lines;
    }

    // --- Header: filter tabs ---------------------------------------------------------------

    private void drawHeader(class_332 g) {
        int top = NAV_H, bottom = top + HEADER_H;
        g.method_25294(0, top, vw, bottom, Theme.panel(0xFF181D24));
        g.method_25294(0, bottom - 1, vw, bottom, 0xFF313A46);

        // Slot 0 is the All tab (null), followed by every category in declaration order.
        CaseCategory[] values = new CaseCategory[CaseCategory.values().length + 1];
        values[0] = null; // null = ALL
        System.arraycopy(CaseCategory.values(), 0, values, 1, CaseCategory.values().length);
        String[] labels = new String[values.length];
        float s = 0.9f;
        int totalW = 0, pad = 8, gap = 4;
        int[] widths = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = (values[i] == null ? Gfx.tr("mitezo.tab.all") : Gfx.tr(values[i].langKey()))
                    .toUpperCase(Locale.ROOT);
            // Each tab is its label width at scale 0.9, rounded, plus 8 px padding on both sides.
            // Tabs are separated by 4 px gaps.
            widths[i] = Math.round(Gfx.width(field_22793, labels[i], s)) + pad * 2;
            totalW += widths[i] + (i > 0 ? gap : 0);
        }
        // The tab row is centred horizontally, and each tab is 13 px tall inside the 20 px header.
        int x = (vw - totalW) / 2, y = top + 3, h = HEADER_H - 7;
        for (int i = 0; i < values.length; i++) {
            boolean active = values[i] == filter;
            boolean hover = inside(x, y, widths[i], h);
            if (active) g.method_25294(x, y, x + widths[i], y + h, 0xFF3A6E90);
            else if (hover) g.method_25294(x, y, x + widths[i], y + h, 0x22FFFFFF);
            int col = active ? 0xFFDDF0FF : (hover ? 0xFFFFFFFF : 0xFFC3CCD6);
            // Centres a line of 8 * s scaled height vertically in the tab.
            Gfx.textCentered(g, field_22793, labels[i], x + widths[i] / 2f, y + (h - 8 * s) / 2f + 0.5f, col, s);
            // The rectangle and its category are pushed together so their indices match in the
            // click handler.
            tabRects.add(new int[]{x, y, widths[i], h});
            tabValues.add(values[i]);
            x += widths[i] + gap;
        }
    }

    // --- Grid: case cards ------------------------------------------------------------------

    private void drawGrid(class_332 g) {
        // Filtered case list.
        List<CaseDef> list = new ArrayList<>();
        for (CaseDef cd : Cases.all()) {
            // A null filter keeps every case; otherwise only cases of exactly that category are
            // kept.
            if (filter == null || cd.category == filter) list.add(cd);
        }

        int areaTop = 35, areaBottom = vh - FOOTER_H;
        // Kept at least 1 so the viewport height stays positive on tiny screens.
        viewHeight = Math.max(1, areaBottom - areaTop);

        // With nothing to show, scrolling is reset and the method returns before any card
        // rectangle is recorded, so clicks in the grid hit nothing.
        if (list.isEmpty()) {
            maxScroll = 0; scrollTarget = 0; scrollShown = 0;
            Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.ui.empty"), vw / 2f, vh / 2f, 0xFF9AA4B0, 1.0f);
            return;
        }

        // Column count steps with the virtual width: under 420 gives 3, under 620 gives 4,
        // otherwise 5.
        int cols = vw < 420 ? 3 : (vw < 620 ? 4 : 5); // narrower cases, tighter cards
        // Rounds up. Example: 7 cases in 3 columns give 3 rows.
        int rows = (list.size() + cols - 1) / cols;
        int gridMax = Math.min(vw - GRID_PAD * 3, 560);
        // Example: vw=500 gives 4 columns, gridMax=min(476,560)=476, and cardW=(476-24)/4=113.
        // Integer division can leave gridW a few px under gridMax, and gx centres whatever width
        // results.
        int cardW = (gridMax - GRID_GAP * (cols - 1)) / cols;
        int gridW = cols * cardW + GRID_GAP * (cols - 1);
        // Top and bottom padding plus rows of cards with gaps only between them. Example: 3 rows
        // give 8+3*112-8+8=344.
        int contentH = GRID_PAD + rows * (CARD_H + GRID_GAP) - GRID_GAP + GRID_PAD;

        int gx = (vw - gridW) / 2;

        // Ease the shown offset toward the target scroll position.
        maxScroll = Math.max(0, contentH - viewHeight);
        // Re-clamp every frame, because a resize or a shorter filtered list can shrink maxScroll
        // below the current target.
        scrollTarget = Math.max(0, Math.min(scrollTarget, maxScroll));
        // Moves a frameDelta*16 share of the remaining gap, capped at the whole gap. Example:
        // frameDelta 0.05 covers 80% of the distance this frame.
        scrollShown += (scrollTarget - scrollShown) * Math.min(1f, frameDelta * 16f);
        // Snap once within 0.3 px so the eased value stops creeping toward the target forever.
        if (Math.abs(scrollTarget - scrollShown) < 0.3f) scrollShown = scrollTarget;
        int offset = Math.round(scrollShown);

        // Hover and info tests require the mouse inside the viewport, so parts of cards clipped
        // under the header or footer never react.
        boolean mouseInView = inside(0, areaTop, vw, viewHeight);
        CaseDef tooltipDef = null;

        g.method_44379(0, areaTop, vw, areaBottom); // clip cards to the viewport
        for (int i = 0; i < list.size(); i++) {
            CaseDef cd = list.get(i);
            int col = i % cols, row = i / cols;
            int x = gx + col * (cardW + GRID_GAP);
            int y = areaTop + GRID_PAD + row * (CARD_H + GRID_GAP) - offset;

            // Cards wholly outside the viewport, plus a 2 px margin for the hover outline, are
            // neither drawn nor recorded, so they cannot be clicked.
            if (y + CARD_H + 2 < areaTop || y - 2 > areaBottom) continue; // off-screen, skip
            // The hit area is cut to the visible slice of the card; the same slice is stored in
            // cardRects for clicks.
            int visTop = Math.max(y, areaTop);
            int visBot = Math.min(y + CARD_H, areaBottom);
            boolean hover = mouseInView && inside(x, visTop, cardW, visBot - visTop);

            int top = Gfx.opaque(cd.bgTopRgb), bot = Gfx.opaque(cd.bgBottomRgb);
            if (hover) { top = Gfx.shade(top, 1.18f); bot = Gfx.shade(bot, 1.18f); }
            g.method_25296(x, y, x + cardW, y + IMG_H, top, bot);

            // Shrink the crate when the card is too narrow for it.
            int ih = 39;
            int iw = CaseIcon.widthFor(cd, ih);
            // The crate is capped at the card width minus 10 and its height is scaled by 100/145.
            // Example: cardW=60 gives iw=50 and ih=50*100/145=34.
            if (iw > cardW - 10) { iw = cardW - 10; ih = iw * 100 / 145; }
            // A hovered card lifts its crate by 2 px.
            int dy = hover ? -2 : 0;
            CaseIcon.draw(g, x + (cardW - iw) / 2, y + (IMG_H - ih) / 2 + dy, iw, ih, cd);

            // Corner ribbon: free opens win over the owned count.
            int owned = ClientState.owned(cd);
            int free = ClientState.freeLeft(cd);
            // Free opens take precedence; the owned count shows only when no free opens remain.
            if (free > 0) {
                String tag = Gfx.tr("mitezo.ui.free_tag", free);
                float tw = Gfx.width(field_22793, tag, 0.75f);
                g.method_25294(x + 2, y + 2, Math.round(x + 6 + tw), y + 11, 0xCC2E9B44);
                Gfx.text(g, field_22793, tag, x + 4, y + 3.5f, 0xFFFFFFFF, 0.75f);
            } else if (owned > 0) {
                String tag = "x" + owned;
                float tw = Gfx.width(field_22793, tag, 0.8f);
                g.method_25294(x + 2, y + 2, Math.round(x + 6 + tw), y + 11, 0xCC1C2733);
                Gfx.text(g, field_22793, tag, x + 4, y + 3.5f, 0xFFFFFFFF, 0.8f);
            }

            int panelColor = Theme.panel(hover ? 0xFF343B46 : 0xFF272D36);

            g.method_25294(x, y + IMG_H, x + cardW, y + CARD_H, panelColor);
            String name = Gfx.tr(cd.nameKey());
            float ns = Gfx.fitScale(field_22793, name, 1.0f, 0.62f, cardW - 12);
            name = Gfx.ellipsize(field_22793, name, ns, cardW - 12);
            Gfx.textShadow(g, field_22793, name, x + 6, y + IMG_H + 4, 0xFFF2F4F7, ns);
            Gfx.moneyLabel(g, field_22793, cd.price, x + 6, y + IMG_H + 16, 0xFFF2C744, 0.85f);
            String open = Gfx.tr("mitezo.ui.view").toUpperCase(Locale.ROOT);
            Gfx.text(g, field_22793, open, x + 6, y + IMG_H + 31, hover ? 0xFFFFFFFF : 0xFF97A1AD, 0.8f);

            // (i) icon — hovering it selects the case whose tooltip is drawn after the scissor.
            int ix = x + cardW - 11, iy = y + CARD_H - 10;
            boolean infoHover = mouseInView && inside(ix - 6, iy - 6, 12, 12);
            Gfx.infoIcon(g, field_22793, ix, iy, infoHover || hover);
            if (hover) g.method_73198(x - 1, y - 1, cardW + 2, CARD_H + 2, 0xFFE9EDF2);
            // Only one tooltip case is kept; if several icons matched, the last card drawn wins.
            if (infoHover) tooltipDef = cd;

            cardRects.add(new int[]{x, visTop, cardW, visBot - visTop});
            cardCases.add(cd);
        }
        g.method_44380();
        drawScrollbar(g, areaTop, areaBottom, contentH);

        // Drawn after disableScissor so the tooltip can escape the grid viewport.
        if (tooltipDef != null) g.method_51434(field_22793, buildTooltip(tooltipDef), realMx, realMy);
    }

    /** Thin scrollbar on the right edge of the grid viewport. */
    private void drawScrollbar(class_332 g, int areaTop, int areaBottom, int contentH) {
        // The early return also guarantees contentH > viewHeight >= 1 below, so neither division
        // can be by zero.
        if (maxScroll <= 0) return;
        int trackX = vw - 6, trackY = areaTop + 3, trackH = areaBottom - areaTop - 6;
        g.method_25294(trackX, trackY, trackX + 3, trackY + trackH, 0x33FFFFFF);
        // The thumb length is proportional to the visible share of the content, with a minimum of
        // 14 px. Example: trackH=200, viewHeight=206, contentH=344 gives 119.
        int thumbH = Math.max(14, trackH * viewHeight / contentH);
        // Positioned from the eased scrollShown rather than the target, so the thumb glides
        // together with the cards.
        int thumbY = trackY + Math.round((trackH - thumbH) * (scrollShown / maxScroll));
        g.method_25294(trackX, thumbY, trackX + 3, thumbY + thumbH, 0xAAC3CCD6);
    }

    /** Case tooltip: name, description, price, item count, flags and per-rarity chances. */
    private List<class_2561> buildTooltip(CaseDef cd) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43471(cd.nameKey()).method_27695(class_124.field_1065, class_124.field_1067));
        lines.add(class_2561.method_43471(cd.descKey()).method_27692(class_124.field_1080));
        lines.add(class_2561.method_43473());
        lines.add(class_2561.method_43469("mitezo.ui.price_line", Gfx.money(cd.price)).method_27692(class_124.field_1054));
        lines.add(class_2561.method_43469("mitezo.ui.items_count", cd.drops().size()).method_27692(class_124.field_1068));
        if (cd.noKey) lines.add(class_2561.method_43471("mitezo.ui.no_key_line").method_27692(class_124.field_1060));
        if (cd.uniform) lines.add(class_2561.method_43471("mitezo.ui.uniform").method_27692(class_124.field_1075));

        for (Rarity r : Rarity.values()) {
            // Rarities with no items in the case are left out of the chance list.
            if (cd.count(r) == 0) continue;
            // Weighted cases show two decimals; the others show one.
            String pct = String.format(Locale.ROOT, cd.weighted ? "%.2f%%" : "%.1f%%", cd.chancePercent(r));
            lines.add(RarityText.colored(class_2561.method_43470(" " + Gfx.tr(r.langKey()) + ": " + pct), r));
        }
        return lines;
    }

    // --- Footer ------------------------------------------------------------------------------

    private void drawFooter(class_332 g) {
        // The footer strip starts at vh-16, which equals FOOTER_H, the same edge where the grid
        // viewport ends.
        int y = vh - 13;
        g.method_25294(0, y - 3, vw, vh, 0xAA0C0F13);
        String key = MiteZoClient.keyName();
        Gfx.text(g, field_22793, Gfx.tr("mitezo.ui.hint_menu", key), 8, y, 0xFF7D8896, 0.8f);
        Gfx.textRight(g, field_22793, Gfx.tr("mitezo.ui.opened_session", CaseOpenScreen.sessionOpened),
                vw - 8, y, 0xFF7D8896, 0.8f);

        // Cosmetic animation toggle.
        boolean on = ClientSettings.animations();
        String label = Gfx.tr(on ? "mitezo.anim.toggle_on" : "mitezo.anim.toggle_off");
        float sc = 0.8f;
        // The toggle is centred and 14 px wider than its label, leaving room for the 3 px status
        // bar and the text inset.
        int tw = Math.round(Gfx.width(field_22793, label, sc)) + 14, tx = (vw - tw) / 2, ty = y - 2;
        boolean hover = inside(tx, ty, tw, 12);
        g.method_25294(tx, ty, tx + tw, ty + 12, hover ? 0xFF39424E : 0xFF272E37);
        // The left bar is green while animations are on and grey while they are off.
        g.method_25294(tx, ty, tx + 3, ty + 12, on ? 0xFF2E9B44 : 0xFF8A939E);
        Gfx.text(g, field_22793, label, tx + 8, ty + 2.5f, 0xFFE3E7EC, sc);
        footToggleRect[0] = tx; footToggleRect[1] = ty; footToggleRect[2] = tw; footToggleRect[3] = 12;
    }

    // --- Input -------------------------------------------------------------------------------

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (promptActive()) return true; // modal — swallow wheel input over the hidden menu
        if (maxScroll > 0 && scrollY != 0) { // wheel up (positive) scrolls up (offset down)
            // One notch up (scrollY=1) moves the target 36 px toward the top; scrollBy clamps the
            // result.
            scrollBy((float) -scrollY * SCROLL_STEP);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (promptActive()) {
            // Either of these two keys picks the primary (green) answer for the pending prompt.
            // Other keys fall through to the base handling.
            if (event.comp_4795() == 257 || event.comp_4795() == 335) { choosePrompt(true); Sounds.click(1.2f); return true; }
            return super.method_25404(event);
        }
        if (maxScroll > 0) {
            // A page is the viewport height minus 52, but never less than one scroll step.
            // Example: viewHeight 206 gives 154.
            int page = Math.max(SCROLL_STEP, viewHeight - 52);
            int k = event.comp_4795();
            if (k == 264) { scrollBy(SCROLL_STEP); return true; }       // down
            if (k == 265) { scrollBy(-SCROLL_STEP); return true; }      // up
            if (k == 266) { scrollBy(-page); return true; }             // page up
            if (k == 267) { scrollBy(page); return true; }              // page down
            // Home and End set the target directly; drawGrid eases toward it and clamps it.
            if (k == 268) { scrollTarget = 0; return true; }            // home
            if (k == 269) { scrollTarget = maxScroll; return true; }    // end
        }
        return super.method_25404(event);
    }

    private void scrollBy(float delta) {
        // Keeps the target within 0 to maxScroll, using the maxScroll from the last drawn frame.
        scrollTarget = Math.max(0, Math.min(scrollTarget + delta, maxScroll));
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (promptActive()) {
            if (event.method_74245() == 0) {
                // Converts the real mouse position to virtual px by dividing by ui, matching the
                // space the rectangles were recorded in.
                double cx = event.comp_4798() / ui, cy = event.comp_4799() / ui;
                if (inside(cx, cy, choiceAnimRect[0], choiceAnimRect[1], choiceAnimRect[2], choiceAnimRect[3])) {
                    // A click answers only the pending prompt; if the events prompt is still open,
                    // it appears on the next frame.
                    choosePrompt(true); Sounds.click(1.2f);
                } else if (inside(cx, cy, choiceFastRect[0], choiceFastRect[1], choiceFastRect[2], choiceFastRect[3])) {
                    choosePrompt(false); Sounds.click(1.2f);
                }
            }
            return true; // eat input — the hub is modal
        }
        if (event.method_74245() == 0) {
            double mx = event.comp_4798() / ui, my = event.comp_4799() / ui;
            // Order sets precedence: nav first, then the footer toggle, then the tabs, then the
            // cards.
            if (navClicked(mx, my, NAV_CASES)) return true;
            if (inside(mx, my, footToggleRect[0], footToggleRect[1], footToggleRect[2], footToggleRect[3])) {
                ClientSettings.toggle(); Sounds.click(1.1f); return true;
            }
            for (int i = 0; i < tabRects.size(); i++) {
                int[] r = tabRects.get(i);
                if (inside(mx, my, r[0], r[1], r[2], r[3])) {
                    // Both scroll values are reset so the new list starts at the top immediately,
                    // without easing.
                    filter = tabValues.get(i); scrollTarget = 0; scrollShown = 0;
                    Sounds.click(1.0f);
                    return true;
                }
            }
            for (int i = 0; i < cardRects.size(); i++) {
                int[] r = cardRects.get(i);
                if (inside(mx, my, r[0], r[1], r[2], r[3])) {
                    Sounds.click(1.2f);
                    // Opens the clicked card's case and passes this screen along to
                    // CaseOpenScreen.
                    field_22787.method_1507(new CaseOpenScreen(cardCases.get(i), this));
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }
}
