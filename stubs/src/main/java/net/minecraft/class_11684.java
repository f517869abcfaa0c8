package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the render command queue (GPU only).
public class class_11684 {
    public class_11684 method_73003() { return this; }

    public void method_73002() {}
}
