/*
 * Runs whole game launches through Game.launch with a scripted input and checks the printed output
 * and the files each run writes. The first test starts a server on a temp world, lets Steve join,
 * receive coins and buy, then reads the saved economy JSON. The second launches the client twice
 * in the same directory, so the second run must read back what the first one saved.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start (jobs 1, 3, 7, 17, 18) and the client settings kept across restarts (job 20). */
class LauncherTest {
    @Test
    void startJoinBuyAndSave(@TempDir Path dir) throws IOException {
        Path world = dir.resolve("world");
        // The script holds one command per line: the console grants Steve 500 coins, the lines
        // after "as Steve" run as that player, and quit ends the run so launch returns the whole
        // output.
        String out = Game.launch(dir, "join Steve\n/coins give Steve 500\nas Steve\n/coins\nsend mitezo:buy 0 0 1\nquit\n",
                "--server", "--world", world.toString());
        assertTrue(out.contains("Case Opener loaded: 30 cases"), out);
        assertTrue(out.contains("[to Steve] SyncStatePayload[balance=500, keys=0"), out);
        assertTrue(out.contains("[to Steve] PricesSyncPayload[ids="), out);
        assertTrue(out.contains("[console] Gave 500 coins to Steve"), out);
        // The join sync shows 500 before the grant, so 500 starting coins plus the 500 given gives
        // 1000.
        assertTrue(out.contains("[to Steve] Your balance: 1000 coins"), out);
        assertTrue(out.contains("[to Steve] ShopMsgPayload[code=0]"), out);
        // The buy lowers 1000 to 900 and adds one key, and the file check below proves this
        // balance was written to disk.
        assertTrue(out.contains("[to Steve] SyncStatePayload[balance=900, keys=1"), out);
        assertTrue(Files.readString(world.resolve("mitezo_economy.json")).contains("\"balance\": 900"));
    }

    @Test
    void settingsSurviveARestart(@TempDir Path dir) throws IOException {
        // First run: both first-run prompts, the animation toggle in the menu's footer, then the
        // gear: the acrylic theme and gacha mode.
        Game.launch(dir, "key 48\nwait 200\nclick 120 130\nclick 120 130\nclick 212 230\nclick 416 7\nwait 100\n"
                + "click 120 95\nclick 362 154\nquit\n");
        // This second run only presses key 48 and waits, so reaching the gacha screen instead of
        // the cases menu shows the saved gacha setting was loaded.
        String out = Game.launch(dir, "key 48\nwait 200\nquit\n");
        assertTrue(out.contains("[screen] GachaScreen"), out);
        assertFalse(out.contains("[screen] CasesMenuScreen"), out);
        String json = Files.readString(dir.resolve("run/config/mitezo_client.json"));
        assertTrue(json.contains("\"theme\": \"ACRYLIC\"") && json.contains("\"gacha\": true")
                && json.contains("\"chosen\": true") && json.contains("\"animations\": false"), json);
    }
}
