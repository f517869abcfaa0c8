package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the sky renderer (GPU only).
public class class_9975 {
}
