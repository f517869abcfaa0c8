package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): equipment slots (main hand, then the four armor slots).
public enum class_1304 { field_6173, field_6169, field_6174, field_6172, field_6166 }
