/*
 * Keeps sky-filling display entities for each player under one global mode and a per-player storm,
 * and creates, moves and restyles them only through server commands run at chosen positions.
 * setMode and populate build each player's list of Cube records, deferring most spawns into QUEUE
 * so that at most SPAWN_PER_TICK run per tick. tick drains that queue, moves shatter fragments and
 * visits each list in slices, so each cube is handled once every CHAOS_PERIOD ticks. startStorm
 * and stormTick run a parallel timed system with its own STORM_QUEUE and Storm records. summon
 * puts each new UUID in TRACKED before its command runs, and onEntityLoad schedules removal of
 * tagged entities missing from that set.
 */
package com.mitezo.server;

import com.mitezo.MiteZoMod;
import com.mitezo.net.NullFxPayload;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Blood Moon: кубы в небе через display-сущности.
 *
 * Хаос работает по срезам тика (tick % 10): каждый тик трогаем только ~1/10 кубов.
 * Спавн из очереди ограничен лимитом на тик. Сущности создаются и двигаются
 * командами /summon, /tp и /data.
 */
final class BloodCubes {

    /**
     * NONE stops population and chaos but not queue draining or fragment movement; NOISE_GIANT and
     * NOISE_CRACKED are the two giant modes that keep a centre in GIANT and emit sparks.
     */
    enum Mode {
        NONE, WHITE_ONE, BLACK_BIG, WHITE_BIG, BLACK_MANY, WHITE_MANY, MIX_SMALL,
        NOISE_GIANT, NOISE_CRACKED
    }

    /**
     * Written into the Tags of every summoned entity; onEntityLoad pairs it with TRACKED to find
     * entities this run did not create.
     */
    private static final String TAG = "mitezo_bm_cube";
    /**
     * One shared unseeded generator drives every random choice here, so results differ between
     * runs.
     */
    private static final Random RNG = new Random();

    /**
     * Number of fragments queued per player by shatter.
     */
    private static final int FRAGMENTS     = 90;
    /**
     * Applied separately to QUEUE and STORM_QUEUE, so up to 40 of each can run in one tick.
     */
    private static final int SPAWN_PER_TICK = 40;   // лимит спавна за тик
    /**
     * Also reused as the drifter teleport_duration and as the multiplier on drift velocity, so a
     * drifter's move spans exactly the gap between its visits.
     */
    private static final int CHAOS_PERIOD   = 10;   // каждый куб обрабатывается раз в 10 тиков
    /**
     * Each CHANCE value is a percent tested as RNG.nextInt(100) < value, so 35 passes for the 35
     * results 0 to 34.
     */
    private static final int CHANCE_SPIN   = 35;
    private static final int CHANCE_INVERT = 15;
    private static final int CHANCE_SNAP   = 20;
    /**
     * Percent of non-calm blocks and plates that become drifters when spawned.
     */
    private static final int DRIFTER_PERCENT = 60;
    /**
     * A box whose smallest side is below 0.5 counts as thin and may be rotated; a pane with depth
     * 0.1 qualifies, a 2-wide cube does not.
     */
    private static final double FLAT_LIMIT = 0.5;

    /**
     * One spawned entity plus the base size that morph scales from; calm cubes never move, noise
     * cubes only jitter, and item cubes keep their colour and get no centring offset.
     */
    private static final class Cube {
        final class_1297 entity;
        final double w, h, d;
        final boolean billboard, calm, noise, item;
        String color;
        boolean drifter;
        /**
         * Stays zero unless the cube is a drifter, which gets randomVel at spawn and again
         * whenever it leaves its bounds.
         */
        class_243 vel = class_243.field_1353;

        Cube(class_1297 entity, String color, double w, double h, double d,
             boolean billboard, boolean calm, boolean noise) {
            // Entities built through this constructor are treated as blocks, so item is false and
            // invert may change their colour.
            this(entity, color, w, h, d, billboard, calm, noise, false);
        }

        Cube(class_1297 entity, String color, double w, double h, double d,
             boolean billboard, boolean calm, boolean noise, boolean item) {
            this.entity = entity;
            this.color = color; this.w = w; this.h = h; this.d = d;
            this.billboard = billboard; this.calm = calm; this.noise = noise; this.item = item;
        }
    }

    /**
     * Moves by a fixed step; left starts at 30 and shatter sets step to one thirtieth of the path,
     * so the fragment reaches its end point after 30 moves, 60 ticks at one move per two ticks.
     */
    private static final class Fragment {
        final class_1297 entity;
        final class_243 step;
        int left = 30;
        Fragment(class_1297 entity, class_243 step) { this.entity = entity; this.step = step; }
    }

    /** UUID всех display-сущностей, созданных этим классом. */
    private static final Set<UUID> TRACKED = new HashSet<>();

    /**
     * Deferred spawn actions; emptied by clearEntities, so pending spawns from a replaced mode
     * never run.
     */
    private static final Deque<Runnable> QUEUE = new ArrayDeque<>();

    /**
     * A missing key makes tick call populate on slice 0, while a stored empty list is never
     * refilled until clearEntities removes it.
     */
    private static final Map<UUID, List<Cube>> CUBES = new HashMap<>();
    private static final Map<UUID, class_243> GIANT  = new HashMap<>();   // центр гиганта, не сдвигается

    /**
     * Fragments from shatter, moved by moveFragments and discarded only by clearEntities.
     */
    private static final List<Fragment> FRAGS = new ArrayList<>();
    /**
     * Read by tick, populate and sparks; changed only by setMode, clearAll and shatter.
     */
    private static Mode mode = Mode.NONE;

    private BloodCubes() {}

