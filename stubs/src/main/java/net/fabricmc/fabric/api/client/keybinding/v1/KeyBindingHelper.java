package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_3675;

// Stand-in of Fabric for running the mod here (not its code): the mod's key bindings.
public final class KeyBindingHelper {
    private static final List<class_304> BINDINGS = new ArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 binding) { BINDINGS.add(binding); return binding; }

    public static class_3675.class_306 getBoundKeyOf(class_304 binding) { return binding.boundKey(); }

    public static List<class_304> all() { return BINDINGS; }
}
