package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the fluid in a block state.
public record class_3610(boolean method_15769) {}
