package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): item rarity.
public enum class_1814 { field_8906, field_8907, field_8903, field_8904 }
