package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): an NBT element.
public interface class_2520 {
}
