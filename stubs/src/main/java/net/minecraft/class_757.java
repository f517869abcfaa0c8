package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the game renderer (GPU only).
public class class_757 {
    private final class_308 lighting = new class_308();
    private final class_11684 queue = new class_11684();

    public void method_3192(class_9779 tickCounter, boolean tick) {}

    public class_308 method_71114() { return lighting; }

    public class_11684 method_72911() { return queue; }
}
