/*
 * Runs the client side of an item upgrade: the player stakes a stack from their inventory, gets a
 * target item, price and win chance from the server, and watches a needle spin to the outcome the
 * server has already decided. The static handlers take catalog, preview and result payloads and
 * pass them to the open instance, while clicks, drags, scrolls and keys send catalog, bucket-roll,
 * manual-pick and confirm requests. Each drawContent call clears the hit rectangles and rebuilds
 * them while it draws, so input handlers always test against the layout from the last draw. A spin
 * starts in applyResult, advances in updateSpin on every draw, and ends in finishSpin, which shows
 * the overlay and clears the staked source.
 */
package com.mitezo.client.gui;

import com.mitezo.cases.Rarity;
import com.mitezo.crash.UpgradeMath;
import com.mitezo.econ.Prices;
import com.mitezo.net.UpgradeCatalogPayload;
import com.mitezo.net.UpgradeCatalogRequestPayload;
import com.mitezo.net.UpgradeConfirmPayload;
import com.mitezo.net.UpgradeManualPickPayload;
import com.mitezo.net.UpgradePreviewPayload;
import com.mitezo.net.UpgradePreviewRequestPayload;
import com.mitezo.net.UpgradeResultPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/** Case upgrader screen: drag your item into the slot, see a spinning win-chance wheel,
 *  then choose the target item (roll an area bucket or pick a custom one) and confirm the spin. */
@Environment(EnvType.CLIENT)
public final class UpgraderScreen extends BaseCaseScreen {

    /**
     * Cell sizes are in scaled GUI units; the pitch between cells is cell plus gap, so 27 in the
     * inventory grid and 46 in the catalog grid.
     */
    private static final int MY_CELL = 24, MY_GAP = 3;
    private static final int LIST_CELL = 42, LIST_GAP = 4;

    /**
     * Shared across screen instances, so the catalog is requested once per server joined and reused
     * each time the screen reopens.
     */
    private static List<UpgradeCatalogPayload.Entry> catalog = List.of();
    /**
     * Set before the request is sent, so only the first screen built after onJoin asks for the
     * catalog; later screens reuse the static list.
     */
    private static boolean catalogRequested = false;

    // ---- source item (left card) + drag
    private int sourceSlot = -1;
    /**
     * With sourceSlot at -1 nothing is staked, and every action that sends a request returns early
     * on sourceSlot < 0; sourceCount is the staked amount sent alongside the slot.
     */
    private int sourceCount = 0;
    private class_1799 sourceStack = class_1799.field_8037;
    private boolean dragActive = false;
    /**
     * Drag state set by tryStartDrag and read on release; dragStack is the ghost shown at the
     * cursor and carries the count to stake.
     */
    private int dragSlot = -1;
    private class_1799 dragStack = class_1799.field_8037;
    private double dragMx = 0, dragMy = 0;
    /**
     * Rebuilt by drawTopPanel on every draw; the release handler checks it for null before testing
     * a drop.
     */
    private int[] leftCardRect = null;

    // ---- target selection + slider
    private int targetCount = 1;
    /**
     * Integer division in applyPreview can drop a remainder, e.g. 1000 / 3 = 333, so a slider
     * change to 3 shows 999 until the server quotes again.
     */
    private long targetUnitPrice = 0;
    private boolean sliderDragging = false;
    /**
     * Only set when the target card draws its slider, i.e. with a target present, so slider clicks
     * and scrolls are ignored otherwise.
     */
    private int[] sliderRect = null;

    // preview data
    private boolean hasTarget = false;
    private class_1792 targetItem = class_1802.field_8162;
    private long targetPrice = 0;
    /**
     * Percentage from 0 to 100; drawArc and startSpin clamp it to that range before using it as a
     * fraction.
     */
    private double chance = 0.0;

    // ---- catalog
    private String search = "";
    /**
     * Counted in grid rows, not entries; drawItemList clamps it to the current maximum on every
     * draw.
     */
    private int listScroll = 0;
    private List<UpgradeCatalogPayload.Entry> filtered = List.of();

    // ---- result overlay
    private boolean resultShown = false;
    private boolean resultSuccess = false;
    private long resultNanos = 0;

    // ---- spinning wheel
    private static final float SPIN_SECONDS = 4.6f;
    /**
     * Picks only where the needle lands and how many extra turns it makes; win or loss comes from
     * the server's result code.
     */
    private final Random spinRng = new Random();
    private boolean spinning = false;
    private boolean arrowVisible = false;
    private boolean lastSpinSuccess = false;
    private boolean spinFinished = false; // last spin completed — keeps arrow + chance on screen
    private long spinStartNanos = 0;
    /**
     * spinFrom is the start angle in [0, 360) and spinTotal the degrees to travel, so the needle
     * stops at (spinFrom + spinTotal) mod 360.
     */
    private float spinFrom = 0f, spinTotal = 0f;
    private float arrowAngle = 0f; // continuous, 0 = up, clockwise
    /**
     * Number of 24-degree steps already given a tick sound in the current spin.
     */
    private int lastTick = 0;
    private Rarity spinRarity = Rarity.EPIC;

    // ---- layout rects
    private final List<int[]> myCells = new ArrayList<>();
    private final List<Integer> myCellSlots = new ArrayList<>();
    private final List<int[]> listCells = new ArrayList<>();
    private final List<class_1792> listItems = new ArrayList<>();
    private final List<int[]> bucketRects = new ArrayList<>(); // 4 area bucket buttons
    private int[] upgradeBtn = null;
    private int[] searchBoxRect = null;
    /**
     * While true, key presses edit the search text instead of reaching the base screen.
     */
    private boolean searchFocused = false;

