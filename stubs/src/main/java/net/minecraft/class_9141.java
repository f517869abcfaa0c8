package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a decoder.
@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf);
}
