/*
 * Runs the mod's Fabric entrypoints outside the game and drives a server through text action
 * lines. run queues each line for the server thread that loop starts, and act parses it there.
 * Every printed line is collected in output through the shared Tee. The constructor has to come
 * before entrypoints, startServer and loop, in that order, as dedicated does.
 */
package standin;

// Stand-in of the game's launcher, server and client for running the mod here (not the game's code).

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.RecordComponent;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ClientLink;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3417;
import net.minecraft.class_7471;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in of the game's launcher and dedicated server for running the mod here (not the game's code): loads the mods
 * named by fabric.mod.json on the classpath, starts the server on a world folder and runs one action line at a time on
 * the server thread, which ticks 20 times a second. Everything it does is printed, one line each.
 */
public class Host {
    protected final MinecraftServer server;
    private final LinkedBlockingQueue<Runnable> lines = new LinkedBlockingQueue<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Map<class_2960, Class<?>> payloadClasses = new HashMap<>();
    private final Map<String, class_3222> players = new HashMap<>();
    protected class_3222 acting;
    protected long waitUntil;
    private volatile boolean stopped;
    private Thread thread;

    /** Captures everything printed, the mod's log included, then prints it on. */
    private static final class Tee extends OutputStream {
        private final PrintStream out;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();
        private volatile List<String> sink;

        Tee(PrintStream out) { this.out = out; }

        @Override public synchronized void write(int b) {
            out.write(b);
            if (b == '\n') {
                if (sink != null) sink.add(line.toString(StandardCharsets.UTF_8));
                line.reset();
                out.flush();
            } else line.write(b);
        }
    }

    private static Tee tee;

    protected Host(Path worldDir, boolean singleplayer) {
        synchronized (Host.class) {
            if (tee == null) {
                System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
                System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
                tee = new Tee(System.out);
                System.setOut(new PrintStream(tee, true, StandardCharsets.UTF_8));
            }
            tee.sink = output;
        }
        bootstrap();
        server = new MinecraftServer(worldDir, singleplayer, System.out::println);
    }

    /** Starts a dedicated server: entrypoints, SERVER_STARTING, commands, SERVER_STARTED, then the tick loop. */
    public static Host dedicated(Path worldDir) {
        Host host = new Host(worldDir, false);
        host.entrypoints("main");
        host.startServer("dedicated");
        host.loop();
        return host;
    }

