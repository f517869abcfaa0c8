package net.minecraft;

import net.minecraft.server.MinecraftServer;

// Stand-in of Minecraft for running the mod here (not the game's code): a world: its key, time and sounds, and a flat ground at y 64.
public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_5321.ofRegistry(class_2960.method_60656("dimension")), class_2960.method_60656("overworld"));
    public static final int GROUND = 64;
    private final class_5321<class_1937> key;
    protected final MinecraftServer server;
    long timeOfDay;
    long time;

    protected class_1937(MinecraftServer server, class_5321<class_1937> key) { this.server = server; this.key = key; }

    public class_5321<class_1937> method_27983() { return key; }

    public MinecraftServer method_8503() { return server; }

    /**
     * Always false, where the game's world reports whether it is the client side.
     */
    public boolean method_8608() { return false; }

    public long method_8532() { return timeOfDay; }

    public void setTimeOfDay(long t) { timeOfDay = t; }

    public long method_75260() { return time; }

    /**
     * Always 64 whatever the heightmap type or column, where the game reads the chunk's heightmap.
     */
    public int method_8624(class_2902.class_2903 type, int x, int z) { return GROUND; }

    @Override public class_2680 method_8320(class_2338 pos) {
        String id = pos.y() < GROUND ? "grass_block" : "air";
        return class_7923.field_41175.get(class_2960.method_60656(id)).method_9564();
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        server.print(String.format(java.util.Locale.ROOT, "[sound] %s %s at %.1f %.1f %.1f volume %.2f pitch %.2f", sound.id(), category, x, y, z, volume, pitch));
    }

    public void method_60511(class_1657 except, double x, double y, double z, class_6880<class_3414> sound, class_3419 category, float volume, float pitch) {
        method_43128(except, x, y, z, sound.comp_349(), category, volume, pitch);
    }

    public boolean method_8649(class_1297 entity) { return false; }

    /** Advances the clock by one tick. */
    public void tickTime() { time++; timeOfDay++; }
}
