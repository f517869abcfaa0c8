package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the client's play connection.
public class class_634 {
}
