package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a chat message.
public record class_7471(String method_44862) {}
