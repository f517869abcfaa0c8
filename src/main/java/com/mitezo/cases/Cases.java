/*
 * Builds and holds the list of case definitions. A static initializer appends each built-in case
 * to one shared list, and a case's position in that list is also the index given to its builder;
 * lookups by index or id read the same list. Most cases are written out by hand. Several are
 * generated at class load by walking the item registry and filtering it, and those entries get a
 * rarity from name prefixes or from stack value through Prices. Cases passed to installModCases
 * are appended after the built-ins and are replaced together as one block, while the book case
 * shares its special-book tables with the public price lookups.
 */
package com.mitezo.cases;

import com.mitezo.MiteZoMod;
import com.mitezo.ModItems;
import com.mitezo.econ.Prices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * Not instantiable, and all state is static. The first access to any member runs the whole static
 * block, including every registry scan below.
 */
public final class Cases {

    public static final int KEY_PRICE = 100;
    /**
     * Shared list of every case in index order. Because it is a CopyOnWriteArrayList, all(), get
     * and byId can read it while installModCases rewrites the tail under its lock, and each
     * iteration works on the snapshot taken when it began.
     */
    private static final List<CaseDef> ALL = new CopyOnWriteArrayList<>();
    /**
     * Index of the first case installed by installModCases, or -1 while none are installed.
     * Everything from this index to the end of ALL belongs to that set, so every built-in case
     * must already be in ALL before this is first set.
     */
    private static int modCaseIndex = -1;

    /** Bloques excluidos de la caja "all_blocks". */
    public static final List<class_1792> BANNED_BLOCKS = List.of(
            class_1802.field_8542, class_1802.field_8077, class_1802.field_8866, class_1802.field_8799,
            class_1802.field_8468, class_1802.field_8238, class_1802.field_8615, class_1802.field_16538,
            class_1802.field_30904, class_1802.field_8827, class_1802.field_8849, class_1802.field_47314,
            class_1802.field_48847, class_1802.field_27065, class_1802.field_38418, class_1802.field_8840,
            class_1802.field_8060, class_1802.field_8225, class_1802.field_8401, class_1802.field_29213,
            class_1802.field_8541, class_1802.field_8596, class_1802.field_8292, class_1802.field_8148);

    /** Encantamiento y nivel máximo de cada libro normal. */
    private static final Object[][] ENCHANT_TABLE = {
            {class_1893.field_9111, 4}, {class_1893.field_9095, 4},
            {class_1893.field_9129, 4}, {class_1893.field_9107, 4},
            {class_1893.field_9096, 4},
            {class_1893.field_9127, 3}, {class_1893.field_9105, 1},
            {class_1893.field_9097, 3}, {class_1893.field_9128, 3},
            {class_1893.field_9122, 2}, {class_1893.field_9113, 1},
            {class_1893.field_23071, 3}, {class_1893.field_38223, 3},
            {class_1893.field_9118, 5}, {class_1893.field_9123, 5},
            {class_1893.field_9112, 5}, {class_1893.field_9121, 2},
            {class_1893.field_9124, 2}, {class_1893.field_9110, 3},
            {class_1893.field_9115, 3}, {class_1893.field_9131, 5},
            {class_1893.field_9099, 1}, {class_1893.field_9119, 3},
            {class_1893.field_9130, 3}, {class_1893.field_9103, 5},
            {class_1893.field_9116, 2}, {class_1893.field_9126, 1},
            {class_1893.field_9125, 1}, {class_1893.field_9114, 3},
            {class_1893.field_9100, 3}, {class_1893.field_9120, 3},
            {class_1893.field_9106, 5}, {class_1893.field_9104, 3},
            {class_1893.field_9117, 1}, {class_1893.field_9108, 1},
            {class_1893.field_9098, 3}, {class_1893.field_9132, 4},
            {class_1893.field_9101, 1}, {class_1893.field_9109, 1},
            {class_1893.field_50157, 5}, {class_1893.field_50158, 4},
            {class_1893.field_50159, 3}
    };

    /** Filas: encantamiento, nivel, precio. */
    private static final Object[][] MYTHIC_BOOKS = {
            {class_1893.field_9130, 4, 600}, {class_1893.field_9120, 4, 450},
            {class_1893.field_9118, 6, 1000}, {class_1893.field_9121, 3, 500},
            {class_1893.field_9103, 6, 900}
    };

    /**
     * These special-book tables share one row shape, {enchantment key, level, price}, as
     * MYTHIC_BOOKS above does. allBooks copies only the first two columns into its groups, while
     * the three price lookups below read all three. Every level in these tables is above the
     * maximum ENCHANT_TABLE gives the same key: field_9118 tops out at 5 there but appears here at
     * 7. So a special book never duplicates an ordinary one.
     */
    private static final Object[][] EXPENSIVE_BOOKS = {
            {class_1893.field_9119, 4, 1500}, {class_1893.field_9118, 7, 2500},
            {class_1893.field_9121, 4, 1500}, {class_1893.field_9110, 5, 2000},
            {class_1893.field_9120, 5, 1500}
    };

    /**
     * A single row, so the whole 0.1 percent share in allBooks goes to this one book: weight
     * round(0.1 × 10,000 / 1) = 1000.
     */
    private static final Object[][] ULTRAMARINE_BOOKS = {
            {class_1893.field_9130, 8, 10_000}
    };

    /**
     * The sixteen color prefixes. colorCollection joins each one with a family as color + "_" +
     * family, so the spelling here must match registry paths exactly, or that combination is
     * dropped without notice.
     */
    private static final String[] COLOR_NAMES = {"white", "orange", "magenta", "light_blue",
            "yellow", "lime", "pink", "gray", "light_gray", "cyan", "purple", "blue",
            "brown", "green", "red", "black"};
    /**
     * Family suffixes tried against every color. Only "dye" yields entries of kind ITEM; every
     * other family yields BLOCK. At most 7 × 16 = 112 combinations are looked up.
     */
    private static final String[] COLOR_FAMILIES = {"wool", "concrete", "concrete_powder",
            "terracotta", "glazed_terracotta", "stained_glass", "dye"};

    /**
     * The egg arrays feed spawnEggCase, which splits one fixed weight total per array across its
     * members. Adding or removing an egg here changes every other egg's share, but not the array's
     * total, apart from the remainder lost in integer division. The fifteen items here share
     * 8,910,000, which is 594,000 each.
     */
    private static final class_1792[] EGGS_RARE = {class_1802.field_8661,
            class_1802.field_8835, class_1802.field_8227, class_1802.field_8607,
            class_1802.field_8493, class_1802.field_8447, class_1802.field_8727,
            class_1802.field_8274, class_1802.field_8307, class_1802.field_28407,
            class_1802.field_37535, class_1802.field_37536, class_1802.field_47832,
            class_1802.field_8100, class_1802.field_8612};
    /**
     * Eighteen items share 594,000, giving 33,000 each.
     */
    private static final class_1792[] EGGS_EPIC = {class_1802.field_8433,
            class_1802.field_8117, class_1802.field_8306, class_1802.field_8331,
            class_1802.field_8633, class_1802.field_8485, class_1802.field_16314,
            class_1802.field_18005, class_1802.field_8193, class_1802.field_8132,
            class_1802.field_8435, class_1802.field_28355, class_1802.field_20413,
            class_1802.field_30905, class_1802.field_23255, class_1802.field_8299,
            class_1802.field_40239, class_1802.field_42710};
    /**
     * Each of these three gets a flat 30,000 rather than a split share. Unlike the arrays above,
     * adding a fourth item raises the group's total.
     */
    private static final class_1792[] EGGS_ARCANE = {class_1802.field_8086,
            class_1802.field_38419, class_1802.field_59728};

    /** Solo cuentan los items de minecraft o de mitezo. */
    private static boolean ownItem(class_1792 item) {
        // Looks up the item's registry id and takes its namespace. Items registered under any
        // other namespace are skipped by every case that filters through this method.
        String ns = class_7923.field_41178.method_10221(item).method_12836();
        // equals is called on the literal, so a null namespace yields false instead of throwing.
        return "minecraft".equals(ns) || "mitezo".equals(ns);
    }

    /**
     * Convenience form for a single builder. A null builder becomes an empty list, which removes
     * every installed mod case, and a non-null builder replaces the whole mod set with just that
     * one case. It takes the same lock as installModCases, which Java allows because monitors are
     * reentrant.
     */
    public static synchronized void installModCase(CaseDef.Builder builder) {
        installModCases(builder == null ? List.of() : List.of(builder));
    }

