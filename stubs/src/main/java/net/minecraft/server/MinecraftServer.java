package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.class_1893;
import net.minecraft.class_1887;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3300;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_1937;

// Stand-in of Minecraft for running the mod here (not the game's code): the server, with one world (the overworld),
// its world folder, players, commands, registries, data packs and a task queue run on the server thread.
public class MinecraftServer {
    private final Path worldDir;
    private final boolean singleplayer;
    private final Consumer<String> out;
    private final class_3218 overworld;
    private final class_3324 players = new class_3324(this);
    private final class_2170 commands;
    private final class_5455.class_6890 registries;
    private final class_3300 resources;
    /**
     * Every task given to execute waits here until runTasks, even one queued from the server
     * thread itself, whereas the game's server runs such a task at once.
     */
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private int ticks;

    public MinecraftServer(Path worldDir, boolean singleplayer, Consumer<String> out) {
        this.worldDir = worldDir;
        this.singleplayer = singleplayer;
        this.out = out;
        this.overworld = new class_3218(this, class_1937.field_25179);
        this.commands = new class_2170(this);
        class_2378<class_1887> enchantments = new class_2378<>(class_2960.method_60656("enchantment"));
        for (class_5321<class_1887> key : class_1893.all()) class_2378.method_10230(enchantments, key.value(), new class_1887(net.minecraft.class_2561.method_43471("enchantment." + key.value().method_12836() + "." + key.value().method_12832()), 5));
        this.registries = new class_5455.class_6890(List.of(class_7923.field_41178, class_7923.field_41175, class_7923.field_41172, enchantments));
        this.resources = new class_3300(worldDir.resolve("datapacks"));
        try {
            java.nio.file.Files.createDirectories(worldDir);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        resources.loadItemTags();
    }

    /** One line of the host's output. */
    public void print(String line) { out.accept(line); }

    public Path method_27050(class_5218 path) { return worldDir.resolve(path.relative()).normalize(); }

    public class_3218 method_30002() { return overworld; }

    public List<class_3218> worlds() { return List.of(overworld); }

    public class_5455.class_6890 method_30611() { return registries; }

    public class_3300 method_34864() { return resources; }

    public boolean method_3724() { return singleplayer; }

    public class_2170 method_3734() { return commands; }

    public class_2168 method_3739() { return class_2168.console(this); }

    public class_3324 method_3760() { return players; }

    public int method_3780() { return ticks; }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) { synchronized (tasks) { tasks.add(task); } }

    /** Runs the queued tasks, then one tick: the world clock moves and the tick count grows. */
    public void tick(Runnable endTick) {
        runTasks();
        ticks++;
        overworld.tickTime();
        endTick.run();
    }

    public void runTasks() {
        while (true) {
            Runnable r;
            synchronized (tasks) { r = tasks.poll(); }
            if (r == null) return;
            r.run();
        }
    }
}