    /** Ставит режим и пересобирает куб/кучу у всех игроков. */
    static void setMode(MinecraftServer server, Mode next) {
        // Computed before anything is cleared so the GIANT decision depends only on the requested
        // mode.
        boolean nextIsGiant = next == Mode.NOISE_GIANT || next == Mode.NOISE_CRACKED;
        // Drops pending spawns and discards all cubes and fragments; storms and GIANT are left
        // alone here.
        clearEntities();
        if (!nextIsGiant) GIANT.clear();   // центр гиганта сохраняется только для режимов-гигантов
        mode = next;
        // With NONE nothing is rebuilt, and CUBES is now empty, so tick returns before visiting
        // any player.
        if (next == Mode.NONE) return;

        // Players in another dimension get no CUBES entry here and are filled later by tick once
        // they return.
        for (class_3222 p : server.method_3760().method_14571()) populate(server, p);
    }

    /** Сбрасывает всё. */
    static void clearAll() {
        // Unlike setMode this also ends storms and forgets every giant centre.
        clearEntities();
        clearStorms();
        GIANT.clear();
        mode = Mode.NONE;
    }

    /**
     * The queue is cleared first so that pending spawns cannot later create entities whose lists
     * are no longer in CUBES and would escape this cleanup.
     */
    private static void clearEntities() {
        QUEUE.clear();
        // discard also untracks each UUID, so a removed cube that loads again is caught by
        // onEntityLoad.
        for (List<Cube> list : CUBES.values()) for (Cube c : list) discard(c.entity);
        CUBES.clear();
        for (Fragment f : FRAGS) discard(f.entity);
        FRAGS.clear();
    }

    // --- тик -----------------------------------------------------------

    static void tick(MinecraftServer server) {
        // Drives all slicing and timing below; every schedule here is a modulo or comparison on
        // this value.
        int now = server.method_3780();

        // Очередь спавна и фрагменты обрабатываются всегда, даже при mode == NONE.
        for (int i = 0; i < SPAWN_PER_TICK && !QUEUE.isEmpty(); i++) QUEUE.poll().run();
        // Fragments move on even values of now only, so each one advances every second tick.
        if (!FRAGS.isEmpty() && now % 2 == 0) moveFragments(server);
        // Sparks run on one tick in ten, when now is a multiple of CHAOS_PERIOD, and only in the
        // two giant modes.
        if ((mode == Mode.NOISE_GIANT || mode == Mode.NOISE_CRACKED) && now % CHAOS_PERIOD == 0) sparks(server);

        // Queue, fragments and sparks above have already run, so NONE only skips population and
        // chaos.
        if (mode == Mode.NONE) return;

        // For now = 1234 the slice is 4, so this tick visits indices 4, 14, 24 and so on of every
        // list.
        int slice = now % CHAOS_PERIOD;
        for (class_3222 p : server.method_3760().method_14571()) {
            // Looked up by player UUID; a list exists from the moment populate stores it, even
            // while its queued spawns are pending.
            List<Cube> list = CUBES.get(p.method_5667());
            if (list == null) {
                // У игрока ещё нет кубов — наполняем раз в цикл, не каждый тик.
                if (slice == 0) populate(server, p);
                continue;
            }
            // Players outside that dimension keep their list but none of its cubes are touched
            // until they come back.
            if (p.method_51469().method_27983() != class_1937.field_25179) continue;
            // Drops cubes whose entity reports method_31481, so chaos never sends commands for
            // them. discard untracks the UUID, so a cube that was only unloaded is removed when it
            // loads again.
            list.removeIf(BloodCubes::dropGone);

            // Passed to chaos so every command for this player's cubes runs in the player's level.
            class_3218 level = p.method_51469();
            // Каждый куб — раз в CHAOS_PERIOD тиков, но разнесён по слайсам.
            for (int i = slice; i < list.size(); i += CHAOS_PERIOD) chaos(server, level, p, list.get(i));
        }
    }

    /**
     * Movement comes first, then an independent rescale roll, then a colour roll; each change is a
     * separate command.
     */
    private static void chaos(MinecraftServer server, class_3218 level, class_3222 p, Cube c) {
        // Noise-кубы только мелко дрожат: без поворота, смены цвета и перескоков.
        if (c.noise) {
            // 25% of visits nudge the entity; jitter(0.4) gives offsets from -0.2 to 0.2 on each
            // axis.
            if (RNG.nextInt(100) < 25)
                teleport(server, level, c.entity, c.entity.method_73189().method_1031(jitter(0.4), jitter(0.4), jitter(0.4)));
            return;
        }
        // Calm cubes skip all movement but still rescale and invert below.
        if (!c.calm) {
            if (c.drifter) {
                // vel is per tick and is multiplied by the ten ticks between visits; with
                // teleport_duration 10 the move blends over that gap, for example vel.x = 0.2
                // gives a 2-block step.
                class_243 to = c.entity.method_73189().method_1019(c.vel.method_1021(CHAOS_PERIOD));
                double dx = to.field_1352 - p.method_23317(), dz = to.field_1350 - p.method_23321();
                // A drifter that would end more than 150 blocks away horizontally, or less than 5
                // or more than 120 above the player, is placed afresh and given a new velocity.
                if (dx * dx + dz * dz > 150 * 150
                        || to.field_1351 < p.method_23318() + 5 || to.field_1351 > p.method_23318() + 120) {
                    to = skyPos(level, p, 25, 130, 12, 85, false);
                    c.vel = randomVel();
                }
                teleport(server, level, c.entity, to);
            } else if (RNG.nextInt(100) < CHANCE_SNAP) {
                teleport(server, level, c.entity, skyPos(level, p, 25, 130, 12, 85, false));
            }
        }
        // Spin rolls for every non-noise cube, calm ones included.
        if (RNG.nextInt(100) < CHANCE_SPIN) morph(server, level, c);
        // Item-кубы цвет не меняют.
        if (!c.item && RNG.nextInt(100) < CHANCE_INVERT) invert(server, level, c);
    }