    /**
     * The filtered list is built from whatever catalog is cached, which is empty until onCatalog
     * arrives and refreshes it.
     */
    public UpgraderScreen() {
        super(class_2561.method_43471("mitezo.upgrade.title"));
        if (!catalogRequested) {
            catalogRequested = true;
            ClientPlayNetworking.send(UpgradeCatalogRequestPayload.INSTANCE);
        }
        refreshFilter();
    }

    /** Another server has a catalog of its own: it is dropped, and the next screen asks again. */
    public static void onJoin() {
        catalog = List.of();
        catalogRequested = false;
    }

    /**
     * The catalog is stored even when no upgrader is open, so the next screen starts with it.
     */
    public static void onCatalog(class_310 mc, UpgradeCatalogPayload p) {
        catalog = p.items();
        if (mc.field_1755 instanceof UpgraderScreen s) s.refreshFilter();
    }

    /**
     * Previews and results that arrive while another screen is open are dropped.
     */
    public static void onPreview(class_310 mc, UpgradePreviewPayload p) {
        if (mc.field_1755 instanceof UpgraderScreen s) s.applyPreview(p);
    }

    public static void onResult(class_310 mc, UpgradeResultPayload p) {
        if (mc.field_1755 instanceof UpgraderScreen s) s.applyResult(p);
    }

    private void applyPreview(UpgradePreviewPayload p) {
        // A preview with ok() false leaves the current target and chance untouched.
        if (!p.ok()) return;
        if (sliderDragging) return; // don't clobber the player's live slider adjustment
        hasTarget = true;
        targetItem = p.resolveItem();
        // Clamping to 1..64 also keeps the division below from hitting zero: a count of 0 becomes
        // 1 and 100 becomes 64.
        targetCount = Math.max(1, Math.min(64, p.targetCount()));
        targetPrice = p.targetPrice();
        targetUnitPrice = targetPrice / targetCount; // per-item price, used when the slider rescales the count
        chance = p.chance();
        Sounds.click(1.1f);
    }

    private void applyResult(UpgradeResultPayload p) {
        int code = p.code();
        // Only OK and LOST results spin; any other code is shown at once with the lost text,
        // because resultSuccess is false.
        if (code == UpgradeResultPayload.OK || code == UpgradeResultPayload.LOST) {
            // spin the wheel; the win/lost overlay appears once the needle stops
            startSpin(code == UpgradeResultPayload.OK, p.chance());
            return;
        }
        // error results → instant overlay
        resultShown = true;
        resultNanos = System.nanoTime();
        resultSuccess = false;
        sourceSlot = -1;
        sourceCount = 0;
        sourceStack = class_1799.field_8037;
        hasTarget = false;
        targetCount = 1;
    }

    // ---- spin ----

    private void startSpin(boolean success, double serverChance) {
        // The server's chance replaces the local estimate so the lit arc matches the zone used
        // below; e.g. 25% gives a 90-degree zone.
        chance = serverChance;
        double frac = Math.max(0.0, Math.min(1.0, serverChance / 100.0));
        double zone = 360.0 * frac; // chance zone grows clockwise from the top (0°)
        double target;
        if (success) {
            // Landing between 10% and 90% of a zone keeps the needle clear of its edges: for 25%,
            // a win lands at 9..81 degrees and a loss at 117..333 degrees.
            target = zone * (0.10 + 0.80 * spinRng.nextDouble());
        } else {
            target = zone + (360.0 - zone) * (0.10 + 0.80 * spinRng.nextDouble());
        }
        // Both modulo steps map any angle, including negatives, into [0, 360); delta is then the
        // forward distance to the target, e.g. from 300 to 50 gives 110.
        float from = ((arrowAngle % 360f) + 360f) % 360f;
        float delta = (float) (((target - from) % 360.0 + 360.0) % 360.0);
        spinFrom = from;
        // nextInt(2) yields 0 or 1, so the needle makes 5 or 6 full turns first; with delta 110
        // the total is 1910 or 2270 degrees.
        spinTotal = 360f * (5 + spinRng.nextInt(2)) + delta;
        spinStartNanos = System.nanoTime();
        spinning = true;
        spinFinished = false;
        arrowVisible = true;
        lastSpinSuccess = success;
        spinRarity = rarityFor(serverChance);
        lastTick = 0;
        Sounds.click(1.3f);
    }

    private void updateSpin() {
        if (!spinning) return;
        // t is the elapsed fraction of SPIN_SECONDS; it reaches 1 after 4.6 seconds.
        float t = (System.nanoTime() - spinStartNanos) / 1_000_000_000f / SPIN_SECONDS;
        if (t >= 1f) {
            // At the end the angle snaps to the exact landing point, so the eased value never
            // leaves the needle short.
            arrowAngle = ((spinFrom + spinTotal) % 360f + 360f) % 360f;
            finishSpin();
            return;
        }
        float inv = 1f - t;
        // Quartic ease-out covers most of the distance early: at t = 0.5, ease = 1 - 0.0625 =
        // 0.9375.
        float ease = 1f - inv * inv * inv * inv; // easeOutQuart
        float travelled = spinTotal * ease;
        arrowAngle = spinFrom + travelled;
        // One tick sound per 24 degrees travelled; if several steps pass in one draw, only one
        // sound plays, and its pitch rises from 0.8 to 1.7 as ease approaches 1.
        int tick = (int) (travelled / 24f);
        if (tick > lastTick) {
            lastTick = tick;
            Sounds.tick(0.8f + 0.9f * ease);
        }
    }

