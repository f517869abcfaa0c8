package net.fabricmc.loader.api;

import java.nio.file.Path;

// Stand-in of Fabric for running the mod here (not its code): the loader: where config files live.
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static Path configDir = Path.of("config");

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public static void setConfigDir(Path dir) { configDir = dir; }

    public Path getConfigDir() { return configDir; }
}
