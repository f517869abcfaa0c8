/*
 * Turns the loaded data-pack resources into an item-to-price map in one call to compute. compute
 * first reads recipes and block loot, derives the naturally dropped items, seeds prices, and then
 * repeatedly lowers recipe outputs to their cheapest crafting cost. The recipe parser reduces each
 * supported recipe type to a list of ingredient alternatives with amounts, and resolves tags
 * through the item registry. As a side effect, compute replaces the volatile withRecipe set, which
 * hasRecipe reads and installRecipeItems can also replace.
 */
package com.mitezo.econ;

import com.mitezo.MiteZoMod;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_3481;
import net.minecraft.class_4174;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Data-driven price engine.
 *
 *   1. Read every recipe in the loaded data packs.
 *   2. Read block, entity, fishing and archaeology loot tables to find items
 *      obtainable without crafting.
 *   3. Naturally obtainable and silk-touch-only items start from their raw price;
 *      other recipe outputs are priced from their ingredients.
 *   4. Iterate: price(output) = Σ(cheapest option of each ingredient × amount)
 *      × CRAFT_MULT / count + CRAFT_STEP, at least the costliest ingredient + 1.
 *      Tags/choices take the cheapest option.
 *   5. Items with a fixed price (Prices.fixed) are never changed.
 */
public final class PriceEngine {

    /**
     * The cost of ingredients per output unit is multiplied by this and then CRAFT_STEP is added;
     * see cost for a worked example.
     */
    public static final double CRAFT_MULT = 1.25;
    public static final int CRAFT_STEP = 1;
    /** Upper bound for any price. */
    private static final int MAX_PRICE = 500_000;
    /**
     * The cap for rawPrice. It is well below MAX_PRICE, so crafted items can still climb above any
     * raw value.
     */
    private static final int MAX_RAW = 50_000;

    /**
     * The common "c:ores" block tag; blockBase adds 8 for blocks in it.
     */
    private static final class_6862<class_2248> ORES = class_6862.method_40092(
            class_7924.field_41254, class_2960.method_60655("c", "ores"));

