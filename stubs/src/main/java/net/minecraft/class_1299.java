package net.minecraft;

import java.util.function.BiFunction;

// Stand-in of Minecraft for running the mod here (not the game's code): an entity type. The ids of the types the mod names come from its own /summon commands
// (zombie, skeleton) and from what it does with them (the villager it counts kills of); others get "entity_<number>".
// The types the mod summons by id alone (displays, the mannequin, lightning) are registered too.
public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1308> field_6051 = register("zombie", class_1311.field_6302, class_1308::new);
    public static final class_1299<class_1308> field_6054 = register("entity_6054", class_1311.field_6302, class_1308::new);
    public static final class_1299<class_1308> field_6071 = register("entity_6071", class_1311.field_6302, class_1308::new);
    public static final class_1299<class_1308> field_6077 = register("villager", class_1311.MISC, class_1308::new);
    public static final class_1299<class_1308> field_6098 = register("entity_6098", class_1311.field_6302, class_1308::new);
    public static final class_1299<class_1308> field_6123 = register("entity_6123", class_1311.field_6302, class_1308::new);
    public static final class_1299<class_1308> field_6137 = register("skeleton", class_1311.field_6302, class_1308::new);
    public static final class_1299<class_1308> field_49148 = register("entity_49148", class_1311.field_6302, class_1308::new);
    public static final class_1299<class_1297> BLOCK_DISPLAY = register("block_display", class_1311.MISC, class_1297::new);
    public static final class_1299<class_1297> ITEM_DISPLAY = register("item_display", class_1311.MISC, class_1297::new);
    public static final class_1299<class_1309> MANNEQUIN = register("mannequin", class_1311.MISC, class_1309::new);
    public static final class_1299<class_1297> LIGHTNING_BOLT = register("lightning_bolt", class_1311.MISC, class_1297::new);
    public static final class_1299<class_1541> TNT = register("tnt", class_1311.MISC, (t, w) -> new class_1541(w, 0, 0, 0, null));
    public static final class_1299<class_3222> PLAYER = register("player", class_1311.MISC, null);

    private final class_1311 group;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    private class_1299(class_1311 group, BiFunction<class_1299<T>, class_1937, T> factory) { this.group = group; this.factory = factory; }

    private static <T extends class_1297> class_1299<T> register(String name, class_1311 group, BiFunction<class_1299<T>, class_1937, T> factory) {
        return class_2378.method_10230(class_7923.ENTITY_TYPES, class_2960.method_60656(name), new class_1299<>(group, factory));
    }

    public class_1311 method_5891() { return group; }

    /** A new entity of this type in the world, or null for types that cannot be summoned. */
    public T create(class_1937 world) { return factory == null ? null : factory.apply(this, world); }

    @Override public String toString() { return String.valueOf(class_7923.ENTITY_TYPES.method_10221(this)); }
}
