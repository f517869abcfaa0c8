package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.ach.Achievement;
import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Rarity;
import com.mitezo.econ.EconManager;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

/** Jobs 6, 19 and 20 on the screens: a case's chances and item view, the achievements tab and toast, the settings toggles. */
class MenuScreensTest {
    private static String tr(String key) {
        return class_2561.method_43471(key).getString();
    }

    @Test
    void chancesAndItemViewShowTheCaseOdds() {
        CaseDef def = Cases.byId("fifty_fifty");
        ScreenSupport.menu();
        List<String> out = new ArrayList<>(Game.run("click 322 25", "click 160 80", "wait 100")); // SPECIAL tab, the second card
        assertTrue(Game.has(out, "[screen] CaseOpenScreen") && Game.texts().contains(tr(def.nameKey())), String.valueOf(Game.texts()));

        out.addAll(Game.run("click 396 156")); // CHANCES
        List<String> t = Game.texts().subList(Game.texts().indexOf("Drop chances"), Game.texts().size());
        double total = 0;
        for (Rarity r : Rarity.values()) {
            if (def.count(r) == 0) continue;
            int i = t.indexOf(tr(r.langKey()));
            assertTrue(i >= 0, r + " " + t);
            assertEquals(List.of(tr(r.langKey()), def.count(r) + " items", String.format(Locale.ROOT, "%.1f%%", def.chancePercent(r))), t.subList(i, i + 3));
            total += def.chancePercent(r);
        }
        assertEquals(100, total, 1e-9);

        // Each rarity of this case is one item listed several times, shown as one tile: the item's chance is its rarity's.
        Game.run("key 256");
        double shown = 0;
        for (int x : new int[] {32, 77, 122}) {
            out.addAll(Game.run("click " + x + " 180"));
            List<String> view = Game.texts();
            Rarity r = List.of(Rarity.values()).stream().filter(q -> view.contains(tr(q.langKey()))).findFirst().orElseThrow();
            assertTrue(view.contains(String.format(Locale.ROOT, "Chance: %.2f%%", def.chancePercent(r))), r + " " + view);
            shown += def.chancePercent(r);
            Game.run("key 256");
        }
        assertEquals(100, shown, 1e-9);
        Game.assertClean(out);
        ScreenSupport.closeAll();
    }

    @Test
    void anUnlockShowsTheToastAndCountsOnTheAchievementsTab() {
        List<String> out = ScreenSupport.menu();
        out.addAll(Game.run("click 166 7", "wait 100"));
        assertTrue(Game.has(out, "[screen] AchievementsScreen"), String.join("\n", out));
        int before = unlocked();
        int mark = Game.host().output().size();
        Game.assertClean(out);

        // The next milestone of opened cases unlocks an achievement; the Berries Case needs no key.
        CaseDef berries = Cases.byId("berries");
        int opened = EconManager.get(Game.host().server().method_3760().byName("Tester")).casesOpened;
        int need = IntStream.of(20, 50, 100).filter(m -> m > opened).findFirst().orElseThrow() - opened;
        Game.console("coins give Tester " + (long) need * berries.price);
        Game.run("send mitezo:buy 1 " + berries.index + " " + need);
        out = Game.run("click 26 7", "wait 100", "click 184 25", "click 366 80", "wait 100"); // CASES, FOOD, the fourth card
        assertTrue(Game.texts().contains(tr(berries.nameKey())), String.valueOf(Game.texts()));
        boolean animated = Game.texts().contains("Animation: ON");
        if (animated) Game.run("click 385 11");
        for (int i = 0; i < need; i++) {
            Game.run("click 297 225", "wait 50"); // OPEN
            // Without the animation the roll starts as soon as the server answers.
            assertTrue(Game.texts().contains("SKIP"), String.valueOf(Game.texts()));
            Game.run("click 196 225");
        }
        Game.run("wait 100");
        List<String> all = new ArrayList<>(Game.host().output().subList(mark, Game.host().output().size()));
        String name = tr(Achievement.byId("open_" + (opened + need)).nameKey());
        assertTrue(all.stream().anyMatch(l -> l.startsWith("[to Tester] AchSyncPayload[") && l.endsWith("fresh=open_" + (opened + need) + "]")),
                String.join("\n", all));
        assertTrue(Game.has(all, "[to Tester] Achievement unlocked: " + name), String.join("\n", all));
        // The toast (on the HUD and over the screen).
        assertTrue(Game.texts().contains("Achievement unlocked!") && Game.texts().contains(name), String.valueOf(Game.texts()));

        if (animated) Game.run("click 385 11");
        out = Game.run("key 256", "click 166 7", "wait 100");
        all.addAll(out);
        long fresh = all.stream().filter(l -> l.startsWith("[to Tester] AchSyncPayload[") && !l.endsWith("fresh=]")).count();
        assertEquals(before + fresh, unlocked());
        Game.assertClean(out);
        ScreenSupport.closeAll();
    }

