package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the camera.
public class class_4184 {
}
