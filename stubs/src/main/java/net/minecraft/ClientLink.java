package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the client end of a player's connection.
public interface ClientLink {
    boolean canReceive(class_2960 type);

    void receive(class_8710 payload);
}
