package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): moon phases.
public enum class_12131 { FULL }
