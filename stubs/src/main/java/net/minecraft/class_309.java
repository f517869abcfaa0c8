package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the keyboard: the clipboard.
public class class_309 {
    public String clipboard = "";

    public String method_1460() { return clipboard; }
}
