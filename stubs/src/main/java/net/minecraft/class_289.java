package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the tessellator (GPU only).
public class class_289 {
}
