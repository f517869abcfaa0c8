/*
 * Draws a settings panel with two theme cards, two on/off toggles and a promo-code field with an
 * apply button, and dispatches clicks through click regions registered while drawing. Each draw
 * clears rects and actions and appends a rectangle and a Runnable in matching order. The click
 * handler then runs the first registered region containing the pointer. Typed and pasted
 * characters go into the promo buffer only while the field has focus. The server's reply comes
 * back through the static onResult, whose status is shown under the field for four seconds.
 */
package com.mitezo.client.gui;

import com.mitezo.client.ClientConfig;
import com.mitezo.client.ClientEvents;
import com.mitezo.net.PromoPayload;
import com.mitezo.net.PromoResultPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Settings: GUI theme, GachaMode, live events and promo code entry. */
@Environment(EnvType.CLIENT)
public final class SettingsScreen extends BaseCaseScreen {
    private final List<int[]> rects = new ArrayList<>();
    private final List<Runnable> actions = new ArrayList<>();
    // Last promo-code result, flashed next to the field; set by onResult()
    // from the PromoResultPayload handler, shared across instances.
    private static int lastStatus = -1;
    private static long lastStatusNanos = 0;
    /**
     * Holds only uppercase ASCII letters, digits, '_' and '-', capped at PromoPayload.MAX_LEN,
     * because both typing and pasting filter and uppercase before appending.
     */
    private final StringBuilder promo = new StringBuilder();
    private boolean promoFocused = false;
    private final int[] fieldRect = new int[4]; // x, y, w, h — set during draw

    public SettingsScreen() {
        super(class_2561.method_43471("mitezo.settings.title"));
    }

    /** Flashes the server's verdict next to the promo field. */
    public static void onResult(class_310 mc, PromoResultPayload payload) {
        lastStatus = payload.status();
        lastStatusNanos = System.nanoTime();
        // Clears the typed code only on an OK status and only if the screen currently open is a
        // SettingsScreen. Other statuses keep the text so it can be edited.
        if (payload.status() == PromoResultPayload.OK && mc.field_1755 instanceof SettingsScreen s) {
            s.promo.setLength(0);
        }
    }

