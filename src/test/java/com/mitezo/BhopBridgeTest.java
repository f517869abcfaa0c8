/*
 * Converts 1234 Bhop points through BhopBridge from the client thread and checks the result handed
 * to the subscriber and the chat line.
 */
package com.mitezo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitezo.client.BhopBridge;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

/** Job 16: a bhop mod on the client converts its points through BhopBridge. */
class BhopBridgeTest {
    @Test
    void pointsBecomeCoinsAndTheResultReachesTheSubscriber() {
        Game.local();
        AtomicReference<long[]> result = new AtomicReference<>();
        BhopBridge.setResultHandler(result::set);
        assertTrue(BhopBridge.canSend());
        // The request is queued on the client's executor; the wait gives the server 150 ticks to
        // answer.
        Game.host().client().execute(() -> BhopBridge.request(1234));
        List<String> out = Game.run("wait 150");
        // Only 1230 of the 1234 points are converted, giving 123 coins.
        assertArrayEquals(new long[]{0, 1230, 123}, result.get());
        assertTrue(Game.has(out, "[to Tester] Converted 1230 Bhop points into 123 coins."), String.join("\n", out));
        // Clears the handler so that later results no longer reach this test's reference.
        BhopBridge.setResultHandler(null);
    }
}
