package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): something with an item form.
public interface class_1935 {
    class_1792 method_8389();
}
