/*
 * Client-side prize wheel: opening the screen asks the server for the wheel state, and onState
 * fills static per-sector tables from the received epoch. Because the tables are static, they
 * persist when the screen is closed and reopened. The player presses on the wheel to wind it
 * backwards and releases to send a spin with a power value; the server's reply in onResult drives
 * an eased animation to the chosen sector. update runs once per rendered frame and moves the state
 * machine from IDLE to WINDING, WAITING, ANIM, then RESULT or IDLE. Buying spins is a separate
 * request whose reply is handled in any state.
 */
package com.mitezo.client.gui;

import com.mitezo.cases.Drop;
import com.mitezo.cases.Rarity;
import com.mitezo.client.ClientState;
import com.mitezo.net.WheelPayload;
import com.mitezo.net.WheelResultPayload;
import com.mitezo.net.WheelStatePayload;
import com.mitezo.wheel.WheelMath;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class WheelScreen extends BaseCaseScreen {

    // ---- constants ------------------------------------------------------------
    private static final int N = 9;
    /**
     * With N = 9 each sector covers 40 degrees.
     */
    private static final float SECTOR = 360f / N;
    private static final float MAX_WIND = 130f;               // maximum drag, degrees

    // ---- shared wheel state (static: survives screen reopen) ----------------
    private static long epoch = -1;                            // unknown until first packet
    /**
     * Local deadline built from the server's msLeft; used by the footer countdown and by the
     * automatic re-request in update.
     */
    private static long rerollAtNanos = 0;                     // nanoTime when spins reroll
    /**
     * ITEMS and STACKS are parallel arrays indexed by sector and refreshed together in onState;
     * before the first state packet STACKS entries are null, which drawWheel handles.
     */
    private static final Drop[] ITEMS = new Drop[N];           // null = not an item sector
    private static final class_1799[] STACKS = new class_1799[N];
    /**
     * Throttles automatic re-requests in update to at most one per 1.5 s.
     */
    private static long lastRequestNanos = 0;

    // ---- screen-local ---------------------------------------------------------
    private final Random rng = new Random();           // client-side anim jitter
    @Environment(EnvType.CLIENT)
    private enum St { IDLE, WINDING, WAITING, ANIM, RESULT }
    private St st = St.IDLE;
    /**
     * Sector s starts at rot + s * SECTOR, measured clockwise from the top where the pointer sits.
     */
    private float rot = 0;            // current rotation, degrees
    private float wind = 0;           // wind-up amount
    private float windBase = 0;       // rotation at start of wind-up
    private float lastWindTick = 0;   // wind at last tick sound
    private int power = 0;            // power of last release (0..100)
    private long waitSince;
    private float animFrom, animTo;
    /**
     * startAnim clamps animDurMs to at least 1 so the progress division in update never divides by
     * zero.
     */
    private long animStart; private int animDurMs;
    private int animSector = -1;      // -1 = bail out without result
    private int lastIdx = -1;         // sector under the pointer (tick on change)
    private int resultSector = -1;
    private long resultSince;
    private String msgKey; private boolean msgGood; private long msgSince;

    /**
     * Recorded by drawBuyButton each frame so clicks test the same geometry that was drawn; null
     * until the first frame.
     */
    private int[] buyRect;
    /**
     * Wheel centre and radius are recomputed every frame in drawContent and reused by drawing and
     * inWheel.
     */
    private int wcx, wcy, wr;

    public WheelScreen() { super(class_2561.method_43471("mitezo.wheel.title")); }

    @Override
    protected void method_25426() {
        // Runs each time the screen opens, so the countdown and sector contents are fresh.
        requestState();
    }

    private static void requestState() {
        lastRequestNanos = System.nanoTime();
        ClientPlayNetworking.send(new WheelPayload(WheelPayload.REQUEST, 0L, 0));
    }

    // ---- packet entry points ----
    public static void onState(class_310 mc, WheelStatePayload p) {
        // msLeft becomes a nanoTime deadline; for example msLeft 90000 puts rerollAtNanos 90 s
        // from now.
        epoch = p.epoch();
        rerollAtNanos = System.nanoTime() + p.msLeft() * 1_000_000L;
        for (int s = 0; s < N; s++) {
            // Item sectors are derived from the epoch via WheelMath; stacks get a count of at
            // least 1, and other sectors hold the empty stack.
            Drop d = WheelMath.isItem(s) ? WheelMath.itemFor(epoch, s) : null;
            ITEMS[s] = d;
            STACKS[s] = d == null ? class_1799.field_8037
                    : new class_1799(d.item(), Math.max(1, d.count()));
        }
    }

    public static void onResult(class_310 mc, WheelResultPayload p) {
        // Results arriving while another screen is open are dropped.
        if (mc.field_1755 instanceof WheelScreen ws) ws.handleResult(p);
    }

    private void message(String key, boolean good) { msgKey = key; msgGood = good; msgSince = System.nanoTime(); }

    /**
     * Purchase replies are handled in any state, but spin replies only while WAITING, so a reply
     * arriving after the 4 s timeout is ignored.
     */
    private void handleResult(WheelResultPayload p) {
        if (p.code() == WheelResultPayload.BOUGHT) {
            message("mitezo.msg.bought", true);
            Sounds.click(1.6f); return;
        }
        if (p.code() == WheelResultPayload.ERR_MONEY) {
            message("mitezo.msg.no_money", false); Sounds.click(0.6f); return;
        }
        if (st != St.WAITING) return;
        switch (p.code()) {
            case WheelResultPayload.OK -> {
                // spin the wheel to the target sector, starting from the current angle;
                // more power = more full turns, aimed near the middle of the sector
                float target = -(p.sector() + 0.5f) * SECTOR + (rng.nextFloat() - 0.5f) * SECTOR * 0.7f;
                float turns = 3f + power / 100f * 7f;
                // n makes the end angle at least turns full turns past rot; with rot = -50 and
                // power 100, turns = 10, (-50 + 3600 + 100) / 360 = 10.14, so n = 11 and the wheel
                // ends at 3860, which sectorUnderPointer maps to sector 2.
                int n = (int) Math.ceil((rot + turns * 360f - target) / 360f);
                startAnim(rot, target + n * 360f, p.durationMs(), p.sector());
            }
            case WheelResultPayload.STALE -> fail("mitezo.wheel.stale");
            case WheelResultPayload.ERR_NO_SPIN -> fail("mitezo.wheel.no_spins");
            default -> fail("mitezo.crash.err_busy");   // other codes: "try later"
        }
    }

    /**
     * Passing sector -1 makes finishAnim return to IDLE without showing a result.
     */
    private void fail(String k) {
        message(k, false);
        startAnim(rot, windBase, 250, -1);   // snap back with no result
    }

    private void startAnim(float from, float to, int durMs, int sector) {
        animFrom = from; animTo = to; animDurMs = Math.max(1, durMs);
        // Seeding lastIdx with the current sector stops a tick sound on the first animation frame.
        animStart = System.nanoTime(); animSector = sector; lastIdx = sectorUnderPointer();
        st = St.ANIM;
    }

    // ---- state machine -------------------------------------------------------
    private int sectorUnderPointer() {
        // Java's % keeps the dividend's sign, so the double modulo maps -rot into 0..360; rot = 50
        // gives 310, and 310 / 40 yields sector 7.
        float m = ((-rot) % 360 + 360) % 360;
        return (int) (m / SECTOR) % N;
    }

    private int spins() { return WheelMath.available(ClientState.freeUsed); }
    /**
     * The epoch must be known because the SPIN packet carries it.
     */
    private boolean canSpin() { return epoch >= 0 && spins() > 0; }

    private void update() {
        long now = System.nanoTime();
        switch (st) {
            case WINDING -> {
                // Winding slows as it nears MAX_WIND: k falls from 1 to 0, so the rate drops from
                // 190 to 40 per unit of frameDelta.
                float k = 1f - wind / MAX_WIND;
                wind = Math.min(MAX_WIND, wind + frameDelta * (40f + 150f * k));
                // The wheel turns backwards from where winding began.
                rot = windBase - wind;
                // One tick per 14 degrees wound, with the pitch rising from 0.6 to 1.2.
                if (wind - lastWindTick >= 14f) {
                    lastWindTick = wind;
                    Sounds.tick(0.6f + wind / MAX_WIND * 0.6f);
                }
            }
            case WAITING -> {
                // With no reply after 4 s, the wheel snaps back with a timeout message.
                if (now - waitSince > 4_000_000_000L) fail("mitezo.err.timeout");
            }
            case ANIM -> {
                float t = (now - animStart) / 1_000_000f / animDurMs;
                if (t >= 1f) { finishAnim(); break; }
                // At t = 0.5, e = 1 - 0.0625 = 0.9375, so most of the distance is covered early
                // and the wheel coasts to a stop.
                float e = 1f - (1f - t) * (1f - t) * (1f - t) * (1f - t);  // ease-out quart
                rot = animFrom + (animTo - animFrom) * e;
                int idx = sectorUnderPointer();
                // Only spins toward a result rattle; snap-backs are silent.
                if (idx != lastIdx && animSector >= 0) {
                    lastIdx = idx;
                    Sounds.tick(0.8f + (1f - t) * 0.6f);  // rattle while spinning to a result
                }
            }
            // A result stays highlighted for 3.5 s.
            case RESULT -> { if (now - resultSince > 3_500_000_000L) st = St.IDLE; }
            default -> {}
        }
        // spins reset on the server; re-request when the epoch must have flipped
        if (epoch >= 0 && now > rerollAtNanos && now - lastRequestNanos > 1_500_000_000L
                && (st == St.IDLE || st == St.RESULT)) {
            // Requests go out only in IDLE or RESULT so the sector tables are never replaced
            // mid-spin, and the 1.5 s throttle stops one request per frame while the server has
            // not yet flipped the epoch.
            requestState();
        }
    }

    private void release() {
        // A wind of less than 10 degrees counts as no spin.
        if (wind < 10) { startAnim(rot, windBase, 250, -1); return; }   // too weak: snap back
        // For example, a wind of 65 degrees gives power 50.
        power = Math.round(wind / MAX_WIND * 100f);
        ClientPlayNetworking.send(new WheelPayload(WheelPayload.SPIN, epoch, power));
        st = St.WAITING; waitSince = System.nanoTime();
        Sounds.click(1.4f);
    }

    private void finishAnim() {
        // Reducing rot to 0..360 keeps it from growing across spins; the pointer sector is
        // unchanged because only whole turns are removed.
        rot = ((animTo % 360) + 360) % 360;
        if (animSector < 0) { st = St.IDLE; return; }
        resultSector = animSector; resultSince = System.nanoTime(); st = St.RESULT;
        // The sound depends on the sector kind: a rarity fanfare for items, a double click for
        // coins, a low click otherwise.
        if (WheelMath.isItem(resultSector)) Sounds.win(WheelMath.RARITY[resultSector]);
        else if (WheelMath.isCoins(resultSector)) { Sounds.click(1.6f); Sounds.click(1.9f); }
        else Sounds.click(0.5f);
    }

    // ---- render ------------------------------------------------------------------
    @Override
    protected void drawContent(class_332 g) {
        drawNav(g, -1);
        // Calling update from the draw path advances the state machine once per frame.
        update();

        // vertical layout: title (y 20), spins (y 32), wheel (top edge at 63), banner, footer
        int availH = vh - 15 - 110;
        wr = Math.max(24, Math.min(100, availH / 2));
        wcx = vw / 2;
        wcy = 63 + wr;

        Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.wheel.title"), wcx, 20, 0xFFE8EBEF, 1.2f);
        int spins = spins();
        // The free-spin label shows only while both the used and bought counters are zero.
        boolean firstFree = ClientState.freeUsed.getOrDefault(WheelMath.USED_KEY, 0) == 0
                && ClientState.freeUsed.getOrDefault(WheelMath.BOUGHT_KEY, 0) == 0;
        String head = spins <= 0 ? Gfx.tr("mitezo.wheel.no_spins")
                : Gfx.tr(firstFree ? "mitezo.wheel.spins_free" : "mitezo.wheel.spins", spins);
        Gfx.textCentered(g, field_22793, head, wcx, 32, spins > 0 ? 0xFF7FE38B : 0xFFE0B36B, 0.9f);

        drawWheel(g);
        drawPointer(g);
        drawBanner(g);
        drawBuyButton(g);
        drawFooter(g);
    }

    private int sectorColor(int s) {
        Rarity r = WheelMath.RARITY[s];
        // Sectors are colored by rarity for items, a gold tone for coins, and alternating dark
        // shades for empty sectors.
        int col = r != null ? Gfx.shade(r.argb, 0.75f)
                : WheelMath.COINS[s] > 0 ? 0xFF8A6A1E                  // coins
                : (s & 1) == 0 ? 0xFF2B313A : 0xFF343B46;   // empty: alternating dark
        if (st == St.RESULT && s == resultSector) col = Gfx.shade(col, 1.4f);   // winning highlight
        return col;
    }

    private void strip(class_332 g, float deg, int color, int x0, int x1) {
        // The push/pop pair keeps this strip's translation and rotation from affecting later
        // drawing.
        g.method_51448().pushMatrix();
        g.method_51448().translate(wcx, wcy);
        g.method_51448().rotate((float) Math.toRadians(deg));
        // The rectangle spans from the rim (-wr) to the centre, with x0..x1 as its width before
        // rotation.
        g.method_25294(x0, -wr, x1, 0, color);
        g.method_51448().popMatrix();
    }

    private void drawWheel(class_332 g) {
        int cx = wcx, cy = wcy, r = wr;
        Gfx.circle(g, cx, cy, r + 5, 0xFF0B0E12);
        Gfx.circle(g, cx, cy, r + 3, 0xFF4A5565);

        // sectors, drawn as slightly overlapping strips to avoid slivers
        for (int s = 0; s < N; s++) {
            int col = sectorColor(s);
            float a0 = rot + s * SECTOR;
            // Strips at angles 1, 3, ... 39 are each 4 px wide, so neighbouring strips overlap and
            // fill the sector.
            for (float a = 1f; a < SECTOR; a += 2f) strip(g, a0 + a, col, -2, 2);
        }
        // sector separators
        for (int s = 0; s < N; s++) strip(g, rot + s * SECTOR, 0xFF0B0E12, 0, 1);

        // contents
        float iconScale = Math.max(0.55f, r / 100f * 1.1f);
        for (int s = 0; s < N; s++) {
            // Icons sit at the sector's middle angle, 66% of the radius out; sin gives x and -cos
            // gives y because angles run clockwise from the top.
            double ang = Math.toRadians(rot + (s + 0.5f) * SECTOR);
            int ix = Math.round(cx + (float) Math.sin(ang) * r * 0.66f);
            int iy = Math.round(cy - (float) Math.cos(ang) * r * 0.66f);
            if (WheelMath.isItem(s)) {
                // A "?" appears until a state packet supplies the stack.
                if (STACKS[s] == null || STACKS[s].method_7960()) {
                    Gfx.textCentered(g, field_22793, "?", ix, iy - 4, 0xFFFFFFFF, 1.3f);
                } else {
                    Gfx.item(g, STACKS[s], ix - 8 * iconScale, iy - 8 * iconScale, iconScale);
                    if (STACKS[s].method_7947() > 1)
                        Gfx.textCenteredShadow(g, field_22793, "x" + STACKS[s].method_7947(),
                                ix, iy + 8 * iconScale, 0xFFFFFFFF, 0.6f);
                }
            } else if (WheelMath.isCoins(s)) {
                Gfx.coin(g, ix, iy - 4, 4);
                Gfx.textCenteredShadow(g, field_22793, String.valueOf(WheelMath.COINS[s]), ix, iy + 2, 0xFFFFFFFF, 0.8f);
            } else {
                Gfx.textCentered(g, field_22793, "X", ix, iy - 5, 0x88FFFFFF, 1.4f);
            }
        }

        // center hub: lit while spins are available
        boolean has = spins() > 0;
        Gfx.circle(g, cx, cy, 13, has ? 0xFF14531F : 0xFF0B0E12);
        Gfx.circle(g, cx, cy, 10, has ? 0xFF2E9B44 : 0xFF4B5563);
        Gfx.circle(g, cx, cy, 4, has ? 0xFF7FE38B : 0xFF0B0E12);
    }

    private void drawPointer(class_332 g) {
        // fixed pointer ▼ above the top of the wheel (outlined for contrast)
        int py = wcy - wr - 15;
        // A black triangle one pixel larger on each side is drawn first, so the white one on top
        // appears outlined.
        for (int k = 0; k < 14; k++) {
            int half = 9 - k * 9 / 14;
            g.method_25294(wcx - half - 1, py + k - 1, wcx + half + 2, py + k + 1, 0xFF0B0E12);
        }
        for (int k = 0; k < 12; k++) {
            int half = 8 - k * 8 / 12;
            g.method_25294(wcx - half, py + k, wcx + half + 1, py + k + 1, 0xFFFFFFFF);
        }
    }

    private void drawBanner(class_332 g) {
        int y = wcy + wr + 12;
        long now = System.nanoTime();
        // A recent message (under 2.5 s old) overrides every other banner content.
        if (msgKey != null && now - msgSince < 2_500_000_000L) {
            Gfx.textCentered(g, field_22793, Gfx.tr(msgKey), wcx, y, msgGood ? 0xFF7FE38B : 0xFFFF6B6B, 1f);
            return;
        }
        if (st == St.WINDING) {
            int bw = 120, bx = wcx - bw / 2;
            g.method_25294(bx - 1, y - 1, bx + bw + 1, y + 7, 0xFF0B0E12);
            // The bar fill is proportional to the wind, reaching the full 120 px at MAX_WIND.
            int fill = Math.round(bw * wind / MAX_WIND);
            Gfx.hGradient(g, bx, y, bx + fill, y + 6, 0xFF2E9B44, 0xFFE9D27A, 0);
            return;
        }
        if (st == St.WAITING || st == St.ANIM) return;   // nothing while spinning
        if (st == St.RESULT) {
            int s = resultSector;
            if (WheelMath.isCoins(s)) {
                Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.wheel.won_coins", WheelMath.COINS[s]),
                        wcx, y, 0xFFF2C744, 1.1f);
            } else if (WheelMath.isItem(s) && ITEMS[s] != null) {
                class_1799 stack = STACKS[s];
                String nm = Gfx.tr("mitezo.wheel.won_item", stack.method_7964().getString(), stack.method_7947());
                Gfx.textCentered(g, field_22793, nm, wcx, y, Gfx.rarityColor(ITEMS[s].rarity()), 1f);
            } else {
                Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.wheel.nothing"), wcx, y, 0xFF9AA4B0, 1f);
            }
            return;
        }
        Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.wheel.hint"), wcx, y, 0xFFB8C2CC, 0.85f);
    }

    private void drawBuyButton(class_332 g) {
        int bw = 130, bh = 16;
        // The button sits just above the footer band at the right edge.
        int bx = vw - 8 - bw, by = vh - 15 - 3 - 4 - bh;
        boolean afford = ClientState.balance >= WheelMath.COST;
        drawGreenButton(g, bx, by, bw, bh,
                Gfx.tr("mitezo.wheel.buy", Gfx.money(WheelMath.COST)), afford, afford && inside(bx, by, bw, bh));
        buyRect = new int[]{bx, by, bw, bh};
    }

    private void drawFooter(class_332 g) {
        int y = vh - 15;
        g.method_25294(0, y - 3, vw, vh, 0xAA0C0F13);
        // "..." appears until the first state packet arrives.
        if (epoch < 0) { Gfx.text(g, field_22793, "...", 8, y, 0xFF7D8896, 0.8f); return; }
        // Seconds left are clamped at 0; 125 s formats as "2:05".
        long left = Math.max(0, (rerollAtNanos - System.nanoTime()) / 1_000_000_000L);
        String time = left / 60 + ":" + String.format("%02d", left % 60);
        Gfx.textRight(g, field_22793, Gfx.tr("mitezo.wheel.reroll", time),
                vw - 8, y, 0xFFC3CCD6, 0.85f);
    }

    // ---- input -------------------------------------------------------------------
    private boolean inWheel(double mx, double my) {
        double dx = mx - wcx, dy = my - wcy;
        return dx * dx + dy * dy <= (double) wr * wr;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (event.method_74245() == 0) {
            // Dividing by ui converts mouse coordinates into the same space used for drawing.
            double mx = event.comp_4798() / ui, my = event.comp_4799() / ui;
            if (navClicked(mx, my, -1)) return true;
            // The buy button is tested before the wheel.
            if (buyRect != null && inside(mx, my, buyRect[0], buyRect[1], buyRect[2], buyRect[3])) {
                if (ClientState.balance >= WheelMath.COST) {
                    Sounds.click(1.3f);
                    // The local balance check only gates sending; the server answers through
                    // handleResult with BOUGHT or ERR_MONEY.
                    ClientPlayNetworking.send(new WheelPayload(WheelPayload.BUY, 0L, 0));
                } else { message("mitezo.msg.no_money", false); Sounds.click(0.6f); }
                return true;
            }
            // Winding can start from RESULT, which also clears the winning highlight.
            if ((st == St.IDLE || st == St.RESULT) && inWheel(mx, my)) {
                if (!canSpin()) {
                    message(spins() <= 0 ? "mitezo.wheel.no_spins_hint" : "mitezo.wheel.stale", false);
                    Sounds.click(0.6f);
                    return true;
                }
                // windBase records the current angle so weak releases and failures snap back to
                // it; clearing msgKey hides any old message.
                st = St.WINDING; wind = 0; lastWindTick = 0; windBase = rot; msgKey = null;
                Sounds.click(1.2f);
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Releasing the left button only matters while winding.
        if (event.method_74245() == 0 && st == St.WINDING) {
            release();
            return true;
        }
        return super.method_25406(event);
    }

    @Override
    public void method_25419() {
        // Closing replaces this screen with the one from Theme.home().
        field_22787.method_1507(Theme.home());
    }

}
