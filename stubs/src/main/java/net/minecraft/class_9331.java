package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a data component type.
public final class class_9331<T> {
    private final String name;

    public class_9331(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
