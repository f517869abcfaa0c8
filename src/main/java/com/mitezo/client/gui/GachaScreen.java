/*
 * Runs a client-side gacha screen as a small state machine: IDLE, then WAITING after a pull is
 * sent, then COMETS once the server's result arrives, then REVEAL, and back to IDLE on a click.
 * Each frame, drawContent rebuilds the layout fields and the parallel rects/actions lists. The
 * mouse handler then hit-tests against the boxes from the most recent frame, so a button is
 * clickable only if it was drawn. Server answers come in through onResult and handleResult. These
 * seed the per-comet arrays that drawComets, beginReveal and drawReveal all index by result
 * position.
 */
package com.mitezo.client.gui;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.cases.GachaRotation;
import com.mitezo.cases.Rarity;
import com.mitezo.client.ClientGacha;
import com.mitezo.client.ClientState;
import com.mitezo.net.GachaPayload;
import com.mitezo.net.GachaResultPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Gacha screen: tabs for the cases in the current rotation, a banner with the featured drops and
 * pity progress, single and ten pulls, a comet animation per result and the result cards.
 */
@Environment(EnvType.CLIENT)
public final class GachaScreen extends BaseCaseScreen {

    private static final float COMET_SECONDS = 1.35f;    // time for one comet to cross the screen
    private static final float COMET_GAP = 0.20f;        // stagger between comets
    /** Number of trail dots drawn behind each comet head. */
    private static final int TAIL = 20;
    private static final float REVEAL_GAP = 0.1f;        // stagger between result cards
    private static final float WAIT_TIMEOUT = 6.0f;      // seconds to wait for the server's answer

    /**
     * Transitions: pull moves IDLE to WAITING; handleResult moves WAITING to COMETS or back to
     * IDLE; the timeout in drawContent also returns WAITING to IDLE; beginReveal moves COMETS to
     * REVEAL; a click moves REVEAL to IDLE.
     */
    @Environment(EnvType.CLIENT)
    private enum State { IDLE, WAITING, COMETS, REVEAL }

    private State state = State.IDLE;
    /**
     * Index into the case list that GachaRotation.pick returns; drawContent clamps it every frame
     * because the rotation can shrink that list.
     */
    private int selected = 0;
    private final Random rng = new Random();
    /**
     * nanoTime of the last state request; drawContent uses it to re-request at most once every 1.5
     * s.
     */
    private long lastStateReq = 0L;
    /**
     * nanoTime when the current pull was sent; WAITING falls back to IDLE 6 s after it.
     */
    private long waitStart = 0L;
    private String errorText = null;
    /**
     * nanoTime deadline after which drawContent clears errorText; showError sets it 3.5 s ahead.
     */
    private long errorUntil = 0L;

    // ---- result animation --------------------------------------------------------------------

    private CaseDef resultCase;
    /**
     * Its length sets the number of comets and cards, and its entries index into resultCase's
     * drops.
     */
    private int[] results = new int[0]; // drop indices from the server
    /**
     * Held back until beginReveal copies it into ClientGacha.pity, so the banner counter changes
     * only when the cards appear.
     */
    private int resultPity = 0;
    /** Random seeds per comet, both 0..1, used for its start and end points. */
    private float[][] seeds = new float[0][];
    /**
     * One-shot flags per comet, because drawComets runs every frame but the launch tick, the burst
     * and the arrival sound must fire once each.
     */
    private boolean[] launched = new boolean[0];
    private boolean[] arrived = new boolean[0];
    /**
     * nanoTime bases for the comet and reveal timelines.
     */
    private long cometStart;
    private long revealStart;
    /**
     * Keyed by drop index within resultCase; handleResult clears it because the same index means a
     * different drop in another case.
     */
    private final Map<Integer, class_1799> stackCache = new HashMap<>();
    /**
     * Keyed by case index and filled lazily by featured; it is never cleared while the screen is
     * open.
     */
    private final Map<Integer, List<Integer>> featuredCache = new HashMap<>();

    /** Burst particle, drawn as a fading 2x2 rect. */
    @Environment(EnvType.CLIENT)
    private static final class Spark {
        /**
         * Position in px, velocity in px per second, and life counting down from maxLife to zero,
         * at which point updateSparks drops the spark.
         */
        float x, y, vx, vy, life, maxLife;
        int color;
    }

    /**
     * Filled by burst on each comet arrival and cleared by handleResult when a new result starts.
     */
    private final List<Spark> sparks = new ArrayList<>();

    /** Layout (screen px), rebuilt every frame by {@link #drawContent}. */
    private int bx, by, bw, bh;      // the banner box
    private int artCx, artCy;        // crate art centre inside the banner (comet target)
    /** Clickable boxes of this frame (x, y, w, h), matched by index to {@link #actions}. */
    private final List<int[]> rects = new ArrayList<>();
    private final List<Runnable> actions = new ArrayList<>();

    public GachaScreen() {
        super(class_2561.method_43471("mitezo.gacha.title"));
    }

    @Override
    protected void method_25426() {
        requestState();
    }

