package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a packet buffer with registry access.
public class class_9129 extends class_2540 {
}
