package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

// Stand-in of Minecraft for running the mod here (not the game's code): one data pack file.
public final class class_3298 {
    private final Path path;

    class_3298(Path path) { this.path = path; }

    public InputStream method_14482() throws IOException { return Files.newInputStream(path); }
}
