/*
 * Runs a client-side case battle against a bot in four phases. SELECT builds a list of case
 * indices from a scrollable grid. start() sends that list to the server, and WAIT shows a spinner
 * until onResult delivers the outcome or six seconds pass. handleResult checks the payload and
 * turns each case into a Round whose two random strips hold the server's chosen drops at one fixed
 * index; PLAY then animates one round per fixed time slice, easing a marker onto that index, and
 * DONE shows both sides' items. Every frame clears and refills the hit list while drawing, so
 * clicks are always tested against the rectangles of the last drawn frame.
 */
package com.mitezo.client.gui;

import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.cases.GachaRotation;
import com.mitezo.cases.Rarity;
import com.mitezo.client.ClientState;
import com.mitezo.econ.Prices;
import com.mitezo.net.BattlePayload;
import com.mitezo.net.BattleResultPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
 * The case battle screen. Player picks 5-10 cases, confirms, and the fight plays out with
 * two reels per round: VERTICAL (two vertical reels side by side) or ROULETTE (two
 * horizontal strips with a shared center marker).
 */
@Environment(EnvType.CLIENT)
public final class BattleScreen extends BaseCaseScreen {
    /** Round duration in vertical mode. */
    public static final long V_ROUND_NANOS = 2_500_000_000L;
    /** Round duration in roulette mode. */
    public static final long R_ROUND_NANOS = 5_000_000_000L;

    /**
     * Fraction of each round spent spinning; the rest holds the result. That gives 2.0 s spin plus
     * 0.5 s hold in vertical mode, and 4.0 s plus 1.0 s in roulette mode.
     */
    private static final float SPIN_PART = 0.8f;
    /**
     * Six seconds; checked only inside drawWait, so the timeout fires while the screen is being
     * drawn.
     */
    private static final long WAIT_TIMEOUT_NANOS = 6_000_000_000L;

    /**
     * Moves SELECT to WAIT in start(), WAIT to PLAY on a valid result, and PLAY to DONE when time
     * runs out. It returns to SELECT on any error, on timeout, or on AGAIN.
     */
    @Environment(EnvType.CLIENT)
    private enum Phase { SELECT, WAIT, PLAY, DONE }

    /** Clickable zones, rebuilt each frame, with left- and right-click actions. */
    @Environment(EnvType.CLIENT)
    private static final class Hit {
        /**
         * r holds x, y, width and height. Either action may be null, and a null action still
         * consumes the click.
         */
        final int[] r; final Runnable left, right;
        Hit(int[] r, Runnable left, Runnable right) { this.r = r; this.left = left; this.right = right; }
    }

    /**
     * Animation data for one case: the server's winning drop for each side placed inside a random
     * strip of drop indices.
     */
    @Environment(EnvType.CLIENT)
    private static final class Round {
        CaseDef def;
        /**
         * Indices into def.drops(); handleResult range-checks them before a Round is built.
         */
        int pDrop, bDrop;
        /**
         * Each strip has length pos + 8, and the side's real drop sits at index pos.
         */
        int[] pStrip, bStrip;
        /**
         * Shared by both strips, so both markers stop on the same cell index.
         */
        int pos;
        /**
         * Random offsets within ±0.32 of a cell, so the marker lands at a varied point inside the
         * winning cell rather than dead center.
         */
        float pJit, bJit;
        boolean soundDone;
        /**
         * MIN_VALUE means no cell has been seen yet, so the first frame records a cell without
         * playing a tick.
         */
        int lastTickCell = Integer.MIN_VALUE;
    }

    /**
     * Only drives visuals (filler cells, stop position, jitter); winners and totals come from the
     * server payload.
     */
    private final Random rng = new Random();
    private final List<Hit> hits = new ArrayList<>();

    // Selection state
    private final List<CaseDef> eligible = new ArrayList<>();
    /**
     * Case indices in pick order; duplicates are allowed, and the card badge counts them.
     */
    private final List<Integer> picked = new ArrayList<>();
    /**
     * roulette follows the toggle buttons; playRoulette is copied from it in start() and drives
     * layout and timing of the battle in progress.
     */
    private boolean roulette = false;
    private boolean playRoulette = false;
    /**
     * Grid scroll in pixels, clamped every frame to 0..gridMaxScroll.
     */
    private float gridScroll = 0;
    private int gridMaxScroll = 0;
    private int gridX, gridY, gridW, gridH;
    private String msg = null;
    private boolean msgGood = false;
    private long msgNanos = 0;

    // Flow
    private Phase phase = Phase.SELECT;
    /**
     * Time the request was sent; drawWait compares against it for the timeout.
     */
    private long waitNanos = 0;

    // Battle playback
    private final List<Round> rounds = new ArrayList<>();
    private long startNanos = 0, doneNanos = 0;
    private boolean playerWon = false;
    /**
     * Server totals shown in DONE; the headers during PLAY instead sum cached prices of finished
     * rounds.
     */
    private long playerTotal = 0, botTotal = 0;

    // Caches
    private final Map<Long, class_1799> stackCache = new HashMap<>();
    private final Map<Long, String> nameCache = new HashMap<>();
    private final Map<Long, Long> valueCache = new HashMap<>();

    public BattleScreen() {
        super(class_2561.method_43471("mitezo.battle.title"));
        // The eligible list is filled once at construction, so the grid keeps the same cases while
        // this screen lives.
        for (CaseDef d : Cases.all()) if (GachaRotation.eligible(d)) eligible.add(d);
    }

    @Override protected boolean closeOnOpenKey() { return false; }

    /**
     * Resolves a translation key with a fallback text and format arguments, returning plain text.
     */
    private static String t(String key, String fallback, Object... args) {
        return class_2561.method_48322(key, fallback, args).getString();
    }

