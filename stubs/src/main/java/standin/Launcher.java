package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Stand-in of the game's launcher for running the mod here (not the game's code). Arguments: --server (a dedicated
 * server), --world DIR (default run/world). Reads action lines from standard input until "quit" or its end.
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Path world = Path.of("run/world");
        for (int i = 0; i < args.length; i++) if (args[i].equals("--world")) world = Path.of(args[++i]);
        Host host = Host.dedicated(world);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped() && (line = in.readLine()) != null) host.run(line);
        if (!host.stopped()) host.run("quit");
        host.join();
    }
}
