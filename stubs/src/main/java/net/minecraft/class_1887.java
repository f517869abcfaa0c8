package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): an enchantment.
public final class class_1887 {
    private final int maxLevel;

    public class_1887(int maxLevel) { this.maxLevel = maxLevel; }

    public int method_8183() { return maxLevel; }
}
