/*
 * Runs the upgrade job through the Game harness as named players, sending upgrade payloads and
 * matching the printed output lines with regexes. The first test gives 64 oak logs, asks for the
 * catalog, an automatic preview and a manual pick of a diamond block, then confirms it. It checks
 * that each chance equals UpgradeMath's value and that the logs are spent whether the roll wins or
 * loses. The second test checks the refusal codes for an empty slot and for an unknown target, and
 * that the logs stay put.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.Cases;
import com.mitezo.crash.UpgradeMath;
import com.mitezo.econ.Prices;
import java.util.List;
import java.util.regex.Matcher;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

/** Job 10 by its payloads: catalog, the x4 preview, a manual pick; refusals (the spin and its prize: UpgraderScreenTest). */
class UpgraderJobTest {
    /**
     * Unit price, from Prices, of the item that the id names, looked up in the field_41178
     * registry.
     */
    private static long price(String id) {
        return Prices.unit(class_7923.field_41178.get(class_2960.method_60654(id)));
    }

    @Test
    void catalogPreviewAndAManualPickThenTheSourceIsSpent() {
        Game.as("Smith");
        // logs is the worth of the whole 64-stack, the source value that each chance is computed
        // from.
        long logs = 64L * price("minecraft:oak_log"), block = price("minecraft:diamond_block");
        // The logs land in slot 0, as the refusal test's inventory line shows. The leading "0 64"
        // of each request names that slot and the count.
        List<String> out = Game.run("give minecraft:oak_log 64", "send mitezo:upgrade_catalog_req", "send mitezo:upgrade_preview_req 0 64 1",
                "send mitezo:upgrade_manual_pick 0 64 minecraft:diamond_block 1");
        // The catalog line ends with a count in parentheses. It must equal the number of catalog
        // items with a positive unit price.
        long priced = Cases.upgradeCatalog().stream().filter(i -> Prices.unit(i) > 0).count();
        assertTrue(Game.has(out, "[to Smith] UpgradeCatalogPayload[items=[Entry[id=") && Game.has(out, ", ... (" + priced + ")]]"), out.toString());
        Matcher auto = Game.find(out, "UpgradePreviewPayload\\[ok=true, targetId=(\\S+), targetCount=(\\d+), targetPrice=(\\d+), chance=(\\S+)]");
        long offered = Long.parseLong(auto.group(3));
        // the x4 bucket: a target worth about four times the logs
        assertTrue(offered > logs * 2 && offered < logs * 8, out.toString());
        // The automatic preview's chance must be chancePercent of the logs' worth and the offered
        // price, within 1e-9.
        assertEquals(UpgradeMath.chancePercent(logs, offered), Double.parseDouble(auto.group(4)), 1e-9);
        double chance = UpgradeMath.chancePercent(logs, block);
        // The manual pick's line is matched as an exact string, so its chance must print exactly
        // as the same double does in Java.
        assertTrue(Game.has(out, "UpgradePreviewPayload[ok=true, targetId=minecraft:diamond_block, targetCount=1, targetPrice=" + block + ", chance=" + chance + "]"), out.toString());

        out = Game.run("send mitezo:upgrade_confirm 0 64 minecraft:diamond_block 1", "inv");
        Matcher r = Game.find(out, "UpgradeResultPayload\\[code=(\\d), targetId=minecraft:diamond_block, targetCount=(\\d+), chance=(\\S+)]");
        assertEquals(chance, Double.parseDouble(r.group(3)), 1e-9);
        assertTrue(Game.has(out, "[inv Smith]") && !Game.has(out, "oak_log") && !Game.has(out, "diamond_block\""), out.toString());
        // Code 0 is a win and must carry targetCount 1. Any other code must report 0, so a code of
        // 1 expects "0".
        assertEquals(r.group(1).equals("0") ? "1" : "0", r.group(2), out.toString());
    }

    @Test
    void refusesAnEmptySlotAndAnUnknownTargetKeepingTheSource() {
        Game.as("Botcher");
        List<String> out = Game.run("give minecraft:oak_log 8", "send mitezo:upgrade_confirm 5 1 minecraft:diamond_block 1",
                "send mitezo:upgrade_confirm 0 8 minecraft:no_such_item 1", "inv");
        // Slot 5 is empty, so the request gets code 2, with count 0 and chance 0.0.
        assertTrue(Game.has(out, "UpgradeResultPayload[code=2, targetId=minecraft:diamond_block, targetCount=0, chance=0.0]"), out.toString());
        // An id that is not in the registry gets code 3.
        assertTrue(Game.has(out, "UpgradeResultPayload[code=3, targetId=minecraft:no_such_item, targetCount=0, chance=0.0]"), out.toString());
        // Both refusals leave all 8 logs in slot 0.
        assertTrue(Game.has(out, "[inv Botcher] 0=8 minecraft:oak_log "), out.toString());
        assertFalse(Game.has(out, "UpgradeResultPayload[code=0") || Game.has(out, "UpgradeResultPayload[code=1"), out.toString());
    }
}
