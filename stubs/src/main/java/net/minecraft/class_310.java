package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

// Stand-in of Minecraft for running the mod here (not the game's code): the client: the current screen, the local player and world, the window, and the parts of
// the game the mod's client code reaches (sound, textures and renderers are no-ops or printed).
public class class_310 {
    private static class_310 instance;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_309 field_1774 = new class_309();
    private final class_1041 window;
    private final class_1144 sounds = new class_1144();
    private final class_1060 textures = new class_1060();
    private final class_276 framebuffer = new class_276();
    private final class_10151 shaders = new class_10151();
    private final ItemModels itemModels = new ItemModels();
    private final Deque<Runnable> tasks = new ArrayDeque<>();

    public class_310(class_1041 window) {
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    public class_1144 method_1483() { return sounds; }

    public class_1060 method_1531() { return textures; }

    public class_276 method_1522() { return framebuffer; }

    public class_10151 method_62887() { return shaders; }

    public ItemModels method_65386() { return itemModels; }

    /** Shows a screen: the old one is removed, the new one initialized with the scaled window size. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) screen.init(this, window.method_4486(), window.method_4502());
    }

    /** Queues a task for the client thread. */
    public void execute(Runnable task) { synchronized (tasks) { tasks.add(task); } }

    public void runTasks() {
        while (true) {
            Runnable r;
            synchronized (tasks) { r = tasks.poll(); }
            if (r == null) return;
            r.run();
        }
    }
}
