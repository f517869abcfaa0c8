package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): vertex consumers (GPU only).
public interface class_4597 {
    /** A batching provider. */
    class class_4598 implements class_4597 {}
}