    /** Matches item names in loot-table JSON. */
    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]+)\"");

    private PriceEngine() {}

    /**
     * options are interchangeable items, and the cheapest one is used. amount is how many of that
     * ingredient the recipe consumes.
     */
    private record Ing(List<class_1792> options, int amount) {}
    private record Result(class_1792 item, int count) {}
    private record Recipe(class_1792 result, int count, List<Ing> ings) {}

    /** Items produced by at least one loaded recipe. */
    private static volatile Set<class_1792> withRecipe = Set.of();

    /** Есть ли у вещи хотя бы один рецепт. */
    public static boolean hasRecipe(class_1792 item) {
        // Reads the current immutable snapshot; it is empty until compute or installRecipeItems
        // has run.
        return withRecipe.contains(item);
    }

    /** Заменяет набор вещей, у которых есть рецепт. */
    public static void installRecipeItems(Set<class_1792> items) {
        // Set.copyOf makes an immutable snapshot, so later changes to the caller's set do not leak
        // in. It throws on null elements.
        withRecipe = Set.copyOf(items);
    }

    /** Вещи с рецептом вне пространств имён {@code minecraft} и {@code mitezo}. */
    public static Set<class_1792> recipeItemsForClient() {
        Set<class_1792> out = new java.util.HashSet<>();
        for (class_1792 item : withRecipe) {
            String ns = class_7923.field_41178.method_10221(item).method_12836();
            // Only items from other namespaces are returned.
            if (!"minecraft".equals(ns) && !"mitezo".equals(ns)) out.add(item);
        }
        return out;
    }

    /** Rough raw value of any item from block hardness / food / durability / rarity. */
    public static int raw(class_1792 item) {
        return rawPrice(item, false);
    }

    /**
     * Takes the block or item base, multiplies it by rarity, rounds, and clamps to 1..MAX_RAW. For
     * example, a plain stackable item with base 4 and RARE rarity gives 4 × 6 = 24.
     */
    private static int rawPrice(class_1792 item, boolean silkOnly) {
        double p = item instanceof class_1747 bi
                ? blockBase(bi.method_7711(), silkOnly) : itemBase(item);
        p *= rarityMult(item);
        return (int) Math.max(1, Math.min(MAX_RAW, Math.round(p)));
    }

    private static double blockBase(class_2248 block, boolean silkOnly) {
        double p = 1;
        try {
            class_2680 state = block.method_9564();
            // Hardness is read at a fixed origin position of a constant block view, not at the
            // block's real place in the world.
            float hard = state.method_26214(class_2682.field_12294, class_2338.field_10980);
            // This returns 150 straight away, so the silk-touch +1 below is not added for such
            // blocks.
            if (hard < 0) return 150; // indestructible
            // Each 3 points of hardness add 1, capped at 20 for hardness 60 or more. Hardness 1.5
            // adds (int) 0.5 = 0, and hardness 50 adds 16.
            p += (int) (Math.min(hard, 60) / 3);
            // Only the first matching tag in this chain adds its bonus. A block with hardness 3 in
            // field_33718 and in ORES scores 1 + 1 + 4 + 8 = 14.
            if (state.method_26164(class_3481.field_33717)) p += 30;
            else if (state.method_26164(class_3481.field_33718)) p += 4;
            else if (state.method_26164(class_3481.field_33719)) p += 1;
            if (state.method_26164(ORES)) p += 8;
        } catch (RuntimeException ignored) {}
        if (silkOnly) p += 1;
        return p;
    }

    private static double itemBase(class_1792 item) {
        // The default for an item with no food and no durability component.
        double p = 4;
        class_4174 food = item.method_57347().method_58694(class_9334.field_50075);
        // Nutrition 4 gives 6.
        if (food != null) p = 2 + food.comp_2491(); // base plus nutrition
        Integer dmg = item.method_57347().method_58694(class_9334.field_50072);
        // Durability replaces the food value when both are present. Durability 250 gives 6 + 12.5
        // = 18.5.
        if (dmg != null) p = 6 + dmg / 20.0; // tool/weapon value scales with durability
        else if (food == null && item.method_57347().method_58695(class_9334.field_50071, 64) == 1) p += 4; // non-stackable = gear
        return p;
    }

    private static double rarityMult(class_1792 item) {
        // A missing rarity component reads as class_1814.field_8906, which falls to the default
        // multiplier of 1.
        return switch (item.method_57347().method_58695(class_9334.field_50073, class_1814.field_8906)) {
            case field_8907 -> 2.0;    // UNCOMMON
            case field_8903 -> 6.0;    // RARE
            case field_8904 -> 15.0;   // EPIC
            default -> 1.0;
        };
    }

    // ---------------------------------------------------------------

    public static Map<class_1792, Integer> compute(MinecraftServer server) {
        // Recipes and block loot must be loaded before seeding, because natural and silkOnly
        // depend on them.
        class_3300 rm = server.method_34864();
        List<Recipe> recipes = loadRecipes(rm);
        Map<String, String> blockLoot = loadBlockLoot(rm);

        Set<class_1792> natural = findNatural(rm, blockLoot);

        Set<class_1792> outputs = new HashSet<>();
        for (Recipe r : recipes) outputs.add(r.result());
        // hasRecipe sees the new set as soon as it is assigned, before prices are finished.
        withRecipe = Set.copyOf(outputs);

        Map<class_1792, Integer> price = new HashMap<>();
        Set<class_1792> fixed = new HashSet<>();
        // Seeds every registered item except recipe-only outputs. Fixed prices are also recorded
        // in fixed, so the recipe pass never touches them.
        for (class_1792 item : class_7923.field_41178) {
            Integer f = Prices.fixed(item);
            if (f != null) {
                price.put(item, f);
                fixed.add(item);
            } else {
                boolean silk = silkOnly(item, blockLoot);
                // Recipe outputs that can't be obtained otherwise get their price from the recipe pass below.
                if (outputs.contains(item) && !natural.contains(item) && !silk) continue;
                price.put(item, rawPrice(item, silk));
            }
        }

        // A recipe can appear before its ingredients have a price, so passes repeat until nothing
        // changes or 40 passes have run. Prices only go down here, so each extra pass can only
        // refine them.
        for (int pass = 0; pass < 40; pass++) {
            boolean changed = false;
            for (Recipe r : recipes) {
                if (fixed.contains(r.result())) continue;
                Integer cand = cost(r, price);
                if (cand == null) continue;
                Integer cur = price.get(r.result());
                // The lowest candidate wins. This also pulls a naturally seeded item down when one
                // of its recipes is cheaper than its raw price.
                if (cur == null || cand < cur) {
                    price.put(r.result(), cand);
                    changed = true;
                }
            }
            if (!changed) break;
        }

        // Anything still without a price (recipe loops) falls back to its raw value.
        for (class_1792 item : class_7923.field_41178) {
            // Items whose ingredients never got a price within the passes, for example recipes
            // that loop back on themselves, get their raw price here.
            price.computeIfAbsent(item, i -> rawPrice(i, silkOnly(i, blockLoot)));
        }
        // This clamp also applies to fixed prices, so a fixed value above MAX_PRICE ends up
        // capped.
        price.replaceAll((i, v) -> Math.max(1, Math.min(MAX_PRICE, v)));

        MiteZoMod.LOGGER.info("Prices: {} recipes read, {} natural items, {} items priced",
                recipes.size(), natural.size(), price.size());
        return price;
    }

    /**
     * Four ingredients at 10 with output count 1: sum 40, 40 × 1.25 + 1 = 51, and the floor 10 + 1
     * = 11 does not apply, giving 51. One ingredient at 10 with count 4: 2.5 × 1.25 + 1 = 4.125,
     * rounded to 4, then raised to 11 by the floor.
     */
    private static Integer cost(Recipe r, Map<class_1792, Integer> price) {
        double sum = 0;
        int maxIng = 0;
        for (Ing ing : r.ings()) {
            int best = Integer.MAX_VALUE;
            for (class_1792 o : ing.options()) {
                Integer p = price.get(o);
                if (p != null && p < best) best = p;
            }
            if (best == Integer.MAX_VALUE) return null; // an ingredient still has no price
            sum += (double) best * ing.amount();
            maxIng = Math.max(maxIng, best);
        }
        // Math.max guards against division by zero, although parseResult already returns counts of
        // at least 1.
        double perUnit = sum / Math.max(1, r.count());
        long cand = Math.round(perUnit * CRAFT_MULT + CRAFT_STEP);
        // A crafted item always costs more than its most expensive ingredient.
        cand = Math.max(cand, (long) maxIng + 1);
        // After the cap the value fits in an int.
        return (int) Math.min(cand, MAX_PRICE);
    }

    // ---------- JSON reading ----------

    private static String read(class_3298 res) {
        // On an I/O error the resource reads as an empty string, so it contributes no names and no
        // recipe.
        try (InputStream in = res.method_14482()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Block loot tables as raw JSON text, keyed by block id. */
    private static Map<String, String> loadBlockLoot(class_3300 rm) {
        // The keys take the form namespace:path without the folder and ".json". For example,
        // loot_table/blocks/stone.json in namespace minecraft becomes "minecraft:stone", the same
        // form as the block registry ids used by silkOnly and addNames.
        Map<String, String> out = new HashMap<>();
        String prefix = "loot_table/blocks/";
        for (var e : rm.method_14488("loot_table/blocks",
                id -> id.method_12832().endsWith(".json")).entrySet()) {
            String path = e.getKey().method_12832();
            // The trailing slash in prefix skips paths that only begin with the folder name.
            if (!path.startsWith(prefix)) continue;
            String name = path.substring(prefix.length(), path.length() - ".json".length());
            out.put(e.getKey().method_12836() + ":" + name, read(e.getValue()));
        }
        return out;
    }

    /** True when the block's loot table mentions silk touch but not shears. */
    private static boolean silkOnly(class_1792 item, Map<String, String> blockLoot) {
        // A plain substring search over the raw JSON text, with no parsing. A table that mentions
        // "shears" anywhere counts as not silk-only.
        if (!(item instanceof class_1747 bi)) return false;
        String text = blockLoot.get(class_7923.field_41175.method_10221(bi.method_7711()).toString());
        return text != null && text.contains("silk_touch") && !text.contains("shears");
    }

    /** Items dropped by entities, fishing, archaeology, or by blocks other than themselves. */
    private static Set<class_1792> findNatural(class_3300 rm, Map<String, String> blockLoot) {
        // Every name in the entity, fishing and archaeology tables counts. Block tables skip their
        // own id, so a block that drops only itself is not natural. A table keyed minecraft:stone
        // that names minecraft:cobblestone marks cobblestone, but not stone.
        Set<class_1792> natural = new HashSet<>();
        for (String folder : new String[]{"loot_table/entities", "loot_table/gameplay/fishing",
                "loot_table/archaeology"}) {
            for (var e : rm.method_14488(folder, id -> id.method_12832().endsWith(".json")).entrySet()) {
                addNames(read(e.getValue()), null, natural);
            }
        }
        for (var e : blockLoot.entrySet()) addNames(e.getValue(), e.getKey(), natural);
        return natural;
    }

    /**
     * NAME matches every "name" field, not only item entries. Ids that fail to parse, which return
     * null, or that are not in the item registry are skipped.
     */
    private static void addNames(String text, String ownerId, Set<class_1792> out) {
        Matcher m = NAME.matcher(text);
        while (m.find()) {
            class_2960 id = class_2960.method_12829(m.group(1));
            if (id == null || (ownerId != null && id.toString().equals(ownerId))) continue;
            class_7923.field_41178.method_17966(id).ifPresent(out::add);
        }
    }

    private static List<Recipe> loadRecipes(class_3300 rm) {
        List<Recipe> out = new ArrayList<>();
        for (Map.Entry<class_2960, class_3298> e : rm.method_14488("recipe",
                id -> id.method_12832().endsWith(".json")).entrySet()) {
            try {
                JsonElement el = JsonParser.parseString(read(e.getValue()));
                if (el.isJsonObject()) parseRecipe(el.getAsJsonObject(), out);
            } catch (RuntimeException ignored) {}
        }
        return out;
    }

    private static void parseRecipe(JsonObject obj, List<Recipe> out) {
        String type = obj.has("type") && obj.get("type").isJsonPrimitive()
                ? obj.get("type").getAsString() : "";
        int colon = type.indexOf(':');
        // "minecraft:crafting_shaped" and "crafting_shaped" both give "crafting_shaped", so any
        // namespace is accepted for these type names.
        String typeName = colon >= 0 ? type.substring(colon + 1) : type;

        // A recipe without a usable result is dropped before its ingredients are read.
        Result res = parseResult(obj);
        if (res == null) return;

        List<Ing> ings = new ArrayList<>();
        switch (typeName) {
            case "crafting_shaped" -> {
                JsonObject key = obj.has("key") && obj.get("key").isJsonObject()
                        ? obj.getAsJsonObject("key") : null;
                JsonArray pattern = obj.has("pattern") && obj.get("pattern").isJsonArray()
                        ? obj.getAsJsonArray("pattern") : null;
                if (key == null || pattern == null) return;
                // Counts every non-space symbol across all rows. Pattern ["##","##"] gives '#' →
                // 4, which becomes a single Ing with amount 4.
                Map<Character, Integer> counts = new HashMap<>();
                for (JsonElement row : pattern) {
                    for (char ch : row.getAsString().toCharArray()) {
                        if (ch != ' ') counts.merge(ch, 1, Integer::sum);
                    }
                }
                for (var entry : counts.entrySet()) {
                    List<class_1792> opts = options(key.get(String.valueOf(entry.getKey())));
                    // A symbol missing from key, or one that resolves to no items, drops the whole
                    // recipe.
                    if (opts.isEmpty()) return;
                    ings.add(new Ing(opts, entry.getValue()));
                }
            }
            case "crafting_shapeless" -> {
                if (!obj.has("ingredients") || !obj.get("ingredients").isJsonArray()) return;
                for (JsonElement e : obj.getAsJsonArray("ingredients")) {
                    List<class_1792> opts = options(e);
                    if (opts.isEmpty()) return;
                    // Each listed entry is its own Ing with amount 1, so an item listed twice
                    // becomes two Ings.
                    ings.add(new Ing(opts, 1));
                }
            }
            case "smelting", "blasting", "smoking", "campfire_cooking", "stonecutting" -> {
                if (!addOne(obj, "ingredient", ings)) return;
            }
            case "smithing_transform" -> {
                if (!addOne(obj, "template", ings) || !addOne(obj, "base", ings)
                        || !addOne(obj, "addition", ings)) return;
            }
            case "crafting_transmute" -> {
                if (!addOne(obj, "input", ings) || !addOne(obj, "material", ings)) return;
            }
            // Other recipe types are ignored, so their outputs are not recorded as having a
            // recipe.
            default -> { return; }
        }
        if (!ings.isEmpty()) out.add(new Recipe(res.item(), res.count(), ings));
    }

    /**
     * Returns false when the field is absent or resolves to nothing. The caller then returns
     * without adding the recipe, so Ings already added are discarded.
     */
    private static boolean addOne(JsonObject obj, String field, List<Ing> ings) {
        List<class_1792> opts = options(obj.get(field));
        if (opts.isEmpty()) return false;
        ings.add(new Ing(opts, 1));
        return true;
    }

    private static Result parseResult(JsonObject obj) {
        JsonElement r = obj.get("result");
        if (r == null) return null;
        String id;
        int count = 1;
        // In the string form of result, the count is read from the recipe's top-level "count".
        if (r.isJsonPrimitive()) {
            id = r.getAsString();
            if (obj.has("count") && obj.get("count").isJsonPrimitive()) {
                count = obj.get("count").getAsInt();
            }
        } else if (r.isJsonObject()) {
            JsonObject ro = r.getAsJsonObject();
            // "id" is used when present, and "item" otherwise.
            JsonElement idEl = ro.has("id") ? ro.get("id") : ro.get("item");
            if (idEl == null || !idEl.isJsonPrimitive()) return null;
            id = idEl.getAsString();
            if (ro.has("count") && ro.get("count").isJsonPrimitive()) {
                count = ro.get("count").getAsInt();
            }
        } else {
            return null;
        }
        class_2960 itemId = class_2960.method_12829(id);
        if (itemId == null) return null;
        Optional<class_1792> item = class_7923.field_41178.method_17966(itemId);
        // The class_1802.field_8162 entry is rejected as a result, as is any id not in the
        // registry.
        if (item.isEmpty() || item.get() == class_1802.field_8162) return null;
        // A count of zero or less becomes 1.
        return new Result(item.get(), Math.max(1, count));
    }

    /** Ingredient = item | #tag | array (of item/tag objects) | {item/tag} object. */
    private static List<class_1792> options(JsonElement e) {
        // An empty list means the ingredient resolved to nothing, and callers treat that as an
        // unusable recipe.
        List<class_1792> out = new ArrayList<>();
        collect(e, out);
        return out;
    }

    private static void collect(JsonElement e, List<class_1792> out) {
        if (e == null || e.isJsonNull()) return;
        if (e.isJsonPrimitive()) {
            resolve(e.getAsString(), out);
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) collect(x, out);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("item") && o.get("item").isJsonPrimitive()) resolve(o.get("item").getAsString(), out);
            // An object with both "item" and "tag" contributes options from both.
            if (o.has("tag") && o.get("tag").isJsonPrimitive()) resolve("#" + o.get("tag").getAsString(), out);
        }
    }

    private static void resolve(String s, List<class_1792> out) {
        if (s == null || s.isEmpty()) return;
        // A leading '#' expands to every item in that item tag. An empty or unknown tag adds
        // nothing.
        if (s.charAt(0) == '#') {
            class_2960 id = class_2960.method_12829(s.substring(1));
            if (id == null) return;
            for (class_6880<class_1792> holder : class_7923.field_41178.method_40286(
                    class_6862.method_40092(class_7924.field_41197, id))) {
                out.add(holder.comp_349());
            }
        } else {
            class_2960 id = class_2960.method_12829(s);
            // Unknown or unparsable ids add nothing.
            if (id != null) class_7923.field_41178.method_17966(id).ifPresent(out::add);
        }
    }
}
