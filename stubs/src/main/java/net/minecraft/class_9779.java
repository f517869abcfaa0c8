package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the render tick counter.
public class class_9779 {
}
