package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): paths inside a world folder.
public record class_5218(String relative) {
    public static final class_5218 field_24188 = new class_5218(".");
}
