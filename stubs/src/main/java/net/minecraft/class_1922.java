package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): something that holds block states.
public interface class_1922 {
    class_2680 method_8320(class_2338 pos);
}
