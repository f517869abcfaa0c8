package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the equippable component (its slot).
public record class_10192(class_1304 comp_3174) {}