    /** The registries' contents, as the game's bootstrap does. */
    private static void bootstrap() {
        for (Class<?> c : new Class<?>[]{class_1802.class, class_1893.class, class_3417.class, class_1294.class, class_1299.class}) {
            try {
                Class.forName(c.getName(), true, Host.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates and runs the entrypoints of one kind of every fabric.mod.json on the classpath. */
    protected void entrypoints(String kind) {
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (InputStreamReader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(r).getAsJsonObject();
                }
                JsonObject entry = mod.getAsJsonObject("entrypoints");
                if (entry == null || !entry.has(kind)) continue;
                // Each entry is read as a plain class name and built with its no-argument
                // constructor. Fabric Loader also accepts an object entry carrying a value and an
                // adapter, and a Class::member value; neither form is handled by getAsString and
                // Class.forName here.
                for (JsonElement e : entry.getAsJsonArray(kind)) {
                    Object instance = Class.forName(e.getAsString()).getDeclaredConstructor().newInstance();
                    if (instance instanceof ModInitializer m) { m.onInitialize(); findPayloads(instance.getClass()); }
                    else if (instance instanceof net.fabricmc.api.ClientModInitializer c) c.onInitializeClient();
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }

    /** Finds the payload records beside a mod's entrypoint, so that "send" can build them by id. */
    private void findPayloads(Class<?> entry) throws IOException, ClassNotFoundException {
        Path root;
        try {
            root = Path.of(entry.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(f -> f.toString().endsWith(".class")).forEach(f -> names.add(root.relativize(f).toString()));
            }
        } else {
            try (java.util.jar.JarFile jar = new java.util.jar.JarFile(root.toFile())) {
                jar.stream().filter(j -> j.getName().endsWith(".class")).forEach(j -> names.add(j.getName()));
            }
        }
        for (String n : names) {
            String cls = n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.');
            Class<?> c;
            try {
                c = Class.forName(cls, false, entry.getClassLoader());
            } catch (LinkageError e) {
                continue;
            }
            if (!class_8710.class.isAssignableFrom(c) || c.isInterface()) continue;
            try {
                Object type = c.getField("TYPE").get(null);
                payloadClasses.put(((class_8710.class_9154<?>) type).id(), c);
            } catch (ReflectiveOperationException ignored) {
                // a payload without a TYPE field
            }
        }
    }

    protected void startServer(String environment) {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServer(server);
        // The registry access argument is null here. Fabric, unlike this host, passes a command
        // registry access to registration callbacks, so a callback that uses it to look up
        // registry entries gets null under this host.
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().dispatcher(), null, environment);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServer(server);
        print("[server] started on " + server.method_27050(net.minecraft.class_5218.field_24188));
    }

    /** Starts the server thread: lines and ticks, 20 ticks a second. */
    protected void loop() {
        thread = new Thread(() -> {
            long next = System.nanoTime();
            while (!stopped) {
                while (System.currentTimeMillis() >= waitUntil && !busy() && !stopped) {
                    Runnable r = lines.poll();
                    if (r == null) break;
                    r.run();
                }
                if (stopped) break;
                tick();
                next += 50_000_000L;
                long sleep = next - System.nanoTime();
                if (sleep > 0) {
                    try { Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L)); } catch (InterruptedException e) { return; }
                } else if (sleep < -1_000_000_000L) next = System.nanoTime(); // more than a second behind: skip, as the game does
            }
        }, "Server thread");
        thread.start();
    }

    /** True while input is still being played out over ticks; the next line waits for it. */
    protected boolean busy() { return false; }

    protected void tick() {
        server.tick(() -> ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server));
    }

    /** Runs one action line on the server thread and waits until it is done (a "wait" line is done when its time passed). */
    public void run(String line) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        lines.add(() -> {
            try {
                act(line.strip());
            } catch (RuntimeException e) {
                print("[error] " + line + ": " + e);
                e.printStackTrace(System.out);
            } finally {
                done.complete(null);
            }
        });
        if (Thread.currentThread() != thread) {
            done.join();
            if (stopped) return;
            // A line that takes time (wait, drag) is done once its time has passed.
            CompletableFuture<Void> after = new CompletableFuture<>();
            lines.add(() -> after.complete(null));
            after.join();
        }
    }

    /** Everything printed since the host started. */
    public List<String> output() { synchronized (output) { return new ArrayList<>(output); } }

    public MinecraftServer server() { return server; }

    public boolean stopped() { return stopped; }

    protected void print(String s) { System.out.println(s); }