    /**
     * The timestamp is updated even when nothing can be sent, so the 1.5 s throttle in drawContent
     * still holds. The query uses count 0, unlike the 1 or 10 that pull sends.
     */
    private void requestState() {
        lastStateReq = System.nanoTime();
        if (ClientPlayNetworking.canSend(GachaPayload.TYPE)) {
            ClientPlayNetworking.send(new GachaPayload(0, 0));
        }
    }

    /** Entry point from the client net. Result arrivals feed the screen if it is still open. */
    public static void onResult(class_310 mc, GachaResultPayload p) {
        // With the screen open, the screen does full handling; otherwise only a successful result
        // is kept, as the new pity, and errors are dropped.
        if (mc.field_1755 instanceof GachaScreen s) {
            s.handleResult(p);
        } else if (p.code() == GachaResultPayload.OK) {
            ClientGacha.pity = p.pity();
        }
    }

    private void handleResult(GachaResultPayload p) {
        // A result that arrives after the timeout has already put the screen back to IDLE lands
        // here and triggers a fresh state request instead of an animation.
        if (state != State.WAITING) {
            requestState(); // a result we were not waiting for; resync the numbers
            return;
        }
        // Any error code, an empty drop list or an unknown case id aborts. Only ERR_MONEY gets its
        // own message; every other case shares the generic one.
        if (p.code() != GachaResultPayload.OK || p.drops().length == 0 || !Cases.isValid(p.caseId())) {
            state = State.IDLE;
            showError(Gfx.tr(p.code() == GachaResultPayload.ERR_MONEY ? "mitezo.msg.no_money" : "mitezo.gacha.err_bad"));
            requestState();
            return;
        }
        resultCase = Cases.get(p.caseId());
        results = p.drops();
        resultPity = p.pity();
        // Stale cached stacks and leftover sparks from the previous pull must not leak into this
        // one.
        stackCache.clear();
        sparks.clear();
        int n = results.length;
        // Two random floats per comet, later used by start and end for its path.
        seeds = new float[n][2];
        launched = new boolean[n];
        arrived = new boolean[n];
        for (int i = 0; i < n; i++) {
            seeds[i][0] = rng.nextFloat();
            seeds[i][1] = rng.nextFloat();
        }
        cometStart = System.nanoTime();
        state = State.COMETS;
    }

    /**
     * Pulls are accepted only from IDLE, so repeated clicks while a pull is in flight or animating
     * are dropped.
     */
    private void pull(CaseDef def, int count) {
        if (state != State.IDLE) {
            return;
        }
        if (!ClientPlayNetworking.canSend(GachaPayload.TYPE)) {
            showError(Gfx.tr("mitezo.err.no_server_mod"));
            return;
        }
        // Clears any old error so it does not sit over the waiting overlay.
        errorText = null;
        state = State.WAITING;
        waitStart = System.nanoTime();
        Sounds.click(1.3f);
        Sounds.caseOpen(def);
        ClientPlayNetworking.send(new GachaPayload(def.index, count));
    }

    private void showError(String text) {
        errorText = text;
        errorUntil = System.nanoTime() + 3_500_000_000L;
    }

    // ---- drawing -------------------------------------------------------------------------------

    @Override
    protected void drawBackdrop(class_332 g) {
        // With acrylic on, the base class backdrop is used and the starfield is skipped.
        if (Theme.acrylic()) {
            super.drawBackdrop(g);
            return;
        }
        g.method_25296(0, 0, field_22789, field_22790, 0xFF20386A, 0xFF070D1C);
        double t = System.nanoTime() / 1e9;
        // 70 stars at positions fixed by their index k, so they stay put between frames;
        // Math.max(1, …) keeps the modulo defined when the screen size is zero. The k offset in
        // the sine staggers each star's twinkle.
        for (int k = 0; k < 70; k++) {
            int x = (int) ((k * 7919L + 13) % Math.max(1, field_22789));
            int y = (int) ((k * 104729L + 7) % Math.max(1, field_22790));
            float tw = (float) (0.5 + 0.5 * Math.sin(t * 1.3 + k));
            g.method_25294(x, y, x + 1, y + 1, Gfx.withAlpha(0xFFFFFF, 30 + (int) (tw * 120)));
        }
    }

