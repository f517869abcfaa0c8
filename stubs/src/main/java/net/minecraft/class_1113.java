package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a sound that can be played.
public interface class_1113 {
    class_2960 id();
}
