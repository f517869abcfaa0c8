/*
 * Chat text; each static helper builds a class_5250 from text or a key.
 */
package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): chat text.
public interface class_2561 {
    String getString();

    class_5250 method_27661();

    class_2583 style();

    static class_5250 method_43470(String text) { return new class_5250(text, null, null, new Object[0]); }

    static class_5250 method_43473() { return method_43470(""); }

    static class_5250 method_43471(String key) { return new class_5250(null, key, null, new Object[0]); }

    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, null, args); }

    static class_5250 method_48321(String key, String fallback) { return new class_5250(null, key, fallback, new Object[0]); }

    static class_5250 method_48322(String key, String fallback, Object... args) { return new class_5250(null, key, fallback, args); }
}
