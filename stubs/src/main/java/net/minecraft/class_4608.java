package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the overlay texture.
public final class class_4608 {
    public static final int field_21444 = 0;

    private class_4608() {}
}
