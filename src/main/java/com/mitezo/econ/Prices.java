/*
 * Prices items and item stacks in layers: a hand-set table filled once by the static initializer
 * plus path-based rules in fixed(), a computed table swapped in at runtime by install(), and
 * PriceEngine.raw as the last resort. unit() walks these in that order for one item, and stack()
 * multiplies that by the stack count and adds per-enchantment book prices taken from Cases.
 * fallback() gives the price with the computed layer skipped, which diffForClient() uses to keep
 * only computed entries that differ from it. All state is static; TABLE is written only during
 * class initialization, while computed can be replaced at any time.
 */
package com.mitezo.econ;

import com.mitezo.ModItems;
import com.mitezo.cases.Cases;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9304;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

/**
 * Static-only holder; every price lookup goes through its static methods.
 */
public final class Prices {

    /**
     * Manual prices keyed by item. Each put replaces any earlier value, so if an item appears on
     * two lines of the static block, the later line's price is the one kept.
     */
    private static final Map<class_1792, Integer> TABLE = new HashMap<>();

    // Hand-set prices; these win over computed and engine prices.
    static {
        put(80, class_1802.field_8477);
        put(67, class_1802.field_8687);
        put(200, class_1802.field_22020);
        put(1_500, class_1802.field_8288);
        put(120_000, class_1802.field_8827);
        put(15_000, class_1802.field_8849);
        put(12_000, class_1802.field_47314, class_1802.field_48847);
        put(6_000, class_1802.field_27065);
        put(5_000, class_1802.field_38418, class_1802.field_8077);
        put(3_000, class_1802.field_30904, class_1802.field_8615);
        put(8_000, class_1802.field_8238, class_1802.field_16538);
        put(20_000, class_1802.field_8866, class_1802.field_8799, class_1802.field_8468);
        put(300, class_1802.field_8060);
        // A line naming several items gives each of them the same price; the order of items within
        // a line does not matter.
        put(200, class_1802.field_8225, class_1802.field_8401, class_1802.field_29213,
                class_1802.field_8541, class_1802.field_8596, class_1802.field_8292, class_1802.field_8148);
        put(4, class_1802.field_8713, class_1802.field_8665, class_1802.field_33401, class_1802.field_8759);
        put(3, class_1802.field_8725, class_1802.field_8145, class_1802.field_8696);
        put(5, class_1802.field_8155, class_1802.field_27063, class_1802.field_8601, class_1802.field_27022);
        put(12, class_1802.field_33400);
        put(15, class_1802.field_8620);
        put(22, class_1802.field_33402);
        put(25, class_1802.field_8695);
        put(110, class_1802.field_22021);
        put(2, class_1802.field_8675, class_1802.field_8397);
        put(4, class_1802.field_8476, class_1802.field_29212);
        put(15, class_1802.field_8599, class_1802.field_29020);
        put(5, class_1802.field_27018, class_1802.field_29211);
        put(25, class_1802.field_8775, class_1802.field_29019, class_1802.field_23140);
        put(3, class_1802.field_8604, class_1802.field_29023);
        put(4, class_1802.field_8809, class_1802.field_29021);
        put(80, class_1802.field_8787, class_1802.field_29022);
        put(67, class_1802.field_8837, class_1802.field_29216);
        put(5, class_1802.field_8702);
        put(110, class_1802.field_22019);
        put(940, class_1802.field_49814);
        put(900, class_1802.field_49813);
        put(6_666, class_1802.field_8542);
        put(2_222, class_1802.field_8137);
        put(2_000, class_1802.field_8833);
        put(3_000, class_1802.field_8840);
        put(1_900, class_1802.field_8367);
        put(1_700, class_1802.field_8712);
        put(1_320, class_1802.field_8668);
        put(1_260, class_1802.field_8301);
        put(160, class_1802.field_8545);
        put(120, class_1802.field_8815);
        put(1_150, class_1802.field_8791);
        put(90, class_1802.field_8463);
        put(600, class_1802.field_8070);
        put(45, class_1802.field_23984);
        put(30, class_1802.field_8449, class_1802.field_8207);
        put(12, class_1802.field_8634, class_1802.field_8894);
        put(10, class_1802.field_8135, class_1802.field_8777, class_1802.field_8287, class_1802.field_8614);
        put(8, class_1802.field_8054, class_1802.field_8790, class_1802.field_8680, class_1802.field_8606,
                class_1802.field_8276, class_1802.field_8745, class_1802.field_8153);
        put(40, class_1802.field_8598);
        put(80, class_1802.field_41947, class_1802.field_41948, class_1802.field_41949, class_1802.field_41950,
                class_1802.field_41951, class_1802.field_41952, class_1802.field_41953, class_1802.field_41954,
                class_1802.field_41955, class_1802.field_41956, class_1802.field_41957, class_1802.field_43196,
                class_1802.field_43197, class_1802.field_43198, class_1802.field_43199, class_1802.field_43200,
                class_1802.field_49817, class_1802.field_49818);
        put(4, class_1802.field_8229, class_1802.field_8279, class_1802.field_8179, class_1802.field_8567,
                class_1802.field_8512, class_1802.field_8186);
        put(2, class_1802.field_8423, class_1802.field_8497, class_1802.field_16998, class_1802.field_28659,
                class_1802.field_8551);
        put(8, class_1802.field_8176, class_1802.field_8261, class_1802.field_8347, class_1802.field_8544,
                class_1802.field_8752, class_1802.field_8373, class_1802.field_8509);
        put(5, class_1802.field_8046, class_1802.field_8389, class_1802.field_8726, class_1802.field_8748,
                class_1802.field_8504, class_1802.field_8429, class_1802.field_8209);
        put(12, class_1802.field_8741, class_1802.field_20417, class_1802.field_8208, class_1802.field_8308,
                class_1802.field_8515);
        put(25, class_1802.field_8071);
        put(30, class_1802.field_17534);
        put(6, class_1802.field_8233, class_1802.field_8846, class_1802.field_8323);
        put(1, class_1802.field_20412, class_1802.field_8831, class_1802.field_8858, class_1802.field_8110,
                class_1802.field_8328, class_1802.field_29025, class_1802.field_17503, class_1802.field_17505,
                class_1802.field_17504, class_1802.field_17506, class_1802.field_17507, class_1802.field_17508,
                class_1802.field_20407, class_1802.field_20401, class_1802.field_20394, class_1802.field_27021,
                class_1802.field_8067, class_1802.field_21999, class_1802.field_23843, class_1802.field_20399);
        put(1, class_1802.field_55711, class_1802.field_8543);
        put(150, class_1802.field_8466);
        put(2, class_1802.field_8260, class_1802.field_20398, class_1802.field_20393, class_1802.field_20404);
        put(3, class_1802.field_8583, class_1802.field_8684, class_1802.field_8170, class_1802.field_8125,
                class_1802.field_8820, class_1802.field_8652, class_1802.field_8801);
        put(6, class_1802.field_8536, class_1802.field_8305);
        put(14, class_1802.field_8281, class_1802.field_22421);
        put(30, class_1802.field_8793);
        put(180, class_1802.field_8773);
        put(225, class_1802.field_8494);
        put(600, class_1802.field_8733);
        put(720, class_1802.field_8603);
        put(1_800, class_1802.field_22018);
        put(36, class_1802.field_8055, class_1802.field_8797);
        put(6, class_1802.field_8647, class_1802.field_8091, class_1802.field_8406, class_1802.field_8876,
                class_1802.field_8167);
        put(10, class_1802.field_8387, class_1802.field_8528, class_1802.field_8062, class_1802.field_8776,
                class_1802.field_8431);
        put(70, class_1802.field_8403, class_1802.field_8371, class_1802.field_8475, class_1802.field_8699,
                class_1802.field_8609);
        put(60, class_1802.field_8335, class_1802.field_8845, class_1802.field_8825, class_1802.field_8322,
                class_1802.field_8303);
        put(240, class_1802.field_8377, class_1802.field_8556);
        put(170, class_1802.field_8802, class_1802.field_8250, class_1802.field_8527);
        put(460, class_1802.field_22024, class_1802.field_22025);
        put(400, class_1802.field_22022, class_1802.field_22023, class_1802.field_22026);
        put(50, class_1802.field_8102, class_1802.field_8255, class_1802.field_8378, class_1802.field_8399);
        put(1_440, class_1802.field_8547);
        put(40, class_1802.field_8267);
        put(64, class_1802.field_8577);
        put(56, class_1802.field_8570);
        put(32, class_1802.field_8370);
        put(25, class_1802.field_61343);
        put(40, class_1802.field_61344);
        put(35, class_1802.field_61345);
        put(20, class_1802.field_61346);
        put(50, class_1802.field_8283);
        put(80, class_1802.field_8873);
        put(70, class_1802.field_8218);
        put(40, class_1802.field_8313);
        put(75, class_1802.field_8743);
        put(120, class_1802.field_8523);
        put(105, class_1802.field_8396);
        put(60, class_1802.field_8660);
        put(125, class_1802.field_8862);
        put(200, class_1802.field_8678);
        put(175, class_1802.field_8416);
        put(100, class_1802.field_8753);
        put(400, class_1802.field_8805);
        put(640, class_1802.field_8058);
        put(560, class_1802.field_8348);
        put(320, class_1802.field_8285);
        put(600, class_1802.field_22027);
        put(840, class_1802.field_22028);
        put(760, class_1802.field_22029);
        put(520, class_1802.field_22030);
        put(50, class_1802.field_8090);
    }

