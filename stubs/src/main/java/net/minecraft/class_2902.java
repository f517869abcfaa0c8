package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): heightmaps.
public final class class_2902 {
    private class_2902() {}

    /** Heightmap types. */
    public enum class_2903 { field_13203 }
}