    /** Called when a battle result arrives from the server. */
    public static void onResult(class_310 mc, BattleResultPayload p) {
        // Forwards the payload only if mc.field_1755 holds a BattleScreen; otherwise the result is
        // dropped.
        if (mc.field_1755 instanceof BattleScreen s) s.handleResult(p);
    }

    /**
     * Stamps the time so drawSelect can show the text for three seconds.
     */
    private void message(String text, boolean good) { msg = text; msgGood = good; msgNanos = System.nanoTime(); }

    private void handleResult(BattleResultPayload p) {
        // Results are accepted only while waiting, so an answer arriving after the timeout or
        // after a reset is ignored.
        if (phase != Phase.WAIT) return;
        if (p.code() != BattleResultPayload.OK) {
            phase = Phase.SELECT;
            switch (p.code()) {
                case BattleResultPayload.ERR_MONEY ->
                    message(t("mitezo.msg.no_money", "Not enough coins"), false);
                case BattleResultPayload.ERR_BUSY ->
                    message(t("mitezo.crash.err_busy", "Busy, try again"), false);
                default ->
                    message(t("mitezo.battle.err_bad", "These cases can't be used in a battle"), false);
            }
            return;
        }
        // All three arrays must have the same non-zero length, since round i reads index i from
        // each.
        int n = p.caseIds().length;
        if (n == 0 || p.playerDrops().length != n || p.botDrops().length != n) {
            phase = Phase.SELECT;
            message(t("mitezo.battle.err_bad", "These cases can't be used in a battle"), false);
            return;
        }
        rounds.clear();
        // Build each round's strips around the real winners.
        for (int i = 0; i < n; i++) {
            // Verify case ID is valid before using it
            if (!Cases.isValid(p.caseIds()[i])) {
                // Any bad entry discards the rounds built so far, so a half-built battle never
                // plays.
                rounds.clear();
                phase = Phase.SELECT;
                message(t("mitezo.battle.err_bad", "These cases can't be used in a battle"), false);
                return;
            }
            CaseDef def = Cases.get(p.caseIds()[i]);
            int pd = p.playerDrops()[i], bd = p.botDrops()[i];
            // Both drop indices must lie in 0..drops().size()-1 because drawCell and value look
            // them up directly.
            if (pd < 0 || pd >= def.drops().size() || bd < 0 || bd >= def.drops().size()) {
                rounds.clear();
                phase = Phase.SELECT;
                message(t("mitezo.battle.err_bad", "These cases can't be used in a battle"), false);
                return;
            }
            Round r = new Round();
            r.def = def;
            r.pDrop = pd;
            r.bDrop = bd;
            // Roulette stops 28..32 cells in and vertical stops 18..21 cells in, giving the longer
            // roulette spin more cells to pass.
            r.pos = playRoulette ? 28 + rng.nextInt(5) : 18 + rng.nextInt(4);
            // Both strips use the same pos, so each side's real drop ends exactly under its
            // marker.
            r.pStrip = buildStrip(def, r.pos, pd);
            r.bStrip = buildStrip(def, r.pos, bd);
            // nextFloat in [0,1) maps to [-0.32, 0.32) cells.
            r.pJit = (rng.nextFloat() * 2f - 1f) * 0.32f;
            r.bJit = (rng.nextFloat() * 2f - 1f) * 0.32f;
            rounds.add(r);
        }
        playerWon = p.playerWon();
        playerTotal = p.playerTotal();
        botTotal = p.botTotal();
        // All PLAY timing is measured from this instant, and round i occupies [i*dur, (i+1)*dur).
        startNanos = System.nanoTime();
        phase = Phase.PLAY;
        Sounds.click(1.4f);
    }

    private int[] buildStrip(CaseDef def, int pos, int winner) {
        // Eight spare cells follow the winner so the reel stays filled past the marker. For
        // example, pos 20 gives 28 cells with filler at 21..27. Filler comes from def.rollIndex,
        // so it follows the case's own roll.
        int[] s = new int[pos + 8];
        for (int i = 0; i < s.length; i++) s[i] = def.rollIndex(rng);
        s[pos] = winner;
        return s;
    }

    // ===== caches =====

    private static long key(CaseDef def, int drop) { return ((long) def.index << 20) | drop; }

    /**
     * Keys pack def.index above bit 20 and the drop in the low 20 bits, so entries stay distinct
     * while drop is below 1,048,576.
     */
    private class_1799 stack(CaseDef def, int drop) {
        return stackCache.computeIfAbsent(key(def, drop), k -> def.drop(drop).newStack());
    }

    private String name(CaseDef def, int drop) {
        // Built from the cached stack, so a name lookup never creates a second stack.
        return nameCache.computeIfAbsent(key(def, drop), k -> stack(def, drop).method_7964().getString());
    }

    private long value(CaseDef def, int drop) {
        return valueCache.computeIfAbsent(key(def, drop), k -> {
            class_1799 s = stack(def, drop);
            // An empty stack is priced at 0 without calling Prices.
            return s.method_7960() ? 0L : Prices.stack(s);
        });
    }

    // ===== rendering =====

    @Override
    protected void drawContent(class_332 g) {
        // Hits are rebuilt from scratch each frame; stale rectangles from another phase must not
        // stay clickable.
        hits.clear();
        drawNav(g, -1);
        switch (phase) {
            case SELECT -> drawSelect(g);
            case WAIT -> drawWait(g);
            case PLAY -> drawPlay(g);
            case DONE -> drawDone(g);
        }
    }

