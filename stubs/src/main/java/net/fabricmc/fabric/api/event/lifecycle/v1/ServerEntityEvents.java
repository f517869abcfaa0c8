package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

// Stand-in of Fabric for running the mod here (not its code): an entity entering a server world.
public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = Event.create(l -> (entity, world) -> l.forEach(c -> c.onLoad(entity, world)));

    private ServerEntityEvents() {}

    /** Called when an entity loads into a world. */
    @FunctionalInterface
    public interface Load {
        void onLoad(class_1297 entity, class_3218 world);
    }
}
