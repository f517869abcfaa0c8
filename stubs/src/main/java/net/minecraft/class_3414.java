package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a sound event.
public record class_3414(class_2960 id) {
    public static class_3414 method_47908(class_2960 id) { return new class_3414(id); }
}