    protected void act(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split(" ");
        String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
        if (line.startsWith("/")) {
            server.method_3734().method_44252(acting != null ? class_2168.of(acting) : server.method_3739(), line);
            return;
        }
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "as" -> {
                acting = w.length > 1 ? players.get(w[1]) : null;
                if (w.length > 1 && acting == null) print("[error] no player " + w[1]);
            }
            case "send" -> send(w[1], w.length > 2 ? line.substring(line.indexOf(w[1]) + w[1].length() + 1).split(" ") : new String[0]);
            case "say" -> {
                class_3222 p = player();
                server.method_3760().method_43514(net.minecraft.class_2561.method_43470("<" + p.getGameProfile().getName() + "> " + rest), false);
                // The message parameters are null here, unlike Fabric, which passes the parameters
                // of the message type to CHAT_MESSAGE listeners.
                ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(new class_7471(rest), p, null);
            }
            case "give" -> {
                net.minecraft.class_1792 item = class_7923.field_41178.get(class_2960.method_60654(w[1]));
                if (item == null) { print("[error] unknown item " + w[1]); return; }
                player().method_31548().method_7398(new class_1799(item, w.length > 2 ? Integer.parseInt(w[2]) : 1));
            }
            case "inv" -> {
                class_3222 p = player();
                StringBuilder sb = new StringBuilder("[inv " + p.getGameProfile().getName() + "]");
                for (int i = 0; i < p.method_31548().method_5439(); i++) {
                    class_1799 s = p.method_31548().method_5438(i);
                    if (!s.method_7960()) sb.append(' ').append(i).append('=').append(s.method_7947()).append(' ').append(s.method_7909())
                            .append(" \"").append(s.method_7964().getString()).append('"');
                }
                print(sb.toString());
            }
            case "use" -> {
                class_3222 p = player();
                p.method_6047().method_7909().method_7836(p.method_51469(), p, net.minecraft.class_1268.MAIN);
            }
            case "hold" -> {
                player().selectedSlot = Integer.parseInt(w[1]);
            }
            case "attack" -> {
                class_3222 p = player();
                net.minecraft.class_1297 e = p.method_51469().method_66347(UUID.fromString(w[1]));
                if (e instanceof net.minecraft.class_1309 living) living.die(new net.minecraft.class_1282(p));
                else print("[error] no living entity " + w[1]);
            }
            case "wait" -> waitUntil = System.currentTimeMillis() + Long.parseLong(w[1]);
            case "leave" -> disconnect(player(), "left the game");
            case "quit" -> stop();
            default -> print("[error] unknown line: " + line);
        }
    }

    protected class_3222 player() {
        if (acting == null) throw new IllegalStateException("no acting player (use: as NAME)");
        return acting;
    }

    /** A player connects with the offline-mode UUID of its name. */
    protected class_3222 join(String name, ClientLink link) { return join(name, link, p -> { }); }

    /** As join, with what the client sets up once connected, before the server's JOIN event. */
    protected class_3222 join(String name, ClientLink link, java.util.function.Consumer<class_3222> connected) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_3222 p = new class_3222(server, server.method_30002(), new GameProfile(uuid, name));
        p.field_13987 = new class_3244(p, reason -> disconnect(p, reason.getString()));
        p.link = link;
        players.put(name, p);
        server.method_3760().method_14571().add(p);
        print("[join] " + name + " " + uuid);
        connected.accept(p);
        // Only JOIN fires here. Fabric also fires ServerPlayConnectionEvents.INIT for a connecting
        // player before JOIN, so handlers registered only on INIT never run under this host.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.field_13987, payload -> ServerPlayNetworking.send(p, payload), server);
        return p;
    }

    private void join(String name) {
        join(name, new ClientLink() {
            @Override public boolean canReceive(class_2960 type) { return PayloadTypeRegistry.playS2C().has(type); }
            @Override public void receive(class_8710 payload) { print("[to " + name + "] " + show(payload)); }
        });
    }

    protected void disconnect(class_3222 p, String reason) {
        if (!server.method_3760().method_14571().remove(p)) return;
        players.remove(p.getGameProfile().getName());
        if (acting == p) acting = null;
        print("[disconnect] " + p.getGameProfile().getName() + ": " + reason);
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.field_13987, server);
    }

    /** The acting player's client sends a payload built from the arguments by its record components (or its one instance). */
    private void send(String id, String[] args) {
        class_3222 p = player();
        Class<?> cls = payloadClasses.get(class_2960.method_60654(id));
        if (cls == null || !PayloadTypeRegistry.playC2S().has(class_2960.method_60654(id))) { print("[error] no C2S payload " + id); return; }
        if (!cls.isRecord()) {
            // A payload without fields is one shared instance.
            try {
                if (!ServerPlayNetworking.receive(p, (class_8710) cls.getField("INSTANCE").get(null))) print("[error] no receiver for " + id);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        RecordComponent[] comps = cls.getRecordComponents();
        Object[] values = new Object[comps.length];
        Class<?>[] types = new Class<?>[comps.length];
        for (int i = 0; i < comps.length; i++) {
            types[i] = comps[i].getType();
            String a = i < args.length ? args[i] : "";
            if (types[i].isArray()) {
                String[] parts = a.replace("[", "").replace("]", "").split(",");
                Object arr = java.lang.reflect.Array.newInstance(types[i].getComponentType(), a.replaceAll("[\\[\\],]", "").isEmpty() ? 0 : parts.length);
                for (int j = 0; j < java.lang.reflect.Array.getLength(arr); j++) java.lang.reflect.Array.set(arr, j, value(types[i].getComponentType(), parts[j]));
                values[i] = arr;
            } else if (types[i] == List.class) {
                java.lang.reflect.Type el = ((java.lang.reflect.ParameterizedType) comps[i].getGenericType()).getActualTypeArguments()[0];
                List<Object> list = new ArrayList<>();
                for (String s : a.replace("[", "").replace("]", "").split(",")) if (!s.isEmpty()) list.add(value((Class<?>) el, s));
                values[i] = list;
            } else values[i] = value(types[i], a);
        }
        try {
            class_8710 payload = (class_8710) cls.getDeclaredConstructor(types).newInstance(values);
            if (!ServerPlayNetworking.receive(p, payload)) print("[error] no receiver for " + id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object value(Class<?> type, String s) {
        if (type == int.class || type == Integer.class) return Integer.parseInt(s);
        if (type == long.class || type == Long.class) return Long.parseLong(s);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(s) || s.equals("1");
        if (type == double.class || type == Double.class) return Double.parseDouble(s);
        if (type == String.class) return s;
        if (type == class_2960.class) return class_2960.method_60654(s);
        throw new IllegalArgumentException("Cannot build a " + type.getSimpleName() + " from a line");
    }

    /** A payload as text: records by their components, arrays and lists by their first ten elements. */
    public static String show(Object o) {
        if (o instanceof Record r) {
            StringBuilder sb = new StringBuilder(r.getClass().getSimpleName()).append('[');
            RecordComponent[] comps = r.getClass().getRecordComponents();
            for (int i = 0; i < comps.length; i++) {
                try {
                    comps[i].getAccessor().setAccessible(true);
                    sb.append(i > 0 ? ", " : "").append(comps[i].getName()).append('=').append(show(comps[i].getAccessor().invoke(r)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            return sb.append(']').toString();
        }
        if (o instanceof class_8710) return o.getClass().getSimpleName();
        List<Object> items = new ArrayList<>();
        if (o instanceof List<?> l) items.addAll(l);
        else if (o != null && o.getClass().isArray()) for (int i = 0; i < java.lang.reflect.Array.getLength(o); i++) items.add(java.lang.reflect.Array.get(o, i));
        else return String.valueOf(o);
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < Math.min(10, items.size()); i++) sb.append(i > 0 ? ", " : "").append(show(items.get(i)));
        return sb.append(items.size() > 10 ? ", ... (" + items.size() + ")]" : "]").toString();
    }

    /** Stops the server: SERVER_STOPPING, every player disconnects, SERVER_STOPPED. */
    public void stop() {
        if (stopped) return;
        // Between SERVER_STOPPING and SERVER_STOPPED this only disconnects players. The game's
        // server also saves and closes its worlds at that point.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServer(server);
        for (class_3222 p : new ArrayList<>(server.method_3760().method_14571())) disconnect(p, "Server closed");
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServer(server);
        print("[server] stopped");
        stopped = true;
    }

    /** Waits for the server thread to end. */
    public void join() throws InterruptedException { if (thread != null) thread.join(); }
}
