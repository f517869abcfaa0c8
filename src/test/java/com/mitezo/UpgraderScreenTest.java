package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.crash.UpgradeMath;
import com.mitezo.econ.Prices;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1802;
import org.junit.jupiter.api.Test;

/** Job 10 on the screen: the up-arrow icon opens UpgraderScreen; an item dragged into the source card, x2, UPGRADE. */
class UpgraderScreenTest {
    private static String inv() {
        return Game.run("inv").stream().filter(l -> l.startsWith("[inv Tester]")).findFirst().orElseThrow();
    }

    /** How many of an item the inventory line holds, over all its slots. */
    private static int count(String inv, String id) {
        int n = 0;
        for (Matcher m = Pattern.compile(" \\d+=(\\d+) " + Pattern.quote(id) + " ").matcher(inv); m.find(); ) n += Integer.parseInt(m.group(1));
        return n;
    }

    @Test
    void draggedItemUpgradesAtUpgradeMathsChanceAndAWinLandsAfterTheSpin() {
        Game.local();
        int from = Game.host().output().size();
        // The screen lists inventory slots 9..23 only: free hotbar slots get cobblestone first (sold back at the end).
        List<Integer> filler = new ArrayList<>();
        String inv = inv();
        for (int slot = 0; slot < 9; slot++) if (!inv.contains(" " + slot + "=")) filler.add(slot);
        for (int i = 0; i < 10; i++) {
            String now = inv();
            long empty = filler.stream().filter(s -> !now.contains(" " + s + "=")).count();
            if (empty == 0) break;
            Game.run("give minecraft:cobblestone " + 64 * empty);
        }
        // Prizes of earlier tests may fill slots 9..23: priced stacks are sold from slot 23 down until one is free.
        for (int s = 23; s >= 9; s--) {
            String now = inv();
            if (java.util.stream.IntStream.rangeClosed(9, 23).anyMatch(i -> !now.contains(" " + i + "="))) break;
            Game.run("send mitezo:sell " + s + " true", "wait 50");
        }
        try {
            Game.run("give minecraft:emerald_block 1");
            inv = inv();
            Matcher m = Pattern.compile(" (\\d+)=\\d+ minecraft:emerald_block ").matcher(inv);
            assertTrue(m.find(), inv);
            int slot = Integer.parseInt(m.group(1)), emeralds = count(inv, "minecraft:emerald_block");
            assertTrue(slot >= 9 && slot <= 23, inv);

            List<String> out = ScreenSupport.openFromMenu(1);
            assertTrue(Game.has(out, "[screen] UpgraderScreen"), String.join("\n", out));
            assertTrue(Game.has(Game.host().output(), "[to Tester] UpgradeCatalogPayload[items=[Entry[id="), "no catalog");
            // drag the emerald block from its inventory cell onto the "Your item" card, then roll an x2 target
            int cx = 14 + (slot - 9) % 5 * 27 + 12, cy = 143 + (slot - 9) / 5 * 27 + 12;
            out = Game.run("drag " + cx + " " + cy + " 59 76", "click 149 97", "wait 100");
            Matcher p = Pattern.compile("^\\[to Tester] UpgradePreviewPayload\\[ok=true, targetId=(\\S+), targetCount=(\\d+), targetPrice=(\\d+), chance=(\\S+)]")
                    .matcher(out.stream().filter(l -> l.startsWith("[to Tester] UpgradePreviewPayload")).findFirst().orElseThrow());
            assertTrue(p.find(), String.join("\n", out));
            String target = p.group(1);
            int targetCount = Integer.parseInt(p.group(2));
            double chance = Double.parseDouble(p.group(4));
            assertEquals(UpgradeMath.chancePercent(Prices.unit(class_1802.field_8733), Long.parseLong(p.group(3))), chance, 1e-9);
            assertTrue(Game.texts().contains(String.format(Locale.ROOT, "%.2f %%", chance)), String.valueOf(Game.texts()));
            int had = count(inv, target);

            out = Game.run("click 213 115", "wait 100");
            inv = inv();
            // the source is spent at once, whatever the spin shows
            assertEquals(emeralds - 1, count(inv, "minecraft:emerald_block"), inv);
            assertEquals(had, count(inv, target), inv);
            boolean won = Game.has(out, "[to Tester] UpgradeResultPayload[code=0, targetId=" + target + ", targetCount=" + targetCount + ", chance=" + chance + "]");
            assertTrue(won || Game.has(out, "[to Tester] UpgradeResultPayload[code=1, targetId=" + target + ", targetCount=0, chance=" + chance + "]"), String.join("\n", out));

            // the needle stops after 4.6 s, a won target is handed out after 93 ticks
            Game.run("wait 5200");
            inv = inv();
            Game.assertClean(Game.host().output().subList(from, Game.host().output().size()));
            assertTrue(Game.texts().contains(won ? "UPGRADED!" : "FAILED"), String.valueOf(Game.texts()));
            assertEquals(had + (won ? targetCount : 0), count(inv, target), inv);

            // Joined again (as to another server), the screen asks for that server's catalog.
            Game.run("rejoin");
            out = ScreenSupport.openFromMenu(1);
            assertTrue(Game.has(out, "[to Tester] UpgradeCatalogPayload[items=[Entry[id="), String.join("\n", out));
        } finally {
            Game.local();
            for (int i = 0; i < 5 && Game.host().client().field_1755 != null; i++) Game.run("key 256");
            inv = inv();
            for (int s : filler) if (inv.contains(" " + s + "=64 minecraft:cobblestone ")) Game.run("send mitezo:sell " + s + " true");
        }
    }
}
