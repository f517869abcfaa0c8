package com.mitezo.server;

import com.mitezo.MiteZoMod;
import com.mitezo.net.NullFxPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Кубы Null: «квадрат» (чёрные кубы перед игроком) и «рой» (белые кубики, кружащие вокруг
 * игрока). Пока событие живо, клиенту раз в полсекунды обновляется оверлей null_cubes.
 */
public final class NullEvents {

    /**
     * Tag on every summoned cube; onEntityLoad removes tagged entities that TRACKED does not list,
     * such as ones left in saved chunks.
     */
    private static final String TAG = "mitezo_null_cube";

    /**
     * The square is SQUARE_SIDE × SQUARE_SIDE cubes, one block apart, SQUARE_DIST blocks in front
     * of the player's eyes. It lives 10 seconds.
     */
    private static final int SQUARE_SIDE = 5;
    private static final double SQUARE_CUBE = 0.9;
    private static final double SQUARE_DIST = 8.0;
    private static final int SQUARE_TICKS = 20 * 10;
    private static final int SQUARE_PERCENT = 45;

    /**
     * The swarm is a ring of SWARM_COUNT small cubes SWARM_RADIUS blocks around the player. It
     * turns once every SWARM_TURN_TICKS and lives 15 seconds.
     */
    private static final int SWARM_COUNT = 24;
    private static final double SWARM_CUBE = 0.35;
    private static final double SWARM_RADIUS = 3.5;
    private static final int SWARM_TURN_TICKS = 100;
    private static final int SWARM_TICKS = 20 * 15;
    private static final int SWARM_PERCENT = 70;

    /**
     * The swarm moves every MOVE_EVERY ticks; its cubes are summoned with the same
     * teleport_duration, so the client spreads each jump over that span.
     */
    private static final int MOVE_EVERY = 2;
    /**
     * NullOverlay fades after 1.5 s (30 ticks) without a refresh, so 10 ticks keeps it up.
     */
    private static final int PULSE_EVERY = 10;

    private static final class Event {
        final UUID player; final int session; final int spawn; final int life; final int percent;
        final boolean swarm;
        final List<class_1297> cubes = new ArrayList<>();
        Event(UUID player, int session, int spawn, int life, int percent, boolean swarm) {
            this.player = player; this.session = session; this.spawn = spawn;
            this.life = life; this.percent = percent; this.swarm = swarm;
        }
    }

    /** Одно событие на игрока; новое заменяет прежнее. */
    private static final Map<UUID, Event> EVENTS = new HashMap<>();
    /**
     * UUIDs of cubes this class summoned and has not yet discarded.
     */
    private static final Set<UUID> TRACKED = new HashSet<>();

    private NullEvents() {}

    static void tick(MinecraftServer server) {
        if (EVENTS.isEmpty()) return;
        int now = server.method_3780();
        for (Iterator<Event> it = EVENTS.values().iterator(); it.hasNext();) {
            Event e = it.next();
            class_3222 p = NullDirector.find(server, e.player);
            e.cubes.removeIf(c -> c.method_31481());
            // The event ends if its player left or died, started another session, left the
            // overworld, all its cubes were removed, or it outlived its life.
            boolean gone = p == null || !p.method_5805()
                    || !NullSession.same(p, e.session)
                    || p.method_51469().method_27983() != class_1937.field_25179
                    || e.cubes.isEmpty()
                    || now - e.spawn > e.life;
            if (gone) { end(p, e); it.remove(); continue; }
            if ((now - e.spawn) % PULSE_EVERY == 0) sendCubes(p, e.percent);
            if (e.swarm && now % MOVE_EVERY == 0) orbit(server, p, e, now);
        }
    }

    /** Чёрный квадрат из кубов перед взглядом игрока; false — не верхний мир или точка не загружена. */
    public static boolean spawnSquare(MinecraftServer server, class_3222 player) {
        class_3218 level = player.method_51469();
        if (level.method_27983() != class_1937.field_25179) return false;
        float yaw = player.method_36454();
        double ang = Math.toRadians(yaw);
        // Forward is (-sin, cos) in the game's yaw convention, where yaw 0 faces +z; right is the
        // horizontal perpendicular (cos, sin).
        double fx = -Math.sin(ang), fz = Math.cos(ang);
        double rx = Math.cos(ang), rz = Math.sin(ang);
        class_243 center = player.method_33571().method_1031(fx * SQUARE_DIST, 0, fz * SQUARE_DIST);
        if (!level.method_22340(class_2338.method_49637(center.field_1352, center.field_1351, center.field_1350))) return false;

        Event e = begin(server, player, SQUARE_TICKS, SQUARE_PERCENT, false);
        double half = (SQUARE_SIDE - 1) / 2.0;
        for (int i = 0; i < SQUARE_SIDE; i++) {
            for (int j = 0; j < SQUARE_SIDE; j++) {
                double side = i - half, up = j - half;
                class_243 pos = center.method_1031(rx * side, up, rz * side);
                // Each cube takes the player's yaw, so the square stands square to the view.
                class_1297 c = cube(server, level, pos, "black_concrete", SQUARE_CUBE, yaw, 0);
                if (c != null) e.cubes.add(c);
            }
        }
        return start(player, e);
    }