    @Override
    protected void drawContent(class_332 g) {
        // Cleared first so only boxes registered during this frame can receive clicks.
        rects.clear();
        actions.clear();
        long now = System.nanoTime();

        drawNav(g, NAV_CASES);

        // Re-syncs when the client has no gacha state yet or the rotation timer has run out,
        // throttled to one request per 1.5 s.
        if ((!ClientGacha.known() || ClientGacha.msLeft() <= 0) && now - lastStateReq > 1_500_000_000L) {
            requestState();
        }

        List<CaseDef> shown = GachaRotation.pick(ClientGacha.currentWindow());
        // With no cases in the window, the screen shows a message and returns early, so no tab or
        // pull boxes are registered.
        if (shown.isEmpty()) {
            Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.ui.empty"), vw / 2f, vh / 2f, 0xFF9AA4B0, 1f);
            return;
        }
        // Example: selected 3 with only 2 cases shown clamps to 1.
        selected = Math.max(0, Math.min(selected, shown.size() - 1));
        CaseDef def = shown.get(selected);

        // The answer timeout is checked in the draw loop, since nothing else runs while WAITING.
        if (state == State.WAITING && now - waitStart > 6_000_000_000L) {
            state = State.IDLE;
            showError(Gfx.tr("mitezo.err.timeout"));
        }

        // Layout: tab row at the top, then the wide banner filling the middle.
        int tabH = 24, tabsY = 20;
        // Example at vw=400, vh=240: bw=384, bx=8, by=51, bh=max(70, 240-51-36)=153. This puts the
        // comet target at artCx=8+261=269 and artCy=51+89=140.
        bw = Math.min(vw - 16, 520);
        bx = (vw - bw) / 2;
        by = tabsY + tabH + 7;
        bh = Math.max(70, vh - by - 28 - 8);
        artCx = bx + Math.round(bw * 0.68f);
        artCy = by + Math.round(bh * 0.58f);

        // The overlays in the switch below are drawn after these, so they cover the banner and
        // buttons.
        drawTabs(g, shown, tabsY, tabH);
        drawBanner(g, def);
        drawBottom(g, def);

        if (errorText != null) {
            if (now > errorUntil) {
                errorText = null;
            } else {
                Gfx.textCentered(g, field_22793, errorText, vw / 2f, 16f, 0xFFFF6B6B, 0.9f);
            }
        }

        switch (state) {
            case WAITING -> drawWaiting(g);
            case COMETS -> drawComets(g);
            case REVEAL -> drawReveal(g);
            default -> { }
        }
    }

    /**
     * Tabs are centred as a row: with 3 cases, total=3*92+2*8=292 px. Each tab registers its box
     * and an action, and that action switches the tab only while IDLE.
     */
    private void drawTabs(class_332 g, List<CaseDef> shown, int y, int h) {
        int w = 92, gap = 8;
        int total = shown.size() * w + (shown.size() - 1) * gap;
        int x = (vw - total) / 2;
        for (int i = 0; i < shown.size(); i++) {
            CaseDef d = shown.get(i);
            boolean sel = i == selected;
            boolean hover = inside(x, y, w, h);
            int top = Gfx.opaque(d.bgTopRgb), bot = Gfx.opaque(d.bgBottomRgb);
            // The selected tab is brightened, a hovered one slightly dimmed, and the others
            // darkened to 0.62.
            float k = sel ? 1.15f : hover ? 0.9f : 0.62f;
            g.method_25296(x, y, x + w, y + h, Gfx.shade(top, k), Gfx.shade(bot, k));
            g.method_73198(x - 1, y - 1, w + 2, h + 2, sel ? 0xFFFFFFFF : hover ? 0xAAFFFFFF : 0x55FFFFFF);
            Gfx.item(g, new class_1799(d.emblem), x + 4, y + 4, 1f);
            String name = Gfx.tr(d.nameKey());
            float sc = Gfx.fitScale(field_22793, name, 0.8f, 0.55f, w - 28);
            Gfx.textShadow(g, field_22793, Gfx.ellipsize(field_22793, name, sc, w - 28),
                    x + 24, y + (h - 8f * sc) / 2f, sel ? 0xFFFFFFFF : 0xFFC3CCD6, sc);
            // A per-iteration copy, because the lambda needs an effectively final index.
            int idx = i;
            rects.add(new int[]{x, y, w, h});
            actions.add(() -> {
                if (state == State.IDLE && selected != idx) {
                    selected = idx;
                    Sounds.click(1.1f);
                }
            });
            x += w + gap;
        }
    }

    /** Distinct featured drops of a case, rarest first, at most five. */
    private List<Integer> featured(CaseDef def) {
        return featuredCache.computeIfAbsent(def.index, k -> {
            List<Integer> idx = new ArrayList<>();
            for (int i : GachaRotation.featured(def)) {
                boolean dup = false;
                for (int shown : idx) {
                    if (def.drop(shown).equals(def.drop(i))) {
                        dup = true;
                        break;
                    }
                }
                if (!dup) {
                    idx.add(i);
                }
            }
            idx.sort((a, b) -> def.drop(b).rarity().ordinal() - def.drop(a).rarity().ordinal());
            // Copies the sublist so the cached value does not hold a view onto the longer list.
            return idx.size() > 5 ? new ArrayList<>(idx.subList(0, 5)) : idx;
        });
    }

