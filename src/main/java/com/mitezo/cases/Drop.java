/*
 * Immutable record for one entry in a case's drop table, with three shapes: a plain or enchanted
 * item, an item defined by SNBT, or a marker drop flagged as an explosion or a null trap. The
 * constructors and static factories fill the fields that do not apply with null, 0 or false.
 * newStack turns an entry into a new reward stack each time the case is opened, using the
 * registries from MiteZoMod to resolve enchantments or parse SNBT.
 */
package com.mitezo.cases;

import com.mitezo.MiteZoMod;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_5321;
import net.minecraft.class_6903;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/** Один предмет в таблице дропа кейса. Стек создаётся в момент открытия. */
public record Drop(class_1792 item, int count, ItemKind kind, Rarity rarity, class_5321<class_1887> ench, int level, boolean book, String snbt, boolean explosion, boolean nullTrap) {

    /**
     * Plain item: no enchantment, no SNBT, neither an explosion nor a trap.
     */
    public Drop(class_1792 item, int count, ItemKind kind, Rarity rarity) {
        this(item, count, kind, rarity, null, 0, false, null, false, false);
    }

    public Drop(class_1792 item, int count, ItemKind kind, Rarity rarity, class_5321<class_1887> ench, int level, boolean book) {
        this(item, count, kind, rarity, ench, level, book, null, false, false);
    }

    /** Предмет, заданный SNBT; displayItem — для визуала. */
    public static Drop raw(class_1792 displayItem, int count, ItemKind kind, Rarity rarity, String snbt) {
        return new Drop(displayItem, count, kind, rarity, null, 0, false, snbt, false, false);
    }

    /** Взрывной дроп; displayItem — для визуала. */
    public static Drop boom(class_1792 displayItem, Rarity rarity) {
        // Count is always 1 and kind is BLOCK; the item only serves as the icon.
        return new Drop(displayItem, 1, ItemKind.BLOCK, rarity, null, 0, false, null, true, false);
    }

    /** Null-ловушка. Иконка — displayItem для визуала в анимации. kind = ITEM.
     *  Шанс задаётся weight в addNullTrap. */
    public static Drop nullTrap(class_1792 displayItem, Rarity rarity) {
        return new Drop(displayItem, 1, ItemKind.ITEM, rarity, null, 0, false, null, false, true);
    }

    /** Свежий стек для награды. */
    public class_1799 newStack() {
        // SNBT wins: item, count and enchantment fields are then ignored.
        if (snbt != null) return fromSnbt(snbt);
        class_1799 stack = new class_1799(item, count);
        if (ench == null) return stack;
        class_7225.class_7874 registries = MiteZoMod.registries();
        // Without registries the enchantment cannot be resolved, so the stack is returned plain.
        if (registries == null) return stack;
        // If the enchantment key is not in the registry, nothing is applied; book chooses which
        // component receives the enchantment.
        registries.method_46759(class_7924.field_41265).flatMap(r -> r.method_46746(ench)).ifPresent(ref -> {
            class_9304.class_9305 mutable = new class_9304.class_9305(class_9304.field_49385);
            mutable.method_57547(ref, level);
            stack.method_57379(book ? class_9334.field_49643 : class_9334.field_49633, mutable.method_57549());
        });
        return stack;
    }

    /** Парсит SNBT через RegistryOps; при ошибке — пустой стек. */
    private static class_1799 fromSnbt(String s) {
        class_7225.class_7874 registries = MiteZoMod.registries();
        // Without registries SNBT cannot be decoded, so the empty stack is returned.
        if (registries == null) return class_1799.field_8037;
        try {
            class_2487 tag = class_2522.method_67315(s);
            class_6903<class_2520> ops = registries.method_57093(class_2509.field_11560);
            // Decode errors are logged; a partial result is still used if there is one, otherwise
            // the empty stack is returned.
            return class_1799.field_24671.parse(ops, tag)
                    .resultOrPartial(err -> MiteZoMod.LOGGER.error("Ошибка парсинга предмета из NBT: {}", err))
                    .orElse(class_1799.field_8037);
        } catch (Exception e) {
            // Catches exceptions from SNBT syntax parsing and returns the empty stack instead of
            // failing the open.
            MiteZoMod.LOGGER.error("Не смог собрать предмет из NBT: {}", s, e);
            return class_1799.field_8037;
        }
    }
}