    /**
     * Rescales from the stored base size rather than the current one, so repeated morphs never
     * compound.
     */
    private static void morph(MinecraftServer server, class_3218 level, Cube c) {
        // Thin blocks get a random rotation; everything else uses the identity quaternion
        // [0,0,0,1].
        double[] q = canSpin(c) ? randomQuat() : new double[]{0, 0, 0, 1};
        // factor lies in 0.4 to 2.2, so a 4-wide base becomes between 1.6 and 8.8 wide.
        double factor = 0.4 + RNG.nextDouble() * 1.8;
        double sx = c.w * factor, sy = c.h * factor, sz = c.d * factor;
        // Блок сдвигаем на повёрнутый полуразмер, чтобы он вращался вокруг своего центра.
        double[] t = c.item ? new double[]{0, 0, 0} : rotate(q, -sx / 2, -sy / 2, -sz / 2);

        // interpolation_duration 10 matches CHAOS_PERIOD, so the change finishes blending before
        // the cube's next visit.
        String nbt = String.format(Locale.ROOT,
                "{start_interpolation:0,interpolation_duration:10,transformation:"
                        + "{translation:[%.3ff,%.3ff,%.3ff],left_rotation:[%.4ff,%.4ff,%.4ff,%.4ff],"
                        + "scale:[%.3ff,%.3ff,%.3ff],right_rotation:[0.0f,0.0f,0.0f,1.0f]}}",
                t[0], t[1], t[2], q[0], q[1], q[2], q[3], sx, sy, sz);
        // The command runs at the entity's position and targets it by its method_5845 string.
        run(server, level, c.entity.method_73189(), "data merge entity " + c.entity.method_5845() + " " + nbt);
    }

    private static void invert(MinecraftServer server, class_3218 level, Cube c) {
        // Black becomes white and any other colour becomes black, so a red cube turns black and
        // then toggles between black and white.
        c.color = "black_concrete".equals(c.color) ? "white_concrete" : "black_concrete";
        // Only the block name is merged; transformation and position are unchanged.
        run(server, level, c.entity.method_73189(),
                "data merge entity " + c.entity.method_5845() + " {block_state:{Name:\"minecraft:" + c.color + "\"}}");
    }

    // --- наполнение под текущий режим ---------------------------------

    private static void populate(MinecraftServer server, class_3222 p) {
        // Nothing is stored when the player is elsewhere, so tick calls populate again on later
        // slice-0 ticks.
        class_3218 level = p.method_51469();
        if (level.method_27983() != class_1937.field_25179) return;

        // Filled directly by the single-entity modes and later by queued actions in many.
        List<Cube> list = new ArrayList<>();
        switch (mode) {
            // Side 16 is far above FLAT_LIMIT, so rotated has no effect; calm true keeps these
            // single cubes in place apart from morph and invert.
            case WHITE_ONE -> add(list, block(server, level,
                    skyPos(level, p, 80, 100, 35, 55, true), "white_concrete", 16, 16, 16, true, false, true));
            case BLACK_BIG -> add(list, block(server, level,
                    skyPos(level, p, 95, 115, 45, 65, true), "black_concrete", 70, 70, 70, true, false, true));
            case WHITE_BIG -> add(list, block(server, level,
                    skyPos(level, p, 95, 115, 45, 65, true), "white_concrete", 70, 70, 70, true, false, true));
            // Arguments are count, size range, max distance, colour flags, then pane and billboard
            // percents; with white false every cube here is black.
            case BLACK_MANY -> many(server, p, list, 100, 4, 12, 100, false, true, 20, 20);
            // white true and black false makes every cube white.
            case WHITE_MANY -> many(server, p, list, 200, 4, 14, 140, true, false, 20, 25);
            // Both flags set, so each cube picks white or black at random.
            case MIX_SMALL  -> many(server, p, list, 120, 2, 6, 90, true, true, 20, 25);
            // Giant modes spawn one item_display at once instead of queuing.
            case NOISE_GIANT -> add(list, giant(server, level, p, "noise_cube"));
            case NOISE_CRACKED -> add(list, giant(server, level, p, "noise_cube_cracked"));
            default -> {}
        }
        // Stored before queued spawns run; those actions add into this same list object.
        CUBES.put(p.method_5667(), list);
    }

    /**
     * Drops the null that block, giant and noisePlate return when summon fails.
     */
    private static void add(List<Cube> list, Cube c) { if (c != null) list.add(c); }

    /**
     * Sizes and kind are rolled now, but position and entity are made only when the queued action
     * runs, around the player's position at that moment.
     */
    private static void many(MinecraftServer server, class_3222 p, List<Cube> list, int count,
                             double minSize, double maxSize, double maxDist,
                             boolean white, boolean black, int panePercent, int billPercent) {
        for (int i = 0; i < count; i++) {
            // Only white gives all white, both flags give a coin flip, and neither gives all
            // black.
            final boolean isWhite = white && (!black || RNG.nextBoolean());
            // Uniform in [minSize, maxSize), for example 4 to 12 for BLACK_MANY.
            final double size = minSize + RNG.nextDouble() * (maxSize - minSize);
            // With 20 and 20 percents, 0 to 19 makes a pane, 20 to 39 a billboard and 40 to 99 a
            // full cube.
            final int roll = RNG.nextInt(100);
            // Red at 30% applies to panes and billboards; full cubes roll their own 10% below.
            final boolean red = RNG.nextInt(100) < 30;
            // Captures p and list; the action is skipped if the player is removed or has left by
            // the time it runs.
            QUEUE.add(() -> {
                if (p.method_31481() || p.method_51469().method_27983() != class_1937.field_25179) return;
                class_3218 level = p.method_51469();
                // maxDist is the per-mode range, from 90 to 140 blocks.
                class_243 pos = skyPos(level, p, 25, maxDist, 12, 85, false);
                String color = isWhite ? "white_concrete" : "black_concrete";
                Cube c;
                if (roll < panePercent) {
                    // Depth 0.1 is below FLAT_LIMIT, so panes get a random rotation; they are not
                    // calm and may drift.
                    c = block(server, level, pos, red ? "red_concrete" : color, size, size * (0.6 + RNG.nextDouble() * 0.8), 0.1, true, false, false);
                } else if (roll < panePercent + billPercent) {
                    // Рекламный щит.
                    double bw = size * (0.6 + RNG.nextDouble() * 2.9);
                    // Widths fall between 0.6 and 3.5 times size and heights between 0.4 and 2.5
                    // times size.
                    double bh = size * (0.4 + RNG.nextDouble() * 2.1);
                    // billboard true blocks rotation and adds the center billboard mode.
                    c = block(server, level, pos, red ? "red_concrete" : color, bw, bh, 0.05, false, true, false);
                } else {
                    // Full cubes have no side under FLAT_LIMIT, so they stay unrotated.
                    c = block(server, level, pos, RNG.nextInt(100) < 10 ? "red_concrete" : color, size, size, size, true, false, false);
                }
                // Because list is the object stored in CUBES, the new cube joins chaos on the next
                // matching slice.
                add(list, c);
            });
        }
    }

