package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;

// Stand-in of Fabric for running the mod here (not its code): command registration.
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = Event.create(l -> (d, access, env) -> l.forEach(c -> c.register(d, access, env)));

    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
