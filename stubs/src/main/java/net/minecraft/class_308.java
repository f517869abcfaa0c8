package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): GUI lighting setups.
public class class_308 {
    /** The lighting kinds. */
    public enum class_11274 { field_60026, field_60027 }

    public void method_71034(class_11274 kind) {}
}