    @Override
    protected void drawContent(class_332 g) {
        rects.clear();
        actions.clear();
        drawNav(g, -1);
        // The panel is at most 380 wide and 263 tall. For vw = 300, pw = 276 and px = 12.
        int pw = Math.min(vw - 24, 380);
        int px = (vw - pw) / 2;
        int py = 25;
        int ph = Math.min(vh - py - 6, 263);
        g.method_25294(px - 1, py - 1, px + pw + 1, py + ph + 1, 0xFF3B4450);
        g.method_25294(px, py, px + pw, py + ph, Theme.panel(0xFF1A2027));
        Gfx.textShadow(g, field_22793, Gfx.tr("mitezo.settings.title"), px + 12, py + 9, 0xFFFFFFFF, 1.3f);
        g.method_25294(px, py + 24, px + pw, py + 25, 0xFF313A46);

        int y = py + 32;
        // Theme picker: two preview cards.
        Gfx.text(g, field_22793, Gfx.tr("mitezo.settings.theme"), px + 12, y, 0xFFB8C2CC, 0.9f);
        y += 13;
        // Two cards plus three 12 px margins fill the panel width (12 + cw + 12 + cw + 12 = pw);
        // with pw = 380, each card is 172 wide.
        int cw = (pw - 36) / 2;
        int ch = 56;
        themeCard(g, px + 12, y, cw, ch, ClientConfig.GuiTheme.ACRYLIC,
                "mitezo.settings.theme_acrylic");
        themeCard(g, px + 24 + cw, y, cw, ch, ClientConfig.GuiTheme.DEFAULT,
                "mitezo.settings.theme_default");
        y += ch + 16;

        g.method_25294(px + 12, y - 8, px + pw - 12, y - 7, 0xFF313A46);
        // GachaMode
        Gfx.textShadow(g, field_22793, "GachaMode", px + 12, y, 0xFFFFE9A3, 1.0f);
        // The wrap width leaves 70 px on the right for the 56-wide toggle and its margin; text
        // beyond four lines is merged into the fourth.
        java.util.List<String> lines = wrap(Gfx.tr("mitezo.settings.gacha_desc"), 0.75f, pw - 24 - 70, 4);
        float ty = y + 12;
        for (String line : lines) {
            Gfx.text(g, field_22793, line, px + 12, ty, 0xFF9AA4B0, 0.75f);
            ty += 9;
        }
        toggle(g, px + pw - 12 - 56, y + 2, 56, 20, ClientConfig.gacha, () -> {
            ClientConfig.gacha = !ClientConfig.gacha;
            ClientConfig.save();
            Sounds.click(1.3f);
        });
        // A fixed step that does not depend on how many description lines wrap produced.
        y += 54;

        g.method_25294(px + 12, y - 6, px + pw - 12, y - 5, 0xFF313A46);
        // Live events toggle.
        Gfx.textShadow(g, field_22793, Gfx.tr("mitezo.settings.events"), px + 12, y, 0xFFFFE9A3, 1.0f);
        java.util.List<String> evLines =
                wrap(Gfx.tr("mitezo.settings.events_desc"), 0.75f, pw - 24 - 70, 2);
        float ey = y + 12;
        for (String line : evLines) {
            Gfx.text(g, field_22793, line, px + 12, ey, 0xFF9AA4B0, 0.75f);
            ey += 9;
        }
        toggle(g, px + pw - 12 - 56, y + 2, 56, 20,
                ClientEvents.enabled(), () -> {
                    ClientEvents.toggle();
                    Sounds.click(1.3f);
                });
        y += 40;

        g.method_25294(px + 12, y - 6, px + pw - 12, y - 5, 0xFF313A46);
        // Promo code field and apply button.
        Gfx.textShadow(g, field_22793, Gfx.tr("mitezo.settings.promo"), px + 12, y, 0xFFFFE9A3, 1.0f);
        int fx = px + 12;
        int fy = y + 13;
        int applyW = 76;
        // The field takes whatever width is left after the 76-wide button and a 6 px gap; with pw
        // = 380 it is 274.
        int fw = pw - 24 - applyW - 6;
        int fh = 17;
        boolean fHover = inside(fx, fy, fw, fh);
        g.method_25294(fx - 1, fy - 1, fx + fw + 1, fy + fh + 1,
                promoFocused ? 0xFFE8C765 : fHover ? 0xFF56606D : 0xFF3B4450);
        g.method_25294(fx, fy, fx + fw, fy + fh, 0xFF11151A);
        // The caret shows during alternate 500 ms periods of the wall clock while the field is
        // focused.
        boolean caret = promoFocused && System.currentTimeMillis() / 500 % 2 == 0;
        if (promo.length() == 0 && !promoFocused) {
            Gfx.text(g, field_22793, Gfx.tr("mitezo.settings.promo_hint"), fx + 5, fy + 5, 0xFF6F7B89, 0.9f);
        } else {
            Gfx.text(g, field_22793, promo + (caret ? "_" : ""), fx + 5, fy + 5, 0xFFFFFFFF, 0.9f);
        }
        fieldRect[0] = fx;
        fieldRect[1] = fy;
        fieldRect[2] = fw;
        fieldRect[3] = fh;
        // The apply button is registered like the other clickable rects.
        int ax = fx + fw + 6;
        // Only the button's look depends on can. The action is registered either way, and
        // submitPromo ignores an empty code.
        boolean can = promo.length() > 0;
        drawGreenButton(g, ax, fy, applyW, fh, Gfx.tr("mitezo.settings.promo_apply"),
                can, can && inside(ax, fy, applyW, fh));
        rects.add(new int[]{ax, fy, applyW, fh});
        actions.add(this::submitPromo);
        if (lastStatus >= 0 && System.nanoTime() - lastStatusNanos < 4_000_000_000L) {
            // Any status other than OK, USED or TOO_FAST is reported as invalid.
            String key = switch (lastStatus) {
                case PromoResultPayload.OK -> "mitezo.settings.promo_ok";
                case PromoResultPayload.USED -> "mitezo.settings.promo_used";
                case PromoResultPayload.TOO_FAST -> "mitezo.settings.promo_fast";
                default -> "mitezo.settings.promo_invalid";
            };
            // Only OK is shown in green; every other status is shown in red.
            int col = lastStatus == PromoResultPayload.OK ? 0xFF7FE38B : 0xFFE36B6B;
            Gfx.text(g, field_22793, Gfx.tr(key), px + 12, fy + fh + 5, col, 0.8f);
        }
    }

    private void submitPromo() {
        String code = promo.toString().trim();
        // A blank code returns before the click sound and before any packet is sent.
        if (code.isEmpty()) return;
        Sounds.click(1.3f);
        ClientPlayNetworking.send(new PromoPayload(code));
    }

