package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a pool of GPU resources.
public class class_9920 {
}
