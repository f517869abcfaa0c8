package net.fabricmc.loader.api;

import java.nio.file.Path;

// Stand-in of Fabric for running the mod here (not its code): the loader: where config files live.
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static Path configDir = Path.of("config");

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /** Sets the config folder and creates it, as the loader does at start. */
    public static void setConfigDir(Path dir) {
        configDir = dir;
        try {
            java.nio.file.Files.createDirectories(dir);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public Path getConfigDir() { return configDir; }
}
