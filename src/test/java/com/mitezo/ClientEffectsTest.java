/*
 * Drives client effects by having the server send NullFx and NullScream payloads to the local
 * player, then checking the screens, the drawn frame, the sounds and the client state they leave
 * behind. serverSends makes the local client act, posts the send onto the server thread and
 * returns only what the action lines that follow printed. drawn samples the last frame for any
 * pixel that is not fully transparent. Both tests share one host, so each effect is sent and
 * checked in turn.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.ach.Achievement;
import com.mitezo.client.BloodMoonClient;
import com.mitezo.client.CloudsClient;
import com.mitezo.net.NullFxPayload;
import com.mitezo.net.NullScreamPayload;
import java.awt.image.BufferedImage;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import org.junit.jupiter.api.Test;

/** Job 26: the effects the server's NullFx and NullScream payloads start on the client. */
class ClientEffectsTest {
    /** The server sends a payload to the local player; the lines run after it. */
    private static List<String> serverSends(class_8710 payload, String... lines) {
        // Makes the local client the acting player, so the keys and waits that follow go to it.
        Game.local();
        class_3222 tester = Game.host().server().method_3760().byName("Tester");
        // Posted with execute so the send runs on the server thread, not the test thread.
        Game.host().server().execute(() -> ServerPlayNetworking.send(tester, payload));
        return Game.run(lines);
    }

    private static boolean drawn(BufferedImage frame) {
        // Checks every fourth pixel in each direction; the top byte of the ARGB value is alpha, so
        // any nonzero one means something was drawn.
        for (int y = 0; y < frame.getHeight(); y += 4)
            for (int x = 0; x < frame.getWidth(); x += 4) if ((frame.getRGB(x, y) >>> 24) != 0) return true;
        return false;
    }

    @Test
    void noiseAndScreamScreensCloseThemselves() {
        List<String> out = serverSends(new NullFxPayload(0, 2), "wait 100", "key 256");
        assertTrue(Game.has(out, "[screen] NullNoiseScreen"), String.join("\n", out));
        // Esc (key 256) right after the noise screen opens must not close it; it closes only by
        // itself, within the 1700 ms waited next.
        assertFalse(Game.has(out, "[screen] none"), "Esc closed the noise screen");
        assertTrue(Game.has(Game.run("wait 1700"), "[screen] none"));
        out = serverSends(NullScreamPayload.INSTANCE, "wait 100", "key 256", "wait 4200");
        assertTrue(Game.has(out, "[screen] NullScreamScreen"), String.join("\n", out));
        assertEquals("[screen] none", out.stream().filter(l -> l.startsWith("[screen]")).reduce((a, b) -> b).orElseThrow());
    }

    @Test
    void overlayBloodMoonToastStormAndClouds() {
        serverSends(new NullFxPayload(1, 80), "wait 100");
        assertTrue(drawn(Game.host().frame()), "the null_cubes overlay drew nothing");

        List<String> out = serverSends(new NullFxPayload(2, 200450), "wait 100");
        assertTrue(BloodMoonClient.active() && BloodMoonClient.phase() == 2);
        assertTrue(Game.has(out, "[client sound] mitezo:bloodmoonostp2"), String.join("\n", out));
        serverSends(new NullFxPayload(2, 0), "wait 100");
        assertFalse(BloodMoonClient.active());

        serverSends(new NullFxPayload(3, Achievement.values().length - 1), "wait 100");
        assertTrue(Game.texts().size() >= 2, "the locked toast drew no text: " + Game.texts());
        serverSends(new NullFxPayload(4, 140), "wait 100");
        assertTrue(BloodMoonClient.storm());
        serverSends(new NullFxPayload(5, 2 * 100_000 + 400), "wait 100");
        assertEquals(2, CloudsClient.level());
        assertTrue(CloudsClient.strength() > 0);
    }
}
