/*
 * Server-to-client list of upgrade recipes, each entry an item identifier with a price.
 * Identifiers travel as strings of up to 256 characters and are parsed back with
 * class_2960.method_60654. idOf returns an item's identifier from class_7923.field_41178 for
 * building entries.
 */
package com.mitezo.net;

import com.mitezo.MiteZoMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** S2C: каталог рецептов апгрейда с ценой. */
public record UpgradeCatalogPayload(List<Entry> items) implements class_8710 {

    /** Рецепт: id предмета и его цена. */
    public record Entry(class_2960 id, int price) {}

    public static final class_8710.class_9154<UpgradeCatalogPayload> TYPE = new class_8710.class_9154<>(MiteZoMod.id("upgrade_catalog"));
    public static final class_9139<class_9129, UpgradeCatalogPayload> CODEC =
            class_8710.method_56484(UpgradeCatalogPayload::write, UpgradeCatalogPayload::new);

    public UpgradeCatalogPayload(class_9129 buf) {
        this(readList(buf));
    }

    private static List<Entry> readList(class_9129 buf) {
        int size = buf.method_10816();
        List<Entry> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Each entry's identifier string is read before its price, in the same order write
            // emits them.
            class_2960 id = class_2960.method_60654(buf.method_10800(256));
            int price = buf.method_10816();
            list.add(new Entry(id, price));
        }
        return list;
    }

    public void write(class_9129 buf) {
        buf.method_10804(items.size());
        for (Entry e : items) {
            // The identifier's toString is the text that method_60654 parses on the receiving
            // side.
            buf.method_10788(e.id().toString(), 256);
            buf.method_10804(e.price());
        }
    }

    public static class_2960 idOf(class_1792 item) {
        return class_7923.field_41178.method_10221(item);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
