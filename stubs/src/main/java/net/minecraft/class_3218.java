/*
 * Server world keeping spawned entities by UUID in insertion order; UUID lookups and box queries
 * also scan the server's players in this world.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

// Stand-in of Minecraft for running the mod here (not the game's code): a server world: its entities by UUID. Chunks within 160 blocks of a player count as loaded.
public class class_3218 extends class_1937 {
    private static final double LOADED = 160;
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) { super(server, key); }

    public boolean method_22340(class_2338 pos) {
        for (class_3222 p : server.method_3760().method_14571())
            if (p.method_51469() == this && Math.abs(p.method_31477() - pos.x()) <= LOADED && Math.abs(p.method_31479() - pos.z()) <= LOADED) return true;
        return false;
    }

    /** Adds the entity; ENTITY_LOAD fires. */
    @Override public boolean method_8649(class_1297 entity) {
        entities.put(entity.method_5667(), entity);
        server.print("[spawn] " + entity);
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    void removed(class_1297 entity) {
        if (entities.remove(entity.method_5667()) != null) server.print("[remove] " + entity.method_5864() + " " + entity.method_5667());
    }

    public class_1297 method_66347(UUID uuid) {
        class_1297 e = entities.get(uuid);
        if (e != null) return e;
        for (class_3222 p : server.method_3760().method_14571()) if (p.method_5667().equals(uuid) && p.method_51469() == this) return p;
        return null;
    }

    public List<class_1297> entities() { return new ArrayList<>(entities.values()); }

    public <T extends class_1297> List<T> method_8390(Class<T> cls, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        List<class_1297> all = entities();
        all.addAll(server.method_3760().method_14571());
        for (class_1297 e : all)
            if (cls.isInstance(e) && e.method_73183() == this && !e.method_31481() && box.contains(e.method_73189()) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        return out;
    }

    /**
     * A negative distance finds nobody here, unlike Minecraft, where it means no distance limit.
     */
    public class_1657 method_18460(class_1297 from, double distance) {
        class_1657 best = null;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_51469() != this || p.method_7325()) continue;
            double d = p.method_5739(from);
            if (d <= distance && (best == null || d < best.method_5739(from))) best = p;
        }
        return best;
    }
}
