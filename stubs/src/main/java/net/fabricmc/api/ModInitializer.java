package net.fabricmc.api;

// Stand-in of Fabric for running the mod here (not its code): the main entrypoint.
public interface ModInitializer {
    void onInitialize();
}
