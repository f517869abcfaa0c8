package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the item model manager: no models, the render state stays empty.
public class ItemModels {
    public void method_65598(class_10444 state, class_1799 stack, class_811 context, class_638 world, class_1309 entity, int seed) {}
}
