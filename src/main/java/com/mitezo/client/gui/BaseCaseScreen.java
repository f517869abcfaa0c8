package com.mitezo.client.gui;

import com.mitezo.client.MiteZoClient;
import com.mitezo.client.ClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;

/**
 * Shared base for the mod's screens. Content is laid out in a fixed design viewport that is
 * scaled to fit the real screen. Also owns the shared chrome - nav bar, toolbar buttons,
 * message line - and shared widget helpers.
 *
 * <p>Subclasses draw in *design* coordinates: width {@code vw}, height {@code vh}, mouse in
 * {@code vmx}/{@code vmy}. drawContent runs under a pushed GUI-matrix scale of {@code ui}.
 */
@Environment(EnvType.CLIENT)
abstract class BaseCaseScreen extends class_437 {

    /**
     * Design viewport all content is laid out in. recalcScale fits it to the screen, so vw/vh can
     * come out smaller or larger than these.
     */
    private static final float DESIGN_W = 560f, DESIGN_H = 320f;
    /** Minimum number of physical pixels per design pixel. */
    private static final float MIN_PHYSICAL = 2f;

    protected float ui = 1f;
    protected int vw, vh;          // design-space size
    protected int vmx, vmy;        // design-space mouse
    protected int realMx, realMy;  // un-scaled mouse for tooltips etc.
    protected float frameDelta;

    private final List<int[]> navRects = new ArrayList<>();
    private int[] plusRect = null;
    private int[] upgradeRect = null;
    private int[] wheelRect = null;
    private int[] battleRect = null;
    private int[] gearRect = null;
    private long lastFrameNanos = System.nanoTime();
    private final long createdNanos = System.nanoTime();

    protected BaseCaseScreen(class_2561 title) {
        super(title);
    }

    /** Pick the scale factor that fits the design on screen (capped at 3x), but never so small
     *  that a design pixel covers fewer than {@link #MIN_PHYSICAL} physical pixels, and derive
     *  the viewport that leaves. */
    protected final void recalcScale() {
        double guiScale = field_22787 != null ? field_22787.method_22683().method_4495() : 2.0;
        // Example: a 480x270 screen at gui scale 2 gives fit = min(0.857, 0.844) = 0.844, minUi =
        // 1, so ui = 1 and the viewport is 480x270, smaller than the design.
        float fit = Math.min(field_22789 / DESIGN_W, field_22790 / DESIGN_H);
        float minUi = (float) (MIN_PHYSICAL / guiScale);
        // The MIN_PHYSICAL floor wins over the 3x cap when the two disagree.
        ui = Math.max(minUi, Math.min(fit, 3f));
        // Never below 200x140 design pixels, even if that runs past the real screen edge.
        vw = Math.max(200, Math.round(field_22789 / ui));
        vh = Math.max(140, Math.round(field_22790 / ui));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** No vanilla background; drawBackdrop paints it during render. */
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        long now = System.nanoTime();
        // Clamped to 0.1s so a stall, or the first frame (timed from construction), can't make
        // animations jump.
        frameDelta = Math.min(0.1f, (now - lastFrameNanos) / 1_000_000_000f);
        lastFrameNanos = now;

        // Recomputed every frame so resizes are picked up, and before the mouse is converted,
        // since that divides by ui.
        recalcScale();
        realMx = mouseX;
        realMy = mouseY;
        // Truncates toward zero; design-space hit tests use these values.
        vmx = (int) (mouseX / ui);
        vmy = (int) (mouseY / ui);

        // Drawn before the scale push so it covers the whole real screen.
        drawBackdrop(g);
        g.method_51448().pushMatrix();
        g.method_51448().scale(ui);
        drawContent(g);
        g.method_51448().popMatrix();

        // toasts draw above everything, at un-scaled real-pixel positions
        AchToast.render(g);
    }

    /** Acrylic: vanilla blur, then the theme's tint over it. Otherwise a fixed dark gradient. */
    protected void drawBackdrop(class_332 g) {
        if (Theme.acrylic()) {
            method_57734(g); // vanilla blur
            Theme.acrylicTint(g, field_22789, field_22790);
        } else {
            g.method_25296(0, 0, field_22789, field_22790, 0xFF252C36, 0xFF0C0F13);
        }
    }

