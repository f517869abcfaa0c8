package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17 (/coins give and set for operators only) and job 18 (economy file read back on the next start). */
class EconomyTest {
    @Test
    void coinsGiveAndSetRefusedToNonOperators(@TempDir Path dir) {
        // No ops.json in the server's folder; the console (plain "as") is always an operator.
        String out = Game.launch(dir, "join Coina\nas Coina\n/coins give Coina 1000\n/coins set Coina 0\nas\n/coins set Coina -5\n"
                + "as Coina\n/coins\nquit\n", "--server", "--world", dir.resolve("world").toString());
        assertTrue(out.contains("[to Coina] Unknown or incomplete command: coins give Coina 1000"), out);
        assertTrue(out.contains("[to Coina] Unknown or incomplete command: coins set Coina 0"), out);
        assertTrue(out.contains("[console] Long must not be less than 0"), out);
        assertTrue(out.contains("[to Coina] Your balance: 500 coins"), out);
        assertFalse(out.contains("[to Coina] SyncStatePayload[balance=1000") || out.contains("[to Coina] SyncStatePayload[balance=0"), out);
    }

    /**
     * A half-written file is logged and replaced by fresh accounts; what is saved at stop, the
     * case rolls claimed when the stop disconnects the player included, is read back on the next start.
     */
    @Test
    void corruptFileThenRoundTrip(@TempDir Path dir) throws IOException {
        Path world = dir.resolve("world");
        Files.createDirectories(world);
        Files.writeString(world.resolve("mitezo_economy.json"), "{\"5e1d2b8c-0000-3000-8000-000000000000\": {\"balance\": 9");
        String out = Game.launch(dir, "join Ecoa\nas Ecoa\nsend mitezo:promo FREE\nsend mitezo:bhop_convert 1000\nsend mitezo:open_case 0\nquit\n",
                "--server", "--world", world.toString());
        assertTrue(out.contains("Не смог прочитать экономику"), out);
        assertTrue(out.contains("[to Ecoa] SyncStatePayload[balance=500, keys=0, cases={}"), out);
        assertTrue(out.contains("[to Ecoa] SyncStatePayload[balance=600, keys=1, cases={starter=1}"), out);
        assertTrue(Files.readString(world.resolve("mitezo_economy.json")).contains("\"casesOpened\": 1,"));
        out = Game.launch(dir, "join Ecoa\nas Ecoa\nsend mitezo:promo FREE\nsend mitezo:open_case 0\nquit\n", "--server", "--world", world.toString());
        assertTrue(out.contains("[to Ecoa] SyncStatePayload[balance=600, keys=1, cases={starter=1}"), out);
        assertTrue(out.contains("[to Ecoa] PromoResultPayload[status=2]"), out);
        assertTrue(Files.readString(world.resolve("mitezo_economy.json")).contains("\"casesOpened\": 2,"));
    }
}
