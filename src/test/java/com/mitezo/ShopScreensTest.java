/*
 * Three tests use the client screens as the local player Tester: they close every screen, give
 * coins from the console to get a known synced state, open the case menu, click at fixed GUI
 * coordinates and check both the server's payloads and the texts on screen. ScreenSupport.sync
 * reads the last SyncState in the output as balance, keys and the count of one case, so each step
 * compares with the state just before it. Each test ends with Game.assertClean and closes its
 * screens so the next one starts from none.
 */
package com.mitezo;

import static com.mitezo.ScreenSupport.sync;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.Cases;
import com.mitezo.econ.Prices;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1661;
import org.junit.jupiter.api.Test;

/** Jobs 7, 8 and 15 on the screens: buying in the SHOP tab, selling in the SELL tab, a promo code in the settings. */
class ShopScreensTest {
    @Test
    void shopTabBuysAKeyAndFiveCases() {
        Game.local();
        ScreenSupport.closeAll();
        // before holds balance, keys and Classic cases as synced after the coins.
        long[] before = sync(Game.console("coins give Tester 2000"), "classic");
        ScreenSupport.menu();
        // The SHOP tab sits at x 67 in the menu's top bar.
        List<String> out = Game.run("click 67 7", "wait 100");
        assertTrue(Game.has(out, "[screen] ShopScreen"), String.join("\n", out));

        out = Game.run("click 340 34", "wait 100"); // the key row's x1
        long[] key = sync(out, "classic");
        assertTrue(Game.has(out, "[to Tester] ShopMsgPayload[code=0]"), String.join("\n", out));
        // A key costs 100 coins here.
        assertEquals(before[0] - 100, key[0]);
        assertEquals(before[1] + 1, key[1]);
        assertTrue(Game.texts().contains("Bought!"), String.valueOf(Game.texts()));

        out = Game.run("click 389 98", "wait 100"); // the Classic Case row's x5
        long[] cases = sync(out, "classic");
        assertTrue(Game.has(out, "[to Tester] ShopMsgPayload[code=0]"), String.join("\n", out));
        // Five cases cost five times the case's price, and the key count is unchanged.
        assertEquals(key[0] - 5L * Cases.byId("classic").price, cases[0]);
        assertEquals(key[2] + 5, cases[2]);
        assertEquals(key[1], cases[1]);
        assertTrue(Game.texts().contains("You have: " + cases[2]), String.valueOf(Game.texts()));
        Game.assertClean(out);
        ScreenSupport.closeAll();
    }

    @Test
    void sellTabSellsOneOrTheStack() {
        Game.local();
        ScreenSupport.closeAll();
        // All output joined into one string, so slot and count can search the inventory line
        // within it.
        String inv = String.join(" ", Game.run("give minecraft:oak_log 10", "give minecraft:diamond_block 3", "inv"));
        int oak = slot(inv, "minecraft:oak_log"), diamond = slot(inv, "minecraft:diamond_block");
        int oakCount = count(inv, oak);
        class_1661 items = Game.host().client().field_1724.method_31548();
        // The value of a single log, which a right click sells, and of the whole diamond stack,
        // which a left click sells.
        long one = Prices.stack(items.method_5438(oak).method_46651(1));
        long stack = Prices.stack(items.method_5438(diamond));
        assertTrue(one > 0 && stack > 0, one + " " + stack);

        long before = sync(Game.console("coins give Tester 10"), "")[0];
        ScreenSupport.menu();
        // The SELL tab sits at x 106.
        List<String> out = Game.run("click 106 7", "wait 100");
        assertTrue(Game.has(out, "[screen] SellScreen"), String.join("\n", out));
        out = Game.run("click " + cell(oak) + " right", "wait 100");
        long afterOne = sync(out, "")[0];
        assertTrue(Game.has(out, "[to Tester] ShopMsgPayload[code=4]"), String.join("\n", out));
        assertEquals(before + one, afterOne);
        assertTrue(Game.texts().contains("Sold!"), String.valueOf(Game.texts()));
        out = Game.run("click " + cell(diamond), "wait 100", "inv");
        assertEquals(afterOne + stack, sync(out, "")[0]);
        inv = out.stream().filter(l -> l.startsWith("[inv Tester]")).findFirst().orElseThrow();
        assertEquals(oakCount - 1, count(inv, oak), inv);
        // The diamond slot no longer appears in the inventory line.
        assertTrue(!inv.contains(" " + diamond + "="), inv);
        Game.assertClean(out);
        ScreenSupport.closeAll();
    }

    @Test
    void promoCodeAppliedInTheSettings() {
        Game.local();
        ScreenSupport.closeAll();
        long before = sync(Game.console("coins give Tester 10"), "")[0];
        ScreenSupport.menu();
        // The settings icon sits at x 416.
        List<String> out = Game.run("click 416 7", "wait 100");
        assertTrue(Game.has(out, "[screen] SettingsScreen"), String.join("\n", out));
        // The promo field and APPLY are drawn below the 240-high GUI: the settings panel is taller than this window.
        out = Game.run("click 172 257", "char nullupdsoon");
        // The typed code shows in upper case.
        assertTrue(Game.texts().stream().anyMatch(t -> t.startsWith("NULLUPDSOON")), String.valueOf(Game.texts()));
        out = Game.run("click 353 257", "wait 100");
        assertTrue(Game.has(out, "[to Tester] PromoResultPayload[status=0]"), String.join("\n", out));
        assertTrue(Game.has(out, "[to Tester] Promo code activated! You got 222 coins."), String.join("\n", out));
        assertEquals(before + 222, sync(out, "")[0]);
        // After applying, the field is empty again and shows its placeholder.
        assertTrue(Game.texts().contains("Code activated!") && Game.texts().contains("Enter a code..."), String.valueOf(Game.texts()));
        Game.assertClean(out);
        ScreenSupport.closeAll();
    }

    /** The slot `inv` printed the item in. */
    private static int slot(String inv, String id) {
        // Matches "slot=count id " and returns the first slot printed with that id.
        Matcher m = Pattern.compile("(\\d+)=\\d+ " + id + " ").matcher(inv);
        assertTrue(m.find(), inv);
        return Integer.parseInt(m.group(1));
    }

    private static int count(String inv, int slot) {
        // The slot must follow "] " or a space, so slot 5 does not match inside "15=".
        Matcher m = Pattern.compile("] (?:.* )?" + slot + "=(\\d+) ").matcher(inv);
        assertTrue(m.find(), inv);
        return Integer.parseInt(m.group(1));
    }

    /** The middle of the sell grid's cell for an inventory slot: three rows of slots 9-35, then the hotbar. */
    private static String cell(int slot) {
        // Hotbar slots 0-8 become cells 27-35 and slots 9-35 cells 0-26, with 6 extra pixels above
        // the hotbar row; slot 0 gives cell 27 at 81 185, and slot 12 gives cell 3 at 180 80.
        int i = slot < 9 ? 27 + slot : slot - 9;
        return (81 + i % 9 * 33) + " " + (80 + i / 9 * 33 + (i >= 27 ? 6 : 0));
    }
}
