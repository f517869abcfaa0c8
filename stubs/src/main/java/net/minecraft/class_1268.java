package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a hand.
public enum class_1268 { MAIN, OFF }
