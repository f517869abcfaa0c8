package standin;

// Stand-in of the game's launcher, server and client for running the mod here (not the game's code).

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ClientLink;
import net.minecraft.class_1041;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9779;

/**
 * Stand-in of the game's client for running the mod here (not the game's code): the main and then the client
 * entrypoints, the server on the world, and the local player joined with its client connection. Server and client tick
 * on one thread, and every tick (and after every input line) the HUD and the current screen are drawn into an
 * 854x480 frame at GUI scale 2.
 */
public final class ClientHost extends Host {
    private static final int WIDTH = 854, HEIGHT = 480, SCALE = 2;
    private final class_310 client = new class_310(new class_1041(WIDTH, HEIGHT, SCALE));
    private final String name;
    private class_3222 local;
    private BufferedImage frame = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private List<String> texts = List.of();
    private final Set<String> renderErrors = new java.util.HashSet<>();
    private int mouseX, mouseY;
    /** Input spread over the coming ticks, one step a tick (a drag). */
    private final java.util.ArrayDeque<Runnable> steps = new java.util.ArrayDeque<>();

    private ClientHost(Path world, boolean singleplayer, String name) {
        super(world, singleplayer);
        this.name = name;
    }

    /** Starts the client: a single-player (integrated) server, or a dedicated one the client connects to. */
    public static ClientHost start(Path world, Path config, String name, boolean singleplayer) {
        FabricLoader.setConfigDir(config);
        ClientHost host = new ClientHost(world, singleplayer, name);
        host.entrypoints("main");
        host.entrypoints("client");
        host.startServer(singleplayer ? "integrated" : "dedicated");
        host.connect();
        host.loop();
        return host;
    }

    public class_310 client() { return client; }

    /** The last frame. */
    public BufferedImage frame() { return frame; }

    /** The strings drawn in the last frame. */
    public List<String> texts() { return texts; }

    /** The local player joins: its client connection and the client's player and world. */
    private void connect() {
        local = join(name, new ClientLink() {
            @Override public boolean canReceive(class_2960 type) { return ClientPlayNetworking.canReceive(type); }
            @Override public void receive(class_8710 payload) {
                print("[to " + name + "] " + show(payload));
                client.execute(() -> ClientPlayNetworking.receive(client, payload));
            }
        }, p -> {
            client.field_1687 = new class_638(server.method_30611());
            client.field_1724 = new class_746(p.getGameProfile(), p.method_31548());
            ClientPlayNetworking.toServer = payload -> server.execute(() -> ServerPlayNetworking.receive(p, payload));
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new net.minecraft.class_634(), ClientPlayNetworking::send, client);
        });
        acting = local;
    }

    @Override
    protected void disconnect(class_3222 p, String reason) {
        if (p == local && client.field_1755 != null) {
            // The screen closes while the connection still stands; what it sends arrives first.
            client.method_1507(null);
            server.runTasks();
        }
        super.disconnect(p, reason);
        if (p != local) return;
        ClientPlayNetworking.toServer = null;
        client.field_1724 = null;
        client.field_1687 = null;
    }

    @Override
    protected boolean busy() { return !steps.isEmpty(); }

    @Override
    protected void tick() {
        Runnable step = steps.poll();
        if (step != null) step.run();
        super.tick();
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        render();
    }

    /** Draws the HUD, then the current screen, into a new frame. */
    private void render() {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        class_332 g = new class_332(img, SCALE, client.field_1772);
        try {
            if (client.field_1724 != null) HudElementRegistry.all().values().forEach(e -> e.render(g, new class_9779()));
            class_437 screen = client.field_1755;
            if (screen != null) screen.renderWithTooltip(g, mouseX, mouseY, 0f);
            g.finish();
        } catch (RuntimeException e) {
            if (renderErrors.add(String.valueOf(e))) {
                print("[error] render: " + e);
                e.printStackTrace(System.out);
            }
        }
        frame = img;
        texts = new ArrayList<>(g.texts);
    }

    @Override
    protected void act(String line) {
        String[] w = line.split(" ");
        class_437 screen = client.field_1755;
        boolean right = line.endsWith(" right");
        switch (w[0]) {
            case "as" -> {
                if (w.length > 1) super.act(line);
                else acting = local;
                return;
            }
            case "rejoin" -> {
                disconnect(local, "rejoining");
                connect();
            }
            case "key" -> {
                int code = Integer.parseInt(w[1]);
                if (screen != null) screen.method_25404(new class_11908(code, 0, 0));
                else for (class_304 k : KeyBindingHelper.all()) if (k.boundKey().method_1444() == code) k.press();
            }
            case "char" -> {
                String text = line.substring(5);
                for (int i = 0; i < text.length() && client.field_1755 != null; i++) client.field_1755.method_25400(new class_11905(text.charAt(i), 0));
            }
            case "click" -> {
                if (screen == null) { print("[error] no screen to click"); return; }
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
                class_11909 c = new class_11909(mouseX, mouseY, right ? 1 : 0);
                screen.method_25402(c, false);
                if (client.field_1755 == screen) screen.method_25406(c);
            }
            case "drag" -> {
                if (screen == null) { print("[error] no screen to drag on"); return; }
                int x1 = Integer.parseInt(w[1]), y1 = Integer.parseInt(w[2]), x2 = Integer.parseInt(w[3]), y2 = Integer.parseInt(w[4]);
                int button = right ? 1 : 0;
                screen.method_25402(new class_11909(x1, y1, button), false);
                // The mouse moves a quarter of the way each tick, then is released: the drag takes five ticks.
                for (int i = 1; i <= 4; i++) {
                    double x = x1 + (x2 - x1) * i / 4.0, y = y1 + (y2 - y1) * i / 4.0, dx = (x2 - x1) / 4.0, dy = (y2 - y1) / 4.0;
                    steps.add(() -> {
                        screen.method_25403(new class_11909(x, y, button), dx, dy);
                        mouseX = (int) x;
                        mouseY = (int) y;
                    });
                }
                steps.add(() -> screen.method_25406(new class_11909(x2, y2, button)));
                waitUntil = System.currentTimeMillis() + 5 * 50;
            }
            case "scroll" -> {
                if (screen == null) { print("[error] no screen to scroll"); return; }
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
                screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(w[3]));
            }
            case "shot" -> {
                try {
                    Path file = Path.of(w[1]).toAbsolutePath();
                    if (file.getParent() != null) Files.createDirectories(file.getParent());
                    ImageIO.write(frame, "png", file.toFile());
                    print("[shot] " + file);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return;
            }
            default -> {
                super.act(line);
                return;
            }
        }
        render();
    }
}