    /**
     * Private so the class is never instantiated.
     */
    private Prices() {}

    /**
     * Writes the same price for every item passed; with no items it does nothing.
     */
    private static void put(int price, class_1792... items) {
        for (class_1792 item : items) TABLE.put(item, price);
    }

    /**
     * Returns null rather than a number when no manual rule applies, so callers can tell "no
     * manual price" apart from any real price, including 0. Rules are tried in a fixed order and
     * the first hit wins: TABLE, then ModItems, then the flower set, then the spear map, then the
     * spear suffix.
     */
    public static Integer fixed(class_1792 item) {
        Integer t = TABLE.get(item);
        if (t != null) return t;
        // Checked only after TABLE, so an item in both gets the TABLE price.
        Integer virtual = ModItems.price(item);
        if (virtual != null) return virtual;
        // Lookups below use only the path part of the item's registry id, so they match by name
        // and not by item object.
        String path = class_7923.field_41178.method_10221(item).method_12832();
        if (FLOWER_PATHS.contains(path)) return 1; // all listed flowers cost 1
        // For example, "golden_spear" finds 60 here, while a path ending in "_spear" that is
        // missing from SPEAR_PRICES skips this and gets the flat 20 below.
        Integer spear = SPEAR_PRICES.get(path);
        if (spear != null) return spear;
        // Any other spear gets a flat price.
        if (path.endsWith("_spear")) return 20;
        return null; // no manual entry → price engine fallback
    }

