/*
 * Runs a client-side rocket crash betting screen: the player types a bet and launches, watches a
 * multiplier climb along a curve, and cashes out before the server reports a crash. A local Phase
 * value decides which keys work, what is drawn and which click targets exist. Server results
 * arrive through onResult and move the phase in applyResult. Each frame drawContent rebuilds the
 * parallel rects and actions lists that the mouse handler scans. A static history of recent
 * results is shared by every instance, and the multiplier-to-time conversion goes through
 * CrashMath.timeAt and multAt.
 */
package com.mitezo.client.gui;

import com.mitezo.MiteZoMod;
import com.mitezo.cases.Rarity;
import com.mitezo.client.ClientState;
import com.mitezo.crash.CrashMath;
import com.mitezo.net.CrashPayload;
import com.mitezo.net.CrashResultPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class CrashScreen extends BaseCaseScreen {

    private static final int HISTORY_MAX = 14;

    /**
     * Phase flow: IDLE becomes WAITING on launch, FLYING on STARTED, CASHING after cashOut, then
     * CASHED or CRASHED from the server; errors and timeouts return to IDLE.
     */
    @Environment(EnvType.CLIENT)
    private enum Phase { IDLE, WAITING, FLYING, CASHING, CRASHED, CASHED }

    // {mult100, cashedOut 0/1}, newest first.
    private static final List<int[]> HISTORY = new ArrayList<>();

    /**
     * betText holds only digits or nothing, and empty counts as a bet of 0.
     */
    private Phase phase = Phase.IDLE;
    private String betText = "10";

    /**
     * Bet copied at launch; the live win on the cash-out button is computed from it.
     */
    private long lockedBet = 0;
    /**
     * These three timestamps come from System.nanoTime and are compared only as differences.
     */
    private long flightStartNanos = 0;
    private long waitStartNanos = 0;
    private long endNanos = 0;
    /**
     * Multiplier held after cash-out or crash; flightTime turns it back into a time, so the curve
     * stays where it stopped.
     */
    private double frozenMult = 1.0;
    private long payout = 0;
    /**
     * Highest whole multiplier that has already played a tick sound; it is reset to 1 on STARTED.
     */
    private int lastWhole = 1;
    /**
     * A non-null errorKey is shown for 3 seconds after errorNanos.
     */
    private String errorKey = null;
    private long errorNanos = 0;

    /**
     * rects.get(i) is {x, y, w, h} in virtual units and triggers actions.get(i); both are cleared
     * and refilled every frame, and the earlier entry wins when rectangles overlap.
     */
    private final List<int[]> rects = new ArrayList<>();
    private final List<Runnable> actions = new ArrayList<>();

    public CrashScreen() { super(class_2561.method_43471("mitezo.crash.title")); }

    // ---- network results ----

    public static void onResult(class_310 mc, CrashResultPayload payload) {
        // CASHED and CRASHED results go into the shared history before anything else, so it fills
        // even while this screen is not open.
        int code = payload.code();
        MiteZoMod.LOGGER.info("[Rocket] server -> client: code={} mult100={} amount={}",
                code, payload.mult100(), payload.amount());
        if (code == CrashResultPayload.CASHED) addHistory(payload.mult100(), true);
        else if (code == CrashResultPayload.CRASHED) addHistory(payload.mult100(), false);
        // With this screen open, the result drives its state and no message is sent.
        if (mc.field_1755 instanceof CrashScreen cs) {
            cs.applyResult(payload);
            return;
        }
        // Without the screen, only final results produce a message, and only when field_1724 is
        // non-null; STARTED and error codes are dropped. For example, mult100 = 237 is formatted
        // as "2.37".
        if (mc.field_1724 != null && (code == CrashResultPayload.CASHED || code == CrashResultPayload.CRASHED)) {
            String mult = String.format(Locale.ROOT, "%.2f", payload.mult100() / 100.0);
            if (code == CrashResultPayload.CASHED) {
                mc.field_1724.method_7353(class_2561.method_43469("mitezo.crash.chat_cashed",
                        mult, Gfx.money(payload.amount())).method_27692(class_124.field_1060), false);
            } else {
                mc.field_1724.method_7353(class_2561.method_43469("mitezo.crash.chat_crashed", mult)
                        .method_27692(class_124.field_1061), false);
            }
        }
    }

    private static void addHistory(int mult100, boolean cashedOut) {
        // Newest first; with 14 entries, adding one makes 15 and the loop drops the oldest from
        // the end.
        HISTORY.add(0, new int[]{mult100, cashedOut ? 1 : 0});
        while (HISTORY.size() > HISTORY_MAX) HISTORY.remove(HISTORY.size() - 1);
    }

    private void applyResult(CrashResultPayload payload) {
        // One timestamp is shared by whichever branch runs.
        long now = System.nanoTime();
        switch (payload.code()) {
            case CrashResultPayload.STARTED -> {
                // STARTED counts only while WAITING, so a late STARTED after the 3-second timeout
                // has reset the phase to IDLE is ignored.
                if (phase == Phase.WAITING) {
                    phase = Phase.FLYING;
                    flightStartNanos = now;
                    lastWhole = 1;
                    frozenMult = 1.0;
                }
            }
            case CrashResultPayload.CASHED -> {
                phase = Phase.CASHED;
                // The server's value replaces the locally floored one from cashOut; for example,
                // 1234 becomes 12.34.
                frozenMult = payload.mult100() / 100.0;
                payout = payload.amount();
                endNanos = now;
                // Sound tier by multiplier: 10x and up LEGENDARY, 3x and up EPIC, otherwise RARE;
                // 4.5x plays EPIC.
                Sounds.win(frozenMult >= 10 ? Rarity.LEGENDARY : frozenMult >= 3 ? Rarity.EPIC : Rarity.RARE);
            }
            case CrashResultPayload.CRASHED -> {
                phase = Phase.CRASHED;
                frozenMult = payload.mult100() / 100.0;
                payout = 0;
                endNanos = now;
                Sounds.click(0.5f);
                Sounds.click(0.6f);
            }
            // Each error returns to IDLE through fail; unknown codes change nothing.
            case CrashResultPayload.ERR_MONEY -> fail("mitezo.msg.no_money");
            case CrashResultPayload.ERR_BET -> fail("mitezo.crash.err_bet");
            case CrashResultPayload.ERR_BUSY -> {
                fail("mitezo.crash.err_busy");
                // Server still has our game - tell it to settle.
                ClientPlayNetworking.send(new CrashPayload(CrashPayload.CASHOUT, 0L));
            }
            default -> {}
        }
    }

    private void fail(String key) {
        // Going back to IDLE makes the bet editable again, so the player can retry at once.
        phase = Phase.IDLE;
        errorKey = key;
        errorNanos = System.nanoTime();
    }

    // ---- bet entry ----

    private boolean editable() {
        // Bet editing and launching are blocked while WAITING, FLYING or CASHING.
        return phase == Phase.IDLE || phase == Phase.CRASHED || phase == Phase.CASHED;
    }

    private long parseBet() {
        // Empty or unparsable text, including values beyond long range, counts as 0.
        if (betText.isEmpty()) return 0;
        try {
            return Long.parseLong(betText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setBet(long value) {
        // Clamped to 0..MAX_BET; 0 is stored as empty text, so the field shows a grey placeholder
        // "0".
        long v = Math.max(0, Math.min(CrashMath.MAX_BET, value));
        betText = v == 0 ? "" : Long.toString(v);
    }

    private boolean betValid() {
        long b = parseBet();
        // The bounds are inclusive: MIN_BET up to the current client balance.
        return b >= CrashMath.MIN_BET && b <= ClientState.balance;
    }

    private void typeDigit(int d) {
        // At most 7 characters, and a leading zero is refused; for example, "12" plus 5 parses
        // "125", then setBet clamps it to MAX_BET if needed.
        if (betText.length() >= 7) return;
        if (betText.isEmpty() && d == 0) return;
        setBet(Long.parseLong(betText + d));
        Sounds.click(1.6f);
    }

    private void addBet(long add) {
        // A negative add marks the Max chip: with a balance of 300 the bet becomes min(300,
        // MAX_BET).
        if (add < 0) setBet(Math.min(ClientState.balance, CrashMath.MAX_BET));
        else setBet(parseBet() + add);
        Sounds.click(1.1f);
    }

    // ---- game actions ----

    private void launch() {
        // Ignored outside editable phases, so Enter does nothing while waiting or cashing.
        if (!editable()) return;
        if (!betValid()) {
            rejectLaunch();
            return;
        }
        // The bet is locked and the phase set before sending START, so a fast STARTED reply finds
        // the screen in WAITING.
        lockedBet = parseBet();
        phase = Phase.WAITING;
        waitStartNanos = System.nanoTime();
        errorKey = null;
        Sounds.click(1.3f);
        MiteZoMod.LOGGER.info("[Rocket] client -> server: START bet={}", lockedBet);
        ClientPlayNetworking.send(new CrashPayload(CrashPayload.START, lockedBet));
    }

    private void rejectLaunch() {
        Sounds.click(0.6f);
        // A bet above the balance gets the money message; anything else, such as below MIN_BET or
        // empty, gets the bet message.
        errorKey = parseBet() > ClientState.balance ? "mitezo.msg.no_money" : "mitezo.crash.err_bet";
        errorNanos = System.nanoTime();
    }

    /** Freezes the shown multiplier, floored to hundredths, and asks the server to cash out. */
    private void cashOut() {
        if (phase != Phase.FLYING) return;
        // For example, 2.3468 becomes 2.34; CASHING keeps this value on screen until the server's
        // CASHED or CRASHED replaces it.
        frozenMult = Math.floor(currentMult() * 100) / 100.0;
        phase = Phase.CASHING;
        Sounds.click(1.5f);
        ClientPlayNetworking.send(new CrashPayload(CrashPayload.CASHOUT, 0L));
    }

    private void primaryAction() {
        // Enter and the main button share this: cash out while flying, otherwise try to launch.
        if (phase == Phase.FLYING) cashOut();
        else launch();
    }

    // ---- key handling ----

    private static int digitOf(int key) {
        // Relies on GLFW digit key codes being contiguous on both the top row and the keypad; -1
        // means not a digit.
        if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) return key - GLFW.GLFW_KEY_0;
        if (key >= GLFW.GLFW_KEY_KP_0 && key <= GLFW.GLFW_KEY_KP_9) return key - GLFW.GLFW_KEY_KP_0;
        return -1;
    }

    @Override
    public boolean method_25404(class_11908 evt) {
        // Digit, Backspace and Delete are consumed only in editable phases; Enter works in every
        // phase, and Space only while flying.
        int key = evt.comp_4795();
        if (editable()) {
            int d = digitOf(key);
            if (d >= 0) {
                typeDigit(d);
                return true;
            }
            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                if (!betText.isEmpty()) {
                    // Removes the last digit; removing the only digit leaves the empty text that
                    // counts as 0.
                    betText = betText.substring(0, betText.length() - 1);
                    Sounds.click(1.2f);
                }
                return true;
            }
            if (key == GLFW.GLFW_KEY_DELETE) {
                betText = "";
                Sounds.click(1.2f);
                return true;
            }
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            primaryAction();
            return true;
        }
        if (key == GLFW.GLFW_KEY_SPACE && phase == Phase.FLYING) {
            cashOut();
            return true;
        }
        return super.method_25404(evt);
    }

    @Override
    public boolean method_25402(class_11909 mouse, boolean dbl) {
        // Only button 0 is handled; coordinates are divided by ui into the same virtual units that
        // drawing uses, and the nav bar is checked before the screen's own targets.
        if (mouse.method_74245() == 0) {
            double mx = mouse.comp_4798() / ui;
            double my = mouse.comp_4799() / ui;
            if (navClicked(mx, my, -1)) return true;
            for (int i = 0; i < rects.size(); i++) {
                int[] r = rects.get(i);
                if (inside(mx, my, r[0], r[1], r[2], r[3])) {
                    actions.get(i).run();
                    return true;
                }
            }
        }
        return super.method_25402(mouse, dbl);
    }

    @Override
    public void method_25419() {
        // Goes to a new CasesMenuScreen through field_22787.
        field_22787.method_1507(new CasesMenuScreen());
    }

    @Override
    public void method_25432() {
        // CASHING is left out because its CASHOUT request has already been sent.
        super.method_25432();
        // Closing mid-round asks the server to settle the game.
        if (phase == Phase.FLYING || phase == Phase.WAITING) {
            ClientPlayNetworking.send(new CrashPayload(CrashPayload.CASHOUT, 0L));
        }
    }

    // ---- flight math ----

    private double flightTime() {
        // Seconds along the curve, which place both the multiplier and the rocket's position.
        return switch (phase) {
            // Elapsed time is capped at CrashMath.timeAt(CrashMath.MAX_MULT), so the locally animated
            // value stops growing there.
            case FLYING -> Math.min(CrashMath.timeAt(CrashMath.MAX_MULT),
                    (System.nanoTime() - flightStartNanos) / 1e9);
            // Converting the frozen multiplier back to a time keeps the tip where it stopped.
            case CASHING, CRASHED, CASHED -> CrashMath.timeAt(frozenMult);
            // IDLE and WAITING give 0, so no curve is drawn and the rocket sits at its start
            // point.
            default -> 0;
        };
    }

    private double currentMult() {
        return CrashMath.multAt(flightTime());
    }

    /** Deterministic pseudo-random 0..1 from an index and a salt. */
    private static float rnd(int i, int salt) {
        // The same (i, salt) always gives the same value, so stars and clouds stay put from frame
        // to frame; the low 16 bits map to 0..1 inclusive.
        int h = i * 73856093 ^ salt * 19349663;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        return (h & 0xFFFF) / 65535f;
    }

    // ---- drawing ----

    @Override
    protected void drawContent(class_332 g) {
        // Cleared first so targets from an earlier phase never stay clickable.
        rects.clear();
        actions.clear();
        drawNav(g, -1);
        // After 3 seconds in WAITING the round is dropped locally, and a CASHOUT is still sent so
        // that any game the server did open gets settled.
        if (phase == Phase.WAITING && System.nanoTime() - waitStartNanos > 3_000_000_000L) {
            MiteZoMod.LOGGER.warn("[Rocket] no answer from the server in 3s - the server probably does not have the updated mod");
            fail("mitezo.crash.err_timeout");
            ClientPlayNetworking.send(new CrashPayload(CrashPayload.CASHOUT, 0L));
        }
        if (phase == Phase.FLYING) {
            // Ticks once per new whole multiplier: crossing from 1.99 to 2.01 gives whole 2 and
            // pitch 0.7 + 0.16 = 0.86; from 17x on the pitch stays capped at 2.
            int whole = (int) Math.floor(currentMult());
            if (whole > lastWhole) {
                lastWhole = whole;
                Sounds.tick(Math.min(2f, 0.7f + whole * 0.08f));
            }
        }

        // Layout example with vh = 240: ctrlY = 240 - 50 - 6 = 184, and fh = 184 - 6 - 34 = 144;
        // fh never drops below 50.
        int pad = 8;
        int fx = pad;
        int fy = 34;
        int fw = vw - pad * 2;
        int ctrlH = 50;
        int ctrlY = vh - ctrlH - 6;
        int fh = Math.max(50, ctrlY - 6 - fy);

        drawHistory(g, fx, 18, fw);
        drawField(g, fx, fy, fw, fh);
        drawControls(g, ctrlY, ctrlH);
    }

    private void drawHistory(class_332 g, int x, int y, int w) {
        // An empty history shows a hint line instead of chips.
        if (HISTORY.isEmpty()) {
            Gfx.text(g, field_22793, Gfx.tr("mitezo.crash.history_empty"), x, y + 3, 0xFF6B7684, 0.75f);
            return;
        }
        int cx = x;
        for (int[] e : HISTORY) {
            boolean cashedOut = e[1] == 1;
            String label = String.format(Locale.ROOT, "%.2fx", e[0] / 100.0);
            // Each chip is the label width plus 10; drawing stops at the first chip that would
            // pass the right edge, so older entries are cut off first.
            int cw = Math.round(Gfx.width(field_22793, label, 0.75f)) + 10;
            if (cx + cw > x + w) break;
            // Crashed entries get one background; cashed ones get three tiers by mult100: 1000
            // (10x) and up, 200 (2x) and up, and below.
            int bg = !cashedOut ? 0xFF3A1F2C
                    : e[0] >= 1000 ? 0xFFB0309F
                    : e[0] >= 200 ? 0xFF6A3CC0
                    : 0xFF2F4FB8;
            g.method_25294(cx, y, cx + cw, y + 12, bg);
            Gfx.textCentered(g, field_22793, label, cx + cw / 2f, y + 3,
                    cashedOut ? 0xFFFFFFFF : 0xFFEB6B7B, 0.75f);
            cx += cw + 3;
        }
    }

    private void drawField(class_332 g, int fx, int fy, int fw, int fh) {
        // Space: deep gradient + stable twinkling stars.
        g.method_25296(fx, fy, fx + fw, fy + fh, 0xFF1A1433, 0xFF0B0818);
        // Paired with method_44380 near the end of this method; everything of the field is drawn
        // between the two calls.
        g.method_44379(fx, fy, fx + fw, fy + fh);
        // Milliseconds modulo 1,000,000, divided into seconds, so time wraps every 1000 seconds.
        float time = (System.nanoTime() / 1_000_000L % 1_000_000L) / 1000f;
        for (int i = 0; i < 28; i++) {
            int sx = Math.round(fx + rnd(i, 1) * fw);
            // Stars stay in roughly the top three quarters of the field, above the cloud bank.
            int sy = Math.round(fy + 4 + rnd(i, 2) * fh * 0.75f);
            // twinkle runs 0.35..1.0, so alpha runs about 70..200.
            float twinkle = 0.35f + 0.65f * (0.5f + 0.5f * (float) Math.sin(time * 1.6f + i * 1.7f));
            int c = Gfx.withAlpha(0xFFDDD6FF, Math.round(twinkle * 200));
            g.method_25294(sx, sy, sx + 1, sy + 1, c);
            // The roughly one fifth of stars above 0.8 get a small cross.
            if (rnd(i, 3) > 0.8f) { // a few stars are "brighter"
                g.method_25294(sx - 2, sy, sx + 3, sy + 1, c);
                g.method_25294(sx, sy - 2, sx + 1, sy + 3, c);
            }
        }

        // Cloud bank at the bottom: blobs + a dark base = a floor of cloud.
        int baseY = fy + fh;
        int cloudCol = 0xFF231B45;
        g.method_25294(fx, baseY - 12, fx + fw, baseY, cloudCol);
        for (int i = 0; i < 16; i++) {
            // 16 blobs spread over 15 intervals of the width, each pushed right by up to 0.6 of an
            // interval; the radius is 10..26 and the center sits 4..12 above the base.
            int ccx = Math.round(fx + (i + rnd(i, 4) * 0.6f) * (fw / 15f));
            int r = 10 + Math.round(rnd(i, 5) * 16);
            int ccy = baseY - 4 - Math.round(rnd(i, 6) * 8);
            Gfx.circle(g, ccx, ccy, r, cloudCol);
        }

        // The curve. Its tip eases toward the upper right over the first 14
        // seconds of flight; the line bends up exponentially from the origin to the tip.
        int x0 = fx + 16;
        int y0 = fy + fh - 16;
        int plotW = fw - 32;
        int plotH = fh - 32;
        double t = flightTime();
        // Ease-out: at t = 7 s, prog = 0.5 and ease = 0.75, so the tip is at 0.66 of plotW and
        // 0.57 of plotH; from 14 s on it stays at 0.86 and 0.75.
        float prog = (float) Math.min(1.0, t / 14.0);
        float ease = 1.0f - (1.0f - prog) * (1.0f - prog);
        int endX = x0 + Math.round(plotW * (0.06f + 0.8f * ease));
        int endY = y0 - Math.round(plotH * (0.03f + 0.72f * ease));
        // The curve is skipped for the first 0.05 s, and always in IDLE and WAITING, where t is 0.
        if (t > 0.05) {
            // Curvature grows from 0.8 to a cap of 4.0 at about 26.7 s; since it is at least 0.8,
            // denom is always positive.
            double curvature = 0.8 + Math.min(3.2, t * 0.12);
            double denom = Math.exp(curvature) - 1.0;
            int span = Math.max(1, endX - x0);
            int prevY = y0;
            for (int px = 0; px <= span; px++) {
                double u = (double) px / span;
                // frac runs from 0 at the origin to 1 at the tip for any curvature above 0.
                double frac = (Math.exp(curvature * u) - 1.0) / denom;
                // For example, with y0 - endY = 100 and frac = 0.25, this column's point is 25
                // above y0.
                int cy = y0 - (int) Math.round((y0 - endY) * frac);
                int cx = x0 + px;
                // The fill runs from the curve point down to the baseline; the glow segment spans
                // the previous and current y so steep stretches stay connected.
                g.method_25294(cx, cy, cx + 1, y0, 0x2A7A3CFF);        // soft fill below
                g.method_25294(cx, Math.min(prevY, cy) - 1, cx + 1, Math.max(prevY, cy) + 2, 0xFF8B5CFF); // glow
                prevY = cy;
            }
            // vertical marker under the tip
            g.method_25294(endX, endY, endX + 1, y0, 0x337A3CFF);
        }

        // Rocket at the tip of the line; it bobs slightly while parked.
        boolean parked = phase == Phase.IDLE || phase == Phase.WAITING;
        // The bob is at most about 1.5 virtual units either way, rounded; it is zero in flight.
        int bob = parked ? Math.round((float) Math.sin(time * 3f) * 1.5f) : 0;
        int rx = endX;
        int ry = endY + bob;
        if (phase == Phase.CRASHED) {
            // Explosion expanding where the rocket was.
            float age = (System.nanoTime() - endNanos) / 1e9f;
            if (age < 0.8f) {
                float f = age / 0.8f;
                int a = Math.round((1.0f - f) * 220);
                int r = 6 + Math.round(f * 34);
                Gfx.circle(g, rx, ry, r, Gfx.withAlpha(0xFFEB4B4B, a / 2));
                Gfx.circle(g, rx, ry, Math.max(2, r * 6 / 10), Gfx.withAlpha(0xFFFFB347, a));
                Gfx.circle(g, rx, ry, Math.max(1, r / 4), Gfx.withAlpha(0xFFFFFFFF, a));
            }
        } else {
            // Green core after a cash-out, orange otherwise.
            int core = phase == Phase.CASHED ? 0xFF4CD964 : 0xFFE9962B;
            Gfx.circle(g, rx, ry, 10, Gfx.withAlpha(core, 40));   // aura
            Gfx.circle(g, rx, ry, 6, core);
            Gfx.circle(g, rx, ry, 3, 0xFFFFE9A8);
            Gfx.circle(g, rx, ry, 1, 0xFFFFFFFF);
        }

        // Large multiplier, left of center.
        double shown = switch (phase) {
            // In CASHED and CRASHED this is the server's multiplier; in CASHING it is still the
            // locally floored one.
            case FLYING -> currentMult();
            case CASHING, CRASHED, CASHED -> frozenMult;
            default -> 1.0;
        };
        int multCol = switch (phase) {
            case CRASHED -> 0xFFEB4B4B;
            case CASHED -> 0xFF4CD964;
            case IDLE, WAITING -> 0xFF5B5478;
            default -> 0xFF9B6BFF;
        };
        // Text scale follows field height within 1.6..3.4; fh = 144 gives 2.4.
        float scale = Math.max(1.6f, Math.min(3.4f, fh / 60f));
        float centerX = fx + fw * 0.42f;
        float multY = fy + fh * 0.20f;
        Gfx.textCenteredShadow(g, field_22793, String.format(Locale.ROOT, "x%.2f", shown),
                centerX, multY, multCol, scale);

        // Puts the subtitle below the big number, taken as 8 units high times scale, plus 6.
        float subY = multY + 8 * scale + 6;
        switch (phase) {
            case IDLE -> {
                String hint = Gfx.tr("mitezo.crash.idle_hint");
                float s = Gfx.fitScale(field_22793, hint, 0.9f, 0.5f, fw - 24);
                Gfx.textCentered(g, field_22793, hint, centerX, subY, 0xFF9AA4B0, s);
            }
            case CRASHED -> Gfx.textCenteredShadow(g, field_22793, Gfx.tr("mitezo.crash.crashed"),
                    centerX, subY, 0xFFEB4B4B, 1f);
            case CASHED -> Gfx.textCenteredShadow(g, field_22793, Gfx.tr("mitezo.crash.cashed", Gfx.money(payout)),
                    centerX, subY, 0xFF4CD964, 1f);
            default -> {}
        }

        Gfx.text(g, field_22793, Gfx.tr("mitezo.crash.title").toUpperCase(Locale.ROOT), fx + 8, fy + 6, 0xFF6F6890, 0.9f);
        if (phase == Phase.FLYING) {
            Gfx.text(g, field_22793, Gfx.tr("mitezo.crash.keys_hint"), fx + 8, fy + fh - 11, 0xFF9A92BB, 0.75f);
        }
        // Errors fade out after 3 seconds; fitScale shrinks long messages to the field width, down
        // to 0.5.
        if (errorKey != null && System.nanoTime() - errorNanos < 3_000_000_000L) {
            String err = Gfx.tr(errorKey);
            Gfx.textCentered(g, field_22793, err, fx + fw / 2f, fy + 6, 0xFFFF6B6B,
                    Gfx.fitScale(field_22793, err, 0.9f, 0.5f, fw - 16));
        }

        // Ends the region opened by method_44379, then calls method_73198 with the field bounds
        // grown by one unit on each side.
        g.method_44380();
        g.method_73198(fx - 1, fy - 1, fw + 2, fh + 2, 0xFF2A2350);
    }

    private void drawControls(class_332 g, int y, int h) {
        // Control strip: bet input and quick-add chips on the left, the action button on the right.
        int stripW = Math.min(vw - 16, 440);
        int sx = (vw - stripW) / 2;
        g.method_25294(sx, y, sx + stripW, y + h, 0xFF1B2029);
        g.method_25294(sx, y, sx + stripW, y + 1, 0xFF313A46); // top edge

        // The button is at most 150 wide or a third of the strip, set 8 in from the strip's right
        // edge.
        int btnW = Math.min(150, stripW / 3);
        int btnX = sx + stripW - 8 - btnW;
        int bY = y + 8;
        int btnH = h - 16;

        // BET column: a "BET" label, the bet field below, then the quick-add chips.
        int colX = sx + 8;
        // The bet column fills from 8 in on the left to 8 short of the button.
        int colW = (btnX - 8) - colX;
        boolean edit = editable();
        Gfx.text(g, field_22793, Gfx.tr("mitezo.crash.bet").toUpperCase(Locale.ROOT), colX, y + 4, 0xFF8792A0, 0.75f);
        // bet field (shows the typed number + a caret while editing)
        int chipY = y + 13;
        Gfx.box(g, colX, chipY, colW, 15, 0xFF12161C, edit ? 0xFF2C6E96 : 0xFF313A46);
        Gfx.coin(g, colX + 9, chipY + 7, 3);
        boolean empty = betText.isEmpty();
        Gfx.text(g, field_22793, empty ? "0" : betText, colX + 17, chipY + 4,
                empty ? 0xFF5E6873 : 0xFFFFFFFF, 1.0f);
        // The caret blinks, on and off for 0.5 s each, and only while editable.
        if (edit && (System.nanoTime() / 500_000_000L) % 2 == 0) {
            int caretX = Math.round(colX + 17 + Gfx.width(field_22793, betText, 1.0f)) + 1;
            g.method_25294(caretX, chipY + 3, caretX + 1, chipY + 12, 0xFFFFFFFF);
        }
        // quick-add chips
        String[] labels = {"+10", "+50", "+100", "+500", Gfx.tr("mitezo.crash.max")};
        // Parallel to labels; -1 is the Max chip, which addBet turns into the highest affordable
        // bet.
        long[] adds = {10, 50, 100, 500, -1};
        int qy = y + 32;
        int qh = 13;
        int qgap = 3;
        // Five chips share the column width with four 3-unit gaps.
        int qw = (colW - qgap * 4) / 5;
        for (int i = 0; i < 5; i++) {
            int rx = colX + i * (qw + qgap);
            boolean hov = edit && inside(rx, qy, qw, qh);
            int btn = !edit ? 0xFF1E242C : hov ? 0xFF39424E : 0xFF272E37;
            g.method_25294(rx, qy, rx + qw, qy + qh, btn);
            g.method_25294(rx, qy, rx + qw, qy + 1, edit ? 0xFF434D5A : 0xFF2A313A);
            Gfx.textCentered(g, field_22793, labels[i], rx + qw / 2f, qy + 3.5f,
                    edit ? 0xFFD0D6DD : 0xFF5E6873, 0.75f);
            // Chips become click targets only when editable; add is a fresh local each pass, so
            // each lambda keeps its own amount.
            if (edit) {
                long add = adds[i];
                rects.add(new int[]{rx, qy, qw, qh});
                actions.add(() -> addBet(add));
            }
        }

        // ONE action button: launch -> it turns into CASH OUT while flying.
        boolean hov = inside(btnX, bY, btnW, btnH);
        if (phase == Phase.FLYING) {
            int bg = hov ? 0xFFF29B2C : 0xFFE08A1E;
            g.method_25294(btnX, bY, btnX + btnW, bY + btnH, bg);
            g.method_25294(btnX, bY, btnX + btnW, bY + 1, Gfx.shade(bg, 1.25f));
            g.method_25294(btnX, bY + btnH - 1, btnX + btnW, bY + btnH, Gfx.shade(bg, 0.7f));
            Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.crash.cashout"),
                    btnX + btnW / 2f, bY + 6, 0xFFFFFFFF, 1.0f);
            // Integer division floors the win: if toHundredths gives 187, a bet of 250 shows 250 *
            // 187 / 100 = 467.
            long win = lockedBet * CrashMath.toHundredths(currentMult()) / 100;
            drawCenteredMoney(g, win, btnX + btnW / 2f, bY + btnH - 13, 0xFFFFFFFF, 1.0f);
            rects.add(new int[]{btnX, bY, btnW, btnH});
            actions.add(this::cashOut);
        } else if (phase == Phase.WAITING || phase == Phase.CASHING) {
            drawGreenButton(g, btnX, bY, btnW, btnH, "...", false, false);
        } else {
            // The launch target is registered even when the bet is invalid, so a click reaches
            // launch and shows the matching error.
            boolean enable = betValid();
            drawGreenButton(g, btnX, bY, btnW, btnH, Gfx.tr("mitezo.crash.launch"), enable, enable && hov);
            rects.add(new int[]{btnX, bY, btnW, btnH});
            actions.add(this::launch);
        }
    }

    /** Coin + amount, horizontally centered on cx. */
    private void drawCenteredMoney(class_332 g, long v, float cx, float y, int color, float s) {
        // Total width is the coin diameter plus a 3-unit gap plus the text width; at s = 1, r = 3
        // and w = 9 + text width, and the label starts w/2 left of cx.
        int r = Math.max(2, Math.round(3 * s));
        float w = r * 2 + 3 + Gfx.width(field_22793, Gfx.money(v), s);
        Gfx.moneyLabel(g, field_22793, v, cx - w / 2f, y, color, s);
    }
}
