package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the sky's render state.
public class class_12076 {
}