    private static final Set<String> FLOWER_PATHS = Set.of(
            "wildflowers","pink_petals", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower",
            "lily_of_the_valley", "torchflower", "wither_rose", "sunflower", "lilac",
            "rose_bush", "peony",
            "open_eyeblossom", "closed_eyeblossom", "spore_blossom",
            "cactus_flower", "pitcher_plant");

    // Per-tier spear prices, keyed by registry path.
    private static final Map<String, Integer> SPEAR_PRICES = Map.of(
            "wooden_spear", 6, "stone_spear", 10, "copper_spear", 15,
            "golden_spear", 60, "iron_spear", 70, "diamond_spear", 170,
            "netherite_spear", 400);

    // ---- dynamic layer --------------------------------------------------------------------
    // Computed prices installed at runtime; manual entries still win in unit().

    public static final long ERR_NULL_PRICE = 1_300L;

    /**
     * Volatile so a table swapped in by install() on one thread is seen by readers on others. It
     * starts as an empty immutable map, so before the first install every lookup misses and unit()
     * falls through to PriceEngine.raw.
     */
    private static volatile Map<class_1792, Integer> computed = Map.of();

    public static void install(Map<class_1792, Integer> table) {
        // The map reference is stored as given and replaces the previous table whole; entries are
        // not merged with the old ones.
        computed = table;
    }

