package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a packet.
public interface class_2596 {
}