    /** Design-space (vw x vh) draw callback, already under scale(ui). */
    protected abstract void drawContent(class_332 g);

    /**
     * Half-open on both axes, tested against the design-space mouse.
     */
    protected final boolean inside(int x, int y, int w, int h) {
        return vmx >= x && vmx < x + w && vmy >= y && vmy < y + h;
    }

    /**
     * Same half-open test with explicit coordinates; navClicked compares them against design-space
     * rects, so callers pass design-space values.
     */
    protected static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Whether pressing the open hotkey closes this screen. */
    protected boolean closeOnOpenKey() {
        return true;
    }

    /** The open hotkey closes whichever screen it's pressed on. Only arms a short while after the
     *  screen was created, so the press that opened the screen doesn't close it again. */
    @Override
    public boolean method_25404(class_11908 event) {
        // The key press that opened the screen can reach this screen too; without this delay it
        // would close it at once.
        boolean armed = System.nanoTime() - createdNanos > 400_000_000L; // ~0.4s
        if (armed && closeOnOpenKey() && MiteZoClient.OPEN_KEY != null) {
            class_3675.class_306 bound = KeyBindingHelper.getBoundKeyOf(MiteZoClient.OPEN_KEY);
            // An unbound key reports -1, which must not match.
            if (bound.method_1444() != -1 && event.comp_4795() == bound.method_1444()) {
                field_22787.method_1507(null);
                return true;
            }
        }
        // Every other key, including ones before arming, gets the normal handling.
        return super.method_25404(event);
    }

    // ---- shared chrome ----

    /** Nav bar: 15px high tab row, settings gear top-right, then the crash, upgrader, wheel and
     *  battle buttons, balance and keys right-aligned before the gear. Records the tab and button
     *  rects for {@link #navClicked}. */
    protected static final int NAV_H = 15;
    /**
     * These indices must match the order of the labels in drawNav and the switch in navClicked.
     */
    protected static final int NAV_CASES = 0, NAV_SHOP = 1, NAV_SELL = 2, NAV_ACH = 3;