    /** Idempotente: reemplaza el set completo de casos de mods. */
    public static synchronized void installModCases(List<CaseDef.Builder> builders) {
        // Removes the previously installed set by popping from the tail until only the entries
        // before modCaseIndex remain. Popping from the end leaves the indices of the built-ins
        // untouched. Because removal always happens first, calling this twice with the same list
        // leaves ALL as if it had been called once.
        if (modCaseIndex >= 0) {
            while (ALL.size() > modCaseIndex) ALL.remove(ALL.size() - 1);
            // Reset before the empty check, so an empty list leaves the marker at -1, meaning
            // nothing is installed.
            modCaseIndex = -1;
        }
        // An empty list therefore only uninstalls.
        if (builders.isEmpty()) return;
        // Records where the new block starts; the next call trims ALL back to this size.
        modCaseIndex = ALL.size();
        // Each builder receives the size of ALL just before its case is appended, which is exactly
        // the position it ends up at. With the thirty built-ins, the first mod case is built with
        // 30 and the second with 31, in the list's order.
        for (CaseDef.Builder b : builders) ALL.add(b.build(ALL.size()));
    }

    /**
     * Called only from the static block. It builds with the current size, so a case's index equals
     * its position in ALL, then appends the case. It takes no lock; the static block runs during
     * class initialization, which the JVM finishes before any other thread can use the class.
     */
    private static CaseDef add(CaseDef.Builder builder) {
        CaseDef def = builder.build(ALL.size());
        ALL.add(def);
        return def;
    }