    // Only the computed prices that differ from the fallback price.
    public static Map<class_1792, Integer> diffForClient() {
        // The for loop reads computed once, so an install() during iteration does not change which
        // table this pass walks.
        Map<class_1792, Integer> out = new HashMap<>();
        // The comparison is on int values because fallback returns int and the map value is
        // unboxed. For example, computed 95 against fallback 80 is kept, while computed 80 against
        // 80 is left out.
        for (var e : computed.entrySet())
            if (e.getValue() != fallback(e.getKey())) out.put(e.getKey(), e.getValue());
        return out;
    }

    /**
     * Never returns null: a missing manual price always falls to PriceEngine.raw. Unlike unit(),
     * it ignores the computed table.
     */
    public static int fallback(class_1792 item) {
        Integer f = fixed(item);
        return f != null ? f : PriceEngine.raw(item);
    }

    /** The one price an ordinary item should imply — manual, else computed, else engine. */
    public static int unit(class_1792 item) {
        // A manual price always wins, so a computed entry for an item with a fixed price has no
        // effect here.
        Integer f = fixed(item);
        if (f != null) return f;
        // Reads the current volatile snapshot; a miss means the installed table has no entry for
        // this item.
        Integer c = computed.get(item);
        if (c != null) return c;
        return PriceEngine.raw(item);
    }

    /**
     * Identifier that marks a stack for the flat ERR_NULL_PRICE rule in stack().
     */
    private static final class_2960 ERR_NULL_MODEL = class_2960.method_60655("minecraft", "err.null");

    private static boolean isErrNull(class_1799 stack) {
        // equals is called on the constant, so a stack without this component (a null read) gives
        // false instead of throwing.
        return ERR_NULL_MODEL.equals(stack.method_58694(class_9334.field_54199));
    }

    /**
     * Prices a whole stack as unit price times count, plus enchantment bonuses. An err.null stack
     * skips both unit() and the bonuses: 3 such items cost 1_300 × 3 = 3_900.
     */
    public static long stack(class_1799 stack) {
        // Empty stacks cost 0 before any item or component lookup.
        if (stack.method_7960()) return 0;
        // Items with the err.null model are priced flat per item.
        if (isErrNull(stack)) return ERR_NULL_PRICE * stack.method_7947();
        // Cast to long before multiplying so the product is computed in 64 bits; for example, a
        // unit of 120_000 times 64 items is 7_680_000.
        long base = (long) unit(stack.method_7909()) * stack.method_7947();

        // Bonuses are added once per stack and not multiplied by the count: 4 items at 200 with
        // one enchantment worth 50 give 800 + 50 = 850.
        base += enchantBonus(stack, class_9334.field_49633);     // ENCHANTMENTS (applied)
        // Enchantments in both components are counted, each set priced separately and summed.
        base += enchantBonus(stack, class_9334.field_49643);     // STORED_ENCHANTMENTS
        return base;
    }

    // Each enchantment adds its mythic, expensive or ultramarine book price if it has one, else
    // the plain book price.
    private static long enchantBonus(class_1799 stack, class_9331<class_9304> type) {
        // A missing or empty component contributes nothing.
        class_9304 ec = stack.method_58694(type);
        if (ec == null || ec.method_57543()) return 0;
        long bonus = 0;
        // Each entry pairs an enchantment key with its level, read as an int.
        for (var e : ec.method_57539()) {
            // At most one of the three lookups matches and the others give -1, so the largest is
            // the special price; a negative one means none, so the level-based book price is
            // used. A special price of 0 is still taken as given.
            int special = Math.max(Cases.mythicBookPrice(e.getKey(), e.getIntValue()),
                    Math.max(Cases.expensiveBookPrice(e.getKey(), e.getIntValue()),
                            Cases.ultramarineBookPrice(e.getKey(), e.getIntValue())));
            // Adds the chosen price for this entry, so a stack with two enchantments gets the sum
            // of both prices.
            bonus += special >= 0 ? special : Cases.bookPrice(e.getIntValue());
        }
        return bonus;
    }

}
