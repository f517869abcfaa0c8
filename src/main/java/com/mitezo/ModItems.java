/*
 * Walks the block registry once in init(), and for each block from another namespace that passes
 * skip() it registers an item under this mod's namespace wrapping that block and records a price
 * in an insertion-ordered map. Dynamite is then registered and priced in the same map, and an
 * item-group event lists every entry. price() only reads that map, so it returns null for every
 * item until init() has run, and afterwards for any item not registered here.
 */
package com.mitezo;

import com.mitezo.econ.PriceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

/**
 * Registers a virtual block item for every block that has no item form of its own
 * (portals, cauldrons, fire, ...), vanilla or modded, plus the Dynamite item, and keeps
 * a price for each. The set grows automatically as mods with such blocks are installed.
 */
public final class ModItems {
    private ModItems() {}

    /** Vanilla "can't have an item form" blocks with price and an existing item skin. */
    private static final Map<String, Integer> PRICES = new HashMap<>();
    /**
     * Price used for a vanilla virtual item whose path has no entry in PRICES; modded blocks never
     * use it.
     */
    public  static final int DEFAULT_PRICE = 150;
    /**
     * Item model id per vanilla block path. Any path missing here renders with "barrier".
     * redstone_wire and tripwire have a model but no price, so they get DEFAULT_PRICE.
     */
    private static final Map<String, String> MODELS = new HashMap<>();
    static {
        // Keys are bare vanilla paths such as "lava", matched only when the block's namespace is
        // "minecraft".
        PRICES.put("nether_portal", 25_000);
        PRICES.put("end_portal",    80_000);
        PRICES.put("end_gateway",   60_000);
        PRICES.put("water",   500);     PRICES.put("lava",    800);
        PRICES.put("fire",    300);     PRICES.put("soul_fire", 400);
        PRICES.put("bubble_column", 300);
        PRICES.put("moving_piston", 200); PRICES.put("piston_head", 200);
        PRICES.put("frosted_ice", 250);
        PRICES.put("water_cauldron", 250); PRICES.put("lava_cauldron", 500);
        PRICES.put("powder_snow_cauldron", 250);
        MODELS.put("nether_portal", "purple_stained_glass");
        MODELS.put("end_portal",    "end_portal_frame");
        MODELS.put("end_gateway",   "black_stained_glass");
        MODELS.put("water",  "water_bucket");   MODELS.put("lava",  "lava_bucket");
        MODELS.put("fire",   "campfire");       MODELS.put("soul_fire", "soul_campfire");
        MODELS.put("bubble_column", "heart_of_the_sea");
        MODELS.put("frosted_ice", "ice");
        MODELS.put("water_cauldron", "cauldron"); MODELS.put("lava_cauldron", "cauldron");
        MODELS.put("powder_snow_cauldron", "cauldron");
        MODELS.put("moving_piston", "piston"); MODELS.put("piston_head", "piston");
        MODELS.put("redstone_wire", "redstone"); MODELS.put("tripwire", "string");
    }

    /** The Dynamite item, registered in {@link #init()}. */
    public static class_1792 DYNAMITE;
    /** Registered virtual items (and Dynamite) -> price. */
    private static final Map<class_1792, Integer> VIRTUAL = new LinkedHashMap<>();

    /**
     * Returns a boxed value, so callers must handle null for items that init() did not put in the
     * map.
     */
    public static Integer price(class_1792 item) { return VIRTUAL.get(item); }

    /**
     * Returns true to exclude a block: one whose default state passes method_26215, one whose item
     * differs from class_1802.field_8162 (that is, one that already has an item form), or a
     * wall-mounted or potted variant recognised by its path.
     */
    private static boolean skip(class_2248 block, String path) {
        if (block.method_9564().method_26215()) return true;
        if (block.method_8389() != class_1802.field_8162) return true;
        return path.startsWith("wall_") || path.contains("_wall_") || path.startsWith("potted_");
    }

    public static void init() {
        List<class_2248> blocks = new ArrayList<>();
        // The loop runs over a copy of the block list, taken before any item is registered.
        for (class_2248 b : class_7923.field_41175) blocks.add(b);

        for (class_2248 block : blocks) {
            class_2960 blockId = class_7923.field_41175.method_10221(block);
            String ns = blockId.method_12836();
            // Blocks in this mod's own namespace never get a virtual item.
            if ("mitezo".equals(ns)) continue;
            boolean vanilla = "minecraft".equals(ns);
            String path = blockId.method_12832();
            if (skip(block, path)) continue;

            // Modded ids get their source namespace as a prefix, so "foo:bar" becomes
            // "mitezo:foo_bar". Vanilla "nether_portal" stays "mitezo:nether_portal".
            class_2960 id = MiteZoMod.id(vanilla ? path : ns + "_" + path);
            // The item's key is built from the same id it is registered under, so the two agree.
            class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, id);
            // Modded blocks always use "barrier", because MODELS is keyed by vanilla paths only.
            String model = vanilla ? MODELS.getOrDefault(path, "barrier") : "barrier";
            // The item shows the block's own name and the chosen model, for example the
            // "lava_bucket" model for lava.
            class_1792.class_1793 props = new class_1792.class_1793()
                    .method_63686(key)
                    .method_57349(class_9334.field_50239, block.method_9518())
                    .method_57349(class_9334.field_54199, class_2960.method_60656(model));
            class_1792 item;
            try {
                // If registration throws, the block gets no item and no price, and the loop moves
                // on.
                item = class_2378.method_10230(class_7923.field_41178, id, new class_1747(block, props));
            } catch (RuntimeException e) {
                continue;
            }
            // Modded prices come from PriceEngine.raw with a floor of 20, so a raw value of 5
            // becomes 20. The item must already be registered before this call.
            int price = vanilla
                    ? PRICES.getOrDefault(path, DEFAULT_PRICE)
                    : Math.max(20, PriceEngine.raw(item));
            VIRTUAL.put(item, price);
        }

        class_2960 dynId = MiteZoMod.id("dynamite");
        // Dynamite is registered after the loop. Its name uses the "item.mitezo.dynamite" key with
        // "Dynamite" as the fallback, and it uses the tnt model.
        DYNAMITE = class_2378.method_10230(class_7923.field_41178, dynId,
                new DynamiteItem(new class_1792.class_1793()
                        .method_63686(class_5321.method_29179(class_7924.field_41197, dynId))
                        .method_7889(16)
                        .method_57349(class_9334.field_50239,
                                class_2561.method_48321("item.mitezo.dynamite", "Dynamite"))
                        .method_57349(class_9334.field_54199, class_2960.method_60656("tnt"))));

        // Dynamite is priced alongside the virtual items.
        VIRTUAL.put(DYNAMITE, 60);

        // Adds the items in registration order, then adds class_1802.field_8827 only if no stack
        // in the group already matches it, so it is never listed twice.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(
        entries -> {
            for (class_1792 item : VIRTUAL.keySet()) entries.method_45421(item);
            boolean hasFrame = false;
            for (class_1799 s : entries.getDisplayStacks()) {
                if (s.method_31574(class_1802.field_8827)) { hasFrame = true; break; }
            }
            if (!hasFrame) entries.method_45421(class_1802.field_8827);
        });

        // The count includes Dynamite, so it is one more than the number of virtual block items.
        MiteZoMod.LOGGER.info("Registered {} virtual block items", VIRTUAL.size());
    }
}