    static {
        // Built-in cases are appended in the order written here and each receives its position as
        // its index, starting at 0 with this one. Inserting or reordering a case shifts the index
        // of every case after it. As in this case, the same item can appear under two rarities
        // with different counts; see the ARCANE and SPECIAL rows that both use field_8367.
        add(CaseDef.builder("starter", CaseCategory.ITEMS, 15238698, 9062954, 3809814,
                class_1802.field_8465, 75)
                .free(3)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_20412, 32)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8583, 16)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8858, 32)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8229, 8)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8512, 8)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8713, 16)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8620, 8)
                .add(Rarity.EPIC, ItemKind.FOOD, class_1802.field_8176, 12)
                .add(Rarity.EPIC, ItemKind.FOOD, class_1802.field_8071, 8)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8759, 16)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8477, 3)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8687, 6)
                .add(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_8463, 2)
                .add(Rarity.ARCANE, ItemKind.TOOL, class_1802.field_8377, 1)
                .add(Rarity.ARCANE, ItemKind.FOOD, class_1802.field_8367, 1)
                .add(Rarity.SPECIAL, ItemKind.ITEM, class_1802.field_22020, 2)
                .add(Rarity.SPECIAL, ItemKind.FOOD, class_1802.field_8367, 2));

        // Index 1. This case is built in its own method because it uses the weighted form.
        add(classicCase());

        // Like the other hand-written cases up to golden, this one has six RARE, four EPIC, three
        // LEGENDARY, two ARCANE and two SPECIAL rows, seventeen in all. Rows are passed to the
        // builder in the order written.
        add(CaseDef.builder("builder", CaseCategory.BLOCKS, 13215339, 7232570, 3024406,
                class_1802.field_20390, 130)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8118, 64)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_20412, 64)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_20395, 32)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8280, 32)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_20390, 32)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_20384, 32)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_20402, 32)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8260, 32)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_20404, 32)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8536, 8)
                .add(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_8305, 16)
                .add(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_20393, 32)
                .add(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_22421, 8)
                .add(Rarity.ARCANE, ItemKind.BLOCK, class_1802.field_8668, 1)
                .add(Rarity.ARCANE, ItemKind.BLOCK, class_1802.field_8545, 1)
                .add(Rarity.SPECIAL, ItemKind.BLOCK, class_1802.field_22018, 1)
                .add(Rarity.SPECIAL, ItemKind.BLOCK, class_1802.field_8840, 1));

        // Same 6/4/3/2/2 layout. field_8463 appears as LEGENDARY with count 4 and as ARCANE with
        // count 16, so only the count separates the two rows.
        add(CaseDef.builder("gourmet", CaseCategory.FOOD, 14042458, 8006198, 3018774,
                class_1802.field_17534, 140)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8229, 16)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8279, 12)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8544, 12)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8179, 16)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8512, 16)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8423, 32)
                .add(Rarity.EPIC, ItemKind.FOOD, class_1802.field_8176, 16)
                .add(Rarity.EPIC, ItemKind.FOOD, class_1802.field_8261, 16)
                .add(Rarity.EPIC, ItemKind.FOOD, class_1802.field_8741, 8)
                .add(Rarity.EPIC, ItemKind.FOOD, class_1802.field_8509, 12)
                .add(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_8071, 16)
                .add(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_20417, 8)
                .add(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_8463, 4)
                .add(Rarity.ARCANE, ItemKind.FOOD, class_1802.field_8463, 16)
                .add(Rarity.ARCANE, ItemKind.FOOD, class_1802.field_17534, 5)
                .add(Rarity.SPECIAL, ItemKind.FOOD, class_1802.field_8367, 3)
                .add(Rarity.SPECIAL, ItemKind.ITEM, class_1802.field_8288, 2));

        // Same layout again. The EPIC TOOL row uses the same item as the builder's item argument,
        // field_8403.
        add(CaseDef.builder("miner", CaseCategory.ITEMS, 8161430, 4082264, 1448738,
                class_1802.field_8403, 260)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8713, 32)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_33400, 16)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_27022, 16)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8725, 32)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_29025, 64)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8810, 32)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8620, 24)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8695, 12)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8759, 32)
                .add(Rarity.EPIC, ItemKind.TOOL, class_1802.field_8403, 1)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8477, 5)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8687, 10)
                .add(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_8773, 4)
                .add(Rarity.ARCANE, ItemKind.TOOL, class_1802.field_8377, 1)
                .add(Rarity.ARCANE, ItemKind.BLOCK, class_1802.field_8603, 2)
                .add(Rarity.SPECIAL, ItemKind.TOOL, class_1802.field_22024, 1)
                .add(Rarity.SPECIAL, ItemKind.ITEM, class_1802.field_22020, 3));

        // The one addEnchanted row adds a single field_22022 with enchantment field_9124 at level
        // 2. That level equals the maximum ENCHANT_TABLE lists for field_9124.
        add(CaseDef.builder("nether", CaseCategory.ITEMS, 9317163, 6954526, 2361866,
                class_1802.field_8894, 380)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8328, 64)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8067, 32)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_20398, 32)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_23843, 32)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8155, 24)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8601, 24)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8894, 8)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8135, 8)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8790, 16)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8801, 16)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8070, 4)
                .add(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_22019, 3)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8791, 1)
                .add(Rarity.ARCANE, ItemKind.ITEM, class_1802.field_22021, 8)
                .addEnchanted(Rarity.ARCANE, ItemKind.TOOL, class_1802.field_22022, 1, class_1893.field_9124, 2)
                .add(Rarity.SPECIAL, ItemKind.ITEM, class_1802.field_8137, 1)
                .add(Rarity.SPECIAL, ItemKind.ITEM, class_1802.field_22020, 4));

        // Uses CaseCategory.ELITE, as golden does. field_8634 appears twice: count 8 as RARE and
        // count 16 as LEGENDARY.
        add(CaseDef.builder("end", CaseCategory.ELITE, 7097000, 4139630, 1379880,
                class_1802.field_8449, 520)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_20399, 64)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8634, 8)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8233, 16)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_20393, 32)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8281, 16)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_20400, 32)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8449, 8)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8815, 4)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8056, 16)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8466, 1)
                .add(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_8545, 1)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8287, 32)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8634, 16)
                .add(Rarity.ARCANE, ItemKind.ITEM, class_1802.field_8301, 2)
                .add(Rarity.ARCANE, ItemKind.BLOCK, class_1802.field_8712, 1)
                .add(Rarity.SPECIAL, ItemKind.ARMOR, class_1802.field_8833, 1)
                .add(Rarity.SPECIAL, ItemKind.BLOCK, class_1802.field_8840, 1));

        // field_8626 is both an ARCANE row with count 16 and a SPECIAL row with count 64. The item
        // argument of builder is the same as the first RARE row, field_8725.
        add(CaseDef.builder("redstone", CaseCategory.ITEMS, 12006702, 8137252, 2756108,
                class_1802.field_8725, 200)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8725, 32)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8530, 16)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8865, 8)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8129, 32)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8619, 8)
                .add(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8781, 16)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8249, 8)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8105, 8)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8537, 8)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8239, 8)
                .add(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_8857, 8)
                .add(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_22420, 8)
                .add(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_8793, 16)
                .add(Rarity.ARCANE, ItemKind.BLOCK, class_1802.field_46791, 2)
                .add(Rarity.ARCANE, ItemKind.BLOCK, class_1802.field_8626, 16)
                .add(Rarity.SPECIAL, ItemKind.BLOCK, class_1802.field_8626, 64)
                .add(Rarity.SPECIAL, ItemKind.ITEM, class_1802.field_23984, 1));

        // field_8477 appears as RARE (2) and EPIC (6), and field_8463 as RARE (2) and LEGENDARY
        // (8), so this case uses counts to scale the same items across tiers.
        add(CaseDef.builder("golden", CaseCategory.ELITE, 14727482, 9202204, 3154954,
                class_1802.field_8137, 650)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8695, 8)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8477, 2)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8071, 16)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_8463, 2)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8687, 8)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8287, 16)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8477, 6)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8494, 3)
                .add(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_8733, 2)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8634, 16)
                .add(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_8603, 2)
                .add(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_8463, 8)
                .add(Rarity.LEGENDARY, ItemKind.TOOL, class_1802.field_8802, 1)
                .add(Rarity.ARCANE, ItemKind.ITEM, class_1802.field_22020, 2)
                .add(Rarity.ARCANE, ItemKind.ITEM, class_1802.field_8288, 2)
                .add(Rarity.SPECIAL, ItemKind.BLOCK, class_1802.field_22018, 1)
                .add(Rarity.SPECIAL, ItemKind.FOOD, class_1802.field_8367, 4));

        // The next five cases are generated by scanning the item registry at this moment. Their
        // contents depend on what the registry holds when Cases is first initialized, and items
        // registered later are not picked up.
        add(allFood());
        // The book case lands at index 10. allBooks reads the *_PCT constants declared further
        // down. This works because Java treats static final primitives with constant initializers
        // as constant variables, so their values are available even though their declarations come
        // after this static block.
        add(allBooks());
        // Block entries, filtered against BANNED_BLOCKS.
        add(allBlocks());
        // Tool entries, with rarity chosen by toolRarity.
        add(allTools());
        // Armor entries, with rarity chosen by armorRarity.
        add(allArmor());
        // Built from the hand-picked egg arrays rather than a registry scan.
        add(spawnEggCase());
        add(amethystCollection());

        // Nineteen single-item rows: sixteen RARE, two LEGENDARY and one ARCANE. The ARCANE row
        // repeats the builder's item argument, field_41946.
        add(CaseDef.builder("armor_trims", CaseCategory.ELITE, 11570519, 6046758, 1971722, class_1802.field_41946, 200)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_41947, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_41948, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_41949, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_41950, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_41951, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_41953, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_41954, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_41955, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_41956, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_41957, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_43196, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_43197, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_43199, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_43200, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_49817, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_49818, 1)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_43198, 1)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_41952, 1)
                .add(Rarity.ARCANE, ItemKind.ITEM, class_1802.field_41946, 1));

        // uniform() is set before the rows. The case holds ten entries: seven copies of
        // field_47315 at RARE and three of field_50139 at EPIC. Repetition is the only thing that
        // gives one item more entries than the other.
        add(CaseDef.builder("trials", CaseCategory.ITEMS, 4894588, 2317376, 860184, class_1802.field_47315, 120)
                .uniform()
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_47315, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_47315, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_47315, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_47315, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_47315, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_47315, 1)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_47315, 1)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_50139, 1)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_50139, 1)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_50139, 1));

        // Only three rows, one each for RARE, EPIC and LEGENDARY.
        add(CaseDef.builder("ocean", CaseCategory.ITEMS, 3051427, 1791334, 532006, class_1802.field_8207, 300)
                .add(Rarity.RARE, ItemKind.ITEM, class_1802.field_8161, 7)
                .add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8864, 1)
                .add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8207, 1));

        // A single raw row. Its text block sets a stack-size component of 99 and count 99, which
        // matches the count argument; in every raw row of this class the count argument and the
        // count written in the text agree.
        add(CaseDef.builder("upgrader_mod", CaseCategory.SPECIAL, 6064702, 3363615, 1318667, class_1802.field_17503, 60)
                .uniform()
                .addRaw(Rarity.RARE, ItemKind.BLOCK, class_1802.field_17503, 99, """
{
    components: {
        "minecraft:max_stack_size": 99
    },
    count: 99,
    id: "minecraft:oak_leaves"
}
"""));

        // The remaining ten cases come from helper methods and are appended in this order after
        // upgrader_mod, taking indices 20 through 29.
        add(toxicSnacksCase());
        add(fiftyFiftyCase());
        add(colorCollection());
        add(cheapCase());
        add(berriesCase());
        add(flowersCase());
        // The only case with a NULL-rarity entry, added through addNullTrap.
        add(nullCase());
        add(goldGoldGoldCase());
        // The only case that references an item from ModItems.
        add(ncCase());
        // The last built-in, at index 29, so the first case installed through installModCases
        // lands at 30.
        add(noobCase());
    }

    /**
     * A weighted case whose weights total exactly 10,000: SPECIAL 50 + 50 + 550 + 550 = 1200,
     * LEGENDARY 4 × 300 = 1200, EPIC 5 × 420 = 2100, and RARE 1600 + 1500 + 1000 + 1000 + 400 =
     * 5500. It is the only case here that sets its own icon texture and open sound, both resolved
     * through MiteZoMod.id.
     */
    private static CaseDef.Builder goldGoldGoldCase() {
        return CaseDef.builder("goldgoldgold", CaseCategory.ELITE, 16765514, 10123802,
                        3023624, class_1802.field_8494, 2000)
                .icon(MiteZoMod.id("textures/goldgoldgold.png"))
                .openSound(MiteZoMod.id("goldgold"))
                .weighted()
                .addWeighted(Rarity.SPECIAL, ItemKind.ITEM, class_1802.field_8288, 2, 50)
                .addWeighted(Rarity.SPECIAL, ItemKind.FOOD, class_1802.field_8367, 5, 50)
                .addWeighted(Rarity.SPECIAL, ItemKind.FOOD, class_1802.field_8463, 5, 550)
                .addWeighted(Rarity.SPECIAL, ItemKind.BLOCK, class_1802.field_8494, 5, 550)
                .addWeighted(Rarity.LEGENDARY, ItemKind.ARMOR, class_1802.field_8862, 1, 300)
                .addWeighted(Rarity.LEGENDARY, ItemKind.ARMOR, class_1802.field_8678, 1, 300)
                .addWeighted(Rarity.LEGENDARY, ItemKind.ARMOR, class_1802.field_8416, 1, 300)
                .addWeighted(Rarity.LEGENDARY, ItemKind.ARMOR, class_1802.field_8753, 1, 300)
                .addWeighted(Rarity.EPIC, ItemKind.TOOL, class_1802.field_8845, 1, 420)
                .addWeighted(Rarity.EPIC, ItemKind.TOOL, class_1802.field_8335, 1, 420)
                .addWeighted(Rarity.EPIC, ItemKind.TOOL, class_1802.field_8825, 1, 420)
                .addWeighted(Rarity.EPIC, ItemKind.TOOL, class_1802.field_8322, 1, 420)
                .addWeighted(Rarity.EPIC, ItemKind.TOOL, class_1802.field_8303, 1, 420)
                .addWeighted(Rarity.RARE, ItemKind.ITEM, class_1802.field_8397, 16, 1600)
                .addWeighted(Rarity.RARE, ItemKind.ITEM, class_1802.field_8695, 3, 1500)
                .addWeighted(Rarity.RARE, ItemKind.ITEM, class_1802.field_33402, 4, 1000)
                .addWeighted(Rarity.RARE, ItemKind.FOOD, class_1802.field_8071, 8, 1000)
                .addWeighted(Rarity.RARE, ItemKind.ITEM, class_1802.field_8557, 1, 400);
    }

    /**
     * Weights again sum to 10,000: 6000 + 3400 + 400 + 67 + 67 + 66. The three ARCANE rows split
     * as 67/67/66 so the group totals exactly 200. One ARCANE row is a plain item; the other two
     * carry an enchantment key and level, passed before the weight.
     */
    private static CaseDef.Builder noobCase() {
        return CaseDef.builder("noob", CaseCategory.ITEMS, 10134445, 5857643, 1974823, class_1802.field_8689, 50)
                .weighted()
                .addWeighted(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8689, 1, 6000)
                .addWeighted(Rarity.EPIC, ItemKind.BLOCK, class_1802.field_17535, 1, 3400)
                .addWeighted(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_8071, 4, 400)
                .addWeighted(Rarity.ARCANE, ItemKind.FOOD, class_1802.field_8463, 1, 67)
                .addEnchantedWeighted(Rarity.ARCANE, ItemKind.BLOCK, class_1802.field_8689, 1, class_1893.field_9099, 1, 67)
                .addEnchantedWeighted(Rarity.ARCANE, ItemKind.FOOD, class_1802.field_8429, 1, class_1893.field_9121, 3, 66);
    }

    /**
     * weighted() and noKey() are chained before any row. The weights total 10,000: four ARCANE
     * rows at 100, three LEGENDARY at 200, two EPIC at 1500 and two RARE at 3000, which is 400 +
     * 600 + 3000 + 6000. Two rows use enchantment field_9101 at level 1, the same key allBooks
     * forces into ARCANE.
     */
    private static CaseDef.Builder classicCase() {
        return CaseDef.builder("classic", CaseCategory.ITEMS, 9206363, 5917748, 2038288,
                        class_1802.field_8743, 250)
                .weighted().noKey()
                .addEnchantedWeighted(Rarity.ARCANE, ItemKind.ARMOR, class_1802.field_8743, 1,
                        class_1893.field_9101, 1, 100)
                .addWeighted(Rarity.ARCANE, ItemKind.ARMOR, class_1802.field_8058, 1, 100)
                .addWeighted(Rarity.ARCANE, ItemKind.ARMOR, class_1802.field_8348, 1, 100)
                .addWeighted(Rarity.ARCANE, ItemKind.ARMOR, class_1802.field_8285, 1, 100)
                .addWeighted(Rarity.LEGENDARY, ItemKind.TOOL, class_1802.field_8802, 1, 200)
                .addEnchantedWeighted(Rarity.LEGENDARY, ItemKind.TOOL, class_1802.field_8475, 1,
                        class_1893.field_9131, 2, 200)
                .addEnchantedWeighted(Rarity.LEGENDARY, ItemKind.TOOL, class_1802.field_8403, 1,
                        class_1893.field_9101, 1, 200)
                .addWeighted(Rarity.EPIC, ItemKind.FOOD, class_1802.field_8071, 8, 1500)
                .addWeighted(Rarity.EPIC, ItemKind.FOOD, class_1802.field_8176, 32, 1500)
                .addWeighted(Rarity.RARE, ItemKind.BLOCK, class_1802.field_8810, 32, 3000)
                .addWeighted(Rarity.RARE, ItemKind.BLOCK, class_1802.field_20412, 32, 3000);
    }

    /**
     * noKey case with no weighting call. It has eight rows: the same two items at every tier from
     * RARE to ARCANE, with counts 6, 16, 32 and 64, so tier and count rise together.
     */
    private static CaseDef.Builder berriesCase() {
        return CaseDef.builder("berries", CaseCategory.FOOD, 9055834, 4855856, 1706258,
                        class_1802.field_16998, 67)
                .noKey()
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_16998, 6)
                .add(Rarity.RARE, ItemKind.FOOD, class_1802.field_28659, 6)
                .add(Rarity.EPIC, ItemKind.FOOD, class_1802.field_16998, 16)
                .add(Rarity.EPIC, ItemKind.FOOD, class_1802.field_28659, 16)
                .add(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_16998, 32)
                .add(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_28659, 32)
                .add(Rarity.ARCANE, ItemKind.FOOD, class_1802.field_16998, 64)
                .add(Rarity.ARCANE, ItemKind.FOOD, class_1802.field_28659, 64);
    }

    /**
     * Builds the case from local arrays in three passes, each array mapped to one rarity and
     * count, then adds one ARCANE row.
     */
    private static CaseDef.Builder flowersCase() {
        CaseDef.Builder b = CaseDef.builder("flowers", CaseCategory.BLOCKS, 14243482, 8007267,
                        2756386, class_1802.field_8880, 130)
                .noKey();
        // Twelve items, each added as RARE with count 6.
        class_1792[] common = {class_1802.field_8491, class_1802.field_8880, class_1802.field_17499,
                class_1802.field_17500, class_1802.field_17501, class_1802.field_17502, class_1802.field_17509,
                class_1802.field_17510, class_1802.field_17511, class_1802.field_17512, class_1802.field_17513,
                class_1802.field_17514};
        for (class_1792 item : common) b.add(Rarity.RARE, ItemKind.BLOCK, item, 6);
        // Four items at EPIC, 16 each.
        class_1792[] tall = {class_1802.field_17525, class_1802.field_17526, class_1802.field_17527,
                class_1802.field_17529};
        for (class_1792 item : tall) b.add(Rarity.EPIC, ItemKind.BLOCK, item, 16);
        // Three items at LEGENDARY, 32 each. With the single ARCANE row the case has 12 + 4 + 3 +
        // 1 = 20 entries.
        class_1792[] special = {class_1802.field_42695, class_1802.field_28652, class_1802.field_43192};
        for (class_1792 item : special) b.add(Rarity.LEGENDARY, ItemKind.BLOCK, item, 32);
        b.add(Rarity.ARCANE, ItemKind.BLOCK, class_1802.field_17515, 64);
        // The builder is returned unbuilt; add in the static block builds it with its index.
        return b;
    }

    /**
     * Weights total 10,000: one plain SPECIAL row at 100, two raw SPECIAL rows at 50 each, and the
     * addNullTrap row at 9800. The trap therefore holds 98 percent of the total weight.
     */
    private static CaseDef.Builder nullCase() {
        // Both raw rows pass the same builder item, field_30904, and differ only in their text
        // block. The first adds food and consume-effect components; the second adds a head-slot
        // equippable component instead.
        return CaseDef.builder("null_case", CaseCategory.SPECIAL, 1315860, 657930, 0,
                        class_1802.field_8077, 222)
                .noKey().weighted()
                .addWeighted(Rarity.SPECIAL, ItemKind.ITEM, class_1802.field_8542, 1, 100)
                .addRawWeighted(Rarity.SPECIAL, ItemKind.ITEM, class_1802.field_30904, 1, """
{
    components: {
        "minecraft:block_state": {
            level: "0"
        },
        "minecraft:can_place_on": {
            blocks: "minecraft:bedrock"
        },
        "minecraft:consumable": {
            animation: "drink",
            consume_seconds: 6.0f,
            on_consume_effects: [
                {
                    effects: [
                        {
                            amplifier: 3b,
                            duration: 3000,
                            id: "minecraft:darkness",
                            show_icon: 1b
                        },
                        {
                            amplifier: 8b,
                            duration: 3000,
                            id: "minecraft:haste",
                            show_icon: 1b
                        }
                    ],
                    type: "minecraft:apply_effects"
                }
            ],
            sound: "minecraft:ambient.cave"
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "err.null.item"
        },
        "minecraft:food": {
            nutrition: 11,
            saturation: 11.0f
        },
        "minecraft:item_model": "minecraft:err.null",
        "minecraft:item_name": {
            translate: "block.minecraft.errrrrrrrrr"
        },
        "minecraft:max_stack_size": 1,
        "minecraft:tooltip_display": {
            hide_tooltip: 1b
        }
    },
    count: 1,
    id: "minecraft:light"
}
""", 50)
                .addRawWeighted(Rarity.SPECIAL, ItemKind.ITEM, class_1802.field_30904, 1, """
{
    components: {
        "minecraft:block_state": {
            level: "0"
        },
        "minecraft:can_place_on": {
            blocks: "minecraft:bedrock"
        },
        "minecraft:consumable": {
            animation: "drink",
            consume_seconds: 6.0f,
            has_consume_particles: 0b,
            sound: "minecraft:ambient.cave"
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "err.null.item_one"
        },
        "minecraft:equippable": {
            camera_overlay: "minecraft:misc/shadow",
            equip_sound: "minecraft:music.end",
            shearing_sound: "minecraft:entity.warden.ambient",
            slot: "head"
        },
        "minecraft:item_model": "minecraft:err.null",
        "minecraft:item_name": {
            translate: "block.minecraft.errrrrrrrrr"
        },
        "minecraft:max_stack_size": 1,
        "minecraft:tooltip_display": {
            hide_tooltip: 1b
        }
    },
    count: 1,
    id: "minecraft:light"
}
""", 50)
                .addNullTrap(Rarity.NULL, class_1802.field_8077, 9800);
    }

    /**
     * Twenty entries under uniform(): ten addBoom rows at RARE on field_8626, nine single
     * field_8477 items at EPIC, and one stack of four at LEGENDARY. Exactly half of the entries
     * are addBoom rows.
     */
    private static CaseDef.Builder fiftyFiftyCase() {
        CaseDef.Builder b = CaseDef.builder("fifty_fifty", CaseCategory.SPECIAL, 13646382, 8003608, 2755336,
                        class_1802.field_8626, 60)
                .uniform()
                .noKey();
        // These loop bounds set the split; changing 10 or 9 changes the half-and-half ratio of
        // entry counts.
        for (int i = 0; i < 10; i++) b.addBoom(Rarity.RARE, class_1802.field_8626);
        for (int i = 0; i < 9; i++) b.add(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8477, 1);
        b.add(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8477, 4);
        return b;
    }

    /**
     * Weights total 10,000: 3800 + 3200 + 2000 + 800 + 200. The raw EPIC row carries a
     * potion-contents component in its text block. ModItems.DYNAMITE is read while Cases
     * initializes, so that field must already hold its item at that point.
     */
    private static CaseDef.Builder ncCase() {
        return CaseDef.builder("nc_case", CaseCategory.SPECIAL, 5227465, 2385771, 926758,
                        class_1802.field_49098, 100)
                .weighted().noKey()
                .addWeighted(Rarity.RARE, ItemKind.ITEM, class_1802.field_49098, 4, 3800)
                .addWeighted(Rarity.RARE, ItemKind.TOOL, class_1802.field_8378, 1, 3200)
                .addRawWeighted(Rarity.EPIC, ItemKind.ITEM, class_1802.field_8574, 1, """
{
    components: {
        "minecraft:potion_contents": {
            potion: "minecraft:healing"
        }
    },
    count: 1,
    id: "minecraft:potion"
}
""", 2000)
                .addWeighted(Rarity.LEGENDARY, ItemKind.ITEM, ModItems.DYNAMITE, 1, 800)
                .addWeighted(Rarity.ARCANE, ItemKind.TOOL, class_1802.field_49814, 1, 200);
    }

    /**
     * Weights total 10,000: 9800 for the RARE row, 115 for LEGENDARY and 85 for ARCANE. The two
     * upper rows together hold 200 of the 10,000, or 2 percent.
     */
    private static CaseDef.Builder cheapCase() {
        return CaseDef.builder("cheap_2", CaseCategory.SPECIAL, 10211130, 5599260, 1844746,
                        class_1802.field_55711, 2)
                .weighted()
                .addWeighted(Rarity.RARE, ItemKind.BLOCK, class_1802.field_55711, 1, 9800)
                .addWeighted(Rarity.LEGENDARY, ItemKind.BLOCK, class_1802.field_8603, 1, 115)
                .addWeighted(Rarity.ARCANE, ItemKind.BLOCK, class_1802.field_22018, 1, 85);
    }

    /** Una entrada por cada combinación color × familia que exista en minecraft. */
    private static CaseDef.Builder colorCollection() {
        // Indexes every minecraft-namespace item by its path, so each color × family name is one
        // map lookup rather than a registry scan per combination.
        Map<String, class_1792> byPath = new HashMap<>();
        for (class_1792 item : class_7923.field_41178) {
            class_2960 key = class_7923.field_41178.method_10221(item);
            // Only the minecraft namespace is indexed, so a mitezo item with a matching path is
            // never added here, unlike the cases that filter through ownItem.
            if ("minecraft".equals(key.method_12836())) byPath.put(key.method_12832(), item);
        }
        CaseDef.Builder b = CaseDef.builder("colors", CaseCategory.BLOCKS, 14243482, 8007267,
                        2756386, class_1802.field_8669, 40)
                .uniform();
        // Family is the outer loop, so entries are grouped by family, and each group is ordered as
        // in COLOR_NAMES.
        for (String family : COLOR_FAMILIES) {
            for (String color : COLOR_NAMES) {
                // Builds names such as "light_blue" + "_" + "wool" giving "light_blue_wool". A
                // combination the registry lacks returns null and is skipped.
                class_1792 item = byPath.get(color + "_" + family);
                if (item != null) {
                    // Rarity comes from the value of a 16-stack through tier; the kind depends
                    // only on the family.
                    b.add(tier(item, 16),
                            family.equals("dye") ? ItemKind.ITEM : ItemKind.BLOCK, item, 16);
                }
            }
        }
        return b;
    }

    /** Rareza según el valor total del stack (precio unitario × cantidad). */
    private static Rarity tier(class_1792 item, int count) {
        // Widened to long before multiplying, so a large unit price times the count cannot wrap
        // around int. Examples with count 16: a unit price of 3 gives 48, under 60, so RARE; a
        // price of 10 gives 160, EPIC; a price of 40 gives 640, ARCANE.
        long v = (long) Prices.unit(item) * count;
        // Thresholds are checked in ascending order, so each upper bound is exclusive: a value of
        // exactly 60 is EPIC and exactly 1500 is SPECIAL. A value of zero or below falls into
        // RARE.
        if (v < 60) return Rarity.RARE;
        if (v < 200) return Rarity.EPIC;
        if (v < 600) return Rarity.LEGENDARY;
        if (v < 1500) return Rarity.ARCANE;
        return Rarity.SPECIAL;
    }

    /**
     * Every row is raw, so each reward is defined by its text block. The case is not weighted and
     * has nine rows: one RARE, three EPIC, three LEGENDARY and two ARCANE.
     */
    private static CaseDef.Builder amethystCollection() {
        return CaseDef.builder("amethyst_collection", CaseCategory.ELITE, 9064393, 4927090, 1445670,
                        class_1802.field_27063, 200)
                .addRaw(Rarity.RARE, ItemKind.ITEM, class_1802.field_8574, 1, """
{
    components: {
        "minecraft:custom_name": {
            italic: 0b,
            text: "Amethyst Potion"
        },
        "minecraft:potion_contents": {
            custom_color: 9726695,
            custom_effects: [
                {
                    duration: 1,
                    id: "minecraft:instant_damage",
                    show_icon: 1b
                },
                {
                    amplifier: 5b,
                    duration: 200,
                    id: "minecraft:haste",
                    show_icon: 1b
                }
            ],
            custom_name: "Amethyst Potion",
            potion: "minecraft:night_vision"
        }
    },
    count: 1,
    id: "minecraft:potion"
}
""")
                .addRaw(Rarity.EPIC, ItemKind.FOOD, class_1802.field_27067, 16, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 2.0f,
            sound: "minecraft:block.amethyst_cluster.step"
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Edible Cluster Med"
        },
        "minecraft:food": {
            nutrition: 2,
            saturation: 2.0f
        }
    },
    count: 16,
    id: "minecraft:medium_amethyst_bud"
}
""")
                .addRaw(Rarity.EPIC, ItemKind.FOOD, class_1802.field_27066, 16, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 1.0f,
            sound: "minecraft:block.large_amethyst_bud.place"
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Edible Cluster Low"
        },
        "minecraft:food": {
            nutrition: 1,
            saturation: 2.0f
        }
    },
    count: 16,
    id: "minecraft:small_amethyst_bud"
}
""")
                .addRaw(Rarity.EPIC, ItemKind.FOOD, class_1802.field_27063, 4, """
{
    components: {
        "minecraft:consumable": {
            animation: "drink",
            consume_seconds: 1.0f,
            on_consume_effects: [
                {
                    effects: [
                        {
                            amplifier: 2b,
                            duration: 600,
                            id: "minecraft:dolphins_grace",
                            show_icon: 1b
                        }
                    ],
                    type: "minecraft:apply_effects"
                }
            ],
            sound: "minecraft:entity.generic.drink"
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Amethyst Shard"
        },
        "minecraft:food": {
            nutrition: 1,
            saturation: 1.0f
        }
    },
    count: 4,
    id: "minecraft:amethyst_shard"
}
""")
                .addRaw(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_27069, 16, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 3.0f,
            sound: "minecraft:block.amethyst_cluster.break"
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Edible Cluster"
        },
        "minecraft:food": {
            nutrition: 3,
            saturation: 4.0f
        }
    },
    count: 16,
    id: "minecraft:amethyst_cluster"
}
""")
                .addRaw(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_27068, 16, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 3.0f,
            sound: "minecraft:block.large_amethyst_bud.place"
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Edible Cluster Bud"
        },
        "minecraft:food": {
            nutrition: 3,
            saturation: 3.0f
        }
    },
    count: 16,
    id: "minecraft:large_amethyst_bud"
}
""")
                .addRaw(Rarity.LEGENDARY, ItemKind.ITEM, class_1802.field_8087, 16, """
{
    components: {
        "minecraft:custom_model_data": {
            colors: [
                6686128
            ],
            floats: [
                11.0f
            ],
            strings: [
                "1"
            ]
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Amethyst Arrow"
        },
        "minecraft:potion_contents": {
            custom_effects: [
                {
                    amplifier: 2b,
                    duration: 600,
                    id: "minecraft:glowing",
                    show_icon: 1b
                },
                {
                    amplifier: 2b,
                    duration: 500,
                    id: "minecraft:poison",
                    show_icon: 1b
                }
            ],
            potion: "minecraft:strong_turtle_master"
        }
    },
    count: 16,
    id: "minecraft:tipped_arrow"
}
""")
                .addRaw(Rarity.ARCANE, ItemKind.FOOD, class_1802.field_27064, 4, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 5.0f,
            sound: "minecraft:block.amethyst_block.break"
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Edible Amethyst"
        },
        "minecraft:food": {
            nutrition: 10,
            saturation: 10.0f
        }
    },
    count: 4,
    id: "minecraft:amethyst_block"
}
""")
                .addRaw(Rarity.ARCANE, ItemKind.FOOD, class_1802.field_27065, 32, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 2.0f,
            on_consume_effects: [
                {
                    effects: [
                        {
                            duration: 200,
                            id: "minecraft:glowing",
                            show_icon: 1b
                        }
                    ],
                    type: "minecraft:apply_effects"
                }
            ],
            sound: "minecraft:block.amethyst_block.hit"
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Edible Budthyst"
        },
        "minecraft:food": {
            nutrition: 5,
            saturation: 5.0f
        }
    },
    count: 32,
    id: "minecraft:budding_amethyst"
}
""");
    }

    /**
     * Seven raw rows: four RARE, two EPIC and one LEGENDARY. Each text block adds food and
     * consumable components with effects. The LEGENDARY row also sets a stack-size component of 4,
     * equal to its count.
     */
    private static CaseDef.Builder toxicSnacksCase() {
        return CaseDef.builder("toxic_snacks", CaseCategory.FOOD, 7031354, 3811872, 1314314,
                        class_1802.field_8324, 180)
                .addRaw(Rarity.RARE, ItemKind.FOOD, class_1802.field_8665, 1, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 2.0f,
            on_consume_effects: [
                {
                    effects: [
                        {
                            amplifier: 1b,
                            duration: 700,
                            id: "minecraft:regeneration",
                            show_icon: 1b
                        }
                    ],
                    type: "minecraft:apply_effects"
                }
            ]
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Charcoal Eat"
        },
        "minecraft:food": {
            nutrition: 3,
            saturation: 3.0f
        }
    },
    count: 1,
    id: "minecraft:charcoal"
}
""")
                .addRaw(Rarity.RARE, ItemKind.FOOD, class_1802.field_8713, 1, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 2.0f,
            on_consume_effects: [
                {
                    effects: [
                        {
                            duration: 300,
                            id: "minecraft:blindness",
                            show_icon: 1b
                        },
                        {
                            amplifier: 2b,
                            duration: 600,
                            id: "minecraft:darkness",
                            show_icon: 1b
                        }
                    ],
                    type: "minecraft:apply_effects"
                }
            ]
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Coal Eat"
        },
        "minecraft:food": {
            nutrition: 1,
            saturation: 1.0f
        }
    },
    count: 1,
    id: "minecraft:coal"
}
""")
                .addRaw(Rarity.RARE, ItemKind.FOOD, class_1802.field_8794, 1, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 0.0f,
            on_consume_effects: [
                {
                    effects: [
                        {
                            amplifier: 100b,
                            duration: 400,
                            id: "minecraft:blindness",
                            show_icon: 1b
                        }
                    ],
                    type: "minecraft:apply_effects"
                }
            ],
            sound: "minecraft:item.ink_sac.use"
        },
        "minecraft:food": {
            nutrition: 0,
            saturation: 0.0f
        }
    },
    count: 1,
    id: "minecraft:ink_sac"
}
""")
                .addRaw(Rarity.RARE, ItemKind.FOOD, class_1802.field_28410, 1, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 2.0f,
            on_consume_effects: [
                {
                    effects: [
                        {
                            amplifier: 2b,
                            duration: 500,
                            id: "minecraft:glowing",
                            show_icon: 1b
                        },
                        {
                            amplifier: 4b,
                            duration: 400,
                            id: "minecraft:darkness",
                            show_icon: 1b
                        }
                    ],
                    type: "minecraft:apply_effects"
                }
            ]
        },
        "minecraft:food": {
            nutrition: 2,
            saturation: 2.0f
        }
    },
    count: 1,
    id: "minecraft:glow_ink_sac"
}
""")
                .addRaw(Rarity.EPIC, ItemKind.FOOD, class_1802.field_8621, 1, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 4.0f,
            on_consume_effects: [
                {
                    effects: [
                        {
                            amplifier: 20b,
                            duration: 100,
                            id: "minecraft:haste",
                            show_icon: 1b
                        }
                    ],
                    type: "minecraft:apply_effects"
                }
            ],
            sound: "minecraft:block.resin_bricks.hit"
        },
        "minecraft:food": {
            nutrition: 7,
            saturation: 1.0f
        }
    },
    count: 1,
    id: "minecraft:brick"
}
""")
                .addRaw(Rarity.EPIC, ItemKind.FOOD, class_1802.field_8729, 1, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 3.0f,
            on_consume_effects: [
                {
                    effects: [
                        {
                            amplifier: 5b,
                            duration: 400,
                            id: "minecraft:fire_resistance",
                            show_icon: 1b
                        }
                    ],
                    type: "minecraft:apply_effects"
                }
            ],
            sound: "minecraft:block.nether_bricks.hit"
        },
        "minecraft:food": {
            nutrition: 2,
            saturation: 2.0f
        }
    },
    count: 1,
    id: "minecraft:nether_brick"
}
""")
                .addRaw(Rarity.LEGENDARY, ItemKind.FOOD, class_1802.field_8324, 4, """
{
    components: {
        "minecraft:consumable": {
            consume_seconds: 2.0f,
            on_consume_effects: [
                {
                    effects: [
                        {
                            amplifier: 2b,
                            duration: 700,
                            id: "minecraft:regeneration",
                            show_icon: 1b
                        },
                        {
                            amplifier: 5b,
                            duration: 800,
                            id: "minecraft:health_boost",
                            show_icon: 1b
                        },
                        {
                            amplifier: 10b,
                            duration: 200,
                            id: "minecraft:nausea",
                            show_icon: 1b
                        }
                    ],
                    type: "minecraft:apply_effects"
                }
            ],
            sound: "minecraft:block.mud_bricks.hit"
        },
        "minecraft:custom_name": {
            italic: 0b,
            text: "Chalk"
        },
        "minecraft:food": {
            nutrition: 1,
            saturation: 3.0f
        },
        "minecraft:max_stack_size": 4
    },
    count: 4,
    id: "minecraft:bone_meal"
}
""");
    }

    /**
     * Takes every registry item from minecraft or mitezo that carries component field_50075,
     * skipping field_8162. Each is added with count 4 and a rarity based on the value of four
     * units.
     */
    private static CaseDef.Builder allFood() {
        CaseDef.Builder b = CaseDef.builder("all_food", CaseCategory.FOOD, 14711356, 8012832, 2758672,
                        class_1802.field_8176, 200)
                .uniform();
        // Walks the whole item registry, so entries follow registry iteration order.
        for (class_1792 item : class_7923.field_41178) {
            // The identity check on field_8162 runs first, and && short-circuits, so the component
            // lookup runs only for items that passed both earlier tests.
            if (item != class_1802.field_8162 && ownItem(item)
                    && item.method_57347().method_57832(class_9334.field_50075)) {
                // For example, a unit price of 20 gives 80 for four, which tier puts in EPIC.
                b.add(tier(item, 4), ItemKind.FOOD, item, 4);
            }
        }
        return b;
    }

    /**
     * Collects every class_1747 item from the two namespaces that BANNED_BLOCKS does not list,
     * each as a 16-stack.
     */
    private static CaseDef.Builder allBlocks() {
        CaseDef.Builder b = CaseDef.builder("all_blocks", CaseCategory.BLOCKS, 7248714, 4152362, 1516050,
                        class_1802.field_8270, 200)
                .uniform();
        for (class_1792 item : class_7923.field_41178) {
            // BANNED_BLOCKS.contains is a linear scan over its 24 entries, done once per candidate
            // at load time.
            if (item instanceof class_1747 && ownItem(item) && !BANNED_BLOCKS.contains(item)) {
                // For example, a unit price of 3 gives 48 for the stack, so RARE.
                b.add(tier(item, 16), ItemKind.BLOCK, item, 16);
            }
        }
        return b;
    }

    /**
     * Takes one of each non-class_1747 item from the two namespaces that either passes the weapon
     * test or carries component field_50077. Rarity comes from toolRarity.
     */
    private static CaseDef.Builder allTools() {
        CaseDef.Builder b = CaseDef.builder("all_tools", CaseCategory.ITEMS, 6194869, 3099502, 1252392,
                        class_1802.field_8377, 200)
                .uniform();
        for (class_1792 item : class_7923.field_41178) {
            // class_1747 items are excluded first, so one that carries field_50077 still never
            // lands here.
            if (item instanceof class_1747 || !ownItem(item)) continue;
            // Las armas cuentan aunque no tengan la component de tool.
            boolean spear = class_7923.field_41178.method_10221(item).method_12832().endsWith("_spear");
            // Spears are recognised by registry path alone, so any minecraft or mitezo item whose
            // path ends in _spear qualifies whatever its components.
            boolean weapon = spear
                    || item == class_1802.field_8102 || item == class_1802.field_8399
                    || item == class_1802.field_8547 || item == class_1802.field_49814;
            // Items that fail the weapon test must carry the component to be added.
            if (!weapon && !item.method_57347().method_57832(class_9334.field_50077)) continue;
            // One item per entry, so count is 1.
            b.add(toolRarity(item), ItemKind.TOOL, item, 1);
        }
        return b;
    }

    /**
     * Checks run in order. Two named items, then the netherite_ prefix, give ARCANE; next, iron_
     * or golden_ gives EPIC; anything else falls back to tier on a single unit's value. So a path
     * starting with iron_ is EPIC whatever its price.
     */
    private static Rarity toolRarity(class_1792 item) {
        if (item == class_1802.field_49814 || item == class_1802.field_8547) return Rarity.ARCANE;
        String path = class_7923.field_41178.method_10221(item).method_12832();
        if (path.startsWith("netherite_")) return Rarity.ARCANE;
        if (path.startsWith("iron_") || path.startsWith("golden_")) return Rarity.EPIC;
        return tier(item, 1);
    }

    /**
     * Same pattern for armor. netherite_ and the path turtle_helmet give ARCANE, diamond_ gives
     * LEGENDARY, four other prefixes give EPIC, and leather_ gives RARE. Only paths matching none
     * of these are priced through tier(item, 1).
     */
    private static Rarity armorRarity(class_1792 item) {
        String path = class_7923.field_41178.method_10221(item).method_12832();
        if (path.startsWith("netherite_") || path.equals("turtle_helmet")) return Rarity.ARCANE;
        if (path.startsWith("diamond_")) return Rarity.LEGENDARY;
        if (path.startsWith("iron_") || path.startsWith("golden_")
                || path.startsWith("copper_") || path.startsWith("chainmail_")) return Rarity.EPIC;
        if (path.startsWith("leather_")) return Rarity.RARE;
        return tier(item, 1);
    }

    /**
     * Every non-class_1747 item from the two namespaces that carries component field_54196 becomes
     * a single-item ARMOR entry.
     */
    private static CaseDef.Builder allArmor() {
        CaseDef.Builder b = CaseDef.builder("all_armor", CaseCategory.ITEMS, 9412789, 4873072, 1712684,
                        class_1802.field_8058, 230)
                .uniform();
        for (class_1792 item : class_7923.field_41178) {
            if (item instanceof class_1747 || !ownItem(item)) continue;
            if (item.method_57347().method_57832(class_9334.field_54196))
                b.add(armorRarity(item), ItemKind.ARMOR, item, 1);
        }
        return b;
    }

    /**
     * Weight totals by group: 15 × 594,000 = 8,910,000 RARE; 18 × 33,000 = 594,000 EPIC; 34 × 8735
     * = 296,990 LEGENDARY; and 3 × 30,000 + 9000 = 99,000 ARCANE. That is 9,899,990 in all, so the
     * groups hold about 90, 6, 3 and 1 percent of the total weight.
     */
    private static CaseDef.Builder spawnEggCase() {
        CaseDef.Builder b = CaseDef.builder("spawn_eggs", CaseCategory.ITEMS, 4898670, 2453564, 862228,
                        class_1802.field_8086, 333)
                .weighted();
        // Cada grupo reparte su peso total entre sus huevos.
        int rareEach = 8910000 / EGGS_RARE.length;
        for (class_1792 egg : EGGS_RARE) b.addWeighted(Rarity.RARE, ItemKind.ITEM, egg, 1, rareEach);
        // Math.max keeps the weight at 1 or more; with 18 eggs each gets 33,000.
        int epicEach = Math.max(1, 594000 / EGGS_EPIC.length);
        for (class_1792 egg : EGGS_EPIC) b.addWeighted(Rarity.EPIC, ItemKind.ITEM, egg, 1, epicEach);
        // Thirty-four eggs declared inline rather than as a field, all added as LEGENDARY.
        class_1792[] hostile = {class_1802.field_8441, class_1802.field_8300,
                class_1802.field_8185, class_1802.field_8503, class_1802.field_8374,
                class_1802.field_8254, class_1802.field_8881,
                class_1802.field_8852, class_1802.field_8265,
                class_1802.field_8154, class_1802.field_8670,
                class_1802.field_8083, class_1802.field_8760,
                class_1802.field_8514, class_1802.field_8325,
                class_1802.field_8149, class_1802.field_8795,
                class_1802.field_8297, class_1802.field_8235,
                class_1802.field_8564, class_1802.field_8510,
                class_1802.field_8409, class_1802.field_8769,
                class_1802.field_8480, class_1802.field_22014,
                class_1802.field_23744, class_1802.field_22401,
                class_1802.field_25777, class_1802.field_8136,
                class_1802.field_8068, class_1802.field_38219,
                class_1802.field_47313, class_1802.field_49153,
                class_1802.field_54624};
        // Integer division drops the remainder: 297,000 / 34 = 8735.29, so each egg gets 8735 and
        // the group totals 296,990 instead of 297,000.
        int hostileEach = Math.max(1, 297000 / hostile.length);
        for (class_1792 egg : hostile) b.addWeighted(Rarity.LEGENDARY, ItemKind.ITEM, egg, 1, hostileEach);
        // A flat weight per egg, not a split share.
        for (class_1792 egg : EGGS_ARCANE) b.addWeighted(Rarity.ARCANE, ItemKind.ITEM, egg, 1, 30000);
        // This extra ARCANE row, field_8849 at 9000, is not in EGGS_ARCANE. It is also listed in
        // BANNED_BLOCKS, so it is kept out of all_blocks but offered here.
        b.addWeighted(Rarity.ARCANE, ItemKind.ITEM, class_1802.field_8849, 1, 9000);
        return b;
    }

    /** Todos los encantamientos × todos sus niveles, más los libros especiales,
     * con el peso de cada rareza repartido entre sus libros. */
    private static CaseDef.Builder allBooks() {
        // Sorts every book into a rarity group first, then turns each group's percentage into a
        // per-book weight. A single book's weight therefore depends on how many books share its
        // rarity. Weights are scaled so that 100 percent corresponds to 1,000,000.
        CaseDef.Builder b = CaseDef.builder("all_books", CaseCategory.ELITE, 11898582, 5980034, 1905712,
                        class_1802.field_8598, 200)
                .weighted();
        // EnumMap keyed by rarity. Lists are created on demand, so a rarity with no books never
        // becomes a key.
        Map<Rarity, List<Object[]>> groups = new EnumMap<>(Rarity.class);
        for (Object[] row : ENCHANT_TABLE) {
            @SuppressWarnings("unchecked")
            class_5321<class_1887> key = (class_5321<class_1887>) row[0];
            // row[1] must be an Integer for this unboxing cast; any other type in ENCHANT_TABLE
            // would throw during class initialization.
            int maxLevel = (int) row[1];
            // One book for each level from 1 through the row's maximum. For a maximum of 5, levels
            // 1 to 5 go to RARE, EPIC, EPIC, LEGENDARY and ARCANE.
            for (int level = 1; level <= maxLevel; level++) {
                Rarity r = bookRarity(level, maxLevel);
                // This one key is always ARCANE whatever bookRarity returns. Its row has maximum
                // 1, which on its own would give LEGENDARY.
                if (key == class_1893.field_9101) r = Rarity.ARCANE;
                // Each group row is {key, level}, the same two-column shape addGroup builds, so
                // the weight loop below reads ordinary and special books the same way.
                groups.computeIfAbsent(r, k -> new ArrayList<>()).add(new Object[]{key, level});
            }
        }
        // Special books are added after the ordinary ones, each table into its own rarity, which
        // bookRarity never returns.
        addGroup(groups, Rarity.MYTHIC, MYTHIC_BOOKS);
        addGroup(groups, Rarity.EXPENSIVE, EXPENSIVE_BOOKS);
        addGroup(groups, Rarity.ULTRAMARINE, ULTRAMARINE_BOOKS);
        // Every rarity that can become a key in groups has an entry here: the four from bookRarity
        // and the three special ones. So pct.get never returns null in the weight loop.
        Map<Rarity, Double> pct = new EnumMap<>(Rarity.class);
        pct.put(Rarity.ULTRAMARINE, ULTRAMARINE_PCT);
        pct.put(Rarity.EXPENSIVE, EXPENSIVE_PCT);
        pct.put(Rarity.MYTHIC, MYTHIC_PCT);
        pct.put(Rarity.ARCANE, ARCANE_PCT);
        pct.put(Rarity.LEGENDARY, LEGENDARY_PCT);
        pct.put(Rarity.EPIC, EPIC_PCT);
        // RARE takes the remainder: 100 − 0.1 − 1 − 2.5 − 4.5 − 12 − 25 = 54.9 percent, which
        // keeps the shares summing to 100.
        pct.put(Rarity.RARE, 100.0 - ULTRAMARINE_PCT - EXPENSIVE_PCT - MYTHIC_PCT
                - ARCANE_PCT - LEGENDARY_PCT - EPIC_PCT); // el resto hasta 100%
        for (var e : groups.entrySet()) {
            List<Object[]> list = e.getValue();
            // Per-book weight is the group's percentage × 10,000 divided by the number of books,
            // rounded, with a floor of 1. Examples: ULTRAMARINE 0.1 × 10,000 / 1 = 1000; EXPENSIVE
            // 1.0 × 10,000 / 5 = 2000; MYTHIC 2.5 × 10,000 / 5 = 5000. Because of rounding, a
            // group's total can differ slightly from its share.
            int each = (int) Math.max(1, Math.round(pct.get(e.getKey()) * 10_000.0 / list.size()));
            for (Object[] row : list) {
                @SuppressWarnings("unchecked")
                class_5321<class_1887> key = (class_5321<class_1887>) row[0];
                // Every book entry uses the same book item; only the enchantment key, level and
                // weight vary.
                b.addBook(e.getKey(), class_1802.field_8598, key, (int) row[1], each);
            }
        }
        return b;
    }

    /**
     * Copies only key and level from each three-column row into the rarity's list and drops the
     * price. The price stays in the source table for the lookups below.
     */
    private static void addGroup(Map<Rarity, List<Object[]>> groups, Rarity r, Object[][] rows) {
        for (Object[] row : rows) {
            groups.computeIfAbsent(r, k -> new ArrayList<>()).add(new Object[]{row[0], row[1]});
        }
    }

    /**
     * Percent shares used by allBooks. The RARE share is derived from these, so raising any of
     * them lowers RARE. If they summed past 100, RARE's negative result would be raised to a
     * weight of 1 by Math.max.
     */
    private static final double ULTRAMARINE_PCT = 0.1;

    private static final double EXPENSIVE_PCT = 1.0;

    private static final double MYTHIC_PCT = 2.5;

    private static final double ARCANE_PCT = 4.5;

    private static final double LEGENDARY_PCT = 12.0;

    private static final double EPIC_PCT = 25.0;

    private static final int BOOK_WEIGHT = 1000;

    private static final int MYTHIC_BOOK_WEIGHT = 636;

    /** Precio del libro ultramarine para (encantamiento, nivel), o -1. */
    public static int ultramarineBookPrice(class_6880<class_1887> holder, int level) {
        // Scans the table for a row with the same level whose key the holder matches through
        // method_40225, and returns the first match's price; -1 means the pair is not an
        // ultramarine book. Example: the one row's key at level 8 gives 10,000, and any other
        // level gives -1.
        for (Object[] row : ULTRAMARINE_BOOKS) {
            @SuppressWarnings("unchecked")
            class_5321<class_1887> key = (class_5321<class_1887>) row[0];
            // The int comparison on level runs before the key check and short-circuits it.
            if ((int) row[1] == level && holder.method_40225(key)) return (int) row[2];
        }
        return -1;
    }

    /**
     * Same lookup over MYTHIC_BOOKS. Example: field_9118 at level 6 returns 1000; at level 5 it
     * returns -1, because that level exists only as an ordinary book.
     */
    public static int mythicBookPrice(class_6880<class_1887> holder, int level) {
        for (Object[] row : MYTHIC_BOOKS) {
            @SuppressWarnings("unchecked")
            class_5321<class_1887> key = (class_5321<class_1887>) row[0];
            if ((int) row[1] == level && holder.method_40225(key)) return (int) row[2];
        }
        return -1;
    }

    /**
     * Same lookup over EXPENSIVE_BOOKS; field_9118 at level 7 returns 2500. No
     * enchantment-and-level pair appears in more than one special table, so at most one of the
     * three lookups returns a price.
     */
    public static int expensiveBookPrice(class_6880<class_1887> holder, int level) {
        for (Object[] row : EXPENSIVE_BOOKS) {
            @SuppressWarnings("unchecked")
            class_5321<class_1887> key = (class_5321<class_1887>) row[0];
            if ((int) row[1] == level && holder.method_40225(key)) return (int) row[2];
        }
        return -1;
    }

    /**
     * Linear price for ordinary books: 75 plus 35 for each level above 1. Level 1 costs 75, level
     * 3 costs 145 and level 5 costs 215. The level is not checked, so level 0 gives 40.
     */
    public static int bookPrice(int level) {
        return 75 + (level - 1) * 35;
    }

    /**
     * Chooses a rarity from how close the level is to the maximum, testing the top level first,
     * then one below the top, then level 1. With maximum 2, level 1 is one below the top and is
     * caught before the level-1 rule, so it is EPIC; level 2 is LEGENDARY. Maximum 3 gives RARE,
     * EPIC, LEGENDARY; maximum 4 gives RARE, EPIC, LEGENDARY, ARCANE; and the single level of a
     * maximum-1 row is LEGENDARY.
     */
    private static Rarity bookRarity(int level, int maxLevel) {
        if (level >= maxLevel) return maxLevel >= 4 ? Rarity.ARCANE : Rarity.LEGENDARY;
        if (level == maxLevel - 1) return maxLevel >= 4 ? Rarity.LEGENDARY : Rarity.EPIC;
        // Levels of 2 or more that are neither the top nor one below it fall to EPIC, as level 3
        // of a maximum-5 enchantment does.
        return level == 1 ? Rarity.RARE : Rarity.EPIC;
    }

    /** Todos los items del registro (salvo air), calculados una vez. */
    private static volatile List<class_1792> upgradeCatalog;

    /**
     * Lazily caches every registry item except field_8162 as an immutable list. The field is
     * volatile, so a thread that sees a non-null value also sees the finished list. Two threads
     * racing on the first call may each build a list, and the later write wins; both hold the same
     * items if the registry has not changed in between. The list reflects the registry at the
     * first call.
     */
    public static List<class_1792> upgradeCatalog() {
        List<class_1792> cached = upgradeCatalog;
        if (cached != null) return cached;
        List<class_1792> list = new ArrayList<>();
        for (class_1792 item : class_7923.field_41178) {
            if (item == class_1802.field_8162) continue;
            list.add(item);
        }
        // List.copyOf makes the cached list immutable, so callers cannot change it.
        upgradeCatalog = List.copyOf(list);
        return upgradeCatalog;
    }

    /**
     * Prevents instantiation; every member is static.
     */
    private Cases() {
    }

    /**
     * A read-only view over the live list, not a copy. Mod cases installed later show up in it,
     * and its iterators work on the snapshot the copy-on-write list takes.
     */
    public static List<CaseDef> all() {
        return Collections.unmodifiableList(ALL);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size − 1. Check with isValid
     * first when the index comes from outside this class.
     */
    public static CaseDef get(int index) {
        return ALL.get(index);
    }

    /**
     * Bounds check against the current size. installModCases can shrink or grow the tail, so the
     * result holds only until the next install.
     */
    public static boolean isValid(int index) {
        return index >= 0 && index < ALL.size();
    }

    /**
     * Linear scan in index order that returns the first case whose id is equal. If two cases share
     * an id, the one with the lower index wins; null means no case has that id.
     */
    public static CaseDef byId(String id) {
        for (CaseDef def : ALL) {
            if (def.id.equals(id)) return def;
        }
        return null;
    }
}
