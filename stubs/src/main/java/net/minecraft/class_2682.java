package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a block view with nothing but air.
public enum class_2682 implements class_1922 {
    field_12294;

    @Override public class_2680 method_8320(class_2338 pos) { return class_7923.field_41175.get(class_2960.method_60656("air")).method_9564(); }
}
