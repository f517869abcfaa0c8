package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): spawn groups.
public enum class_1311 { field_6302, field_6294, field_6303, MISC }