    protected final void drawNav(class_332 g, int active) {
        // Rects are rebuilt on every draw. navClicked uses the ones from the last frame, so before
        // the first draw no tab or button can be hit.
        navRects.clear();
        g.method_25294(0, 0, vw, NAV_H, Theme.panel(0xFF12161C));
        g.method_25294(0, NAV_H - 1, vw, NAV_H, 0xFF2A323D);
        String[] labels = {
                Gfx.tr("mitezo.ui.nav_cases").toUpperCase(Locale.ROOT),
                Gfx.tr("mitezo.ui.nav_shop").toUpperCase(Locale.ROOT),
                Gfx.tr("mitezo.ui.nav_sell").toUpperCase(Locale.ROOT),
                Gfx.tr("mitezo.ui.nav_ach").toUpperCase(Locale.ROOT)
        };
        int x = 6;
        for (int i = 0; i < labels.length; i++) {
            // Tab width is the label width plus 14 px padding. Tabs sit 3 px apart, starting at x
            // = 6.
            int w = Math.round(Gfx.width(field_22793, labels[i], 0.9f)) + 14;
            boolean hover = inside(x, 1, w, NAV_H - 2);
            if (i == active) g.method_25294(x, 1, x + w, NAV_H - 1, 0xFF2C6E96);
            else if (hover) g.method_25294(x, 1, x + w, NAV_H - 1, 0x22FFFFFF);
            Gfx.textCentered(g, field_22793, labels[i], x + w / 2f, 4, i == active ? 0xFFFFFFFF : 0xFFAFB9C4, 0.9f);
            navRects.add(new int[]{x, 1, w, NAV_H - 2});
            x += w + 3;
        }
        // settings gear drawn from plain rects and a circle
        int gearW = 11, gearX = vw - 4 - gearW, gearY = 2;
        boolean gearHover = inside(gearX, gearY, gearW, NAV_H - 4);
        boolean gearOpen = this instanceof SettingsScreen;
        if (gearHover || gearOpen) g.method_25294(gearX, gearY, gearX + gearW, gearY + NAV_H - 4, 0x33FFFFFF);
        int gcx = gearX + gearW / 2, gcy = gearY + 5, gc = (gearHover || gearOpen) ? 0xFFFFFFFF : 0xFFC3CCD6;
        g.method_25294(gcx - 1, gcy - 5, gcx + 2, gcy - 3, gc);
        g.method_25294(gcx - 1, gcy + 3, gcx + 2, gcy + 5, gc);
        g.method_25294(gcx - 5, gcy - 1, gcx - 3, gcy + 2, gc);
        g.method_25294(gcx + 3, gcy - 1, gcx + 5, gcy + 2, gc);
        g.method_25294(gcx - 4, gcy - 4, gcx - 2, gcy - 2, gc);
        g.method_25294(gcx + 2, gcy - 4, gcx + 4, gcy - 2, gc);
        g.method_25294(gcx - 4, gcy + 2, gcx - 2, gcy + 4, gc);
        g.method_25294(gcx + 2, gcy + 2, gcx + 4, gcy + 4, gc);
        Gfx.circle(g, gcx, gcy, 3, gc);
        // Punches the gear's hole in the nav bar's base colour.
        g.method_25294(gcx - 1, gcy - 1, gcx + 2, gcy + 2, 0xFF12161C);
        gearRect = new int[]{gearX, gearY, gearW, NAV_H - 4};
        if (gearHover) g.method_51434(field_22793, List.of(class_2561.method_43471("mitezo.ui.settings_tooltip")), realMx, realMy);
        // keys right-aligned before the gear
        int rightX = gearX - 5;
        String keys = Gfx.tr("mitezo.ui.keys_short", ClientState.keys);
        float kw = Gfx.width(field_22793, keys, 0.9f);
        Gfx.text(g, field_22793, keys, rightX - kw, 4, 0xFFB8C2CC, 0.9f);
        // crash button: green square with a plus, left of the keys count
        int plusW = 11, plusH = 11;
        // Example: gearX = vw - 15, rightX = vw - 20; with keys 30 px wide, plusX = vw - 71.
        int plusX = Math.round(rightX - kw - 10 - plusW), plusY = 2;
        boolean plusOpen = this instanceof CrashScreen;
        boolean plusHover = inside(plusX, plusY, plusW, plusH);
        int plusBg = (plusOpen || plusHover) ? 0xFF39B955 : 0xFF2E9B44;
        g.method_25294(plusX, plusY, plusX + plusW, plusY + plusH, plusBg);
        g.method_25294(plusX, plusY, plusX + plusW, plusY + 1, Gfx.shade(plusBg, 1.25f));
        g.method_25294(plusX, plusY + plusH - 1, plusX + plusW, plusY + plusH, Gfx.shade(plusBg, 0.7f));
        int pcx = plusX + plusW / 2, pcy = plusY + plusH / 2;
        g.method_25294(pcx - 3, pcy, pcx + 4, pcy + 1, 0xFFFFFFFF);
        g.method_25294(pcx, pcy - 3, pcx + 1, pcy + 4, 0xFFFFFFFF);
        plusRect = new int[]{plusX, plusY, plusW, plusH};
        if (plusHover) g.method_51434(field_22793, List.of(class_2561.method_43471("mitezo.ui.crash_tooltip")), realMx, realMy);
        // upgrader button: orange square with an up arrow, left of the crash button
        int upW = 11, upH = 11;
        // Each square button is 11 px with a 4 px gap to the next one on the right.
        int upX = plusX - 4 - upW, upY = 2;
        boolean upOpen = this instanceof UpgraderScreen;
        boolean upHover = inside(upX, upY, upW, upH);
        int upBg = (upOpen || upHover) ? 0xFFC77E2E : 0xFFB56C1E;
        g.method_25294(upX, upY, upX + upW, upY + upH, upBg);
        g.method_25294(upX, upY, upX + upW, upY + 1, Gfx.shade(upBg, 1.25f));
        g.method_25294(upX, upY + upH - 1, upX + upW, upY + upH, Gfx.shade(upBg, 0.7f));
        int ucx = upX + upW / 2, ucy = upY + upH / 2;
        g.method_25294(ucx - 3, ucy + 1, ucx + 4, ucy + 2, 0xFFFFFFFF);
        g.method_25294(ucx - 2, ucy - 1, ucx + 3, ucy, 0xFFFFFFFF);
        g.method_25294(ucx - 1, ucy - 3, ucx + 2, ucy - 1, 0xFFFFFFFF);
        upgradeRect = new int[]{upX, upY, upW, upH};
        if (upHover) g.method_51434(field_22793, List.of(class_2561.method_43471("mitezo.ui.upgrade_tooltip")), realMx, realMy);
        // wheel button: purple square with a ring and spokes, left of the upgrader button
        int whW = 11, whH = 11;
        int whX = upX - 4 - whW, whY = 2;
        boolean whOpen = this instanceof WheelScreen;
        boolean whHover = inside(whX, whY, whW, whH);
        int whBg = (whOpen || whHover) ? 0xFF9C63FF : 0xFF8847FF;
        g.method_25294(whX, whY, whX + whW, whY + whH, whBg);
        g.method_25294(whX, whY, whX + whW, whY + 1, Gfx.shade(whBg, 1.25f));
        g.method_25294(whX, whY + whH - 1, whX + whW, whY + whH, Gfx.shade(whBg, 0.7f));
        int wcx = whX + whW / 2, wcy = whY + whH / 2;
        // The ring is a white disc with a smaller disc in the button colour over it.
        Gfx.circle(g, wcx, wcy, 4, 0xFFFFFFFF);
        Gfx.circle(g, wcx, wcy, 3, whBg);
        g.method_25294(wcx - 3, wcy, wcx + 4, wcy + 1, 0xFFFFFFFF);
        g.method_25294(wcx, wcy - 3, wcx + 1, wcy + 4, 0xFFFFFFFF);
        wheelRect = new int[]{whX, whY, whW, whH};
        if (whHover) g.method_51434(field_22793, List.of(class_2561.method_43471("mitezo.ui.wheel_tooltip")), realMx, realMy);
        // battle button: red square, left of the wheel button
        int btW = 11, btH = 11;
        int btX = whX - 4 - btW, btY = 2;
        boolean btOpen = this instanceof BattleScreen;
        boolean btHover = inside(btX, btY, btW, btH);
        int btBg = (btOpen || btHover) ? 0xFFE0513F : 0xFFC94433;
        g.method_25294(btX, btY, btX + btW, btY + btH, btBg);
        g.method_25294(btX, btY, btX + btW, btY + 1, Gfx.shade(btBg, 1.25f));
        g.method_25294(btX, btY + btH - 1, btX + btW, btY + btH, Gfx.shade(btBg, 0.7f));
        int bcx = btX + btW / 2, bcy = btY + btH / 2;
        // crossed swords: two diagonals plus hilt bars
        for (int i = -3; i <= 3; i++) {
            g.method_25294(bcx + i, bcy + i, bcx + i + 1, bcy + i + 1, 0xFFFFFFFF);
            g.method_25294(bcx + i, bcy - i, bcx + i + 1, bcy - i + 1, 0xFFFFFFFF);
        }
        g.method_25294(bcx - 4, bcy + 2, bcx - 1, bcy + 3, 0xFFFFFFFF);
        g.method_25294(bcx + 2, bcy + 2, bcx + 5, bcy + 3, 0xFFFFFFFF);
        battleRect = new int[]{btX, btY, btW, btH};
        if (btHover) g.method_51434(field_22793, List.of(class_2561.method_43471("mitezo.battle.title")), realMx, realMy);
        // balance, left of the battle button
        String money = Gfx.money(ClientState.balance);
        // The measured text width plus 10 px sets where the balance starts.
        float mw = Gfx.width(field_22793, money, 1f) + 10;
        float moneyX = btX - 5 - mw;
        Gfx.moneyLabel(g, field_22793, ClientState.balance, moneyX, 3.5f, 0xFFF2C744, 1f);
        // optional error/status line, centered
        String msg = MiteZoClient.message();
        if (msg != null) {
            // The message is a translation key and is translated on every frame.
            String text = Gfx.tr(msg);
            int color = MiteZoClient.lastMsgIsError() ? 0xFFFF6B6B : 0xFF7FE38B;
            Gfx.textCentered(g, field_22793, text, vw / 2f, 4, color, 0.9f);
        }
    }

