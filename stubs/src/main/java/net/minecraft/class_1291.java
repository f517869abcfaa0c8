package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a status effect.
public final class class_1291 {
    @Override public String toString() { return String.valueOf(class_7923.EFFECTS.method_10221(this)); }
}
