package net.minecraft;

import java.util.Set;

// Stand-in of Minecraft for running the mod here (not the game's code): the default framebuffer set.
public final class class_9960 {
    public static final Set<class_2960> field_53902 = Set.of(class_2960.method_60656("main"));

    private class_9960() {}
}
