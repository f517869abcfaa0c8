package net.minecraft;

import java.util.HashMap;
import java.util.Map;

// Stand-in of Minecraft for running the mod here (not the game's code): the texture manager.
public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) { textures.put(id, texture); }
}
