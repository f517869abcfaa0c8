package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the food component (nutrition).
public record class_4174(int comp_2491) {}
