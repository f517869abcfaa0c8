package com.mitezo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import standin.ClientHost;

/**
 * The one host of the test run: the mod loaded the way the launcher loads it, a dedicated server and the local
 * player's client (named Tester) connected to it, driven by action lines.
 */
final class Game {
    private static ClientHost host;
    static Path dir;

    private Game() {}

    static synchronized ClientHost host() {
        if (host == null) {
            try {
                dir = Files.createTempDirectory("mitezo-test");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            host = ClientHost.start(dir.resolve("world"), dir.resolve("config"), "Tester", false);
        }
        return host;
    }

    /** Runs the lines in order and returns what was printed meanwhile. */
    static List<String> run(String... lines) {
        ClientHost h = host();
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

    /** Runs a command at the server console, as an operator types it there, and returns what was printed. */
    static List<String> console(String command) {
        ClientHost h = host();
        int from = h.output().size();
        h.server().execute(() -> h.server().method_3734().method_44252(h.server().method_3739(), command));
        h.run("wait 100");
        List<String> out = h.output();
        return out.subList(from, out.size());
    }

    /** The local player's client acts (its keys, clicks and screens). */
    static List<String> local() {
        return run("as");
    }

    /** Runs the launcher in a JVM of its own in dir, with the lines as its input, and returns its output. */
    static String launch(Path dir, String lines, String... args) {
        List<String> cmd = new java.util.ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"), "standin.Launcher"));
        cmd.addAll(List.of(args));
        try {
            Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
            try (java.io.OutputStream in = p.getOutputStream()) {
                in.write(lines.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            String out = new String(p.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            if (!p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS)) throw new IllegalStateException("launcher still running");
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The strings the last frame drew. */
    static List<String> texts() {
        return host().texts();
    }

    /** A screen shows English only, and nothing it used was a missing texture or an unknown sound. */
    static void assertClean(List<String> out) {
        for (String t : texts()) org.junit.jupiter.api.Assertions.assertFalse(t.contains("mitezo."), "raw key on screen: " + t);
        for (String l : out) org.junit.jupiter.api.Assertions.assertFalse(l.startsWith("[texture] missing") || l.startsWith("[client sound] unknown")
                || l.startsWith("[error]"), l);
    }

    /** The first line's match of the pattern. */
    static java.util.regex.Matcher find(List<String> out, String regex) {
        for (String l : out) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(l);
            if (m.find()) return m;
        }
        throw new AssertionError("no " + regex + " in\n" + String.join("\n", out));
    }

    /** The last line's match of the pattern. */
    static java.util.regex.Matcher last(List<String> out, String regex) {
        java.util.regex.Matcher found = null;
        for (String l : out) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(l);
            if (m.find()) found = m;
        }
        if (found == null) throw new AssertionError("no " + regex + " in\n" + String.join("\n", out));
        return found;
    }

    /** Waits until the server has ticked n more times (the mod's timers count ticks), runs the lines, returns all printed since. */
    static List<String> ticks(int n, String... then) {
        int from = host().output().size(), until = host().server().method_3780() + n;
        while (host().server().method_3780() < until) host().run("wait 50");
        for (String line : then) host().run(line);
        List<String> out = host().output();
        return out.subList(from, out.size());
    }

    static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }
}