    private void finishSpin() {
        spinning = false;
        // Setting resultShown here is what makes the win or lost overlay appear only once the
        // needle stops.
        spinFinished = true; // arrow + percentage stay on screen until a new spin
        resultShown = true;
        resultNanos = System.nanoTime();
        resultSuccess = lastSpinSuccess;
        if (lastSpinSuccess) Sounds.win(spinRarity); else { Sounds.click(0.5f); Sounds.click(0.6f); }
        // clear the spent source client-side
        sourceSlot = -1;
        sourceCount = 0;
        sourceStack = class_1799.field_8037;
        hasTarget = false;
        targetCount = 1;
    }

    /**
     * Lower chances pick rarer win sounds; the bounds are inclusive, e.g. 8 is MYTHIC, 15 is
     * ARCANE and 45 is LEGENDARY.
     */
    private static Rarity rarityFor(double chance) {
        if (chance <= 8) return Rarity.MYTHIC;
        if (chance <= 20) return Rarity.ARCANE;
        if (chance <= 45) return Rarity.LEGENDARY;
        return Rarity.EPIC;
    }

    private void refreshFilter() {
        // Matching is a case-insensitive substring test on the text from method_12832 of each
        // entry id; an empty query keeps every entry.
        String q = search.toLowerCase(Locale.ROOT).trim();
        List<UpgradeCatalogPayload.Entry> out = new ArrayList<>();
        for (UpgradeCatalogPayload.Entry e : catalog) {
            if (!q.isEmpty() && !e.id().method_12832().toLowerCase(Locale.ROOT).contains(q)) continue;
            out.add(e);
        }
        // Entries are sorted by price, cheapest first; List.sort is stable, so equal prices keep
        // the catalog order.
        out.sort((a, b) -> Integer.compare(a.price(), b.price()));
        filtered = out;
        // Scroll goes back to the first row, because a new filter can leave far fewer rows.
        listScroll = 0;
    }

    // ---- rendering ----

    @Override
    protected void drawContent(class_332 g) {
        // The hit lists are cleared before drawing, and each draw helper refills only what it
        // actually showed, so nothing hidden stays clickable.
        myCells.clear();
        myCellSlots.clear();
        listCells.clear();
        listItems.clear();
        bucketRects.clear();
        upgradeBtn = null;
        sliderRect = null;
        leftCardRect = null;

        // The spin is advanced before anything is drawn, so the needle, chance and button states
        // all reflect the same moment.
        updateSpin();
        drawNav(g, -1);
        Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.upgrade.title").toUpperCase(Locale.ROOT),
            vw / 2f, 19, 0xFFE8EBEF, 1.1f);

        // The top panel is 90 units tall from y = 33; the bottom panels start 6 units below it, at
        // y = 129, and run to 4 units above the screen's bottom edge.
        int top = 33;
        int bottom = vh - 4;
        int midH = 90;
        // Width is capped at 520 and centred; e.g. vw = 400 gives panelW = 384 and panelX = 8.
        int panelW = Math.min(vw - 16, 520);
        int panelX = (vw - panelW) / 2;

        drawTopPanel(g, panelX, top, panelW, midH);
        drawBottomPanels(g, panelX, top + midH + 6, panelW, bottom - (top + midH + 6));

        // drag ghost follows the cursor
        if (dragActive && !dragStack.method_7960()) {
            Gfx.item(g, dragStack, (float) dragMx - 8, (float) dragMy - 8, 1.0f);
            if (dragStack.method_7947() > 1) {
                Gfx.textRight(g, field_22793, "x" + dragStack.method_7947(), (int) dragMx + 10, (int) dragMy + 3,
                    0xFFFFFFFF, 0.7f);
            }
        }