    private int selectedCost() {
        long total = 0;
        // Invalid indices are skipped. Each case costs its price plus KEY_PRICE unless noKey is
        // set, so two keyed cases at 100 with KEY_PRICE 50 cost 300.
        for (int idx : picked) {
            if (Cases.isValid(idx)) {
                CaseDef d = Cases.get(idx);
                total += d.price + (d.noKey ? 0 : Cases.KEY_PRICE);
            }
        }
        // Summed as long and clamped so a huge total cannot wrap to a negative int.
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    private void addHit(int x, int y, int w, int h, Runnable left, Runnable right) {
        hits.add(new Hit(new int[]{x, y, w, h}, left, right));
    }

    // ---- select phase ----

    private void drawSelect(class_332 g) {
        int top = 21;
        Gfx.textShadow(g, this.field_22793, t("mitezo.battle.title", "CaseBattle"), 10, top, 0xFFFFFFFF, 1.2f);
        Gfx.text(g, this.field_22793, t("mitezo.battle.pick", "Pick %s-%s cases. Left click adds, right click removes.",
                        BattlePayload.MIN_CASES, BattlePayload.MAX_CASES),
                10, top + 13, 0xFF9AA4B0, 0.8f);

        // The panel takes a third of the width up to 190 px, and the grid fills what is left to
        // its left with 8 px margins.
        int panelW = Math.min(190, vw / 3);
        int panelX = vw - panelW - 8;
        gridX = 8;
        gridY = top + 26;
        gridW = panelX - 8 - gridX;
        gridH = vh - 18 - gridY;

        // Grid of eligible cases.
        int cardW = 70, cardH = 66, gap = 4;
        // Gap is added to the width so the last card needs no trailing gap. With gridW 300,
        // (300+4)/74 gives 4 columns, and at least 1 column is always used.
        int cols = Math.max(1, (gridW + gap) / (cardW + gap));
        int rows = (eligible.size() + cols - 1) / cols;
        int contentH = rows * (cardH + gap);
        // Scroll range is content height beyond the visible grid. It is re-clamped each frame so a
        // resize that shrinks the content cannot leave the grid scrolled past its end.
        gridMaxScroll = Math.max(0, contentH - gridH);
        gridScroll = Math.max(0, Math.min(gridScroll, gridMaxScroll));

        g.method_25294(gridX - 1, gridY - 1, gridX + gridW + 1, gridY + gridH + 1, 0xFF2A323D);
        g.method_25294(gridX, gridY, gridX + gridW, gridY + gridH, Theme.panel(0xFF12161C));
        g.method_44379(gridX, gridY, gridX + gridW, gridY + gridH);
        for (int i = 0; i < eligible.size(); i++) {
            CaseDef def = eligible.get(i);
            int col = i % cols, row = i / cols;
            int x = gridX + 2 + col * (cardW + gap);
            int y = gridY + 2 + row * (cardH + gap) - Math.round(gridScroll);
            // Cards entirely above or below the grid are neither drawn nor made clickable.
            if (y + cardH < gridY || y > gridY + gridH) continue;
            drawCard(g, def, x, y, cardW, cardH);
            // The hit rectangle is cut to the grid's vertical bounds, so a half-visible card is
            // clickable only on its visible part.
            int cy0 = Math.max(y, gridY), cy1 = Math.min(y + cardH, gridY + gridH);
            if (cy1 > cy0) addHit(x, cy0, cardW, cy1 - cy0, () -> add(def), () -> remove(def.index));
        }
        g.method_44380();

        // Selected panel.
        int py = gridY, ph = gridH;
        g.method_25294(panelX - 1, py - 1, panelX + panelW + 1, py + ph + 1, 0xFF3B4450);
        g.method_25294(panelX, py, panelX + panelW, py + ph, Theme.panel(0xFF1A2027));
        Gfx.textShadow(g, this.field_22793, t("mitezo.battle.selected", "Selected: %s/%s", picked.size(), BattlePayload.MAX_CASES),
                panelX + 8, py + 5, 0xFFE8EBEF, 0.95f);

        // Space reserved at the panel bottom for mode buttons, lobby, cost, message and the battle
        // button.
        int fixedBottom = 86;
        int rowsAvail = ph - 18 - fixedBottom - 8;
        // Row height is the remaining height divided by MAX_CASES, clamped to 8..13 px.
        int rowH = Math.max(8, Math.min(13, rowsAvail / BattlePayload.MAX_CASES));
        int ry = py + 18;
        for (int i = 0; i < picked.size(); i++) {
            int idx = picked.get(i);
            // Invalid indices are skipped but keep their list slot, so removeAt still uses the
            // true position.
            if (!Cases.isValid(idx)) continue;
            CaseDef def = Cases.get(idx);
            boolean hover = inside(panelX + 4, ry, panelW - 8, rowH);
            g.method_25294(panelX + 4, ry, panelX + panelW - 4, ry + rowH, hover ? 0xFF39424E : 0xFF272E37);
            g.method_25294(panelX + 4, ry, panelX + 6, ry + rowH, Gfx.opaque(def.crateRgb));
            String nm = Gfx.ellipsize(this.field_22793, Gfx.tr(def.nameKey()), 0.7f, panelW - 60);
            Gfx.text(g, this.field_22793, nm, panelX + 10, ry + (rowH - 6) / 2f, 0xFFEFF2F6, 0.7f);
            Gfx.textRight(g, this.field_22793, Gfx.money(def.price + (def.noKey ? 0 : Cases.KEY_PRICE)),
                    panelX + panelW - 8, ry + (rowH - 6) / 2f, 0xFFF2C744, 0.7f);
            int at = i;
            // Either mouse button removes this exact entry; the index is captured per row.
            addHit(panelX + 4, ry, panelW - 8, rowH, () -> removeAt(at), () -> removeAt(at));
            ry += rowH + 1;
        }

        // Mode toggle + cost + buttons at the bottom of the panel.
        int my = py + ph - fixedBottom;
        // Two buttons share the width minus 20 px of margins and gap.
        int bw = (panelW - 20) / 2;
        modeButton(g, panelX + 8, my, bw, 14, t("mitezo.battle.mode_vertical", "VERTICAL"), !roulette, false);
        modeButton(g, panelX + 12 + bw, my, bw, 14, t("mitezo.battle.mode_roulette", "ROULETTE"), roulette, true);
        boolean lobbyHover = inside(panelX + 8, my + 17, panelW - 16, 14);
        drawGreenButton(g, panelX + 8, my + 17, panelW - 16, 14, t("mitezo.lobby.button", "LOBBY"), true, lobbyHover);
        // Only a left-click action; a right-click on LOBBY is consumed without effect.
        addHit(panelX + 8, my + 17, panelW - 16, 14, () -> { Sounds.click(1.3f); this.field_22787.method_1507(new LobbyScreen()); }, null);

        int cost = selectedCost();
        Gfx.text(g, this.field_22793, t("mitezo.battle.cost", "Cost:"), panelX + 8, my + 39, 0xFFB8C2CC, 0.85f);
        Gfx.moneyLabel(g, this.field_22793, cost, panelX + 8 + Gfx.width(this.field_22793, t("mitezo.battle.cost", "Cost:"), 0.85f) + 4, my + 38, 0xFFF2C744, 0.9f);

        // The message shows for three seconds after message() stamped it.
        if (msg != null && System.nanoTime() - msgNanos < 3_000_000_000L) {
            Gfx.textCentered(g, this.field_22793, Gfx.ellipsize(this.field_22793, msg, 0.75f, panelW - 8),
                    panelX + panelW / 2f, py + ph - 34, msgGood ? 0xFF7FE38B : 0xFFFF6B6B, 0.75f);
        }

        int sy = py + ph - 24;
        // These flags only change how the button looks; start() repeats the checks.
        boolean can = picked.size() >= BattlePayload.MIN_CASES && picked.size() <= BattlePayload.MAX_CASES;
        boolean afford = ClientState.balance >= cost;
        drawGreenButton(g, panelX + 8, sy, panelW - 16, 18, t("mitezo.battle.start", "BATTLE"),
                can && afford, can && afford && inside(panelX + 8, sy, panelW - 16, 18));
        // Registered even when the button is greyed out, so clicking it still reaches start() and
        // its error messages.
        addHit(panelX + 8, sy, panelW - 16, 18, this::start, null);

        Gfx.text(g, this.field_22793, t("mitezo.battle.hint", "Winner takes all items. Win chance is low - it's a gamble."),
                8, vh - 12, 0xFF7D8896, 0.7f);
    }

    private void modeButton(class_332 g, int x, int y, int w, int h, String label, boolean selected, boolean roul) {
        boolean hover = inside(x, y, w, h);
        // Selected wins over hover for the background color.
        int bg = selected ? 0xFF2E9B44 : hover ? 0xFF39424E : 0xFF272E37;
        g.method_25294(x, y, x + w, y + h, bg);
        g.method_25294(x, y, x + w, y + 1, Gfx.shade(bg, 1.25f));
        g.method_25294(x, y + h - 1, x + w, y + h, Gfx.shade(bg, 0.7f));
        float sc = Gfx.fitScale(this.field_22793, label, 0.8f, 0.5f, w - 6);
        Gfx.textCentered(g, this.field_22793, label, x + w / 2f, y + (h - 8f * sc) / 2f + 0.5f, selected ? 0xFFFFFFFF : 0xFFB8C2CC, sc);
        // Re-clicking the active mode does nothing, not even a sound.
        addHit(x, y, w, h, () -> { if (roulette != roul) { roulette = roul; Sounds.click(1.2f); } }, null);
    }

    private void drawCard(class_332 g, CaseDef def, int x, int y, int w, int h) {
        // Hover also requires the cursor inside the grid, so a card scrolled past the grid edge
        // does not light up there.
        boolean hover = inside(x, y, w, h) && inside(gridX, gridY, gridW, gridH);
        g.method_25294(x, y, x + w, y + h, hover ? 0xFF39424E : 0xFF232A33);
        g.method_25294(x, y, x + w, y + 2, Gfx.opaque(def.crateRgb));
        int ih = 30, iw = CaseIcon.widthFor(def, ih);
        CaseIcon.draw(g, x + (w - iw) / 2, y + 7, iw, ih, def);
        String nm = Gfx.ellipsize(this.field_22793, Gfx.tr(def.nameKey()), 0.65f, w - 4);
        Gfx.textCentered(g, this.field_22793, nm, x + w / 2f, y + 42, 0xFFEFF2F6, 0.65f);
        Gfx.moneyLabel(g, this.field_22793, def.price + (def.noKey ? 0 : Cases.KEY_PRICE), x + 8, y + 53, 0xFFF2C744, 0.7f);
        // Selection count badge.
        int n = 0;
        // Counts duplicates of this case in picked for the xN badge.
        for (int idx : picked) if (idx == def.index) n++;
        if (n > 0) {
            g.method_73198(x, y, w, h, 0xFF39B955);
            Gfx.textRight(g, this.field_22793, "x" + n, x + w - 3, y + 4, 0xFF7FE38B, 0.8f);
        }
    }

    private void add(CaseDef def) {
        // A pick past MAX_CASES is refused with a low click.
        if (picked.size() >= BattlePayload.MAX_CASES) { Sounds.click(0.6f); return; }
        picked.add(def.index);
        Sounds.click(1.3f);
    }

    private void remove(int caseIndex) {
        // Scans from the end, so right-clicking a card removes its most recent pick only.
        for (int i = picked.size() - 1; i >= 0; i--) if (picked.get(i) == caseIndex) { picked.remove(i); Sounds.click(0.9f); return; }
    }

    private void removeAt(int i) {
        // Bounds-checked because the index was captured in an earlier frame.
        if (i >= 0 && i < picked.size()) { picked.remove(i); Sounds.click(0.9f); }
    }

    private void start() {
        // Only the minimum is checked here; add() already blocks going past MAX_CASES.
        if (picked.size() < BattlePayload.MIN_CASES) {
            message(t("mitezo.battle.need_more", "Pick at least %s cases", BattlePayload.MIN_CASES), false);
            Sounds.click(0.6f);
            return;
        }
        if (ClientState.balance < selectedCost()) {
            message(t("mitezo.msg.no_money", "Not enough coins"), false);
            Sounds.click(0.6f);
            return;
        }
        int[] ids = new int[picked.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = picked.get(i);
        // The mode is fixed for this battle, so handleResult and the PLAY timing use the choice
        // that was sent.
        playRoulette = roulette;
        ClientPlayNetworking.send(new BattlePayload(playRoulette ? BattlePayload.BOT_PLAY_ROULETTE : BattlePayload.BOT_PLAY, ids));
        // The picks stay in the list, so returning to SELECT after an error or AGAIN keeps them.
        phase = Phase.WAIT;
        waitNanos = System.nanoTime();
        Sounds.click(1.4f);
    }

    private void drawWait(class_332 g) {
        if (System.nanoTime() - waitNanos > WAIT_TIMEOUT_NANOS) {
            phase = Phase.SELECT;
            message(t("mitezo.err.timeout", "Server did not answer"), false);
            return;
        }
        // Cycles 0 to 3 dots, changing every 400 ms.
        int dots = (int) ((System.nanoTime() / 400_000_000L) % 4);
        Gfx.textCentered(g, this.field_22793, t("mitezo.battle.waiting", "Starting battle") + ".".repeat(dots),
                vw / 2f, vh / 2f - 4, 0xFFE8EBEF, 1.1f);
    }

    // ---- play phase ----

    private long roundNanos() { return playRoulette ? R_ROUND_NANOS : V_ROUND_NANOS; }

    /** Number of rounds whose spin has finished at this point of the battle. */
    private int finishedRounds(long elapsed) {
        // Round r is finished once elapsed reaches r*dur + 0.8*dur. In vertical mode, at 4.6 s
        // rounds 0 and 1 are finished (2.0 s and 4.5 s), so the result is 2.
        long dur = roundNanos();
        int fin = 0;
        for (int r = 0; r < rounds.size(); r++) {
            if (elapsed >= r * dur + (long) (dur * SPIN_PART)) fin = r + 1;
        }
        return fin;
    }

    private long sideTotal(boolean player, int finished) {
        long sum = 0;
        // Only finished rounds count, so a side's header total grows as each spin stops.
        for (int i = 0; i < finished && i < rounds.size(); i++) {
            Round r = rounds.get(i);
            sum += value(r.def, player ? r.pDrop : r.bDrop);
        }
        return sum;
    }

    private void drawPlay(class_332 g) {
        long now = System.nanoTime();
        long elapsed = now - startNanos;
        long dur = roundNanos();
        int n = rounds.size();

        // Once all slices have passed, the last hold is over and the battle switches to DONE.
        if (elapsed >= n * dur) {
            phase = Phase.DONE;
            doneNanos = now;
            if (playerWon) Sounds.win(Rarity.MYTHIC); else Sounds.click(0.5f);
            return;
        }

        // Index of the current round's time slice, capped at the last round.
        int ri = (int) Math.min(n - 1, elapsed / dur);
        Round round = rounds.get(ri);
        long local = elapsed - ri * dur;
        float spinNanos = dur * SPIN_PART;
        // Spin progress 0..1 within the round; it stays at 1 during the hold.
        float t = Math.min(1f, local / spinNanos);
        // Ease-out curve: vertical uses 1-(1-t)^3, so at t 0.5 the marker has covered 87.5% of its
        // travel; roulette's exponent 3.6 slows the end further.
        float ease = 1f - (float) Math.pow(1f - t, playRoulette ? 3.6 : 3.0);
        boolean finished = t >= 1f;
        // Used for header totals and history, so a round counts as soon as its spin stops.
        int fin = finishedRounds(elapsed);

        // soundDone makes the win sound play once per round, pitched to the player's drop rarity.
        if (finished && !round.soundDone) { round.soundDone = true; Sounds.win(round.def.drop(round.pDrop).rarity()); }

        int top = 21;
        Gfx.textCenteredShadow(g, this.field_22793, t("mitezo.battle.round", "Round %s/%s", ri + 1, n),
                vw / 2f, top, 0xFFFFFFFF, 1.1f);
        Gfx.textCentered(g, this.field_22793, Gfx.tr(round.def.nameKey()), vw / 2f, top + 12,
                Gfx.rarityColor(Rarity.LEGENDARY), 0.85f);

        if (playRoulette) drawRouletteMode(g, round, ease, finished, fin);
        else drawVerticalMode(g, round, ease, finished, fin);
    }

    // ---- vertical reels ----

    private void drawVerticalMode(class_332 g, Round round, float ease, boolean finished, int fin) {
        // Two columns up to 150 px wide sit either side of a 30 px gap at screen center.
        int colW = Math.min(150, (vw - 60) / 2);
        int gapC = 30;
        int xYou = vw / 2 - gapC / 2 - colW;
        int xBot = vw / 2 + gapC / 2;
        int reelTop = 59;
        // Reel height fills the screen below the headers and keeps 52 px for history, but never
        // goes below 80 px.
        int reelH = Math.max(80, vh - reelTop - 52);
        // Cells are 44 px tall, with a 48 px step between starts.
        int ch = 44, step = ch + 4;

        drawHeader(g, xYou, reelTop - 12, colW, t("mitezo.battle.you", "YOU"), sideTotal(true, fin), 0xFF7FE38B);
        drawHeader(g, xBot, reelTop - 12, colW, t("mitezo.battle.bot", "BOT"), sideTotal(false, fin), 0xFFE0B36B);

        // Marker positions are in cell units; the spin starts 1.6 cells into the strip.
        float mStart = 1.6f;
        // The target is the winner's center, since 22/48 is about 0.458 cells in. With jitter
        // ±0.32 the stop falls between 0.138 and 0.778, inside the 0.917-cell card. Example: pos
        // 20, jitter 0.1 gives about 20.558.
        float endP = round.pos + (ch / 2f) / step + round.pJit;
        float endB = round.pos + (ch / 2f) / step + round.bJit;
        float mP = mStart + (endP - mStart) * ease;
        float mB = mStart + (endB - mStart) * ease;
        // A tick plays each time the player's marker enters a new whole cell; only the player's
        // reel drives ticks.
        int cell = (int) Math.floor(mP);
        if (!finished && cell != round.lastTickCell) {
            // Pitch falls from 1.4 at the start to 0.9 as the spin slows.
            if (round.lastTickCell != Integer.MIN_VALUE) Sounds.tick(0.9f + 0.5f * (1f - ease));
            round.lastTickCell = cell;
        }

        // Both reels use round.pos as the winner index, because the two strips share it.
        drawVReel(g, round, round.pStrip, round.pos, xYou, reelTop, colW, reelH, ch, step, mP, finished, round.pDrop);
        drawVReel(g, round, round.bStrip, round.pos, xBot, reelTop, colW, reelH, ch, step, mB, finished, round.bDrop);

        // History row under the reels.
        int hy = reelTop + reelH + 6;
        drawHistory(g, xYou, hy, colW, true, fin);
        drawHistory(g, xBot, hy, colW, false, fin);
    }

    private void drawVReel(class_332 g, Round round, int[] strip, int winnerPos,
                           int x, int y, int w, int h, int ch, int step, float markerCells,
                           boolean finished, int winnerDrop) {
        g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3A414B);
        g.method_25294(x, y, x + w, y + h, 0xFF14171C);

        // Offsets the strip so strip position markerCells lands at the reel's vertical center.
        float scroll = markerCells * step - h / 2f;
        // Only cells overlapping the reel, plus one spare on each side, are drawn, clamped to the
        // strip's bounds.
        int first = Math.max(0, (int) Math.floor(scroll / step) - 1);
        int last = Math.min(strip.length - 1, (int) Math.floor((scroll + h) / step) + 1);
        g.method_44379(x, y, x + w, y + h);
        for (int i = first; i <= last; i++) {
            int cy = y + Math.round(i * step - scroll);
            // When the spin ends, every cell except the winner is dimmed and the winner gets a
            // rarity-colored outline.
            drawCell(g, round.def, strip[i], x + 4, cy, w - 8, ch, finished && i != winnerPos);
            if (finished && i == winnerPos) {
                int rc = Gfx.rarityColor(round.def.drop(winnerDrop).rarity());
                g.method_73198(x + 3, cy - 1, w - 6, ch + 2, rc);
            }
        }

        // Center window between two fade bands + markers on both sides.
        g.method_25296(x, y, x + w, y + 16, 0xE014171C, 0x0014171C);
        // Gradients fade the strip into the background over 16 px at the top and bottom edges.
        g.method_25296(x, y + h - 16, x + w, y + h, 0x0014171C, 0xE014171C);
        g.method_44380();
        // The gold line sits at the reel center, where the scroll math puts markerCells.
        int my = y + h / 2;
        int gold = 0xFFFFC133;
        g.method_25294(x - 4, my - 1, x + w + 4, my + 1, gold);
        // Each side gets a small arrow whose column shrinks from 9 px to 1 px over five columns.
        for (int r = 0; r < 5; r++) {
            g.method_25294(x - 8 + r, my - 4 + r, x - 7 + r, my + 5 - r, gold);
            g.method_25294(x + w + 7 - r, my - 4 + r, x + w + 8 - r, my + 5 - r, gold);
        }
    }

    // ---- roulette mode (two horizontal strips with a center marker) ----

    private void drawRouletteMode(class_332 g, Round round, float ease, boolean finished, int fin) {
        // Strip height is half of what remains after 135 px of other content, clamped to 44..64.
        // With vh 255, (255-135)/2 = 60, giving cells of 52 and a 56 px step.
        int stripH = Math.max(44, Math.min(64, (vh - 15 - 120) / 2));   // scene top area
        int cs = stripH - 8;                                             // cell size
        int step = cs + 4;
        int topY = 61;
        // 22 px between the strips leaves room for the BOT header.
        int botY = topY + stripH + 22;                                   // label space between
        int x0 = 8, w = vw - 16;

        drawHeader(g, x0, topY - 12, w, t("mitezo.battle.you", "YOU"), sideTotal(true, fin), 0xFF7FE38B);
        drawHeader(g, x0, botY - 12, w, t("mitezo.battle.bot", "BOT"), sideTotal(false, fin), 0xFFE0B36B);

        // Starts 2.2 cells into the strip; the target uses the same winner-center plus jitter
        // formula as the vertical reels.
        float mStart = 2.2f;
        float endP = round.pos + (cs / 2f) / step + round.pJit;
        float endB = round.pos + (cs / 2f) / step + round.bJit;
        float mP = mStart + (endP - mStart) * ease;
        float mB = mStart + (endB - mStart) * ease;
        int cell = (int) Math.floor(mP);
        if (!finished && cell != round.lastTickCell) {
            if (round.lastTickCell != Integer.MIN_VALUE) Sounds.tick(0.9f + 0.5f * (1f - ease));
            round.lastTickCell = cell;
        }

        drawHStrip(g, round, round.pStrip, x0, topY, w, stripH, cs, step, mP, finished, round.pDrop);
        drawHStrip(g, round, round.bStrip, x0, botY, w, stripH, cs, step, mB, finished, round.bDrop);

        // Marker across both strips at screen center.
        int mx = vw / 2, gold = 0xFFFFC133;
        // One gold line spans both strips, since both scroll so that their marker position sits at
        // the same x.
        g.method_25294(mx - 1, topY - 3, mx + 1, botY + stripH + 3, gold);
        for (int r = 0; r < 6; r++) {
            // Arrows point inward, above the top strip and below the bottom strip, widening from 1
            // px to 11 px.
            g.method_25294(mx - (5 - r), topY - 9 + r, mx + (5 - r) + 1, topY - 8 + r, gold);
            g.method_25294(mx - (5 - r), botY + stripH + 8 - r, mx + (5 - r) + 1, botY + stripH + 9 - r, gold);
        }

        // Per-round history row below the strips.
        int hy = botY + stripH + 14;
        // The history is split in two halves with a 12 px gap between them.
        drawHistory(g, x0, hy, w / 2 - 6, true, fin);
        drawHistory(g, x0 + w / 2 + 6, hy, w / 2 - 6, false, fin);
    }

    private void drawHStrip(class_332 g, Round round, int[] strip, int x, int y, int w, int h,
                            int cs, int step, float markerCells, boolean finished, int winnerDrop) {
        g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF3A414B);
        g.method_25294(x, y, x + w, y + h, 0xFF14171C);

        // Same centering as drawVReel, but horizontal: markerCells lands at the strip's middle.
        float scroll = markerCells * step - w / 2f;
        int first = Math.max(0, (int) Math.floor(scroll / step) - 1);
        int last = Math.min(strip.length - 1, (int) Math.floor((scroll + w) / step) + 1);
        g.method_44379(x, y, x + w, y + h);
        for (int i = first; i <= last; i++) {
            int cx = x + Math.round(i * step - scroll);
            // Winner index is round.pos, which both strips share.
            drawCell(g, round.def, strip[i], cx, y + 4, cs, h - 8, finished && i != round.pos);
            if (finished && i == round.pos) {
                int rc = Gfx.rarityColor(round.def.drop(winnerDrop).rarity());
                g.method_73198(cx - 1, y + 3, cs + 2, h - 6, rc);
            }
        }

        // Side fades at both ends of the strip.
        for (int i = 0; i < 10; i++) {
            // Ten 3 px bands at each end, with alpha falling from 220 at the edge to 22 inward.
            int a = (10 - i) * 22;
            int col = (a << 24) | 0x14171C;
            g.method_25294(x + i * 3, y, x + i * 3 + 3, y + h, col);
            g.method_25294(x + w - i * 3 - 3, y, x + w - i * 3, y + h, col);
        }
        g.method_44380();
    }

