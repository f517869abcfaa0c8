package standin;

// Stand-in of the game's launcher, server and client for running the mod here (not the game's code).

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Stand-in of the game's launcher for running the mod here (not the game's code). Arguments: --server (a dedicated
 * server; else a client on a single-player world), --world DIR (default run/world), --config DIR (default run/config),
 * --name NAME (the local player, default Player). Reads action lines from standard input until "quit" or its end.
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Path world = Path.of("run/world");
        Path config = Path.of("run/config");
        String name = "Player";
        boolean server = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--config" -> config = Path.of(args[++i]);
                case "--name" -> name = args[++i];
                case "--server" -> server = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Host host = server ? Host.dedicated(world) : ClientHost.start(world, config, name, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped() && (line = in.readLine()) != null) host.run(line);
        if (!host.stopped()) host.run("quit");
        host.join();
    }
}
