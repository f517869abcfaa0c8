package com.mitezo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import standin.Host;

/** The one host of the test run: the mod loaded the way the launcher loads it, driven by action lines. */
final class Game {
    private static Host host;
    static Path dir;

    private Game() {}

    static synchronized Host host() {
        if (host == null) {
            try {
                dir = Files.createTempDirectory("mitezo-test");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            host = Host.dedicated(dir.resolve("world"));
        }
        return host;
    }

    /** Runs the lines in order and returns what was printed meanwhile. */
    static List<String> run(String... lines) {
        Host h = host();
        int from = h.output().size();
        for (String line : lines) h.run(line);
        List<String> out = h.output();
        return out.subList(from, out.size());
    }

    /** Joins a player under a name of its own (once) and makes it the acting player. */
    static List<String> as(String name) {
        boolean joined = host().server().method_3760().byName(name) != null;
        return joined ? run("as " + name) : run("join " + name, "as " + name);
    }

    static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }
}