    private void drawHeader(class_332 g, int x, int y, int w, String label, long total, int color) {
        Gfx.textShadow(g, this.field_22793, label, x, y, color, 0.95f);
        String s = Gfx.money(total);
        // The money label is right-aligned using its text width plus 10 px.
        float sw = Gfx.width(this.field_22793, s, 0.9f) + 10;
        Gfx.moneyLabel(g, this.field_22793, total, x + w - sw, y, 0xFFF2C744, 0.9f);
    }

    /** One card cell: rarity gradient backing + big centered icon + name + count + rarity bar. */
    private void drawCell(class_332 g, CaseDef def, int dropIdx, int x, int y, int w, int h, boolean dim) {
        Drop d = def.drop(dropIdx);
        int rc = Gfx.rarityColor(d.rarity());
        g.method_25296(x, y, x + w, y + h, 0xFF3B414A, 0xFF23272E);
        // The rarity tint runs from transparent at mid-height to alpha 120 at the bottom.
        g.method_25296(x, y + h / 2, x + w, y + h, Gfx.withAlpha(rc, 0), Gfx.withAlpha(rc, 120));
        Gfx.rarityBar(g, x, y + h - 3, x + w, y + h, d.rarity());
        // Item icons are 16 units, scaled to fit both the width and the height left after the
        // name, with a floor of 0.5. A 142x44 vertical cell gives min(8.25, 1.375) = 1.375.
        float sc = Math.min((w - 10) / 16f, (h - 22) / 16f);
        sc = Math.max(0.5f, sc);
        Gfx.item(g, stack(def, dropIdx), x + (w - 16f * sc) / 2f, y + 3, sc);
        // The count is shown only for stacks of more than one.
        if (d.count() > 1) Gfx.textRight(g, this.field_22793, "x" + d.count(), x + w - 3, y + 3, 0xFFFFFFFF, 0.7f);
        String nm = Gfx.ellipsize(this.field_22793, name(def, dropIdx), 0.5f, w - 4);
        Gfx.textCentered(g, this.field_22793, nm, x + w / 2f, y + h - 9, 0xFFE6E9ED, 0.5f);
        // Dimmed cells get a translucent dark overlay drawn over everything else.
        if (dim) g.method_25294(x, y, x + w, y + h, 0xAA0F1216);
    }

