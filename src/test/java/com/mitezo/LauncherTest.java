package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1, 3, 7, 17, 18: the launcher loads the mod from fabric.mod.json and runs the lines it reads. */
class LauncherTest {
    @Test
    void startJoinBuyAndSave(@TempDir Path dir) throws IOException, InterruptedException {
        Path world = dir.resolve("world");
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "standin.Launcher", "--server",
                "--world", world.toString()).directory(dir.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write("join Steve\n/coins give Steve 500\nas Steve\n/coins\nsend mitezo:buy 0 0 1\nquit\n".getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertTrue(out.contains("Case Opener loaded: 30 cases"), out);
        assertTrue(out.contains("[to Steve] SyncStatePayload[balance=500, keys=0"), out);
        assertTrue(out.contains("[to Steve] PricesSyncPayload[ids="), out);
        assertTrue(out.contains("[console] Gave 500 coins to Steve"), out);
        assertTrue(out.contains("[to Steve] Your balance: 1000 coins"), out);
        assertTrue(out.contains("[to Steve] ShopMsgPayload[code=0]"), out);
        assertTrue(out.contains("[to Steve] SyncStatePayload[balance=900, keys=1"), out);
        assertTrue(Files.readString(world.resolve("mitezo_economy.json")).contains("\"balance\": 900"));
    }
}