    /** Handles clicks on the shared chrome: the settings gear, the crash, upgrader, wheel and
     *  battle buttons, and the nav tabs. Clicking the already-open target does nothing but still
     *  consumes the click. */
    protected final boolean navClicked(double mx, double my, int active) {
        // Checked in order: gear, crash, upgrader, wheel, battle, then tabs. The first hit wins
        // and consumes the click, even when that screen is already open.
        if (gearRect != null && inside(mx, my, gearRect[0], gearRect[1], gearRect[2], gearRect[3])) {
            if (!(this instanceof com.mitezo.client.gui.SettingsScreen)) {
                Sounds.click(1.2f);
                field_22787.method_1507(new com.mitezo.client.gui.SettingsScreen());
            }
            return true;
        }
        if (plusRect != null && inside(mx, my, plusRect[0], plusRect[1], plusRect[2], plusRect[3])) {
            if (!(this instanceof com.mitezo.client.gui.CrashScreen)) {
                Sounds.click(1.2f);
                field_22787.method_1507(new com.mitezo.client.gui.CrashScreen());
            }
            return true;
        }
        if (upgradeRect != null && inside(mx, my, upgradeRect[0], upgradeRect[1], upgradeRect[2], upgradeRect[3])) {
            if (!(this instanceof com.mitezo.client.gui.UpgraderScreen)) {
                Sounds.click(1.2f);
                field_22787.method_1507(new com.mitezo.client.gui.UpgraderScreen());
            }
            return true;
        }
        if (wheelRect != null && inside(mx, my, wheelRect[0], wheelRect[1], wheelRect[2], wheelRect[3])) {
            if (!(this instanceof com.mitezo.client.gui.WheelScreen)) {
                Sounds.click(1.2f);
                field_22787.method_1507(new com.mitezo.client.gui.WheelScreen());
            }
            return true;
        }
        if (battleRect != null && inside(mx, my, battleRect[0], battleRect[1], battleRect[2], battleRect[3])) {
            if (!(this instanceof BattleScreen)) {
                Sounds.click(1.2f);
                field_22787.method_1507(new BattleScreen());
            }
            return true;
        }
        for (int i = 0; i < navRects.size(); i++) {
            int[] r = navRects.get(i);
            if (inside(mx, my, r[0], r[1], r[2], r[3])) {
                if (i != active) {
                    Sounds.click(1f);
                    switch (i) {
                        case NAV_CASES -> field_22787.method_1507(Theme.home());
                        case NAV_SHOP  -> field_22787.method_1507(new ShopScreen());
                        case NAV_SELL  -> field_22787.method_1507(new SellScreen());
                        // Index NAV_ACH and any later index open achievements.
                        default        -> field_22787.method_1507(new AchievementsScreen());
                    }
                }
                return true;
            }
        }
        return false;
    }

