package com.mitezo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

/** Helpers of the Null, blood moon, clouds and achievement tests: operators, and waiting for the mod's timers. */
final class NullSupport {
    private static final Path OPS = Path.of("ops.json");

    private NullSupport() {}

    /** An operator for the length of a try block. */
    interface Op extends AutoCloseable {
        @Override void close();
    }

    /** The offline UUID the host gives a name. */
    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Joins the player, makes it act and makes it an operator (./ops.json is read on every check) until closed. */
    static Op op(String name) {
        Game.as(name);
        try {
            Files.writeString(OPS, "[{\"uuid\":\"" + uuid(name) + "\",\"name\":\"" + name + "\",\"level\":4}]");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return () -> {
            try {
                Files.deleteIfExists(OPS);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    /** The player leaves, if it is still online (the mod's pending tasks for it are dropped). */
    static void leave(String name) {
        if (Game.host().server().method_3760().byName(name) != null) Game.run("as " + name, "leave");
    }

    /** Where the output stands now, for {@link #since}. */
    static int mark() {
        return Game.host().output().size();
    }

    /** Everything printed since the mark, the ticks between action lines included. */
    static List<String> since(int mark) {
        List<String> out = Game.host().output();
        return out.subList(mark, out.size());
    }

    /**
     * Waits at most maxTicks server ticks until the text was printed since the mark, then until the tick that printed
     * it has ended (the server thread goes on ticking while the output is read); returns what was printed since.
     */
    static List<String> until(int mark, String text, int maxTicks) {
        int end = Game.host().server().method_3780() + maxTicks;
        while (Game.host().server().method_3780() < end && !Game.has(since(mark), text)) Game.run("wait 50");
        Game.ticks(1);
        return since(mark);
    }

    /** Waits until the server has ticked n more times (the mod counts ticks, which may lag behind the clock). */
    static void ticks(int n) {
        Game.ticks(n);
    }

    static long count(List<String> out, String text) {
        return out.stream().filter(l -> l.contains(text)).count();
    }
}
