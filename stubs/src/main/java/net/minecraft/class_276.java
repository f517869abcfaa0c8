package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a framebuffer (GPU only).
public class class_276 {
}
