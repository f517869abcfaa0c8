package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): render pipelines.
public final class class_10799 {
    public static final Object field_56883 = "gui_textured";

    private class_10799() {}
}
