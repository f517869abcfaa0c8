package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the cloud renderer (GPU only).
public class class_9955 {
}
