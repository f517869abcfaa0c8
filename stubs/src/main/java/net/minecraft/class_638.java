package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the client's world and the registries the server gave it.
public class class_638 {
    private final class_5455 registries;

    public class_638(class_5455 registries) { this.registries = registries; }

    public class_5455 method_30349() { return registries; }
}