    /** Row of slots showing the item each finished round gave this side. */
    private void drawHistory(class_332 g, int x, int y, int w, boolean player, int fin) {
        int n = rounds.size();
        // Slots share the width evenly, clamped to 8..20 px. Ten rounds in 150 px gives 15 px
        // slots and icon scale 13/16.
        int slot = Math.max(8, Math.min(20, w / Math.max(1, n)));
        float sc = (slot - 2) / 16f;
        for (int i = 0; i < n; i++) {
            int ix = x + i * slot;
            g.method_25294(ix, y, ix + slot - 1, y + slot - 1, 0xFF1A2027);
            // Slots of rounds still to come stay empty.
            if (i < fin) {
                Round r = rounds.get(i);
                int drop = player ? r.pDrop : r.bDrop;
                Gfx.item(g, stack(r.def, drop), ix + 1, y + 1, sc);
                Gfx.rarityBar(g, ix, y + slot - 3, ix + slot - 1, y + slot - 1, r.def.drop(drop).rarity());
            }
        }
    }

    // ---- done phase ----

    private void drawDone(class_332 g) {
        int cx = vw / 2;
        int top = 31;
        String title = playerWon ? t("mitezo.battle.win", "YOU WON!") : t("mitezo.battle.lose", "YOU LOST");
        int col = playerWon ? 0xFF7FE38B : 0xFFFF6B6B;
        Gfx.textCenteredShadow(g, this.field_22793, title, cx, top, col, 2.2f);
        Gfx.textCentered(g, this.field_22793,
                playerWon ? t("mitezo.battle.took_all", "You take all items from both sides")
                          : t("mitezo.battle.took_none", "The bot takes everything"),
                cx, top + 26, 0xFFB8C2CC, 0.9f);

        // Result rows for both sides.
        int w = Math.min(vw - 40, 460);
        int x = cx - w / 2;
        int y = top + 46;
        drawResultRow(g, x, y, w, true);
        drawResultRow(g, x, y + 56, w, false);

        // Buttons sit below both result rows, which are 50 px tall and 56 px apart.
        int by = y + 112 + 8;
        int bw = 100;
        boolean h1 = inside(cx - bw - 6, by, bw, 18);
        drawGreenButton(g, cx - bw - 6, by, bw, 18, t("mitezo.battle.again", "AGAIN"), true, h1);
        // AGAIN clears the rounds but keeps picked, so the same selection can be sent again.
        addHit(cx - bw - 6, by, bw, 18, () -> { phase = Phase.SELECT; rounds.clear(); Sounds.click(1.3f); }, null);
        boolean h2 = inside(cx + 6, by, bw, 18);
        drawGreenButton(g, cx + 6, by, bw, 18, t("mitezo.battle.close", "CLOSE"), true, h2);
        // Reuses the screen's close handler, which leads to Theme.home().
        addHit(cx + 6, by, bw, 18, this::method_25419, null);
    }