        // The overlay is drawn last so its dimming covers everything else.
        if (resultShown) drawResultOverlay(g);
    }

    // ---- top panel: source card | arc wheel | target card ----

    private void drawTopPanel(class_332 g, int x, int y, int w, int h) {
        // Each card takes at most a quarter of the panel, e.g. 120 for w = 520 and 96 for w = 384.
        int cardW = Math.min(120, w / 4);
        int cardH = h - 4;
        int leftX = x;
        int rightX = x + w - cardW;

        leftCardRect = new int[]{leftX, y, cardW, cardH};
        // The left card lights up only while a drag is over it, showing where a drop will stake
        // the stack.
        boolean dropHover = dragActive && inside(dragMx, dragMy, leftX, y, cardW, cardH);
        drawItemCard(g, leftX, y, cardW, cardH,
            sourceStack.method_7960() ? null : sourceStack.method_7909(),
            sourceStack.method_7960() ? 0 : sourceStack.method_7947(),
            sourceStack.method_7960() ? 0 : Prices.stack(sourceStack),
            Gfx.tr("mitezo.upgrade.my_item"), false, dropHover);

        // targetPrice is passed even without a target, but drawItemCard prints the price only when
        // an item is shown.
        drawItemCard(g, rightX, y, cardW, cardH,
            hasTarget ? targetItem : null,
            hasTarget ? targetCount : 0,
            targetPrice,
            Gfx.tr("mitezo.upgrade.target_item"), true, false);

        // The wheel fills the space between the two cards, with a 6-unit gap on each side.
        int midX = leftX + cardW + 6;
        int midW = rightX - 6 - midX;
        drawWheel(g, midX, y, midW, cardH);
    }

    private void drawItemCard(class_332 g, int x, int y, int w, int h,
                              class_1792 item, int count, long price,
                              String label, boolean withSlider, boolean dropHighlight) {
        // Both null and class_1802.field_8162 count as no item, and the card shows a large "?"
        // instead.
        boolean gotItem = item != null && item != class_1802.field_8162;
        int border = dropHighlight ? 0xFF8FE06B : (gotItem ? 0xFF39424E : 0xFF2A313A);
        g.method_25294(x, y, x + w, y + h, 0xFF171B21);
        g.method_73198(x, y, w, h, border);
        Gfx.textCentered(g, field_22793, label, x + w / 2f, y + 4, 0xFF8792A0, 0.75f);

        if (gotItem) {
            float scale = 1.8f;
            float ix = x + w / 2f - 8 * scale;
            float iy = y + 13;
            Gfx.item(g, new class_1799(item), ix, iy, scale);
            if (count > 1 || withSlider) {
                Gfx.textCentered(g, field_22793, "x" + count, x + w / 2f, y + h - 40, 0xFFE8EBEF, 0.8f);
            }
            if (withSlider) {
                // count slider
                int sx = x + 10;
                int sw = w - 20;
                int sy = y + h - 27;
                // Counts 1..64 map linearly onto the bar: 1 is empty, 33 is half full, 64 is full.
                float t = (count - 1f) / 63f;
                int fillW = Math.round(sw * t);
                g.method_25294(sx, sy, sx + sw, sy + 5, 0xFF262B33);
                g.method_25294(sx, sy, sx + fillW, sy + 5, 0xFF2C6E96);
                g.method_25294(sx + fillW - 2, sy - 2, sx + fillW + 2, sy + 7, sliderDragging ? 0xFFFFFFFF : 0xFFC9D1DA);
                // The hit area is 3 units wider on each side and taller than the bar;
                // setSliderFromMouse removes the same 3-unit inset to get back to the bar's ends.
                sliderRect = new int[]{sx - 3, y + h - 31, sw + 6, 13};
            }
            Gfx.textCentered(g, field_22793, Gfx.money(price), x + w / 2f, y + h - 12, 0xFFF2C744, 0.85f);
        } else {
            Gfx.textCentered(g, field_22793, "?", x + w / 2f, y + h / 2f - 4, 0xFF3A4149, 2.0f);
        }
    }

    private void drawWheel(class_332 g, int x, int y, int w, int h) {
        int cx = x + w / 2;
        // The radius fits both width and height but is never below 14; e.g. w = 200 and h = 86
        // give min(96, 23) = 23.
        int wheelR = Math.max(14, Math.min(w / 2 - 4, h / 2 - 20));
        int cy = y + wheelR + 4;
        drawArc(g, cx, cy, wheelR, chance);
        if (arrowVisible) {
            // While spinning the needle is white; after a spin it turns green for a win or red for
            // a loss.
            int needleCol = !spinning && spinFinished
                ? (lastSpinSuccess ? 0xFF6FE37E : 0xFFE0654A)
                : 0xFFFFFFFF;
            drawNeedle(g, cx, cy, wheelR, arrowAngle, needleCol);
        }

        // Two decimals with a root locale, so 37.5 always prints as "37.50 %" whatever the
        // system's decimal separator.
        String pct = String.format(Locale.ROOT, "%.2f %%", chance);
        Gfx.textCentered(g, field_22793, pct, cx, cy - 4, chanceColor(chance),
            Gfx.fitScale(field_22793, pct, 1.0f, 0.6f, wheelR * 1.6f));
        Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.upgrade.success"), cx, cy + 6, 0xFF7D8896, 0.6f);

        // area bucket buttons — roll a random item in that value range
        int bucketY = cy + wheelR + 8;
        // Button index i, from 0 to 3, is the bucket number sent to the server for that label.
        String[] labels = {"x2", "x4", "x8", "x16"};
        // Four buttons with three 3-unit gaps take bucketW * 4 + 9 units, centred under the wheel.
        int bucketW = Math.min(40, (w - 9) / 4);
        int totalW = bucketW * 4 + 9;
        int bx = cx - totalW / 2;
        // Rolling is blocked during a spin and also when the staked source stack is empty.
        boolean canRoll = !sourceStack.method_7960() && !spinning;
        for (int i = 0; i < 4; i++) {
            int bxi = bx + i * (bucketW + 3);
            boolean hover = canRoll && inside(bxi, bucketY, bucketW, 13);
            drawTextButton(g, bxi, bucketY, bucketW, 13, labels[i], hover);
            // A zero-width placeholder keeps the list at four entries, so indices still match
            // bucket numbers, and the click test skips it.
            if (canRoll) bucketRects.add(new int[]{bxi, bucketY, bucketW, 13});
            else bucketRects.add(new int[]{-1, -1, 0, 0});
        }

        // upgrade button
        int btnY = bucketY + 17;
        int btnW = Math.min(140, w - 8);
        int btnX = cx - btnW / 2;
        int btnH = 15;
        // The rect is stored even when the button is disabled; confirmUpgrade checks the same
        // conditions again before sending.
        boolean canUpgrade = canRoll && hasTarget;
        drawGreenButton(g, btnX, btnY, btnW, btnH,
            Gfx.tr("mitezo.upgrade.button"), canUpgrade,
            canUpgrade && inside(btnX, btnY, btnW, btnH));
        upgradeBtn = new int[]{btnX, btnY, btnW, btnH};
    }

    private void drawNeedle(class_332 g, int cx, int cy, int r, float angleDeg, int color) {
        double th = Math.toRadians(angleDeg);
        // 0 degrees points up and angles grow clockwise, because screen y grows downward: 90
        // degrees gives dx = 1, dy = 0, pointing right.
        double dx = Math.sin(th), dy = -Math.cos(th); // along
        double px = Math.cos(th), py = Math.sin(th);  // across
        double inner = r * 0.5;
        double tip = r - 1.0;
        double headLen = Math.max(5.0, r / 4.0); // arrow-head section at the tip
        double headHalf = Math.max(3.0, r / 8.0);

        int shadow = 0xAA000000;
        // The first pass draws a dark copy shifted one unit right and down, and the second pass
        // draws the needle over it as a drop shadow.
        for (int pass = 0; pass < 2; pass++) {
            int col = pass == 0 ? shadow : color;
            int off = pass == 0 ? 1 : 0;
            // shaft: thin centre line
            for (double sd = inner; sd <= tip - headLen; sd += 0.5) {
                int x = (int) Math.round(cx + dx * sd) + off;
                int y = (int) Math.round(cy + dy * sd) + off;
                g.method_25294(x - 1, y - 1, x + 1, y + 1, col);
            }
            // arrow head: fills from full width down to the tip point
            for (double sd = tip - headLen; sd <= tip; sd += 0.5) {
                // The head width shrinks linearly from headHalf at its base to 0 at the tip, which
                // gives a triangle.
                double half = (1.0 - (sd - (tip - headLen)) / headLen) * headHalf;
                for (double o = -half; o <= half; o += 0.5) {
                    int x = (int) Math.round(cx + dx * sd + px * o) + off;
                    int y = (int) Math.round(cy + dy * sd + py * o) + off;
                    g.method_25294(x, y, x + 1, y + 1, col);
                }
            }
        }
    }

    private static int chanceColor(double chance) {
        // Green from 60%, yellow from 30%, red below 30%.
        if (chance >= 60) return 0xFF6FE37E;
        if (chance >= 30) return 0xFFE0C84A;
        return 0xFFE0654A;
    }

    /**
     * The ring is 90 small squares, each covering 4 degrees and starting at the top (-90 degrees);
     * segment i is lit when its end (i + 1) / 90 is within the chance, so 25% lights 22 segments.
     */
    private void drawArc(class_332 g, int cx, int cy, int r, double chancePercent) {
        int ring = Math.max(2, r / 6);
        double frac = Math.max(0.0, Math.min(1.0, chancePercent / 100.0));
        int steps = 90;
        for (int i = 0; i < steps; i++) {
            double t0 = i / (double) steps;
            double t1 = (i + 1) / (double) steps;
            double a0 = Math.toRadians(-90 + 360 * t0);
            double a1 = Math.toRadians(-90 + 360 * t1);
            // The small epsilon lets a segment that ends exactly on the chance boundary count as
            // lit despite rounding.
            boolean lit = t1 <= frac + 1e-6;
            // Lit segments blend from red to green by their position around the ring, not by the
            // chance value.
            int col = lit ? Gfx.mix(0xFFE0654A, 0xFF6FE37E, (float) t0) : 0xFF262B33;
            double amid = (a0 + a1) / 2;
            int px = cx + (int) Math.round(Math.cos(amid) * (r - ring / 2.0));
            int py = cy + (int) Math.round(Math.sin(amid) * (r - ring / 2.0));
            g.method_25294(px - ring / 2, py - ring / 2, px + ring / 2 + 1, py + ring / 2 + 1, col);
        }
    }

    // ---- bottom panels: my inventory | item list ----

    private void drawBottomPanels(class_332 g, int x, int y, int w, int h) {
        // The inventory takes 36% of the width and the catalog the rest, minus a 6-unit gap.
        int leftW = Math.round(w * 0.36f);
        int rightW = w - leftW - 6;
        int rightX = x + leftW + 6;

        drawMyInventory(g, x, y, leftW, h);
        drawItemList(g, rightX, y, rightW, h);
    }

    private void drawMyInventory(class_332 g, int x, int y, int w, int h) {
        g.method_25294(x, y, x + w, y + h, 0xFF14171C);
        g.method_73198(x, y, w, h, 0xFF262B33);
        Gfx.text(g, field_22793, Gfx.tr("mitezo.upgrade.my_inventory"), x + 5, y + 4, 0xFF8792A0, 0.75f);

        if (field_22787 == null || field_22787.field_1724 == null) return;
        class_1661 inv = field_22787.field_1724.method_31548();
        // At least three columns, even when the panel is too narrow to fit them.
        int cols = Math.max(3, (w - 8) / (MY_CELL + MY_GAP));
        int startX = x + 6;
        int startY = y + 14;
        class_1799 hovered = class_1799.field_8037;
        int slots = Math.min(36, inv.method_5439());
        for (int i = 0; i < slots; i++) {
            // Display order puts slots 9..35 first and then slots 0..8, so screen index 27 shows
            // slot 0.
            int slot = i < 27 ? i + 9 : i - 27;
            int col = i % cols;
            int row = i / cols;
            int cx = startX + col * (MY_CELL + MY_GAP);
            int cy = startY + row * (MY_CELL + MY_GAP);
            // Once a row no longer fits, the remaining slots are neither drawn nor added to
            // myCells, so they cannot be clicked.
            if (cy + MY_CELL > y + h - 2) break;

            class_1799 stack = inv.method_5438(slot);
            boolean hover = inside(cx, cy, MY_CELL, MY_CELL);
            boolean selected = slot == sourceSlot;
            g.method_25294(cx, cy, cx + MY_CELL, cy + MY_CELL,
                selected ? 0xFF3A4A2C : (hover ? 0xFF262C34 : 0xFF1F262E));
            if (selected) g.method_73198(cx - 1, cy - 1, MY_CELL + 2, MY_CELL + 2, 0xFF8FE06B);
            if (!stack.method_7960()) {
                Gfx.item(g, stack, cx + 4, cy + 4, 1.0f);
                if (stack.method_7947() > 1) {
                    Gfx.textRight(g, field_22793, "x" + stack.method_7947(), cx + MY_CELL - 2, cy + 2, 0xFFFFFFFF, 0.55f);
                }
                if (hover) hovered = stack;
            }
            myCells.add(new int[]{cx, cy, MY_CELL, MY_CELL});
            myCellSlots.add(slot);
        }
        // The tooltip is drawn after the loop so it sits above every cell.
        if (!hovered.method_7960()) g.method_51446(field_22793, hovered, realMx, realMy);
    }

    private void drawItemList(class_332 g, int x, int y, int w, int h) {
        g.method_25294(x, y, x + w, y + h, 0xFF14171C);
        g.method_73198(x, y, w, h, 0xFF262B33);

        // search box
        int searchH = 13;
        searchBoxRect = new int[]{x + 4, y + 3, w - 8, searchH};
        Gfx.box(g, x + 4, y + 3, w - 8, searchH, 0xFF0F1216,
            searchFocused ? 0xFF2C6E96 : 0xFF313A46);
        String shown = search.isEmpty() && !searchFocused ? Gfx.tr("mitezo.upgrade.search") : search;
        int searchCol = search.isEmpty() && !searchFocused ? 0xFF5E6873 : 0xFFFFFFFF;
        Gfx.text(g, field_22793, Gfx.ellipsize(field_22793, shown, 0.8f, w - 16), x + 8, y + 6, searchCol, 0.8f);
        if (searchFocused) {
            long nanos = System.nanoTime();
            // The caret blinks, shown for 500 ms and hidden for 500 ms, based on the system clock.
            if ((nanos / 500_000_000L) % 2 == 0) {
                int caret = Math.round(x + 8 + Gfx.width(field_22793, search, 0.8f)) + 1;
                g.method_25294(caret, y + 5, caret + 1, y + 12, 0xFFFFFFFF);
            }
        }

        int gridTop = y + searchH + 8;
        int gridBottom = y + h - 2;
        // Columns and rows both come from the space available; at least 3 columns and 1 row.
        int cols = Math.max(3, (w - 6) / (LIST_CELL + LIST_GAP));
        int rows = Math.max(1, (gridBottom - gridTop) / (LIST_CELL + LIST_GAP));
        int perPage = cols * rows;
        int total = filtered.size();
        // The maximum scroll is total rows minus visible rows; e.g. 20 entries, 5 columns and 2
        // rows give 4 - 2 = 2.
        int maxScroll = Math.max(0, (total + cols - 1) / cols - rows);
        // The upper bound is applied here because the scroll handler only guards against negative
        // values.
        listScroll = Math.max(0, Math.min(listScroll, maxScroll));

        int startIndex = listScroll * cols;
        UpgradeCatalogPayload.Entry hovered = null;
        for (int i = 0; i < perPage; i++) {
            int idx = startIndex + i;
            if (idx >= total) break;
            int col = i % cols;
            int row = i / cols;
            int cx = x + 3 + col * (LIST_CELL + LIST_GAP);
            int cy = gridTop + row * (LIST_CELL + LIST_GAP);
            UpgradeCatalogPayload.Entry e = filtered.get(idx);
            // An id that does not resolve gives class_1802.field_8162; its cell is drawn blank,
            // and a click on it does nothing.
            class_1792 item = class_7923.field_41178.method_17966(e.id()).orElse(class_1802.field_8162);

            boolean hover = inside(cx, cy, LIST_CELL, LIST_CELL);
            // The selection highlight compares item identity, so every entry for the targeted item
            // lights up.
            boolean selected = hasTarget && item == targetItem;
            g.method_25294(cx, cy, cx + LIST_CELL, cy + LIST_CELL,
                selected ? 0xFF3A3320 : (hover ? 0xFF262C34 : 0xFF1B1F26));
            if (selected) g.method_73198(cx - 1, cy - 1, LIST_CELL + 2, LIST_CELL + 2, 0xFFE0C84A);
            if (item != class_1802.field_8162) {
                Gfx.item(g, new class_1799(item), cx + 13, cy + 3, 1.0f);
                Gfx.textCentered(g, field_22793, Gfx.money(e.price()), cx + LIST_CELL / 2f, cy + LIST_CELL - 10,
                    0xFFF2C744, 0.55f);
            }
            if (hover) hovered = e;
            listCells.add(new int[]{cx, cy, LIST_CELL, LIST_CELL});
            listItems.add(item);
        }
        if (hovered != null) {
            class_1792 item = class_7923.field_41178.method_17966(hovered.id()).orElse(class_1802.field_8162);
            if (item != class_1802.field_8162) g.method_51446(field_22793, new class_1799(item), realMx, realMy);
        }
        if (total == 0) {
            Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.ui.empty"), x + w / 2f, gridTop + 10, 0xFF6B7684, 0.8f);
        }
    }

    private void drawResultOverlay(class_332 g) {
        // The overlay fades in over 0.2 s to alpha 160, holds, and fades out from 1.8 s to 2.2 s;
        // e.g. age 2.0 gives 0.2 / 0.4 * 160 = 80.
        float age = (System.nanoTime() - resultNanos) / 1_000_000_000f;
        if (age > 2.2f) { resultShown = false; return; }
        int alpha;
        if (age < 0.2f) alpha = Math.round(age / 0.2f * 160);
        else if (age > 1.8f) alpha = Math.round((2.2f - age) / 0.4f * 160);
        else alpha = 160;
        g.method_25294(0, 0, vw, vh, Gfx.withAlpha(0xFF000000, alpha));
        String text = Gfx.tr(resultSuccess ? "mitezo.upgrade.won" : "mitezo.upgrade.lost");
        int col = resultSuccess ? 0xFF6FE37E : 0xFFE0654A;
        Gfx.textCenteredShadow(g, field_22793, text, vw / 2f, vh / 2f - 6, col, 2.0f);
    }

    // ---- input ----

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Raw mouse coordinates are divided by ui so they match the scaled units used by the
        // stored rectangles.
        double mx = event.comp_4798() / ui, my = event.comp_4799() / ui;

        if (event.method_74245() == 0) {
            // Hit tests run in a fixed order: navigation, spin lock, search box, inventory,
            // slider, catalog, buckets, upgrade button; the first hit consumes the click.
            if (navClicked(mx, my, -1)) return true;
            // While spinning, every left click except navigation is consumed and ignored.
            if (spinning) return true;

            // search focus toggle
            if (searchBoxRect != null) {
                boolean hitSearch = inside(mx, my, searchBoxRect[0], searchBoxRect[1], searchBoxRect[2], searchBoxRect[3]);
                if (hitSearch) { searchFocused = true; return true; }
                // A click outside the search box removes focus but does not stop the click, so it
                // can still hit a control below.
                searchFocused = false;
            }
            // start dragging a source item
            for (int i = 0; i < myCells.size(); i++) {
                int[] r = myCells.get(i);
                if (inside(mx, my, r[0], r[1], r[2], r[3])) return tryStartDrag(mx, my, 0);
            }
            // slider
            if (sliderRect != null && inside(mx, my, sliderRect[0], sliderRect[1], sliderRect[2], sliderRect[3])) {
                sliderDragging = true;
                setSliderFromMouse(mx);
                return true;
            }
            // pick target manually
            for (int i = 0; i < listCells.size(); i++) {
                int[] r = listCells.get(i);
                if (inside(mx, my, r[0], r[1], r[2], r[3])) {
                    class_1792 item = listItems.get(i);
                    // A click on a blank catalog cell is still consumed, without sending anything.
                    if (item != class_1802.field_8162) pickManual(item);
                    return true;
                }
            }
            // area bucket rolls
            for (int i = 0; i < bucketRects.size(); i++) {
                int[] r = bucketRects.get(i);
                // r[2] > 0 skips the placeholder rects added while rolling is unavailable.
                if (r[2] > 0 && inside(mx, my, r[0], r[1], r[2], r[3])) {
                    rollBucket(i);
                    return true;
                }
            }
            // upgrade button (needs a chosen target)
            if (upgradeBtn != null && inside(mx, my, upgradeBtn[0], upgradeBtn[1], upgradeBtn[2], upgradeBtn[3])) {
                confirmUpgrade();
                return true;
            }
        }
        // A right click starts a drag of half the stack, rounded up, through tryStartDrag.
        if (event.method_74245() == 1) {
            // right-drag half the stack
            if (spinning) return true;
            if (tryStartDrag(mx, my, 1)) return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        double mx = event.comp_4798() / ui, my = event.comp_4799() / ui;
        // Slider dragging is checked before item dragging; the two are started by separate clicks
        // and do not run together.
        if (sliderDragging) { setSliderFromMouse(mx); return true; }
        if (dragActive) { dragMx = mx; dragMy = my; return true; }
        return super.method_25403(event, dragX, dragY);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        double mx = event.comp_4798() / ui, my = event.comp_4799() / ui;
        if (sliderDragging) {
            sliderDragging = false;
            // a fresh price quote for the adjusted count
            sendManualPick();
            return true;
        }
        if (dragActive) {
            dragActive = false;
            boolean onCard = leftCardRect != null
                && inside(mx, my, leftCardRect[0], leftCardRect[1], leftCardRect[2], leftCardRect[3]);
            // also accept drops anywhere on the same source cell
            boolean onSameCell = false;
            for (int i = 0; i < myCells.size(); i++) {
                if (myCellSlots.get(i) == dragSlot) {
                    int[] r = myCells.get(i);
                    onSameCell = inside(mx, my, r[0], r[1], r[2], r[3]);
                    break;
                }
            }
            // A spin that started during the drag cancels the drop; dropping back on the original
            // cell is accepted like a drop on the card.
            if (!spinning && (onCard || onSameCell)) {
                selectSource(dragSlot, dragStack.method_7947());
            }
            // Clearing dragStack hides the ghost; dragSlot is left as it is and is overwritten by
            // the next drag.
            dragStack = class_1799.field_8037;
            return true;
        }
        return super.method_25406(event);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // over the slider: scroll adjusts the count
        if (sliderRect != null && !spinning
            && inside(mouseX / ui, mouseY / ui, sliderRect[0], sliderRect[1], sliderRect[2], sliderRect[3])) {
            setTargetCount(targetCount + (int) Math.signum(scrollY));
            sendManualPick();
            return true;
        }
        // Scrolling up moves the list up by one row; the lower bound is kept here and the upper
        // bound in drawItemList.
        listScroll -= (int) Math.signum(scrollY);
        if (listScroll < 0) listScroll = 0;
        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (searchFocused) {
            // Text comes from key codes rather than typed characters: letters become lowercase,
            // minus becomes '_', and space and digits map directly.
            int key = event.comp_4795();
            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                if (!search.isEmpty()) { search = search.substring(0, search.length() - 1); refreshFilter(); }
                return true;
            }
            if (key == GLFW.GLFW_KEY_DELETE) {
                search = ""; refreshFilter(); return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                searchFocused = false; return true;
            }
            if (key == GLFW.GLFW_KEY_SPACE) { appendSearch(' '); return true; }
            if (key == GLFW.GLFW_KEY_MINUS) { appendSearch('_'); return true; }
            if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) {
                appendSearch((char) ('a' + (key - GLFW.GLFW_KEY_A)));
                return true;
            }
            if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) {
                appendSearch((char) ('0' + (key - GLFW.GLFW_KEY_0)));
                return true;
            }
            // Any other key is swallowed while focused, so it never reaches the base screen's key
            // handling.
            return true;
        }
        return super.method_25404(event);
    }

    private void appendSearch(char c) {
        // The query is capped at 40 characters; characters past the cap are dropped silently.
        if (search.length() < 40) { search = search + c; refreshFilter(); }
    }

    // ---- actions ----

    private boolean tryStartDrag(double mx, double my, int button) {
        if (field_22787 == null || field_22787.field_1724 == null) return false;
        for (int i = 0; i < myCells.size(); i++) {
            int[] r = myCells.get(i);
            if (!inside(mx, my, r[0], r[1], r[2], r[3])) continue;
            int slot = myCellSlots.get(i);
            class_1799 stack = field_22787.field_1724.method_31548().method_5438(slot);
            // Pressing on an empty slot consumes the click without starting a drag.
            if (stack.method_7960()) return true;
            // A right-button drag takes half the stack, rounded up: 5 becomes 3 and 1 stays 1; a
            // left-button drag takes the whole stack.
            int cnt = button == 1 ? (stack.method_7947() + 1) / 2 : stack.method_7947();
            dragActive = true;
            dragSlot = slot;
            dragStack = stack.method_46651(Math.max(1, cnt));
            dragMx = mx;
            dragMy = my;
            Sounds.click(1.0f);
            return true;
        }
        return false;
    }

    private void selectSource(int slot, int count) {
        if (field_22787 == null || field_22787.field_1724 == null) return;
        // The slot is read again at drop time and the count is clamped to what it now holds, e.g.
        // a 64-item drag onto a slot that now has 10 stakes 10.
        class_1799 stack = field_22787.field_1724.method_31548().method_5438(slot);
        if (stack.method_7960()) return;
        int cnt = Math.max(1, Math.min(count, stack.method_7947()));
        // A new stake hides the last spin's needle; if a target is set it is re-quoted for the new
        // stake, otherwise the preview values are reset.
        arrowVisible = false;
        spinFinished = false;
        sourceSlot = slot;
        sourceCount = cnt;
        sourceStack = stack.method_46651(cnt);
        Sounds.click(1.0f);
        if (hasTarget) {
            sendManualPick();
        } else {
            targetItem = class_1802.field_8162;
            targetPrice = 0;
            chance = 0.0;
        }
    }

    private void setSliderFromMouse(double mx) {
        if (sliderRect == null) return;
        // Undoes the 3-unit padding of sliderRect; e.g. with sw = 80 and the mouse 40 units in, t
        // = 0.5 and n = 1 + round(31.5) = 33.
        double sx = sliderRect[0] + 3;
        double sw = sliderRect[2] - 6;
        double t = (mx - sx) / sw;
        t = Math.max(0.0, Math.min(1.0, t));
        int n = 1 + (int) Math.round(t * 63.0);
        setTargetCount(n);
    }

    private void setTargetCount(int n) {
        n = Math.max(1, Math.min(64, n));
        // Nothing changes without a target or when the count is the same, which skips a pointless
        // recalculation.
        if (!hasTarget || n == targetCount) return;
        targetCount = n;
        targetPrice = targetUnitPrice * n;
        // The chance shown is a local estimate from UpgradeMath until the server's preview
        // replaces it; e.g. unit price 333 at n = 4 gives targetPrice 1332.
        if (!sourceStack.method_7960()) chance = UpgradeMath.chancePercent(Prices.stack(sourceStack), targetPrice);
    }

    /** Re-quote the currently targeted item at the current count. */
    private void sendManualPick() {
        // Both a staked slot and a current target are needed, because the request names the target
        // item by its registry id.
        if (sourceSlot < 0 || !hasTarget) return;
        var id = class_7923.field_41178.method_10221(targetItem);
        ClientPlayNetworking.send(new UpgradeManualPickPayload(sourceSlot, sourceCount, id, targetCount));
    }

    private void rollBucket(int bucket) {
        // The server answers a roll with a preview, which onPreview passes to applyPreview to set
        // the target and chance.
        if (sourceSlot < 0) return;
        Sounds.click(1.2f);
        ClientPlayNetworking.send(new UpgradePreviewRequestPayload(sourceSlot, sourceCount, bucket));
    }

    private void pickManual(class_1792 item) {
        // A manual pick keeps the current targetCount and does not need an existing target.
        if (sourceSlot < 0) return;
        var id = class_7923.field_41178.method_10221(item);
        Sounds.click(0.9f);
        ClientPlayNetworking.send(new UpgradeManualPickPayload(sourceSlot, sourceCount, id, targetCount));
    }

    private void confirmUpgrade() {
        // Checked again here because the button rect is stored even when the button is drawn
        // disabled.
        if (spinning || sourceSlot < 0 || !hasTarget) return;
        var id = class_7923.field_41178.method_10221(targetItem);
        Sounds.click(1.4f);
        ClientPlayNetworking.send(new UpgradeConfirmPayload(sourceSlot, sourceCount, id, targetCount));
    }

    @Override
    public void method_25419() {
        // Closing goes back to the cases menu instead of leaving the GUI entirely.
        field_22787.method_1507(new CasesMenuScreen());
    }
}