    /** The achievements tab's "N/total unlocked". */
    private static int unlocked() {
        Pattern p = Pattern.compile("(\\d+)/" + Achievement.values().length + " unlocked");
        for (String s : Game.texts()) {
            Matcher m = p.matcher(s);
            if (m.matches()) return Integer.parseInt(m.group(1));
        }
        throw new AssertionError(String.valueOf(Game.texts()));
    }

    @Test
    void settingsTogglesTakeEffect() throws IOException {
        List<String> out = ScreenSupport.menu();
        out.addAll(Game.run("click 416 7", "wait 100"));
        assertTrue(Game.has(out, "[screen] SettingsScreen"), String.join("\n", out));
        // Theme: the Acrylic card changes the backdrop, the Default card brings it back.
        Game.run("click 305 98");
        int plain = backdrop();
        Game.run("click 121 98");
        assertNotEquals(plain, backdrop());
        Game.run("click 305 98");
        assertEquals(plain, backdrop());

        // Events: the toggle flips, and flips back.
        String events = toggle("Events", "Promo code");
        Game.run("click 363 208");
        assertNotEquals(events, toggle("Events", "Promo code"));
        Game.run("click 363 208");
        assertEquals(events, toggle("Events", "Promo code"));
        Game.assertClean(out);

        // GachaMode on: the home screen and the open key show the gacha screen; off again from its gear.
        assertEquals("OFF", toggle("GachaMode", "Events"));
        out = Game.run("click 363 154", "key 256");
        assertTrue(Game.has(out, "[screen] GachaScreen"), String.join("\n", out));
        ScreenSupport.closeAll();
        out = Game.run("key 48", "wait 100", "click 416 7", "wait 100");
        assertTrue(Game.has(out, "[screen] GachaScreen") && Game.has(out, "[screen] SettingsScreen"), String.join("\n", out));
        out = Game.run("click 363 154", "key 256");
        assertTrue(Game.has(out, "[screen] CasesMenuScreen"), String.join("\n", out));

        // Animations: the menu's toggle is the case screen's too.
        String anim = Game.texts().contains("Animation: ON") ? "Animation: ON" : "Animation: OFF";
        String other = anim.endsWith("ON") ? "Animation: OFF" : "Animation: ON";
        Game.run("click 212 230");
        assertTrue(Game.texts().contains(other), String.valueOf(Game.texts()));
        out = Game.run("click 60 100", "wait 100");
        assertTrue(Game.has(out, "[screen] CaseOpenScreen") && Game.texts().contains(other), String.valueOf(Game.texts()));
        out = Game.run("click 385 11", "key 256");
        assertTrue(Game.has(out, "[screen] CasesMenuScreen") && Game.texts().contains(anim), String.valueOf(Game.texts()));
        Game.assertClean(out);
        ScreenSupport.closeAll();
    }

    /** The label of the settings toggle drawn between a section title and the next one. */
    private static String toggle(String title, String next) {
        List<String> t = Game.texts();
        return t.subList(t.indexOf(title), t.indexOf(next)).contains("OFF") ? "OFF" : "ON";
    }

    /** A pixel of the backdrop beside the settings panel, from a shot of the frame. */
    private static int backdrop() throws IOException {
        Path png = Files.createTempFile("mitezo-shot", ".png");
        Game.run("shot " + png);
        int rgb = ImageIO.read(png.toFile()).getRGB(20, 240);
        Files.delete(png);
        return rgb;
    }
}