    /** A selectable theme preview card with a label strip. */
    private void themeCard(class_332 g, int x, int y, int w, int h,
                           ClientConfig.GuiTheme theme, String labelKey) {
        boolean selected = ClientConfig.theme == theme;
        boolean hover = inside(x, y, w, h);
        int previewH = h - 14;
        if (theme == ClientConfig.GuiTheme.ACRYLIC) {
            // Translucent glass panel with a highlight edge.
            g.method_25296(x, y, x + w, y + previewH, 0xFF6FA3CC, 0xFF2E4A66);
            g.method_25294(x + 8, y + 7, x + w - 8, y + previewH - 7, 0x66101820);
            g.method_25294(x + 8, y + 7, x + w - 8, y + 8, 0x55FFFFFF);
        } else {
            g.method_25296(x, y, x + w, y + previewH, 0xFF252C36, 0xFF0C0F13);
            g.method_25294(x + 8, y + 7, x + w - 8, y + previewH - 7, 0xFF232A33);
        }
        g.method_25294(x + 14, y + previewH - 14, x + 38, y + previewH - 10, 0xFF2E9B44);
        g.method_25294(x, y + previewH, x + w, y + h, selected ? 0xFF2E9B44 : 0xFF272E37);
        Gfx.textCentered(g, field_22793, Gfx.tr(labelKey), x + w / 2f, y + previewH + 3.5f, 0xFFFFFFFF, 0.85f);
        if (selected) {
            g.method_73198(x - 1, y - 1, w + 2, h + 2, 0xFF39B955);
        } else if (hover) {
            g.method_73198(x - 1, y - 1, w + 2, h + 2, 0x88FFFFFF);
        }
        rects.add(new int[]{x, y, w, h});
        // Clicking the card that is already selected does nothing, so the config is saved and the
        // sound plays only when the theme actually changes.
        actions.add(() -> {
            if (ClientConfig.theme != theme) {
                ClientConfig.theme = theme;
                ClientConfig.save();
                Sounds.click(1.2f);
            }
        });
    }

    private void toggle(class_332 g, int x, int y, int w, int h, boolean on, Runnable action) {
        drawGreenButton(g, x, y, w, h, Gfx.tr(on ? "mitezo.settings.on" : "mitezo.settings.off"),
                on, inside(x, y, w, h));
        // When off, draws a grey face over the button drawn above and redraws the "off" label,
        // brightening it on hover.
        if (!on) {
            g.method_25294(x, y, x + w, y + h, 0xFF4A525C);
            g.method_25294(x, y, x + w, y + 1, 0xFF6A737E);
            Gfx.textCentered(g, field_22793, Gfx.tr("mitezo.settings.off"),
                    x + w / 2f, y + (h - 8) / 2f + 0.5f,
                    inside(x, y, w, h) ? 0xFFFFFFFF : 0xFFD0D6DD, 1.0f);
        }
        rects.add(new int[]{x, y, w, h});
        actions.add(action);
    }

    /** Word-wraps text for a scaled font within maxW pixels; overflow is merged into the last line. */
    private java.util.List<String> wrap(String text, float scale, float maxW, int maxLines) {
        java.util.List<String> out = new ArrayList<>();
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
        while (out.size() > maxLines) {
            String last = out.remove(out.size() - 1);
            out.set(out.size() - 1, out.get(out.size() - 1) + " " + last);
        }
        return out;
    }

    @Override
    public boolean method_25400(class_11905 event) {
        // While focused, every typed character is consumed, including rejected ones, so none of
        // them reach the superclass.
        if (promoFocused) {
            int cp = event.comp_4793();
            boolean ok = (cp >= 'a' && cp <= 'z') || (cp >= 'A' && cp <= 'Z')
                    || (cp >= '0' && cp <= '9') || cp == '_' || cp == '-';
            if (ok && promo.length() < PromoPayload.MAX_LEN) promo.append(Character.toUpperCase((char) cp));
            return true;
        }
        return super.method_25400(event);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Key 256 is let through so it still reaches the superclass handler. Every other key is
        // swallowed while the field has focus.
        if (promoFocused && event.comp_4795() != 256) {
            int key = event.comp_4795();
            if (key == 257 || key == 335) { // enter / keypad enter
                submitPromo();
            } else if (key == 259) { // backspace
                if (promo.length() > 0) promo.setLength(promo.length() - 1);
            } else if (key == 86 && event.method_74240()) { // ctrl+v
                String clip = this.field_22787.field_1774.method_1460();
                // A null clipboard adds nothing. Pasting keeps only ASCII letters, digits, '_' and
                // '-', uppercases them, and stops at MAX_LEN.
                for (int i = 0; clip != null && i < clip.length() && promo.length() < PromoPayload.MAX_LEN; i++) {
                    char c = clip.charAt(i);
                    if ((c < 128 && Character.isLetterOrDigit(c)) || c == '_' || c == '-') {
                        promo.append(Character.toUpperCase(c));
                    }
                }
            }
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only the left button focuses the field or triggers actions.
        if (event.method_74245() != 0) return super.method_25402(event, doubleClick);
        double mx = event.comp_4798() / ui;
        double my = event.comp_4799() / ui;
        if (navClicked(mx, my, -1)) return true;
        // Focus is recomputed on every left click before the regions are checked. Clicking the
        // apply button therefore unfocuses the field and then submits.
        promoFocused = inside(mx, my, fieldRect[0], fieldRect[1], fieldRect[2], fieldRect[3]);
        // Regions are checked in the order they were registered (theme cards, toggles, apply), and
        // the first match runs alone.
        for (int i = 0; i < rects.size(); i++) {
            int[] r = rects.get(i);
            if (inside(mx, my, r[0], r[1], r[2], r[3])) {
                actions.get(i).run();
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public void method_25419() {
        // Closing opens the screen returned by Theme.home() instead of leaving the GUI.
        this.field_22787.method_1507(Theme.home());
    }
}
