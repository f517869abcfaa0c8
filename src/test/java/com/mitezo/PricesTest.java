package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.cases.Drop;
import com.mitezo.cases.ItemKind;
import com.mitezo.cases.Rarity;
import com.mitezo.econ.PriceEngine;
import com.mitezo.econ.Prices;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** Job 2 (prices computed at server start), with the rules of PriceEngine and Prices.stack. */
class PricesTest {
    private static class_1792 item(String id) {
        return class_7923.field_41178.get(class_2960.method_60654(id));
    }

    private static long[] numbers(String list) {
        return list.isBlank() ? new long[0] : Arrays.stream(list.split(", ")).mapToLong(Long::parseLong).toArray();
    }

    @Test
    void pricesAtServerStartReachTheClient() {
        List<String> out = Game.as("Pria");
        String line = out.stream().filter(l -> l.startsWith("[to Pria] PricesSyncPayload")).findFirst().orElseThrow();
        Matcher m = Pattern.compile("ids=\\[([^]]*)], prices=\\[([^]]*)]").matcher(line);
        assertTrue(m.find() && !line.contains("..."), line);
        long[] ids = numbers(m.group(1)), prices = numbers(m.group(2));
        Map<class_1792, Long> p = new HashMap<>();
        for (int i = 0; i < ids.length; i++) p.put(class_7923.field_41178.method_10200((int) ids[i]), prices[i]);
        for (long v : prices) assertTrue(v >= 1 && v <= 500_000, line);
        // Crafted items cost more than their dearest ingredient: log -> planks -> crafting table and chest.
        class_1792 planks = item("minecraft:oak_planks");
        assertTrue(p.get(planks) > Prices.unit(item("minecraft:oak_log")), line);
        assertTrue(p.get(item("minecraft:crafting_table")) > p.get(planks), line);
        assertTrue(p.get(item("minecraft:chest")) > p.get(planks), line);
        // Hand-set prices are kept: recipe outputs that have one (bookshelf, coal block) are not sent as different.
        assertFalse(p.containsKey(item("minecraft:bookshelf")) || p.containsKey(item("minecraft:coal_block")), line);
    }

    /** Rules of PriceEngine over the stand-in's data packs plus a two-recipe loop in the world's data packs. */
    @Test
    void recipePricing() throws IOException {
        Game.host();
        Path pack = Game.dir.resolve("world/datapacks/loop/data/mitezo_test/recipe");
        Files.createDirectories(pack);
        Files.writeString(pack.resolve("a.json"), "{\"type\": \"minecraft:crafting_shapeless\", \"ingredients\": [\"minecraft:piston\"], \"result\": {\"id\": \"minecraft:grass_block\"}}");
        Files.writeString(pack.resolve("b.json"), "{\"type\": \"minecraft:crafting_shapeless\", \"ingredients\": [\"minecraft:grass_block\"], \"result\": {\"id\": \"minecraft:piston\"}}");
        Map<class_1792, Integer> p;
        try {
            p = PriceEngine.compute(Game.host().server());
        } finally {
            for (String f : new String[]{"a.json", "b.json"}) Files.delete(pack.resolve(f));
            PriceEngine.compute(Game.host().server()); // puts back the set of items with a recipe
        }
        // 1 log (hand-set 3) makes 4 planks: 3 / 4 * 1.25 + 1 rounds to 2, so the dearest ingredient + 1 wins.
        assertEquals(4, p.get(item("minecraft:oak_planks")));
        // 4 planks: 16 * 1.25 + 1 = 21; 8 planks: 32 * 1.25 + 1 = 41.
        assertEquals(21, p.get(item("minecraft:crafting_table")));
        assertEquals(41, p.get(item("minecraft:chest")));
        // Hand-set prices stay, though their recipes would give 38 (bookshelf) and 46 (coal block).
        for (String id : new String[]{"minecraft:bookshelf", "minecraft:coal_block", "minecraft:coal"})
            assertEquals(Prices.fixed(item(id)), p.get(item(id)), id);
        // Neither side of a loop ever gets a recipe price, so both fall back to their raw price.
        for (String id : new String[]{"minecraft:grass_block", "minecraft:piston"})
            assertEquals(PriceEngine.raw(item(id)), p.get(item(id)), id);
        for (int v : p.values()) assertTrue(v >= 1 && v <= 500_000);
    }

    private static class_1799 enchanted(class_1792 item, int count, class_5321<class_1887> ench, int level, boolean book) {
        Game.host(); // the enchantment registry comes with the server
        return new Drop(item, count, book ? ItemKind.BOOK : ItemKind.TOOL, Rarity.RARE, ench, level, book).newStack();
    }

    /** Rule: sell value is count times unit price, plus each enchantment's book price once per stack; err.null items are flat. */
    @Test
    void stackValue() {
        class_1792 table = item("minecraft:crafting_table");
        assertEquals(0, Prices.stack(class_1799.field_8037));
        assertEquals(3L * Prices.unit(table), Prices.stack(new class_1799(table, 3)));
        // An enchantment at level 2 adds the plain level 2 book price, 75 + 35, to the whole stack.
        assertEquals(2L * Prices.unit(table) + 110, Prices.stack(enchanted(table, 2, class_1893.field_9111, 2, false)));
        assertEquals(Prices.unit(class_1802.field_8598) + 110, Prices.stack(enchanted(class_1802.field_8598, 1, class_1893.field_9111, 2, true)));
        class_1799 err = new class_1799(table, 2);
        err.method_57379(class_9334.field_54199, class_2960.method_60655("minecraft", "err.null"));
        assertEquals(2 * Prices.ERR_NULL_PRICE, Prices.stack(err));
    }

    /** The book-price fix: a stored-enchantment book of each special table is worth its listed price. */
    @Test
    void specialBooksAtTheirListedPrice() {
        int book = Prices.unit(class_1802.field_8598);
        assertEquals(book + 1_000, Prices.stack(enchanted(class_1802.field_8598, 1, class_1893.field_9118, 6, true))); // mythic
        assertEquals(book + 2_500, Prices.stack(enchanted(class_1802.field_8598, 1, class_1893.field_9118, 7, true))); // expensive
        assertEquals(book + 10_000, Prices.stack(enchanted(class_1802.field_8598, 1, class_1893.field_9130, 8, true))); // ultramarine
    }
}
