package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the result of an interaction.
public class class_1269 {
    public static final class_9860 field_5812 = new class_9860();
    public static final class_1269 PASS = new class_1269();

    /** A successful result. */
    public static final class class_9860 extends class_1269 {}
}
