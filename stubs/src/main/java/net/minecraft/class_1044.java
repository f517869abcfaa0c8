package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a texture.
public abstract class class_1044 {
}
