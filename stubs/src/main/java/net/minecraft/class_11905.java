package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a typed character.
public record class_11905(int comp_4793, int modifiers) {}
