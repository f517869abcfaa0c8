package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): an encoder that takes the value first.
@FunctionalInterface
public interface class_9143<O, T> {
    void encode(T value, O buf);
}