    /** Green action button with a lighter top rim and darker bottom rim; dimmed when disabled. */
    protected final void drawGreenButton(class_332 g, int x, int y, int w, int h, String label,
                                         boolean enabled, boolean hover) {
        // Disabled takes precedence over hover.
        int bg = !enabled ? 0xFF2A4A32 : hover ? 0xFF39B955 : 0xFF2E9B44;
        g.method_25294(x, y, x + w, y + h, bg);
        g.method_25294(x, y, x + w, y + 1, Gfx.shade(bg, 1.25f));
        g.method_25294(x, y + h - 1, x + w, y + h, Gfx.shade(bg, 0.7f));
        // The label shrinks from 1x down to no less than 0.6x to fit w - 10 px.
        float scale = Gfx.fitScale(field_22793, label, 1f, 0.6f, w - 10);
        // Vertical centering assumes 8 px glyphs. Example: h = 16 at scale 1 puts the text at y +
        // 4.5.
        Gfx.textCentered(g, field_22793, label, x + w / 2f,
                y + (h - 8 * scale) / 2f + 0.5f, enabled ? 0xFFFFFFFF : 0xFF7E9C86, scale);
    }

    /** Transparent link button: hover fill, white text on hover, grey otherwise. */
    protected final void drawTextButton(class_332 g, int x, int y, int w, int h, String label, boolean hover) {
        if (hover) g.method_25294(x, y, x + w, y + h, 0x22FFFFFF);
        float scale = Gfx.fitScale(field_22793, label, 1f, 0.6f, w - 6);
        Gfx.textCentered(g, field_22793, label, x + w / 2f,
                y + (h - 8 * scale) / 2f + 0.5f, hover ? 0xFFFFFFFF : 0xFFD0D6DD, scale);
    }
}
