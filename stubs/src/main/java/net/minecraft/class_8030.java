package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a rectangle on the screen.
public record class_8030(int x, int y, int width, int height) {}