    private void drawBanner(class_332 g, CaseDef def) {
        int top = Gfx.opaque(def.bgTopRgb), bot = Gfx.opaque(def.bgBottomRgb);
        double t = System.nanoTime() / 1e9;

        // Background and twinkling stars, clipped to the banner.
        g.method_44379(bx, by, bx + bw, by + bh);
        g.method_25296(bx, by, bx + bw, by + bh, Gfx.shade(top, 1.1f), Gfx.shade(bot, 0.55f));
        g.method_25296(bx, by + bh / 2, bx + bw, by + bh, 0, 0x66000000);
        for (int k = 0; k < 18; k++) {
            // Star spots come from fixed fractions of the banner size per k, so they scale with
            // the banner but do not move; every third star is drawn larger.
            int px = bx + Math.round((k * 53 % 97) / 97f * bw);
            int py = by + Math.round(((k * 31 + 17) % 89) / 89f * bh);
            float tw = (float) (0.5 + 0.5 * Math.sin(t * 1.7 + k * 1.9));
            sparkle(g, px, py, k % 3 == 0 ? 2 : 1, Gfx.withAlpha(0xFFFFFF, 40 + (int) (tw * 150)));
        }

        // Crate height is 46% of the banner, capped at 84 px, and width comes from CaseIcon. If
        // that width exceeds 34% of the banner, the width is capped and the height recomputed at
        // 100:145. Example: bw=384 gives maxW=131 and crateH=131*100/145=90.
        int crateH = Math.min(Math.round(bh * 0.46f), 84);
        int crateW = CaseIcon.widthFor(def, crateH);
        int maxW = Math.round(bw * 0.34f);
        if (crateW > maxW) {
            crateW = maxW;
            crateH = crateW * 100 / 145;
        }
        // Bobs the crate up and down by at most 2 px.
        int bob = (int) Math.round(Math.sin(t * 1.6) * 2.0);
        int crateX = artCx - crateW / 2;
        int crateY = artCy - crateH / 2 + bob;

        // Drawn before the crate so the crate covers the bottom of the fanned cards.
        drawFeatured(g, def, crateY, crateW, crateH);
        CaseIcon.draw(g, crateX, crateY, crateW, crateH, def);

        // Copy on the left: title, hint, pity with a progress bar, rotation timer.
        int lx = bx + 10, lw = Math.round(bw * 0.4f), ly = by + 9;
        String name = Gfx.tr(def.nameKey());
        float ns = Gfx.fitScale(field_22793, name, 1.5f, 0.8f, lw);
        Gfx.textShadow(g, field_22793, name, lx, ly, 0xFFFFFFFF, ns);
        // Moves down by the title's scaled height, 9 px per unit of scale, plus 4 px.
        ly += Math.round(9f * ns) + 4;
        Gfx.text(g, field_22793, Gfx.tr("mitezo.gacha.featured"), lx, ly, 0xFFFFD9A8, 0.8f);
        ly += 12;
        List<String> lines = wrap(Gfx.tr("mitezo.gacha.pity_desc", GachaRotation.PITY),
                0.75f, lw - 10, 5);
        // Each wrapped line takes 9 px, and the box adds 8 px of padding; at most five lines are
        // kept.
        int boxH = lines.size() * 9 + 8;
        g.method_25294(lx - 2, ly, lx + lw, ly + boxH, 0xAA0E5E6E);
        g.method_25294(lx - 2, ly, lx, ly + boxH, 0xFF3FD0C9);
        float ty = ly + 4;
        for (String line : lines) {
            Gfx.text(g, field_22793, line, lx + 5, ty, 0xFFEAFBFA, 0.75f);
            ty += 9;
        }
        ly += boxH + 8;

        // Pity progress: fills towards the guarantee, with a glowing finish inside 5 rolls.
        int pity = Math.max(0, Math.min(ClientGacha.pity, GachaRotation.PITY));
        Gfx.text(g, field_22793, Gfx.tr("mitezo.gacha.pity", pity, GachaRotation.PITY),
                lx, ly, 0xFFFFE9A3, 0.85f);
        ly += 11;
        int barW = Math.min(lw - 6, 130);
        g.method_25294(lx, ly, lx + barW, ly + 5, 0x88000000);
        // Example: barW=130 and pity=25 fill round(130*0.5)=65 px.
        int filled = Math.round(barW * (pity / 50f));
        boolean near = pity >= 45;
        // Once the near threshold is reached, the fill pulses toward white by up to half a mix.
        int barColor = near
                ? Gfx.mix(Rarity.SPECIAL.argb, 0xFFFFFFFF, (float) (0.5 + 0.5 * Math.sin(t * 6.0)) * 0.5f)
                : Rarity.SPECIAL.argb;
        g.method_25294(lx, ly, lx + filled, ly + 5, barColor);
        g.method_73198(lx - 1, ly - 1, barW + 2, 7, 0x66FFFFFF);
        ly += 14;

        long ms = Math.max(0, ClientGacha.msLeft());
        // Example: 125000 ms prints "2:05"; minutes are not wrapped into hours.
        String mm = String.format(Locale.ROOT, "%d:%02d", ms / 60000, ms / 1000 % 60);
        Gfx.text(g, field_22793, Gfx.tr("mitezo.gacha.rotation", mm), lx, ly, 0xFFD0E4F2, 0.8f);

        g.method_44380();
        // Outline drawn after the scissor is lifted so it is not clipped.
        g.method_73198(bx - 1, by - 1, bw + 2, bh + 2, 0xFF9FB4C8);
    }

