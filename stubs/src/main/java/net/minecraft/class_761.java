package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the world renderer (GPU only).
public class class_761 {
    public void method_3254() {}
}
