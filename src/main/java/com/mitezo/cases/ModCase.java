package com.mitezo.cases;

import com.mitezo.econ.PriceEngine;
import com.mitezo.econ.Prices;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Automatically builds cases from the installed mods — no hand-written item list: the item
 * registry is enumerated, ignored namespaces are dropped, and the remaining items fill these cases:
 *
 * <ul>
 *   <li>{@link #ID} — every remaining item, bucketed by price.</li>
 *   <li>{@link #ARMORY_ID} — tools and weapons, one per drop.</li>
 *   <li>{@link #ARMOR_ID} — armor pieces, one per drop.</li>
 *   <li>{@link #FOOD_ID} — food.</li>
 *   <li>{@link #ITEMS_ID} — components and materials (no blocks, tools, armor, food or items with durability).</li>
 * </ul>
 */
public final class ModCase {

    /**
     * Only the ids and prices are public; which items each case holds is worked out in refresh().
     */
    public static final String ID = "mods_case";
    public static final int PRICE = 500;

    public static final String ARMORY_ID = "mod_armory";
    public static final int ARMORY_PRICE = 500;

    // Armor-only and food-only cases.
    public static final String ARMOR_ID = "mod_armor";
    public static final int ARMOR_PRICE = 500;
    public static final String FOOD_ID = "mod_food";
    public static final int FOOD_PRICE = 300;

    // Components and materials catch-all.
    public static final String ITEMS_ID = "mod_items";
    public static final int ITEMS_PRICE = 400;

    // Drop cap per case: when over it, the most common tier is thinned evenly to fit.
    private static final int MAX_ITEMS = 2500;

    // Tiers (least → most valuable) and how drop odds split across them. The two most common
    // tiers share whatever the rarer tiers present leave over.
    private static final Rarity[] TIER = {
            Rarity.RARE, Rarity.EPIC, Rarity.LEGENDARY,
            Rarity.ARCANE, Rarity.MYTHIC, Rarity.SPECIAL};
    /**
     * Indexed like TIER and sums to 1.0. shares() adjusts these to whichever tiers end up
     * non-empty.
     */
    private static final double[] SHARE = {
            0.60,  // RARE
            0.28,  // EPIC
            0.06,  // LEGENDARY
            0.04,  // ARCANE
            0.017, // MYTHIC
            0.003, // SPECIAL
    };
    /**
     * The first COMMON_TIERS entries of TIER take whatever share the other non-empty tiers leave
     * over.
     */
    private static final int COMMON_TIERS = 2;

    // Full four-slot armor sets are lifted to at least RED_TIER.
    private static final boolean FULL_SET_TO_ARCANE = true;
    // Trailing piece words stripped from an item path to derive its armor-set key.
    private static final Set<String> PIECE_WORDS = Set.of(
            "helmet", "chestplate", "leggings", "boots", "hat", "hood", "cap", "crown", "mask", "tunic", "robe", "chest", "breastplate", "cuirass", "pants", "trousers", "shoes", "greaves", "chestguard");
    private static final int RED_TIER = 3; // index of ARCANE in TIER

    // Price limits per tier: a unit price below limits[i] lands in tier i, otherwise past the end.
    private static final int[] LIMIT_ANY = {60, 200, 600, 1500, 5000}; // mods case and items case
    private static final int[] LIMIT_GEAR = {80, 250, 700, 1800, 5000}; // armory and armor cases
    private static final int[] LIMIT_FOOD = {8, 25, 60, 150, 500};    // food scale

    /**
     * Each tier's share is scaled to this total and split among its items. For example, RARE at
     * 0.60 with 300 items gives 600000 / 300 = 2000 per item.
     */
    private static final int WEIGHT_TOTAL = 1_000_000;

    /**
     * Items from these namespaces never enter any generated case.
     */
    private static final Set<String> IGNORED_NAMESPACES = Set.of("minecraft", "mitezo", "fabric", "c");

    // One generated case: look, price, tier limits, drop rules and item filter.
    private record Spec(String id, CaseCategory category, int crate, int bgTop, int bgBottom, class_1792 emblem,
                        int price, boolean noKey, int[] limits, boolean redIfNoRecipe,
                        boolean single, ItemKind kind, Predicate<class_1792> filter) {
    }

    /**
     * Order matters: it fixes the install order and feeds the signature. An item can pass several
     * filters, so it can drop from more than one case.
     */
    private static final List<Spec> SPECS = List.of(
            new Spec(ID, CaseCategory.SPECIAL, 0x5B8DEF, 0x2A3F73, 0x111A33, class_1802.field_8466,
                    PRICE, true, LIMIT_ANY, true, false, null, item -> true),
            // Tool, armor and food cases, grouped by item type; tools and armor drop one per piece.
            new Spec(ARMORY_ID, CaseCategory.ITEMS, 0xC4584A, 0x6A2F2A, 0x241010, class_1802.field_22022,
                    ARMORY_PRICE, false, LIMIT_GEAR, true, true, ItemKind.TOOL,
                    item -> !(item instanceof class_1747) && isTool(item) && !isArmor(item)),
            new Spec(ARMOR_ID, CaseCategory.ITEMS, 0x6F8FB8, 0x3A4F73, 0x121B2B, class_1802.field_22028,
                    ARMOR_PRICE, true, LIMIT_GEAR, true, true, ItemKind.ARMOR,
                    item -> !(item instanceof class_1747) && isArmor(item)),
            new Spec(FOOD_ID, CaseCategory.FOOD, 0x6CBF5A, 0x37702A, 0x112410, class_1802.field_8463,
                    FOOD_PRICE, true, LIMIT_FOOD, false, false, ItemKind.FOOD,
                    item -> item.method_57347().method_57832(class_9334.field_50075)),
            // Components and materials only.
            new Spec(ITEMS_ID, CaseCategory.ITEMS, 0xB07CE8, 0x4E3380, 0x1A1030, class_1802.field_27063,
                    ITEMS_PRICE, true, LIMIT_ANY, false, false, null, ModCase::isComponent));

    // Hash of the last installed case set; refresh() reinstalls only when it changes.
    private static int signature = 0;
    private static boolean installed = false;

    private ModCase() {
    }

    /**
     * Scan the loaded item registry and (re)install all modpack cases. Safe to call repeatedly: the
     * cases are reinstalled only when the computed signature changes. Zero hardcoded item names.
     */
    public static synchronized void refresh() {
        List<class_1792> all = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) {
            class_2960 id = class_7923.field_41178.method_10221(item);
            // The field_8162 item is excluded along with ignored namespaces and banned blocks.
            if (item == class_1802.field_8162 || IGNORED_NAMESPACES.contains(id.method_12836())) continue;
            if (Cases.BANNED_BLOCKS.contains(item)) continue;
            all.add(item);
        }
        // Sorting by id makes the pool order independent of registry order. The signature and the
        // even thinning both depend on that order.
        all.sort(Comparator.comparing(i -> class_7923.field_41178.method_10221(i).toString()));

        // An array so build() can fold each case into one running hash. The seed is 17.
        int[] sig = {17};
        List<CaseDef.Builder> built = new ArrayList<>();
        for (Spec spec : SPECS) {
            List<class_1792> pool = new ArrayList<>();
            for (class_1792 item : all) if (spec.filter().test(item)) pool.add(item);
            CaseDef.Builder b = build(spec, pool, sig);
            if (b != null) built.add(b);
        }
        // Skip reinstalling when the signature is unchanged.
        if (installed && sig[0] == signature) return;
        Cases.installModCases(built);
        installed = true;
        signature = sig[0];
    }

    /** A set piece or lone item, sorted intact into one tier so a set can't be torn apart. */
    private static final class Unit {
        final String key;
        final List<class_1792> items = new ArrayList<>();
        int tier;
        int price;
        Unit(String key) { this.key = key; }
    }

    private static CaseDef.Builder build(Spec spec, List<class_1792> pool, int[] sig) {
        // An empty pool yields no case, so that case is simply not installed.
        if (pool.isEmpty()) return null;
        List<List<class_1792>> tiers = assignTiers(spec, pool);

        // Over the cap: thin the most common tier evenly.
        if (pool.size() > MAX_ITEMS) {
            List<class_1792> commons = tiers.get(0);
            // Only tier 0 is thinned. A pool of 3000 with 2000 commons keeps 3000 - 2000 = 1000
            // others, so 1500 commons fit. If the other tiers alone exceed the cap, this clamps to
            // 1 and the case stays over MAX_ITEMS.
            int needed = MAX_ITEMS - (pool.size() - commons.size()); // commons we can keep at most
            needed = Math.max(1, needed);
            if (commons.size() > needed) {
                List<class_1792> kept = new ArrayList<>();
                // With 2000 commons kept down to 1500, the step is 1.333, so indices 0, 1, 2, 4,
                // 5… are kept and spread across the sorted list.
                double step = (double) commons.size() / needed;
                for (int i = 0; i < needed; i++) kept.add(commons.get((int) (i * step)));
                tiers.set(0, kept);
            }
        }
        double[] share = shares(tiers);

        CaseDef.Builder b = CaseDef.builder(spec.id(), spec.category(), spec.crate(), spec.bgTop(), spec.bgBottom(),
                spec.emblem(), spec.price()).weighted();
        if (spec.noKey()) b.noKey();
        sig[0] = 31 * sig[0] + spec.id().hashCode();
        for (int i = 0; i < TIER.length; i++) {
            List<class_1792> list = tiers.get(i);
            if (list.isEmpty()) continue;
            // Integer division floors per-item weight, and a minimum of 1 keeps every item
            // droppable. Sums can therefore drift from WEIGHT_TOTAL.
            int tierWeight = (int) Math.round(share[i] * WEIGHT_TOTAL);
            int weight = Math.max(1, tierWeight / list.size());
            for (class_1792 item : list) {
                int count = spec.single() ? 1 : countFor(item);
                ItemKind kind = spec.kind() != null ? spec.kind() : kindOf(item);
                b.addWeighted(TIER[i], kind, item, count, weight);
                sig[0] = 31 * sig[0] + class_7923.field_41178.method_10221(item).hashCode();
                // Weight, count and tier are hashed too, so a price shift that moves an item
                // between tiers or changes its stack also triggers a reinstall.
                sig[0] = 31 * sig[0] + weight * 7 + count + i * 131;
            }
        }
        return b;
    }

    // ---- tiers (set-aware, price-based) -------------------------------------

    private static List<List<class_1792>> assignTiers(Spec spec, List<class_1792> pool) {
        Map<String, Unit> armorSets = new LinkedHashMap<>();
        Map<String, Set<class_1304>> slots = new LinkedHashMap<>();
        List<Unit> units = new ArrayList<>();
        for (class_1792 item : pool) {
            // Armor pieces sharing a set key form one unit. Every other item is its own unit keyed
            // by its full id.
            if (isArmor(item)) {
                String key = setKey(item);
                Unit u = armorSets.get(key);
                if (u == null) { u = new Unit(key); armorSets.put(key, u);
                    slots.put(key, EnumSet.noneOf(class_1304.class)); units.add(u); }
                u.items.add(item);
                // isArmor() has already confirmed this component is present.
                slots.get(key).add(item.method_57347()
                        .method_58694(class_9334.field_54196).comp_3174());
            } else {
                Unit u = new Unit(class_7923.field_41178.method_10221(item).toString());
                u.items.add(item);
                units.add(u);
            }
        }
        for (Unit u : units) {
            int tier = 0;
            for (class_1792 item : u.items) {
                // Totems go to RED_TIER whatever their price. A unit takes the highest tier among
                // its pieces.
                int t = isTotem(item) ? RED_TIER : tierOf(item, spec);
                tier = Math.max(tier, t);
                // The priciest piece sets the unit's price, which orders promotion below.
                u.price = Math.max(u.price, Prices.unit(item));
            }
            // a set covering all four armor slots
            if (FULL_SET_TO_ARCANE && u.items.size() >= 4 && slots.containsKey(u.key)
                    && slots.get(u.key).size() == 4) tier = Math.max(tier, RED_TIER);
            u.tier = tier;
        }
        // If tier 1 or 2 is empty while a higher tier has items, promote the priciest units of the
        // tier below (about a quarter of its items) so the common tiers don't collapse into one.
        for (int t = 1; t <= COMMON_TIERS; t++) {
            // The loop runs t = 1 then t = 2, so a promotion into tier 1 is already counted when
            // tier 2 is checked.
            if (tierItemCount(units, t) <= 0 && anyAbove(units, t)) {
                int total = tierItemCount(units, t - 1);
                if (total >= 2) {
                    // With 10 items in the tier below, want = ceil(2.5) = 3. A multi-piece set can
                    // push taken past want.
                    int want = (int) Math.ceil(total / 4.0); // ~25% promoted upward
                    List<Unit> lower = new ArrayList<>();
                    for (Unit u : units) if (u.tier == t - 1) lower.add(u);
                    lower.sort(Comparator.<Unit>comparingInt(u -> -u.price).thenComparing(u -> u.key));
                    int taken = 0;
                    for (Unit u : lower) {
                        if (taken >= want) break;
                        // Skips any unit that would move every item up, so the lower tier is never
                        // emptied. Continue, not break, lets a smaller unit still fit.
                        if (taken + u.items.size() >= total) continue; // always keep a base
                        u.tier = t;
                        taken += u.items.size();
                    }
                }
            }
        }
        List<List<class_1792>> tiers = new ArrayList<>();
        for (int i = 0; i < TIER.length; i++) tiers.add(new ArrayList<>());
        // Clamps the unit's tier to the last index of TIER.
        for (Unit u : units) tiers.get(Math.min(u.tier, TIER.length - 1)).addAll(u.items);
        return tiers;
    }

    private static int tierItemCount(List<Unit> units, int tier) {
        int n = 0;
        for (Unit u : units) if (u.tier == tier) n += u.items.size();
        return n;
    }

    private static boolean anyAbove(List<Unit> units, int tier) {
        for (Unit u : units) if (u.tier > tier) return true;
        return false;
    }

    /**
     * With all tiers present, fixed = 0.12 and RARE/EPIC keep 0.60/0.28. With only RARE and
     * MYTHIC, RARE gets 0.983. With no common tier, the present rarer shares are scaled to sum to
     * 1.
     */
    private static double[] shares(List<List<class_1792>> tiers) {
        double[] out = new double[TIER.length];
        double fixed = 0;
        for (int i = COMMON_TIERS; i < TIER.length; i++) {
            if (!tiers.get(i).isEmpty()) { out[i] = SHARE[i]; fixed += SHARE[i]; }
        }
        double commonSum = 0;
        for (int i = 0; i < COMMON_TIERS; i++) if (!tiers.get(i).isEmpty()) commonSum += SHARE[i];
        if (commonSum > 0) {
            double rest = 1.0 - fixed;
            for (int i = 0; i < COMMON_TIERS; i++) {
                if (!tiers.get(i).isEmpty()) out[i] = SHARE[i] / commonSum * rest;
            }
        } else if (fixed > 0) {
            for (int i = COMMON_TIERS; i < TIER.length; i++) out[i] /= fixed;
        }
        return out;
    }

    private static String setKey(class_1792 item) {
        class_2960 id = class_7923.field_41178.method_10221(item);
        String path = id.method_12832();
        int cut = path.lastIndexOf('_');
        // For example "iron_helmet" becomes "iron". A path without an underscore, or ending in an
        // unlisted word, stays whole and forms its own set.
        if (cut > 0 && PIECE_WORDS.contains(path.substring(cut + 1))) path = path.substring(0, cut);
        return id.method_12836() + ":" + path;
    }

    private static boolean isTotem(class_1792 item) {
        String path = class_7923.field_41178.method_10221(item).method_12832().toLowerCase(Locale.ROOT);
        // Matches either the registry path or method_7876's string, ignoring case.
        return path.contains("totem") || item.method_7876().toLowerCase(Locale.ROOT).contains("totem");
    }

    /** Tier from how obtainable the item is: no recipe → RED_TIER (if the spec asks); else price buckets. */
    private static int tierOf(class_1792 item, Spec spec) {
        // No recipe skips the price buckets entirely.
        if (spec.redIfNoRecipe() && !PriceEngine.hasRecipe(item)) return RED_TIER;
        int unit = Prices.unit(item);
        int[] limits = spec.limits();
        for (int i = 0; i < limits.length; i++) if (unit < limits[i]) return i;
        return limits.length;
    }

    // ---- predicates ---------------------------------------------------------

    private static boolean isTool(class_1792 item) {
        // The component check decides first; path suffixes catch items without it.
        if (item.method_57347().method_57832(class_9334.field_50077)) return true;
        String path = class_7923.field_41178.method_10221(item).method_12832();
        return path.endsWith("_sword") || path.endsWith("_spear") || path.endsWith("_pickaxe")
                || path.endsWith("_axe") || path.endsWith("_shovel") || path.endsWith("_hoe");
    }

    private static boolean isComponent(class_1792 item) {
        return !(item instanceof class_1747)
                && !isTool(item)
                && !isArmor(item)
                && !item.method_57347().method_57832(class_9334.field_50075)
                && !item.method_57347().method_57832(class_9334.field_50072);
    }

    /**
     * Only these four slots count as armor; other equippable slots do not.
     */
    private static boolean isArmor(class_1792 item) {
        class_10192 eq = item.method_57347().method_58694(class_9334.field_54196);
        if (eq == null) return false;
        class_1304 slot = eq.comp_3174();
        return slot == class_1304.field_6169 || slot == class_1304.field_6174
                || slot == class_1304.field_6172 || slot == class_1304.field_6166;
    }

    // ---- drop size ----------------------------------------------------------

    // Drop size targets this much value (unit price × count), clamped to 1..max stack size.
    private static final double STACK_VALUE = 120.0;

    /**
     * 120 / 5 rounds to 24. 120 / 1000 rounds to 0 and is raised to 1. A price of 1 asks for 120,
     * capped at the stack size. A price of 0 or less is treated as 1.
     */
    private static int countFor(class_1792 item) {
        int unit = Math.max(1, Prices.unit(item));
        int stack = item.method_57347().method_58695(class_9334.field_50071, 64); // max stack size, 64 if unset
        int n = (int) Math.round(STACK_VALUE / unit);
        return Math.max(1, Math.min(stack, n));
    }

    private static ItemKind kindOf(class_1792 item) {
        // The order decides the kind: a block that has the food component stays BLOCK.
        if (item instanceof class_1747) return ItemKind.BLOCK;
        if (item.method_57347().method_57832(class_9334.field_50075)) return ItemKind.FOOD;
        if (item.method_57347().method_57832(class_9334.field_50072)) return ItemKind.TOOL;
        return ItemKind.ITEM;
    }
}
