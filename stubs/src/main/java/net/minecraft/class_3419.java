package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): sound categories.
public enum class_3419 { field_15248, field_15250, field_15256 }