    /** Белый рой кубиков вокруг игрока; false — не верхний мир, точка не загружена или ни один куб не создан. */
    public static boolean spawnSwarm(MinecraftServer server, class_3222 player) {
        class_3218 level = player.method_51469();
        if (level.method_27983() != class_1937.field_25179) return false;
        if (!level.method_22340(class_2338.method_49637(player.method_23317(), player.method_23318(), player.method_23321()))) return false;

        Event e = begin(server, player, SWARM_TICKS, SWARM_PERCENT, true);
        int now = server.method_3780();
        for (int i = 0; i < SWARM_COUNT; i++) {
            class_1297 c = cube(server, level, ringPos(player, i, SWARM_COUNT, now), "white_concrete",
                    SWARM_CUBE, 0f, MOVE_EVERY);
            if (c != null) e.cubes.add(c);
        }
        return start(player, e);
    }

    /** Ends any earlier event of the player and registers a new, still empty one. */
    private static Event begin(MinecraftServer server, class_3222 player, int life, int percent, boolean swarm) {
        Event old = EVENTS.remove(player.method_5667());
        if (old != null) end(player, old);
        Event e = new Event(player.method_5667(), NullSession.current(player), server.method_3780(),
                life, percent, swarm);
        EVENTS.put(e.player, e);
        return e;
    }

    /** An event without a single cube is dropped and counts as a failed spawn. */
    private static boolean start(class_3222 player, Event e) {
        if (e.cubes.isEmpty()) {
            EVENTS.remove(e.player);
            return false;
        }
        sendCubes(player, e.percent);
        return true;
    }

    private static void orbit(MinecraftServer server, class_3222 p, Event e, int now) {
        class_3218 level = p.method_51469();
        int n = e.cubes.size();
        // The ring is spread over the cubes still alive, so it stays even when some are gone.
        for (int i = 0; i < n; i++) BloodCubes.teleport(server, level, e.cubes.get(i), ringPos(p, i, n, now));
    }

    /**
     * Place of cube i of n on the ring at tick now. The ring follows the player; heights step
     * through four levels from 0.4 to 1.75 blocks above the feet.
     */
    private static class_243 ringPos(class_3222 p, int i, int n, int now) {
        double ang = Math.PI * 2 * ((double) i / n + (double) now / SWARM_TURN_TICKS);
        return new class_243(p.method_23317() - Math.sin(ang) * SWARM_RADIUS,
                p.method_23318() + 0.4 + (i % 4) * 0.45,
                p.method_23321() + Math.cos(ang) * SWARM_RADIUS);
    }

    private static void end(class_3222 p, Event e) {
        for (class_1297 c : e.cubes) discard(c);
        e.cubes.clear();
        // A 0 switches the overlay off at once instead of waiting for the fade.
        if (p != null) sendCubes(p, 0);
    }

    /** Отправляет клиенту силу оверлея null_cubes в процентах (0 — выкл). */
    private static void sendCubes(class_3222 p, int percent) {
        ServerPlayNetworking.send(p, new NullFxPayload(1, percent));
    }

    // --- спавн кубов ---------------------------------------------------

    private static class_1297 cube(MinecraftServer server, class_3218 level, class_243 pos,
                                   String color, double size, float yaw, int teleportTicks) {
        // Shifted by half its size so the cube sits centred on pos.
        double t = -size / 2;
        String body = String.format(Locale.ROOT,
                "block_state:{Name:\"minecraft:%s\"},Rotation:[%.2ff,0.0f],"
                        + "transformation:{translation:[%.3ff,%.3ff,%.3ff],left_rotation:[0.0f,0.0f,0.0f,1.0f],"
                        + "scale:[%.3ff,%.3ff,%.3ff],right_rotation:[0.0f,0.0f,0.0f,1.0f]},"
                        + "view_range:4.0f,brightness:{sky:15,block:15},teleport_duration:%d",
                color, yaw, t, t, t, size, size, size, teleportTicks);
        return summon(server, level, pos, "block_display", body);
    }

    private static class_1297 summon(MinecraftServer server, class_3218 level,
                                     class_243 pos, String type, String body) {
        UUID uuid = UUID.randomUUID();
        // Registered before the command runs so that onEntityLoad, reached during the summon,
        // keeps this entity.
        TRACKED.add(uuid);
        String cmd = String.format(Locale.ROOT,
                "summon minecraft:%s %.3f %.3f %.3f {UUID:%s,Tags:[\"%s\"],%s}",
                type, pos.field_1352, pos.field_1351, pos.field_1350, BloodCubes.uuidNbt(uuid), TAG, body);
        BloodCubes.run(server, level, pos, cmd);
        class_1297 e = level.method_66347(uuid);
        if (e == null) {
            TRACKED.remove(uuid);
            MiteZoMod.LOGGER.error("Null: /summon не создал куб. Команда: {}", cmd);
        }
        return e;
    }

    private static void discard(class_1297 entity) {
        if (entity == null) return;
        TRACKED.remove(entity.method_5667());
        if (!entity.method_31481()) entity.method_31472();
    }

    /** Убирает все кубы, чтобы ни один не попал в сохранение чанков. */
    static void clearAll(MinecraftServer server) {
        for (Event e : EVENTS.values()) end(NullDirector.find(server, e.player), e);
        EVENTS.clear();
        TRACKED.clear();
    }

    /**
     * Unlike clearAll(), this forgets events without removing their entities.
     */
    static void reset() {
        EVENTS.clear();
        TRACKED.clear();
    }

    static void onEntityLoad(class_1297 entity, class_3218 level) {
        if (!entity.method_5752().contains(TAG)) return;
        if (TRACKED.contains(entity.method_5667())) return;
        // Removal is queued on the server executor instead of being done inside the load callback.
        level.method_8503().execute(entity::method_31472);
    }
}
