package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the source of damage, with its attacker.
public record class_1282(class_1297 attacker) {
    public class_1297 method_5529() { return attacker; }
}
