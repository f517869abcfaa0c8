package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): a key binding: presses are counted and drained by wasPressed.
public class class_304 {
    private final String translationKey;
    private final class_3675.class_306 key;
    private int presses;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.key = new class_3675.class_306(code);
    }

    public class_3675.class_306 boundKey() { return key; }

    public void press() { presses++; }

    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    public class_2561 method_16007() {
        int c = key.method_1444();
        String name = c >= 32 && c < 127 ? String.valueOf((char) c) : "key " + c;
        return class_2561.method_43470(name);
    }

    /** A key binding category. */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }
}
