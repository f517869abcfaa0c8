package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a random source.
public final class class_5819 {
    private final java.util.Random random = new java.util.Random();

    public float method_43057() { return random.nextFloat(); }
}
