package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): item display contexts.
public enum class_811 { field_4315 }