    private void drawResultRow(class_332 g, int x, int y, int w, boolean player) {
        // A row is the winner when its side matches playerWon, so exactly one of the two rows is
        // highlighted.
        boolean winner = player == playerWon;
        g.method_25294(x, y, x + w, y + 50, Theme.panel(0xFF1A2027));
        g.method_73198(x, y, w, 50, winner ? 0xFFE9D27A : 0xFF3B4450);
        Gfx.textShadow(g, this.field_22793, player ? t("mitezo.battle.you", "YOU") : t("mitezo.battle.bot", "BOT"),
                x + 8, y + 6, player ? 0xFF7FE38B : 0xFFE0B36B, 1.0f);
        Gfx.moneyLabel(g, this.field_22793, player ? playerTotal : botTotal, x + 8, y + 18, 0xFFF2C744, 0.9f);
        if (winner) Gfx.text(g, this.field_22793, t("mitezo.battle.winner", "WINNER"), x + 8, y + 33, 0xFFE9D27A, 0.8f);

        // Show every drop won, colored by rarity, in one row.
        int n = rounds.size();
        // Width minus 110 px for the label column is split across rounds, clamped to 10..30. Five
        // rounds in 460 px gives 30 px slots.
        int slot = Math.max(10, Math.min(30, (w - 110) / Math.max(1, n)));
        float sc = (slot - 4) / 16f;
        // Slots are right-aligned, ending 8 px from the row's right edge.
        int ix0 = x + w - 8 - n * slot;
        for (int i = 0; i < n; i++) {
            Round r = rounds.get(i);
            int drop = player ? r.pDrop : r.bDrop;
            int ix = ix0 + i * slot;
            g.method_25294(ix, y + 10, ix + slot - 2, y + 10 + slot - 2, 0xFF272E37);
            Gfx.item(g, stack(r.def, drop), ix + 1, y + 11, sc);
            Gfx.rarityBar(g, ix, y + 10 + slot - 4, ix + slot - 2, y + 10 + slot - 2, r.def.drop(drop).rarity());
        }
    }

    // ===== input =====

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Event coordinates are divided by ui so they match the scaled layout used when the hits
        // were recorded.
        double mx = event.comp_4798() / ui, my = event.comp_4799() / ui;
        // Navigation takes left-clicks before any screen hit.
        if (event.method_74245() == 0 && navClicked(mx, my, -1)) return true;
        if (event.method_74245() == 0 || event.method_74245() == 1) {
            for (Hit h : hits) {
                if (inside(mx, my, h.r[0], h.r[1], h.r[2], h.r[3])) {
                    // The first matching hit in drawing order wins; button 0 runs left and button
                    // 1 runs right.
                    Runnable run = event.method_74245() == 0 ? h.left : h.right;
                    if (run != null) run.run();
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling moves the grid 24 px per notch, and only in SELECT when the content overflows;
        // otherwise the event goes to the base screen.
        if (phase == Phase.SELECT && gridMaxScroll > 0 && scrollY != 0) {
            gridScroll = Math.max(0, Math.min(gridMaxScroll, gridScroll - (float) scrollY * 24));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Closing switches to the screen given by Theme.home(), the same way LOBBY switches to a
     * LobbyScreen.
     */
    @Override
    public void method_25419() { this.field_22787.method_1507(Theme.home()); }
}
