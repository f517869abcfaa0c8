package net.fabricmc.api;

// Stand-in of Fabric for running the mod here (not its code): the client entrypoint.
public interface ClientModInitializer {
    void onInitializeClient();
}