    /**
     * Гигант — item_display с моделью из ресурс-пака. Центр фиксируется в GIANT,
     * чтобы пересборка режима не двигала его.
     */
    private static Cube giant(MinecraftServer server, class_3218 level, class_3222 p, String model) {
        // A stored centre is reused, so rebuilding for the other giant mode puts the new model at
        // the same point.
        class_243 pos = GIANT.get(p.method_5667());
        if (pos == null) {
            // front true puts the giant within 50 degrees either side of the player's facing, 110
            // to 120 blocks away.
            pos = skyPos(level, p, 110, 120, 25, 40, true);
            GIANT.put(p.method_5667(), pos);
        }
        // Scale 55 on all axes; the summon happens immediately rather than through the queue.
        class_1297 e = summon(server, level, pos, "item_display", itemBody(model, 55));
        // Flagged calm and noise, so chaos only jitters it; the model name is kept in the colour
        // field.
        return e == null ? null : new Cube(e, model, 55, 55, 55, false, true, true);
    }

    /** Разбивает гиганта: звук, вспышка и разлёт осколков от его центра. */
    static void shatter(MinecraftServer server) {
        // Copied before the clear below because the centres are still needed for effects and
        // fragment origins.
        Map<UUID, class_243> origins = new HashMap<>(GIANT);
        // Removes the giant itself and any pending spawns; storms continue.
        clearEntities();
        GIANT.clear();
        mode = Mode.NONE;

        for (class_3222 p : server.method_3760().method_14571()) {
            class_3218 level = p.method_51469();
            class_243 origin = origins.get(p.method_5667());
            // Only players who had a giant and are in that dimension get the effects.
            if (origin == null || level.method_27983() != class_1937.field_25179) continue;

            // Three sounds at the player's position, with volumes 4, 4 and 3 and low pitches from
            // 0.4 to 0.6.
            level.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                    class_3417.field_14865, class_3419.field_15250, 4.0F, 0.5F);
            level.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                    class_3417.field_15081, class_3419.field_15250, 4.0F, 0.4F);
            level.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                    class_3417.field_15236, class_3419.field_15250, 3.0F, 0.6F);
            // The particle burst is placed at the giant's centre, not at the player.
            burst(server, level, origin);

            for (int i = 0; i < FRAGMENTS; i++) {
                // End points ring the player at 40 to 115 blocks horizontally and 8 to 78 above.
                double ang = RNG.nextDouble() * Math.PI * 2;
                double dist = 40 + RNG.nextDouble() * 75;
                double up = 8 + RNG.nextDouble() * 70;
                class_243 end = new class_243(p.method_23317() + Math.cos(ang) * dist, p.method_23318() + up,
                        p.method_23321() + Math.sin(ang) * dist);
                // Fragment scale falls between 2 and 10.
                double size = 2.0 + RNG.nextDouble() * 8.0;
                // One thirtieth of the path from origin to end, matching Fragment.left so the
                // final move lands on end.
                class_243 step = end.method_1020(origin).method_1021(1.0 / 30);
                // 90 fragments per player at 40 per tick take three ticks to appear for a single
                // player.
                QUEUE.add(() -> {
                    // Each fragment starts at the giant's centre, so they visibly fly outward from
                    // it.
                    class_1297 e = summon(server, level, origin, "item_display", itemBody("noise_cube_cracked", size));
                    if (e != null) FRAGS.add(new Fragment(e, step));
                });
            }
        }
    }

    /**
     * Six particle commands at one point; the explosion uses spread 25 and a small count, the
     * others spread 30 with hundreds of particles.
     */
    private static void burst(MinecraftServer server, class_3218 level, class_243 at) {
        particle(server, level, at, "minecraft:explosion_emitter", 25, 8, 0.00);
        particle(server, level, at, "minecraft:end_rod",       30, 500, 0.70);
        particle(server, level, at, "minecraft:electric_spark", 30, 400, 0.80);
        particle(server, level, at, "minecraft:reverse_portal", 30, 300, 0.40);
        particle(server, level, at, "minecraft:dust{color:[1.0,0.0,0.0],scale:4.0}", 30, 300, 0.00);
        particle(server, level, at, "minecraft:dust{color:[1.0,1.0,1.0],scale:4.0}", 30, 300, 0.00);
    }

    /** Искры вокруг центра гиганта. */
    private static void sparks(MinecraftServer server) {
        // Cracked mode uses a different particle and more of them, 60 instead of 25.
        boolean cracked = mode == Mode.NOISE_CRACKED;
        for (Map.Entry<UUID, class_243> entry : GIANT.entrySet()) {
            // Looked up by UUID each time; players who are offline give null and are skipped.
            class_3222 p = server.method_3760().method_14602(entry.getKey());
            if (p == null || p.method_51469().method_27983() != class_1937.field_25179) continue;
            particle(server, p.method_51469(), entry.getValue(),
                    cracked ? "minecraft:electric_spark" : "minecraft:end_rod", 22, cracked ? 60 : 25, 0.05);
        }
    }

    /**
     * The same spread is used on all three axes; force is appended to every particle command.
     */
    private static void particle(MinecraftServer server, class_3218 level, class_243 at,
                                 String type, double spread, int count, double speed) {
        run(server, level, at, String.format(Locale.ROOT,
                "particle %s %.2f %.2f %.2f %.2f %.2f %.2f %.3f %d force",
                type, at.field_1352, at.field_1351, at.field_1350, spread, spread, spread, speed, count));
    }

    /**
     * Each call advances every live fragment by one step along its straight path.
     */
    private static void moveFragments(MinecraftServer server) {
        // Counts only moved fragments, so a trail particle appears on every fourth one moved.
        int idx = 0;
        for (Fragment f : FRAGS) {
            // Exhausted or removed fragments are skipped and stay in FRAGS until clearEntities.
            if (f.left <= 0 || f.entity.method_31481()) continue;
            f.left--;
            // The level comes from the fragment's own entity rather than any player.
            class_3218 level = (class_3218) f.entity.method_73183();
            class_243 to = f.entity.method_73189().method_1019(f.step);
            teleport(server, level, f.entity, to);
            // The particle is placed at the new position, so it marks where the fragment is
            // heading.
            if (idx++ % 4 == 0) {
                particle(server, level, to, "minecraft:end_rod", 1.0, 2, 0.02);
            }
        }
    }

    // --- шторм ---------------------------------------------------------

    private static final class Storm {
        /**
         * end is the absolute value of now at which the storm stops; nextPulse starts at 0 so the
         * first stormTick sends the remaining time at once.
         */
        final int end;
        int nextWave;
        int nextPulse;
        /**
         * Every cube spawned for this storm, discarded together when it ends.
         */
        final List<Cube> cubes = new ArrayList<>();
        Storm(int end, int nextWave) {
            this.end = end; this.nextWave = nextWave; this.nextPulse = 0;
        }
    }

    /**
     * One storm per player UUID; startStorm refuses a second while one is mapped.
     */
    private static final Map<UUID, Storm> STORMS = new HashMap<>();
    /**
     * Separate from QUEUE so storm spawns survive setMode and are cleared only by clearStorms.
     */
    private static final Deque<Runnable> STORM_QUEUE = new ArrayDeque<>();

    static final int STORM_TICKS = 140;            // 7 сек
    private static final String STORM_PLATE_MODEL = "noise_plate";
    private static final String STORM_BIG_MODEL   = "noise_big";
    /**
     * A wave of four spawns every five ticks, starting two ticks after the storm begins.
     */
    private static final int STORM_WAVE_EVERY = 5;
    private static final int STORM_WAVE_SIZE  = 4;
    /**
     * Cluster size is fixed; these are queued once at storm start.
     */
    private static final int STORM_CLUSTER = 44;           // кубов в облаке перед игроком
    private static final int STORM_BIG     = 4;            // гигантов вокруг игрока

    /** Запускает шторм у игрока; false, если игрок не в верхнем мире или шторм уже идёт. */
    static boolean startStorm(MinecraftServer server, class_3222 p) {
        // Refuses when the player is in another dimension or already has a storm.
        if (p.method_51469().method_27983() != class_1937.field_25179 || STORMS.containsKey(p.method_5667())) return false;
        class_3218 level = p.method_51469();
        int now = server.method_3780();
        // For now = 1000 the storm ends at 1140 and the first wave comes at 1002.
        Storm storm = new Storm(now + STORM_TICKS, now + 2);
        STORMS.put(p.method_5667(), storm);
        // The client gets the full duration immediately; pulses then refresh it every 20 ticks.
        sendStorm(p, STORM_TICKS);
        level.method_60511(null, p.method_23317(), p.method_23318(), p.method_23321(),
                class_3417.field_14564, class_3419.field_15256, 4.0F, 0.5F);
        // Cluster and giants go into STORM_QUEUE and appear over the following ticks.
        queueCluster(server, p, storm);
        queueBig(server, p, storm);
        return true;
    }

    static void stormTick(MinecraftServer server) {
        // Очередь спавна шторма разгребается всегда.
        for (int i = 0; i < SPAWN_PER_TICK && !STORM_QUEUE.isEmpty(); i++) STORM_QUEUE.poll().run();
        // With no storms only queue draining happens.
        if (STORMS.isEmpty()) return;
        int now = server.method_3780();
        int slice = now % CHAOS_PERIOD;
        // An explicit iterator lets finished storms be removed while looping.
        Iterator<Map.Entry<UUID, Storm>> it = STORMS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Storm> entry = it.next();
            Storm storm = entry.getValue();
            class_3222 p = server.method_3760().method_14602(entry.getKey());
            // A storm ends when its player is missing, method_5805 returns false, the player is in
            // another dimension, or now reaches end.
            if (p == null || !p.method_5805() || p.method_51469().method_27983() != class_1937.field_25179 || now >= storm.end) {
                // Queued spawns for this storm then fail stormAlive, because STORMS no longer maps
                // the player to it.
                for (Cube c : storm.cubes) discard(c.entity);
                it.remove();
                // An offline player gets no message; others are sent 0 to end the effect.
                if (p != null) sendStorm(p, 0);
                continue;
            }
            // The next wave is timed from this tick, not from the previous schedule.
            if (now >= storm.nextWave) { spawnWave(server, p, storm); storm.nextWave = now + STORM_WAVE_EVERY; }
            // Sends end - now, for example 100 when now = 1040 and end = 1140.
            if (now >= storm.nextPulse) { sendStorm(p, storm.end - now); storm.nextPulse = now + 20; }
            // Storm cubes follow the same removal rule as mode cubes before chaos visits them.
            storm.cubes.removeIf(BloodCubes::dropGone);
            class_3218 level = p.method_51469();
            // Same slicing as tick, so storm cubes are also handled once per CHAOS_PERIOD ticks.
            for (int i = slice; i < storm.cubes.size(); i += CHAOS_PERIOD) chaos(server, level, p, storm.cubes.get(i));
        }
    }

    /**
     * The queue is cleared first so no pending action adds to a storm after its cubes are
     * discarded.
     */
    private static void clearStorms() {
        STORM_QUEUE.clear();
        for (Storm s : STORMS.values()) for (Cube c : s.cubes) discard(c.entity);
        STORMS.clear();
    }

    /** Отправляет клиенту оставшееся время шторма в тиках (0 — конец). */
    private static void sendStorm(class_3222 p, int ticks) {
        // Math.max keeps the value at 0 or above even if end has already passed.
        ServerPlayNetworking.send(p, new NullFxPayload(4,
                Math.max(0, ticks)));
    }

    /**
     * Compares by identity, so queued spawns from a finished storm do nothing even after the same
     * player starts a new one.
     */
    private static boolean stormAlive(class_3222 p, Storm s) {
        return STORMS.get(p.method_5667()) == s && !p.method_31481()
                && p.method_51469().method_27983() == class_1937.field_25179;
    }

    /** Облако кубов и шумовых плит вокруг точки перед игроком. */
    private static void queueCluster(MinecraftServer server, class_3222 p, Storm s) {
        // The cluster centre is 45 to 75 blocks ahead of the player and 22 to 45 above.
        class_243 center = skyPos(p.method_51469(), p, 45, 75, 22, 45, true);
        for (int i = 0; i < STORM_CLUSTER; i++) {
            // Member size 2 to 9; half become calm noise plates and half flat calm billboards.
            double size = 2.0 + RNG.nextDouble() * 7.0;
            boolean noisy = RNG.nextInt(100) < 50;
            boolean white = RNG.nextBoolean();
            // Members scatter up to 20 blocks horizontally and 13 vertically around the centre.
            class_243 at = center.method_1031(jitter(40), jitter(26), jitter(40));
            STORM_QUEUE.add(() -> {
                if (!stormAlive(p, s)) return;
                class_3218 level = p.method_51469();
                // Billboard pieces have depth 0.05 and widths 0.8 to 1.8 times size; both kinds
                // are calm, so they never move.
                Cube c = noisy
                        ? noisePlate(server, level, at, size, true)
                        : block(server, level, at, white ? "white_concrete" : "black_concrete",
                        size * (0.8 + RNG.nextDouble()), size * (0.5 + RNG.nextDouble()), 0.05,
                        false, true, true);
                if (c != null) s.cubes.add(c);
            });
        }
    }

    /** Большие item-кубы вокруг игрока, через один — перед взглядом. */
    private static void queueBig(MinecraftServer server, class_3222 p, Storm s) {
        for (int i = 0; i < STORM_BIG; i++) {
            double size = 22.0 + RNG.nextDouble() * 26.0;
            // Indices 0 and 2 are placed in front of the player, 1 and 3 anywhere around.
            boolean front = i % 2 == 0;
            STORM_QUEUE.add(() -> {
                if (!stormAlive(p, s)) return;
                class_3218 level = p.method_51469();
                // Chosen when the action runs, around the player's position then.
                class_243 pos = skyPos(level, p, 80, 125, 20, 55, front);
                class_1297 e = summon(server, level, pos, "item_display", itemBody(STORM_BIG_MODEL, size));
                // Marked calm, noise and item, so chaos only jitters these and never recolours
                // them.
                if (e != null) s.cubes.add(new Cube(e, STORM_BIG_MODEL, size, size, size, false, true, true, true));
            });
        }
    }

    private static void spawnWave(MinecraftServer server, class_3222 p, Storm s) {
        for (int i = 0; i < STORM_WAVE_SIZE; i++) {
            // Rolled when the wave is queued; the comments below give the split.
            int roll = RNG.nextInt(100);
            // Size 3 to 15.
            double size = 3.0 + RNG.nextDouble() * 12.0;
            boolean white = RNG.nextBoolean();
            STORM_QUEUE.add(() -> {
                if (!stormAlive(p, s)) return;
                class_3218 level = p.method_51469();
                class_243 pos = skyPos(level, p, 25, 120, 12, 80, false);
                String color = white ? "white_concrete" : "black_concrete";
                Cube c;
                if (roll < 50) {                                // 50% куб
                    // Not calm and not rotated, so 60% of these cubes drift.
                    c = block(server, level, pos, color, size, size, size, false, false, false);
                } else if (roll < 72) {                         // 22% рекламный щит
                    // Widths 0.6 to 3.0 times size, heights 0.4 to 2.0 times size.
                    c = block(server, level, pos, color, size * (0.6 + RNG.nextDouble() * 2.4),
                            size * (0.4 + RNG.nextDouble() * 1.6), 0.05, false, true, false);
                } else {                                        // 28% плита
                    // Wave plates are not calm and may drift.
                    c = noisePlate(server, level, pos, size * (0.8 + RNG.nextDouble() * 1.4), false);
                }
                if (c != null) s.cubes.add(c);
            });
        }
    }

    private static Cube noisePlate(MinecraftServer server, class_3218 level, class_243 pos,
                                   double size, boolean calm) {
        // Plate width 0.7 to 2.3 times size and height 0.5 to 1.7 times size, with a depth scale
        // of 1.
        double w = size * (0.7 + RNG.nextDouble() * 1.6);
        double h = size * (0.5 + RNG.nextDouble() * 1.2);
        // Calm plates never drift; others drift at DRIFTER_PERCENT.
        boolean drift = !calm && RNG.nextInt(100) < DRIFTER_PERCENT;
        String body = String.format(Locale.ROOT,
                "item:{id:\"minecraft:stone\",count:1,components:{\"minecraft:item_model\":\"mitezo:%s\"}},"
                        + "billboard:\"center\","
                        + "transformation:{translation:[0.0f,0.0f,0.0f],left_rotation:[0.0f,0.0f,0.0f,1.0f],"
                        + "scale:[%.3ff,%.3ff,1.0f],right_rotation:[0.0f,0.0f,0.0f,1.0f]},"
                        + "view_range:4.0f,brightness:{sky:15,block:15},teleport_duration:%d",
                STORM_PLATE_MODEL, w, h, drift ? CHAOS_PERIOD : 0);
        // Plates always face the viewer through billboard center.
        class_1297 e = summon(server, level, pos, "item_display", body);
        if (e == null) return null;
        // billboard and item are both true, so canSpin is false and morph uses no translation
        // offset.
        Cube c = new Cube(e, STORM_PLATE_MODEL, w, h, 1, true, calm, false, true);
        c.drifter = drift;
        if (drift) c.vel = randomVel();
        return c;
    }

    // --- математика ----------------------------------------------------

    /** Вращаются только тонкие блоки без billboard. */
    private static boolean canSpin(Cube c) {
        // Billboards and item models never spin; a box spins only if one side is under FLAT_LIMIT.
        return !c.billboard && !c.item && Math.min(c.w, Math.min(c.h, c.d)) < FLAT_LIMIT;
    }

    private static double jitter(double amp) {
        // Returns a value in [-amp/2, amp/2), so jitter(40) spans -20 to 20.
        return (RNG.nextDouble() - 0.5) * amp;
    }

    private static class_243 randomVel() {
        // Per-tick drift of up to 0.25 horizontally and 0.1 vertically per axis.
        return new class_243(jitter(0.5), jitter(0.2), jitter(0.5));
    }

    /** Случайный единичный кватернион (равномерное распределение). */
    private static double[] randomQuat() {
        // The squared components sum to (1 - u1) + u1 = 1, so the result is a unit quaternion.
        double u1 = RNG.nextDouble();
        double u2 = RNG.nextDouble() * Math.PI * 2;
        double u3 = RNG.nextDouble() * Math.PI * 2;
        double s = Math.sqrt(1 - u1), t = Math.sqrt(u1);
        return new double[]{s * Math.sin(u2), s * Math.cos(u2), t * Math.sin(u3), t * Math.cos(u3)};
    }

    /** Поворот вектора v кватернионом q = (u, w): v + w*t + u x t, где t = 2 u x v. */
    private static double[] rotate(double[] q, double vx, double vy, double vz) {
        // q holds the vector part first and the scalar w last, matching the [x,y,z,w] order in the
        // NBT.
        double ux = q[0], uy = q[1], uz = q[2], w = q[3];
        // With the identity quaternion u is zero, so t is zero and v comes back unchanged.
        double tx = 2 * (uy * vz - uz * vy);
        double ty = 2 * (uz * vx - ux * vz);
        double tz = 2 * (ux * vy - uy * vx);
        // In block and morph, v is minus half the scale, so the rotated box stays centred on the
        // entity's position.
        return new double[]{
                vx + w * tx + (uy * tz - uz * ty),
                vy + w * ty + (uz * tx - ux * tz),
                vz + w * tz + (ux * ty - uy * tx)};
    }

    /**
     * Точка в небе вокруг игрока (или перед взглядом при front). Если над точкой
     * нет открытого неба, дистанция сокращается; после 4 попыток берётся последняя.
     */
    private static class_243 skyPos(class_3218 level, class_3222 p, double minDist, double maxDist,
                                    double minUp, double maxUp, boolean front) {
        // Fallback directly above the player at maxUp, overwritten by the first attempt.
        class_243 last = p.method_73189().method_1031(0, maxUp, 0);
        // front uses the angle from p.method_36454() plus up to 50 degrees either way; otherwise
        // any direction.
        double base = front
                ? Math.toRadians(p.method_36454() + (RNG.nextDouble() * 100 - 50))
                : RNG.nextDouble() * Math.PI * 2;
        // The distance is rolled once and only shrinks on retries; the direction stays fixed.
        double dist = minDist + RNG.nextDouble() * (maxDist - minDist);
        for (int attempt = 0; attempt < 4; attempt++) {
            double x = p.method_23317() - Math.sin(base) * dist;
            double z = p.method_23321() + Math.cos(base) * dist;
            // Height is rerolled on every attempt between minUp and maxUp above the player.
            double y = p.method_23318() + minUp + RNG.nextDouble() * (maxUp - minUp);
            last = new class_243(x, y, z);
            // The loaded check uses the player's height; the sky is open where the ground's top is
            // at or below the chosen y. On each failure the distance shrinks: 100 → 70 → 49 → 34.3.
            // The fourth point is returned even if it also fails.
            if (level.method_22340(class_2338.method_49637(x, p.method_23318(), z))
                    && level.method_8624(class_2902.class_2903.field_13203, (int) Math.floor(x), (int) Math.floor(z)) <= y) return last;
            dist *= 0.7;
        }
        // Reached only when all four attempts fail the check.
        return last;
    }

    // --- спавн кубов ---------------------------------------------------

    private static Cube block(MinecraftServer server, class_3218 level, class_243 pos,
                                     String color, double sx, double sy, double sz,
                                     boolean rotated, boolean billboard, boolean calm) {
        // Случайный поворот только у тонких блоков без billboard.
        double[] q = (rotated && !billboard && Math.min(sx, Math.min(sy, sz)) < FLAT_LIMIT)
                ? randomQuat() : new double[]{0, 0, 0, 1};
        // Centres the scaled box on the spawn point whatever the rotation.
        double[] t = rotate(q, -sx / 2, -sy / 2, -sz / 2);
        // Calm blocks never drift; others drift at DRIFTER_PERCENT.
        boolean drift = !calm && RNG.nextInt(100) < DRIFTER_PERCENT;

        // teleport_duration is 10 for drifters so their moves blend, and 0 for the rest so snaps
        // are instant.
        String body = String.format(Locale.ROOT,
                "block_state:{Name:\"minecraft:%s\"},"
                        + "%s"
                        + "transformation:{translation:[%.3ff,%.3ff,%.3ff],left_rotation:[%.4ff,%.4ff,%.4ff,%.4ff],"
                        + "scale:[%.3ff,%.3ff,%.3ff],right_rotation:[0.0f,0.0f,0.0f,1.0f]},"
                        + "view_range:4.0f,brightness:{sky:15,block:15},teleport_duration:%d",
                color, billboard ? "billboard:\"center\"," : "",
                t[0], t[1], t[2], q[0], q[1], q[2], q[3], sx, sy, sz,
                drift ? CHAOS_PERIOD : 0);

        // Returns null if summon cannot find the entity afterwards.
        class_1297 e = summon(server, level, pos, "block_display", body);
        if (e == null) return null;
        // Stores the unscaled spawn size, which morph later multiplies.
        Cube c = new Cube(e, color, sx, sy, sz, billboard, calm, false);
        c.drifter = drift;
        if (drift) c.vel = randomVel();
        return c;
    }

    /**
     * The model must exist in the mitezo resource namespace. Scale is the same on all three
     * axes.
     */
    private static String itemBody(String model, double size) {
        // A fixed teleport_duration of 3 is used for giants, storm giants and fragments, which are
        // moved every few ticks.
        return String.format(Locale.ROOT,
                "item:{id:\"minecraft:stone\",count:1,components:{\"minecraft:item_model\":\"mitezo:%s\"}},"
                        + "transformation:{translation:[0.0f,0.0f,0.0f],left_rotation:[0.0f,0.0f,0.0f,1.0f],"
                        + "scale:[%.3ff,%.3ff,%.3ff],right_rotation:[0.0f,0.0f,0.0f,1.0f]},"
                        + "view_range:4.0f,brightness:{sky:15,block:15},teleport_duration:3",
                model, size, size, size);
    }

    /** UUID в NBT-форме int-массива. */
    static String uuidNbt(UUID id) {
        // Splits the 128-bit UUID into four 32-bit ints, high half first; the casts can make parts
        // negative, for example 0xFFFFFFFF becomes -1.
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return String.format(Locale.ROOT, "[I;%d,%d,%d,%d]",
                (int) (most >>> 32), (int) most,
                (int) (least >>> 32), (int) least);
    }

    /** Спавнит сущность через /summon с заранее заданным UUID и находит её в мире. */
    private static class_1297 summon(MinecraftServer server, class_3218 level,
                                     class_243 pos, String type, String body) {
        // The UUID is chosen here so the entity can be found by it right after the command runs.
        UUID uuid = UUID.randomUUID();
        // Tracked before running the command so onEntityLoad does not remove the new entity while
        // it is being created.
        TRACKED.add(uuid);
        String cmd = String.format(Locale.ROOT,
                "summon minecraft:%s %.3f %.3f %.3f {UUID:%s,Tags:[\"%s\"],%s}",
                type, pos.field_1352, pos.field_1351, pos.field_1350, uuidNbt(uuid), TAG, body);
        run(server, level, pos, cmd);
        // If the lookup finds nothing, the UUID is untracked, the command is logged, and callers
        // get null.
        class_1297 e = level.method_66347(uuid);
        if (e == null) {
            TRACKED.remove(uuid);
            MiteZoMod.LOGGER.error("BloodMoon: /summon не создал куб. Команда: {}", cmd);
        }
        return e;
    }

    /** Двигает сущность через /tp. */
    static void teleport(MinecraftServer server, class_3218 level, class_1297 e, class_243 to) {
        // Coordinates use Locale.ROOT so decimals always use a dot.
        run(server, level, to, String.format(Locale.ROOT, "tp %s %.3f %.3f %.3f",
                e.method_5845(), to.field_1352, to.field_1351, to.field_1350));
    }

    static void run(MinecraftServer server, class_3218 level, class_243 at, String cmd) {
        // Command source built from the server's own source, set to the given level and position.
        class_2168 source = server.method_3739()
                .method_9227(level)
                .method_9208(at)
                .method_9217();
        // Commands run synchronously, so the summon lookup that follows can see the new entity.
        server.method_3734().method_44252(source, cmd);
    }

    private static void discard(class_1297 e) {
        // Untracks first, then removes the entity only if method_31481 reports it still present.
        if (e == null) return;
        TRACKED.remove(e.method_5667());
        if (!e.method_31481()) e.method_31472();
    }

    /** A cube whose entity is gone is discarded, so its UUID is untracked, and leaves its list. */
    private static boolean dropGone(Cube c) {
        // Cubes still present are kept; gone ones are untracked and filtered out by removeIf.
        if (!c.entity.method_31481()) return false;
        discard(c.entity);
        return true;
    }

    /**
     * Called for every loaded entity; only tagged entities are checked against TRACKED.
     */
    static void onEntityLoad(class_1297 entity, class_3218 level) {
        // Сущности с нашим тегом, которых нет в TRACKED, удаляются.
        if (entity.method_5752().contains(TAG) && !TRACKED.contains(entity.method_5667())) {
            // Removal is handed to the server's executor instead of happening inside the load
            // callback.
            level.method_8503().execute(entity::method_31472);
        }
    }
}
