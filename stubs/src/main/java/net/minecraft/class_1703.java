package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the open screen handler of a player.
public class class_1703 {
    public void method_7623() {}
}
