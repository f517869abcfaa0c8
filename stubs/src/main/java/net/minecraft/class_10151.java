package net.minecraft;

import java.util.Set;

// Stand-in of Minecraft for running the mod here (not the game's code): the shader loader: no shaders here, so no post effect loads.
public class class_10151 {
    public class_279 method_62941(class_2960 id, Set<class_2960> targets) { return null; }
}
