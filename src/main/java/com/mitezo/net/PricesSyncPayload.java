/*
 * Sends the client the item prices and the items that have a recipe, with each item encoded as its
 * raw registry id in int arrays. current builds the payload on the server from
 * Prices.diffForClient and PriceEngine.recipeItemsForClient, and write and read move the arrays
 * over the wire. On the receiving side, toMap and recipeItems turn the ids back into items. ids
 * and prices are parallel arrays: index i of one belongs with index i of the other.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;
import com.mitezo.econ.PriceEngine;
import com.mitezo.econ.Prices;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** S2C: карта цен предметов для клиента, по сырому id предмета (VarInt). */
public record PricesSyncPayload(
        int[] ids,
        int[] prices,
        /** id предметов, для которых есть рецепт. */
        int[] recipes
) implements class_8710 {

    public static final class_8710.class_9154<PricesSyncPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("prices_sync"));
    public static final class_9139<class_9129, PricesSyncPayload> CODEC =
            class_8710.method_56484(PricesSyncPayload::write, PricesSyncPayload::read);

    public static PricesSyncPayload current() {
        Map<class_1792, Integer> diff = Prices.diffForClient();
        int[] ids = new int[diff.size()];
        int[] prices = new int[diff.size()];
        int i = 0;
        // ids[i] and prices[i] are filled in the same iteration, so map iteration order sets their
        // positions while keeping them paired.
        for (Map.Entry<class_1792, Integer> e : diff.entrySet()) {
            // method_10206 gives the item's raw id in class_7923.field_41178, the number that
            // toMap later passes to method_10200.
            ids[i] = class_7923.field_41178.method_10206(e.getKey());
            prices[i] = e.getValue();
            i++;
        }
        Set<class_1792> withRecipe = PriceEngine.recipeItemsForClient();
        int[] recipes = new int[withRecipe.size()];
        int k = 0;
        for (class_1792 item : withRecipe) recipes[k++] = class_7923.field_41178.method_10206(item);
        return new PricesSyncPayload(ids, prices, recipes);
    }

    /** Декодированные предметы, для которых есть рецепт. */
    public Set<class_1792> recipeItems() {
        // Ids that decode to null or to class_1802.field_8162 are skipped, so the returned set can
        // be smaller than recipes.
        Set<class_1792> out = new HashSet<>();
        for (int id : recipes) {
            class_1792 item = class_7923.field_41178.method_10200(id);
            if (item != null && item != class_1802.field_8162) out.add(item);
        }
        return out;
    }

    public Map<class_1792, Integer> toMap() {
        // Each ids[i] is paired with prices[i]. If an id repeats, its last price wins, and
        // unresolved ids are dropped as in recipeItems.
        Map<class_1792, Integer> out = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            class_1792 item = class_7923.field_41178.method_10200(ids[i]);
            if (item != null && item != class_1802.field_8162) out.put(item, prices[i]);
        }
        return out;
    }

    private static PricesSyncPayload read(class_9129 buf) {
        // One count n covers both arrays, so each loop step reads an id and then its price,
        // mirroring write.
        int n = buf.method_10816();
        int[] ids = new int[n];
        int[] prices = new int[n];
        for (int i = 0; i < n; i++) {
            ids[i] = buf.method_10816();
            prices[i] = buf.method_10816();
        }
        // The recipe ids follow, with their own count m.
        int m = buf.method_10816();
        int[] recipes = new int[m];
        for (int i = 0; i < m; i++) recipes[i] = buf.method_10816();
        return new PricesSyncPayload(ids, prices, recipes);
    }

    private void write(class_9129 buf) {
        buf.method_10804(ids.length);
        for (int i = 0; i < ids.length; i++) {
            buf.method_10804(ids[i]);
            buf.method_10804(prices[i]);
        }
        buf.method_10804(recipes.length);
        for (int id : recipes) buf.method_10804(id);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
