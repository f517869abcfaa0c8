/*
 * Sight is only a same-world check, not the game's raycast, and a dead non-player is removed at
 * once instead of after the game's death animation.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

// Stand-in of Minecraft for running the mod here (not the game's code): a living entity: health, equipment and status effects.
public class class_1309 extends class_1297 {
    private float health = 20;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    public final List<class_1293> effects = new ArrayList<>();

    public class_1309(class_1299<?> type, class_1937 world) { super(type, world); }

    @Override public float method_17682() { return 1.8f; }

    public float method_6032() { return health; }

    public void setHealth(float health) { this.health = health; }

    @Override public boolean method_5805() { return health > 0 && !method_31481(); }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }

    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }

    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.MAIN ? method_6047() : class_1799.field_8037; }

    public boolean method_6057(class_1297 other) { return world == other.world; }

    public boolean method_6092(class_1293 effect) { effects.add(effect); return true; }

    /** Dies from the given source: health 0, AFTER_DEATH fires, the body is removed. */
    public void die(class_1282 source) {
        if (!method_5805()) return;
        health = 0;
        if (world instanceof class_3218) net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (!(this instanceof class_1657)) method_31472();
    }

    @Override public void method_5768(class_3218 world) { die(new class_1282(null)); }
}
