package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): an enchantment, its description and maximum level.
public record class_1887(class_2561 comp_2686, int maxLevel) {
    public int method_8183() { return maxLevel; }
}