    /**
     * Fans the featured drops out as tilted cards behind the crate, each leaning outward from the
     * middle; the outermost cards are drawn first so the middle ones end up on top.
     */
    private void drawFeatured(class_332 g, CaseDef def, int crateY, int crateW, int crateH) {
        // Example with 5 cards: mid=2, and the draw order is 0, 4, 1, 3, 2 (the stable sort keeps
        // 0 before 4). Card 0 sits at -2*spread from artCx and leans -16°.
        List<Integer> feat = featured(def);
        int n = feat.size();
        if (n == 0) {
            return;
        }
        float cw = 38f; // card width (px)
        float ch = crateH * 0.95f + 14f;      // card height
        float baseY = crateY + crateH * 0.82f; // bottom edges sink into the crate slightly
        float mid = (n - 1) / 2f;
        // Card spacing is 55% of the crate width, kept within 24..34 px; a 50 px crate gives 27.5.
        float spread = Math.min(34f, Math.max(24f, crateW * 0.55f)); // origins wide around the crate
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            order.add(i);
        }
        order.sort((a, b) -> Float.compare(Math.abs(b - mid), Math.abs(a - mid)));
        for (int i : order) {
            Drop d = def.drop(feat.get(i));
            int rc = Gfx.rarityColor(d.rarity());
            float off = (i - mid) * spread;
            // Each card gets its own pushed transform with its origin at the card's bottom centre,
            // so the rotation pivots there. The pop restores the matrix for the next card.
            g.method_51448().pushMatrix();
            g.method_51448().translate(artCx + off, baseY);
            g.method_51448().rotate((float) Math.toRadians((i - mid) * 8f)); // lean outward, fan-card style
            // In local coordinates the card spans x -19..19 and y from -ch to 0.
            int x0 = -Math.round(cw / 2f), x1 = Math.round(cw / 2f);
            int y0 = -Math.round(ch);
            // Dark border so the card reads over the banner art and the crate.
            g.method_25294(x0 - 1, y0 - 1, x1 + 1, 1, 0xFF000000);
            g.method_25294(x0, y0, x1, 0, rc);                               // 1px rarity rim
            g.method_25296(x0 + 1, y0 + 1, x1 - 1, -1,                       // body gradient
                    Gfx.shade(rc, 0.85f), Gfx.shade(rc, 0.28f));
            g.method_25294(x0 + 1, y0 + 1, x1 - 1, y0 + 2, 0x55FFFFFF);      // highlight line
            // The item is drawn at scale 1.25, so a 16 px item spans 20 px, from -10 to 10,
            // centred on the card.
            Gfx.item(g, new class_1799(d.item()), -10f, y0 + 6, 1.25f);
            g.method_51448().popMatrix();
        }
    }

    /**
     * Draws a plus-shaped cross of two 1 px bars with arms r px long.
     */
    private static void sparkle(class_332 g, int x, int y, int r, int color) {
        g.method_25294(x - r, y, x + r + 1, y + 1, color);
        g.method_25294(x, y - r, x + 1, y + r + 1, color);
    }

    /**
     * Both buttons are right-aligned to the banner, with the ten-pull at the far right. Example:
     * bx=8 and bw=384 give x10=288 and x1=176, so the price hint wraps into x1-bx-10=158 px.
     */
    private void drawBottom(class_332 g, CaseDef def) {
        int y0 = by + bh + 6;
        int h = 24;
        int bw1 = 104;
        int x10 = bx + bw - bw1;
        int x1 = x10 - 8 - bw1;
        // The single pull is priced as the case price plus Cases.KEY_PRICE, and ten pulls as ten
        // times the case price. The arithmetic is done in long.
        long cost1 = (long) def.price + Cases.KEY_PRICE;
        long cost10 = def.price * 10L;

        pullButton(g, x1, y0, bw1, h, Gfx.tr("mitezo.gacha.pull1"), cost1, () -> pull(def, 1));
        pullButton(g, x10, y0, bw1, h, Gfx.tr("mitezo.gacha.pull10"), cost10, () -> pull(def, 10));

        List<String> lines = wrap(Gfx.tr("mitezo.gacha.price_hint"), 0.7f, x1 - bx - 10, 3);
        float ty = y0 + 1;
        for (String line : lines) {
            Gfx.text(g, field_22793, line, bx, ty, 0xFFB5C4D3, 0.7f);
            ty += 8;
        }
    }

    private void pullButton(class_332 g, int x, int y, int w, int h, String label, long cost,
                            Runnable action) {
        // Affordability is judged against the client's copy of the balance when the button is
        // drawn, and the action captures that value.
        boolean afford = ClientState.balance >= cost;
        boolean hover = afford && state == State.IDLE && inside(x, y, w, h);
        int bg = !afford ? 0xFF6D737C : hover ? 0xFFFFF4E0 : 0xFFECE3D2;
        g.method_25294(x + 1, y, x + w - 1, y + h, bg);
        g.method_25294(x, y + 1, x + w, y + h - 1, bg);
        Gfx.textCentered(g, field_22793, label, x + w / 2f, y + 3, afford ? 0xFF4A5566 : 0xFFC0C5CC, 0.85f);
        // Centres the money label using its text width plus 9 px.
        float tw = 9f + Gfx.width(field_22793, Gfx.money(cost), 0.85f);
        Gfx.moneyLabel(g, field_22793, cost, x + (w - tw) / 2f, y + 13, afford ? 0xFF7A5A12 : 0xFFB0B4BA, 0.85f);
        rects.add(new int[]{x, y, w, h});
        // An unaffordable button still registers a box, so a click on it gives a low click and the
        // no-money message instead of a pull.
        actions.add(() -> {
            if (afford) {
                action.run();
            } else {
                Sounds.click(0.6f);
                showError(Gfx.tr("mitezo.msg.no_money"));
            }
        });
    }

    private void drawWaiting(class_332 g) {
        g.method_25294(bx, by, bx + bw, by + bh, 0x88000000);
        Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.ui.waiting"), artCx, artCy - 4, 0xFFFFFFFF, 1f);
    }

    // ---- comets --------------------------------------------------------------------------------

    /** Rarity colour of result i, read through its drop. */
    private int rarityColor(int resultPos) {
        return Gfx.rarityColor(resultCase.drop(results[resultPos]).rarity());
    }

    /**
     * Comet i launches at i*0.2 s and takes 1.35 s, with u as its 0..1 progress. For ten pulls,
     * endT=9*0.2+1.35=3.15, so the reveal begins after 3.7 s; a single pull reveals after 1.9 s.
     */
    private void drawComets(class_332 g) {
        float t = (System.nanoTime() - cometStart) / 1e9f;
        int n = results.length;
        float endT = (n - 1) * COMET_GAP + COMET_SECONDS;
        g.method_25294(bx, by, bx + bw, by + bh, 0x55000000);
        for (int i = 0; i < n; i++) {
            float u = (t - i * COMET_GAP) / COMET_SECONDS;
            if (u < 0f) {
                continue;
            }
            int color = rarityColor(i);
            if (!launched[i]) {
                launched[i] = true;
                // The launch tick's pitch rises with the index, from 1.2 up to 1.92 for the tenth
                // comet.
                Sounds.tick(1.2f + 0.08f * i);
            }
            // On arrival the comet bursts; EPIC and higher play their win sound, anything lower a
            // high click.
            if (u >= 1f) {
                if (!arrived[i]) {
                    arrived[i] = true;
                    burst(i, color);
                    Rarity r = resultCase.drop(results[i]).rarity();
                    if (r.ordinal() >= Rarity.EPIC.ordinal()) {
                        Sounds.win(r);
                    } else {
                        Sounds.click(1.6f);
                    }
                }
                // Converts time since arrival into 0..1 over 0.4 s. Example: 0.2 s after arrival
                // gives tt=0.5, radius 6+17=23 and alpha 40.
                float tt = (u - 1f) * COMET_SECONDS / 0.4f; // impact ring, expands and fades over 0.4 s
                if (tt < 1f) {
                    float[] e = end(i);
                    int rad = 6 + Math.round(tt * 34f);
                    Gfx.circle(g, Math.round(e[0]), Math.round(e[1]), rad,
                            Gfx.withAlpha(color, Math.round(80f * (1f - tt))));
                }
                continue;
            }
            drawComet(g, i, u, color);
        }
        updateSparks(g);
        // The extra 0.55 s lets the last ring and sparks play before the cards appear.
        if (t > endT + 0.55f) {
            beginReveal();
        }
    }

    private float[] start(int i) {
        // Random x spot along the top, slight y jitter so parallel flights do not overlap.
        float sx = -20f + seeds[i][0] * vw * 0.35f;
        float sy = -24f - seeds[i][1] * 30f;
        return new float[]{sx, sy};
    }

    private float[] end(int i) {
        // Landings scatter ±22 px horizontally and ±12 px vertically around the crate centre. The
        // seeds are used in swapped roles, so a comet's landing offset does not simply mirror its
        // start.
        float ex = artCx + (seeds[i][1] - 0.5f) * 44f;
        float ey = artCy + (seeds[i][0] - 0.5f) * 24f;
        return new float[]{ex, ey};
    }

    private void drawComet(class_332 g, int i, float u, int color) {
        float[] s = start(i);
        float[] e = end(i);
        // Ease-in position (u^1.7) plus a short trail of fading, shrinking dots behind it.
        for (int k = TAIL; k >= 0; k--) {
            float uk = u - k * 0.014f;
            if (uk < 0f) {
                continue;
            }
            // The 1.7 exponent makes the comet start slow and speed up: at u=0.5, p is about 0.31.
            float p = (float) Math.pow(uk, 1.7);
            float x = s[0] + (e[0] - s[0]) * p;
            float y = s[1] + (e[1] - s[1]) * p;
            // Example: k=20 gives f≈0.048, radius 1 and alpha 10, while k=0 gives radius 5 and
            // alpha 202. Dots with a radius under 3 are drawn as squares instead of circles.
            float f = 1f - k / (float) (TAIL + 1);
            int r = Math.max(1, Math.round(5f * f * f));
            int a = Math.min(255, Math.round(192f * f * f) + 10);
            int c = Gfx.withAlpha(color, a);
            if (r >= 3) {
                Gfx.circle(g, Math.round(x), Math.round(y), r, c);
            } else {
                int px = Math.round(x), py = Math.round(y);
                g.method_25294(px - r, py - r, px + r, py + r, c);
            }
        }
        // Head on top: soft glow + white-hot core + a faint sparkle cross.
        float p = (float) Math.pow(u, 1.7);
        int hx = Math.round(s[0] + (e[0] - s[0]) * p);
        int hy = Math.round(s[1] + (e[1] - s[1]) * p);
        Gfx.circle(g, hx, hy, 8, Gfx.withAlpha(color, 64));
        Gfx.circle(g, hx, hy, 5, Gfx.withAlpha(color, 160));
        Gfx.circle(g, hx, hy, 3, 0xFFFFFFFF);
        sparkle(g, hx, hy, 9, Gfx.withAlpha(0xFFFFFF, 170));
    }

    /**
     * Spawns 16 sparks at the landing point, each with a random direction, a speed of 30..120 px/s
     * and a life of 0.5..1 s.
     */
    private void burst(int i, int color) {
        float[] e = end(i);
        for (int k = 0; k < 16; k++) {
            Spark s = new Spark();
            double ang = rng.nextDouble() * Math.PI * 2;
            float sp = 30f + rng.nextFloat() * 90f;
            s.x = e[0];
            s.y = e[1];
            s.vx = (float) Math.cos(ang) * sp;
            s.vy = (float) Math.sin(ang) * sp;
            s.maxLife = 0.5f + rng.nextFloat() * 0.5f;
            s.life = s.maxLife;
            s.color = color;
            sparks.add(s);
        }
    }

    /** Moves the burst particles and draws the living ones as fading 2x2 rects. */
    private void updateSparks(class_332 g) {
        // frameDelta is used in the same units as life and the per-second velocities.
        float dt = frameDelta;
        // Iterates backward so removing a dead spark does not skip the next one.
        for (int i = sparks.size() - 1; i >= 0; i--) {
            Spark s = sparks.get(i);
            s.life -= dt;
            if (s.life <= 0f) {
                sparks.remove(i);
                continue;
            }
            s.x += s.vx * dt;
            s.y += s.vy * dt;
            s.vy += 60f * dt; // a touch of gravity after the burst
            int a = Math.round(255f * (s.life / s.maxLife));
            int px = Math.round(s.x), py = Math.round(s.y);
            g.method_25294(px, py, px + 2, py + 2, Gfx.withAlpha(s.color, a));
        }
    }

    /**
     * The guard makes the reveal start once, whether the comets finish or a click skips them. A
     * skip also leaves the remaining per-comet sounds unplayed.
     */
    private void beginReveal() {
        if (state != State.COMETS) {
            return;
        }
        state = State.REVEAL;
        revealStart = System.nanoTime();
        ClientGacha.pity = resultPity;
        // Adds this pull's results to CaseOpenScreen's shared sessionOpened count.
        CaseOpenScreen.sessionOpened += results.length;
        // One win sound for the whole pull, keyed by its best prize (at least RARE).
        Rarity best = Rarity.RARE;
        for (int idx : results) {
            Rarity r = resultCase.drop(idx).rarity();
            if (r != Rarity.NULL && r.ordinal() > best.ordinal()) {
                best = r;
            }
        }
        Sounds.win(best);
    }

    // ---- result cards --------------------------------------------------------------------------

    private class_1799 stack(int dropIndex) {
        // Builds each drop's stack once per result and reuses it for the icon, count and name.
        return stackCache.computeIfAbsent(dropIndex, k -> resultCase.drop(k).newStack());
    }

    private void drawReveal(class_332 g) {
        float rt = (System.nanoTime() - revealStart) / 1e9f;
        int n = results.length;
        g.method_25294(0, NAV_H, vw, vh, 0xD0070A12);

        int gap = 5;
        int cw, chh;
        // One card is 100 px wide and 190 px tall when space allows. Example for ten cards at
        // vw=400: cw=min(56, 331/10)=33 and chh=69. Either height is capped to fit below the nav
        // bar.
        if (n == 1) {
            cw = Math.min(100, vw - 40);
            chh = Math.round(cw * 1.9f);
        } else {
            cw = Math.min(56, (vw - 24 - (n - 1) * gap) / n);
            chh = Math.round(cw * 2.1f);
        }
        int maxH = vh - NAV_H - 50;
        if (chh > maxH) {
            chh = maxH;
        }
        int total = n * cw + (n - 1) * gap;
        int x0 = (vw - total) / 2;
        int y0 = NAV_H + (vh - NAV_H - chh) / 2 - 4;

        Gfx.textCenteredShadow(g, field_22793, Gfx.tr("mitezo.gacha.result"), vw / 2f, y0 - 16, 0xFFFFE9A3, 1.2f);

        for (int i = 0; i < n; i++) {
            // Cards fade in one after another, 0.1 s apart, each over 0.35 s. The ease-out e
            // slides each card up 16 px. Example: card 3 at rt=0.475 has ap=0.5 and e=0.75, so it
            // sits 4 px low.
            float ap = Math.max(0f, Math.min(1f, (rt - i * REVEAL_GAP) / 0.35f));
            if (ap <= 0f) {
                continue;
            }
            float e = 1f - (1f - ap) * (1f - ap);
            int x = x0 + i * (cw + gap);
            int y = y0 + Math.round((1f - e) * 16f);
            drawResultCard(g, x, y, cw, chh, results[i], ap, rt, i);
        }
        // The hint appears after 0.6 s; the mouse handler accepts the closing click after 0.5 s.
        if (rt > 0.6f) {
            float pulse = (float) (0.5 + 0.5 * Math.sin(rt * 4f));
            Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.gacha.continue"), vw / 2f, y0 + chh + 12,
                    Gfx.withAlpha(0xFFFFFF, Math.round(120f + 120f * pulse)), 0.9f);
        }
    }

    /** Multiplies an ARGB colour's alpha by k (fade-in during the reveal). */
    private static int aMul(int argb, float k) {
        // Example: alpha 0xFF with k=0.5 gives round(127.5)=128; k is clamped to 0..1.
        int a = Math.round(((argb >>> 24) & 0xFF) * Math.max(0f, Math.min(1f, k)));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    private void drawResultCard(class_332 g, int x, int y, int w, int h, int dropIndex,
                                float ap, float rt, int i) {
        Drop d = resultCase.drop(dropIndex);
        Rarity rar = d.rarity();
        int rc = Gfx.rarityColor(rar);
        // ARCANE and above get a pulsing halo, phase-shifted by card index so neighbouring halos
        // do not pulse together.
        boolean top = rar != Rarity.NULL && rar.ordinal() >= Rarity.ARCANE.ordinal();
        if (top) {
            float pulse = (float) (0.5 + 0.5 * Math.sin(rt * 4f + i));
            g.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, Gfx.withAlpha(rc, Math.round(0x45 * pulse * ap)));
        }
        g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, aMul(0xFF000000, ap));
        g.method_25294(x, y, x + w, y + h, aMul(rc, ap));
        // Dark inner body with a rarity tint at the top.
        g.method_25296(x + 2, y + 2, x + w - 2, y + h - 2,
                aMul(Gfx.shade(rc, 0.7f), ap), aMul(0xFF141A26, ap));
        g.method_25294(x + 2, y + 2, x + w - 2, y + 3, aMul(0x66FFFFFF, ap)); // gloss line

        // Item, stars and name are drawn only once a card is past 0.55 of its fade, and then at
        // full opacity.
        if (ap > 0.55f) {
            // Fits the 16 px item to the card width less 10 px, with a cap of 4 for a single card
            // and 2.6 otherwise. Example: w=33 gives 1.4375, and w=100 is capped at 4, a 64 px
            // item.
            float sc = Math.min((w - 10) / 16f, n1(results.length) ? 4f : 2.6f);
            Gfx.item(g, stack(dropIndex), x + (w - 16f * sc) / 2f, y + h * 0.12f, sc);

            // Stars (one per rarity tier, at most six).
            int stars = Math.min(6, rar == Rarity.NULL ? 1 : rar.ordinal() + 1);
            // Stars are spaced 6 px apart, and the row is centred on the card.
            int sx = x + w / 2 - (stars * 6 - 2) / 2;
            int sy = Math.round(y + h * 0.12f + 16f * sc + 8f);
            for (int s = 0; s < stars; s++) {
                Gfx.diamond(g, sx + s * 6 + 2, sy, 2, rc);
            }
            if (d.count() > 1) {
                Gfx.textRight(g, field_22793, "x" + stack(dropIndex).method_7947(), x + w - 3, y + 4, 0xFFFFFFFF, 0.7f);
            }
            String name = stack(dropIndex).method_7964().getString();
            List<String> lines = wrap(name, 0.5f, w - 6, 3);
            // The name is anchored to the card bottom but never placed above the star row.
            float ty = Math.max(sy + 8, y + h - 8 - lines.size() * 6);
            for (String line : lines) {
                Gfx.textCentered(g, field_22793, line, x + w / 2f, ty, 0xFFE6E9ED, 0.5f);
                ty += 6;
            }
        }
        Gfx.rarityBar(g, x + 2, y + h - 4, x + w - 2, y + h - 2, rar);
    }

    private static boolean n1(int n) {
        return n == 1;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private List<String> wrap(String text, float scale, float maxW, int maxLines) {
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
        if (cur.length() > 0) {
            out.add(cur.toString());
        }
        while (out.size() > maxLines) {
            String last = out.remove(out.size() - 1);
            out.set(out.size() - 1, out.get(out.size() - 1) + " " + last);
        }
        return out;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only button 0 is handled here, with coordinates divided by ui to match the layout.
        // During the animation states every click is consumed: WAITING ignores it, COMETS skips to
        // the reveal, and REVEAL closes after 0.5 s. In IDLE, boxes are tested in registration
        // order and the first hit runs. Anything else falls through to the base class.
        if (event.method_74245() == 0) {
            double mx = event.comp_4798() / ui;
            double my = event.comp_4799() / ui;
            if (navClicked(mx, my, NAV_CASES)) {
                return true;
            }
            switch (state) {
                case WAITING -> { return true; }
                case COMETS -> { beginReveal(); return true; }
                case REVEAL -> {
                    if (System.nanoTime() - revealStart > 500_000_000L) {
                        state = State.IDLE;
                        Sounds.click(1.1f);
                    }
                    return true;
                }
                default -> {
                    for (int i = 0; i < rects.size(); i++) {
                        int[] r = rects.get(i);
                        if (inside(mx, my, r[0], r[1], r[2], r[3])) {
                            actions.get(i).run();
                            return true;
                        }
                    }
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }
}
