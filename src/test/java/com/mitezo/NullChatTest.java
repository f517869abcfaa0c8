/*
 * Checks how the Null player answers chat, using an operator test player and reading only the
 * output that follows a mark taken before each step. NullSupport.op holds the operator for the try
 * block, and leave in finally removes the player even when an assert fails, so later tests are not
 * affected.
 */
package com.mitezo;

import static com.mitezo.NullSupport.mark;
import static com.mitezo.NullSupport.since;
import static com.mitezo.NullSupport.until;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 23, NullChat's rules: spam is warned twice, then kicked; an insult aimed at Null is punished, plain swearing only answered. */
class NullChatTest {
    /**
     * True if Null broadcast any one of the given lines, since each reply is picked from a set and
     * every candidate has to be accepted.
     */
    private static boolean says(List<String> out, String... lines) {
        for (String l : lines) if (Game.has(out, "[broadcast] <Null> " + l)) return true;
        return false;
    }

    @Test
    void spamIsWarnedTwiceThenKicked() {
        String[] first = {"stop spamming.", "do not repeat yourself.", "i heard you the first time.", "stop. it is noisy enough already."};
        String[] second = {"last warning.", "i said stop.", "one more time and you leave.", "do not make me repeat myself."};
        try (NullSupport.Op op = NullSupport.op("SpamSam")) {
            int m = mark();
            // Three same lines in a row are spam: a warning, and the count starts again. A third repeat at least
            // 60 ticks after a warning warns again; the third warning kicks.
            Game.run("/null join", "say hey", "say hey", "say hey", "say hey");
            // Ticks past the 60-tick gap described above, so the next repeat counts as a new
            // offence.
            NullSupport.ticks(62);
            List<String> out = since(m);
            assertTrue(Game.has(out, "fresh=null_spam]"), String.join("\n", out));
            assertTrue(says(out, first));
            // Only one warning has been given so far, so no line from the second set may appear.
            assertFalse(says(out, second));

            m = mark();
            Game.run("say hey");
            NullSupport.ticks(62);
            out = since(m);
            assertTrue(says(out, second), String.join("\n", out));
            // The second warning does not kick yet.
            assertFalse(Game.has(out, "[disconnect] SpamSam"));

            m = mark();
            Game.run("say hey", "say hey");
            // Reads the output from the mark until the disconnect line, with 50 passed to until as
            // the limit.
            out = until(m, "[disconnect] SpamSam", 50);
            assertTrue(says(out, "enough."), String.join("\n", out));
            assertTrue(Game.has(out, "[disconnect] SpamSam: Err:Type.Null"));
            assertTrue(Game.has(out, "stop spamming."));
        } finally {
            NullSupport.leave("SpamSam");
        }
    }

    @Test
    void insultAtNullIsPunishedPlainSwearingOnlyAnswered() {
        try (NullSupport.Op op = NullSupport.op("BadBea")) {
            int m = mark();
            // Swearing that is not aimed at Null gets one of the replies below but no kick.
            Game.run("/null join", "say this is shit");
            List<String> out = until(m, "[broadcast] <Null> ", 80);
            assertTrue(says(out, "watch your words.", "that was rude.", "careful.", "i noted that.", "do not."), String.join("\n", out));

            NullSupport.ticks(12);
            m = mark();
            Game.run("say you are stupid");
            // The insult must bring a kind-0 effect of 70, the null_insult achievement and a
            // disconnect with reason Err:Type.Null, within the 220 passed to until.
            out = until(m, "[disconnect] BadBea", 220);
            assertTrue(Game.has(out, "[to BadBea] NullFxPayload[kind=0, value=70]"), String.join("\n", out));
            assertTrue(Game.has(out, "fresh=null_insult]"));
            assertTrue(Game.has(out, "[disconnect] BadBea: Err:Type.Null"));
            assertTrue(Game.has(out, "you BAD"));
        } finally {
            NullSupport.leave("BadBea");
        }
    }
}
