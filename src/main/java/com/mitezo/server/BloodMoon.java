/*
 * Runs a two-phase night event in one dimension, tracked by static state that a server tick loop
 * drives through tick(). Every 20 ticks refresh() either ends an active event once BloodTimeline's
 * duration has passed, or checks whether the saved schedule calls for a start. While active, the
 * tick loop spawns hordes and extra mobs around players, arms mobs as they load, and thins out
 * some others. In phase 2 it also steps BloodCubes through a timed sequence. Start and fired days
 * persist to a JSON file in the world folder, and clients get the phase and elapsed time through
 * NullFxPayload.
 */
package com.mitezo.server;

import com.mitezo.MiteZoMod;
import com.mitezo.ach.Achievement;
import com.mitezo.bloodmoon.BloodTimeline;
import com.mitezo.econ.EconManager;
import com.mitezo.net.NullFxPayload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public final class BloodMoon {

    /**
     * The phase is picked by days since nullDay: exactly 4 gives phase 1, exactly 8 gives phase 2,
     * and every other day starts nothing.
     */
    private static final int PHASE1_DAY = 4, PHASE2_DAY = 8;
    /**
     * An automatic start happens only when the time of day is in [START_TICK, START_TICK +
     * START_WINDOW), that is 15000 to 16199.
     */
    static final int START_TICK = 15000;
    private static final int START_WINDOW = 1200;



    /**
     * 0 means inactive; begin() only ever sets 1 or 2.
     */
    private static int phase = 0;
    /**
     * The overworld's method_75260 time at begin(); elapsed event time is always measured from it.
     */
    private static long startGame = 0;



    /**
     * Seconds into a phase-2 event. They must stay ascending, because runTimeline walks them with
     * one cursor, and each value needs a matching case in runStep.
     */
    private static final int[] STEPS = {32, 51, 90, 110, 123, 136, 149, 161, 188, 191, 213, 230};

    private static final int HORDE_FIRST_DELAY = 100;
    private static final int HORDE_EVERY_TICKS = 300;
    /**
     * Inclusive range, so a horde rolls 6 to 11 zombies before the cap.
     */
    private static final int HORDE_MIN = 6, HORDE_MAX = 11;
    private static final double HORDE_DIST = 20;
    /**
     * Limit on field_6051 mobs near one player; a horde only fills the gap up to this number.
     */
    private static final int HORDE_CAP = 40;
    private static final double ZOMBIE_SPEED = 0.345;

    private static final double ARMOR_PIECE_CHANCE = 0.85;

    /**
     * A passive mob is never removed while a player is within this distance.
     */
    private static final double PASSIVE_PLAYER_SAFE = 24;
    /**
     * Minimum gap, in ticks, between recorded loads in one chunk before a passive mob there may be
     * removed.
     */
    private static final int CHUNK_BURST_TICKS = 200;

    private static final boolean BOOST_ENABLED = true;
    private static final int BOOST_EVERY_TICKS = 80;
    private static final int BOOST_CAP = 10;

    private static final int SYNC_EVERY_TICKS = 40;

    private static final double SHATTER_KILL_RADIUS = 50;

    private static final Random RNG = new Random();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Chunk key, packed by maybeRemovePassive, mapped to the time of the last passive-mob load
     * seen in that chunk.
     */
    private static final Map<Long, Long> STAMPS = new HashMap<>();
    /**
     * What each player was last told: whether the event is shown, and the server tick of that
     * send.
     */
    private static final Map<UUID, Boolean> SENT = new HashMap<>();
    private static final Map<UUID, Integer> SENT_TICK = new HashMap<>();

    /**
     * Persisted schedule. nullDay stays -1 until first recorded; fired lists days that already
     * started an event, so a day never triggers twice.
     */
    private static final class Data {
        long nullDay = -1;
        List<Long> fired = new ArrayList<>();
    }
    private static Data data;
    private static Path dataFile;

    private BloodMoon() {}

    public static boolean isActive() { return phase > 0; }
    public static int phase() { return phase; }


    /**
     * Loads lazily, once per reset(). If the file is missing, unreadable or malformed, the fresh
     * Data stays in place and the error is only logged. A file without a fired list gets an empty
     * one, so later contains/add calls work.
     */
    private static void ensureData(MinecraftServer server) {
        if (data != null) return;
        data = new Data();
        dataFile = server.method_27050(class_5218.field_24188).resolve("mitezo_bloodmoon.json");
        if (Files.exists(dataFile)) {
            try (Reader r = Files.newBufferedReader(dataFile)) {
                Data d = GSON.fromJson(r, Data.class);
                if (d != null) {
                    data = d;
                    if (data.fired == null) data.fired = new ArrayList<>();
                }
            } catch (IOException | RuntimeException e) {
                MiteZoMod.LOGGER.error("Не смог прочитать mitezo_bloodmoon.json", e);
            }
        }
    }

    /**
     * Does nothing until ensureData has set both fields; write errors are logged and the in-memory
     * state is kept.
     */
    private static void saveData() {
        if (data == null || dataFile == null) return;
        try (Writer w = Files.newBufferedWriter(dataFile)) {
            GSON.toJson(data, w);
        } catch (IOException e) {
            MiteZoMod.LOGGER.error("Не смог сохранить mitezo_bloodmoon.json", e);
        }
    }

    /**
     * Forces an event now. Any running event is ended first, and the clock jumps to START_TICK of
     * the current day. Any change in the day number caused by the jump is added to nullDay, so
     * days-since stays the same and the schedule does not shift.
     */
    public static void start(MinecraftServer server, int ph) {
        class_3218 overworld = server.method_30002();

        if (phase > 0) end(server);

        ensureData(server);
        long dayBefore = overworld.method_8532() / 24000L;
        runCommand(server, overworld, "time set " + (dayBefore * 24000L + START_TICK));
        long dayAfter = overworld.method_8532() / 24000L;
        if (data.nullDay >= 0) {
            data.nullDay += dayAfter - dayBefore;
            saveData();
        }

        // Any ph of 1 or less becomes phase 1 and anything above becomes phase 2; for example, 0
        // gives 1 and 5 gives 2.
        begin(server, ph <= 1 ? 1 : 2, dayAfter);
        syncClients(server);
    }

    public static void start(MinecraftServer server) { start(server, 1); }

    /**
     * Syncs even when nothing was running, so clients get the current state.
     */
    public static void stop(MinecraftServer server) {
        if (phase > 0) end(server);
        syncClients(server);
    }



    /**
     * Cursor into STEPS for the running event, and the server tick of the next horde.
     */
    private static int nextStep = 0;
    private static int nextHorde = 0;

    /**
     * Resets per-event state. The first horde comes HORDE_FIRST_DELAY ticks later, and day goes
     * into fired so checkSchedule won't start it again.
     */
    private static void begin(MinecraftServer server, int ph, long day) {
        ensureData(server);
        phase = ph;
        startGame = server.method_30002().method_75260();
        nextStep = 0;
        nextHorde = server.method_3780() + HORDE_FIRST_DELAY;
        STAMPS.clear();

        if (!data.fired.contains(day)) {
            data.fired.add(day);
            saveData();
        }

        announce(server, true);
    }

    /**
     * Drops the cubes and chunk stamps; clients learn of the end on the next syncClients.
     */
    private static void end(MinecraftServer server) {
        phase = 0;
        BloodCubes.clearAll();
        STAMPS.clear();
        announce(server, false);
    }

    static void shutdown() { BloodCubes.clearAll(); }

    /**
     * Clears everything, including the loaded data, so the next ensureData reads the file again
     * from whatever server calls it.
     */
    static void reset() {
        phase = 0; startGame = 0; nextStep = 0;
        data = null; dataFile = null;
        BloodCubes.clearAll();
        STAMPS.clear(); SENT.clear(); SENT_TICK.clear();
    }

    /**
     * Forgetting the player's send state makes the next sync treat them as new and send at once.
     */
    static void onJoin(class_3222 player) { SENT.remove(player.method_5667()); SENT_TICK.remove(player.method_5667()); }


    /**
     * Boost runs on every tick divisible by 80 while active. A horde runs once now reaches
     * nextHorde, then every HORDE_EVERY_TICKS; the timeline runs only in phase 2.
     */
    static void tick(MinecraftServer server) {
        int now = server.method_3780();
        if (now % 20 == 0) refresh(server);
        if (phase == 0) return;

        if (now % BOOST_EVERY_TICKS == 0) boost(server);
        if (now >= nextHorde) {
            horde(server);
            nextHorde = now + HORDE_EVERY_TICKS;
        }
        if (phase == 2) runTimeline(server);
        BloodCubes.tick(server);
    }

    /**
     * The end check happens here, so an event can outlast its duration by up to 19 ticks.
     */
    private static void refresh(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        if (phase > 0) {
            long elapsed = overworld.method_75260() - startGame;
            if (elapsed >= BloodTimeline.durationTicks(phase)) end(server);
        } else {
            checkSchedule(server, overworld);
        }
        syncClients(server);
    }

    /**
     * nullDay is recorded on the first check where any online player's EconManager entry has
     * nullActive set. Example: nullDay 10, day 14, time of day 15500 gives since 4 and phase 1.
     * Day 18 in the same window gives phase 2, unless the day is already in fired.
     */
    private static void checkSchedule(MinecraftServer server, class_3218 overworld) {
        ensureData(server);
        long gt = overworld.method_8532();
        long day = gt / 24000L;
        int tod = (int) (gt % 24000L);

        if (data.nullDay < 0) {
            for (class_3222 p : server.method_3760().method_14571()) {
                if (EconManager.get(p).nullActive) {
                    data.nullDay = day;
                    saveData();
                    break;
                }
            }
            if (data.nullDay < 0) return;
        }

        long since = day - data.nullDay;
        int ph = 0;
        if (since == PHASE1_DAY) ph = 1;
        else if (since == PHASE2_DAY) ph = 2;
        if (ph == 0) return;
        if (tod < START_TICK || tod >= START_TICK + START_WINDOW) return;
        if (data.fired.contains(day)) return;

        // Needs at least one player in the field_25179 dimension; otherwise the start is retried
        // on later checks inside the window.
        boolean anyPlayer = false;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_51469().method_27983() == class_1937.field_25179) { anyPlayer = true; break; }
        }
        if (!anyPlayer) return;

        begin(server, ph, day);
    }


    /**
     * Every online player gets the colored start or end message; only players in the field_25179
     * dimension hear the start sound.
     */
    private static void announce(MinecraftServer server, boolean started) {
        class_2561 msg = class_2561.method_43471(started
                ? "mitezo.bloodmoon.start" : "mitezo.bloodmoon.end")
                .method_27695(new class_124[]{started ? class_124.field_1079 : class_124.field_1080, class_124.field_1067});
        for (class_3222 p : server.method_3760().method_14571()) {
            p.method_7353(msg, false);
            if (started && p.method_51469().method_27983() == class_1937.field_25179) {
                p.method_51469().method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                        class_3417.field_14792, class_3419.field_15250, 0.6f, 0.6f);
            }
        }
    }

    /**
     * A player is sent a payload when their wanted state differs from the last send or was never
     * sent. While wanted, it is resent at most every SYNC_EVERY_TICKS. The default of -10000 makes
     * the first send due at once. Example: phase 2 at 1234 elapsed ticks sends 201234; the
     * encoding stays unambiguous only while elapsed is below 100000. The achievement unlocks on
     * each switch to wanted.
     */
    private static void syncClients(MinecraftServer server) {
        int now = server.method_3780();
        int elapsedTicks = phase > 0
                ? (int) Math.max(0, (server.method_30002().method_75260() - startGame))
                : 0;
        for (class_3222 p : server.method_3760().method_14571()) {
            UUID id = p.method_5667();
            boolean want = phase > 0
                    && p.method_51469().method_27983() == class_1937.field_25179;
            Boolean have = SENT.get(id);
            int lastTick = SENT_TICK.getOrDefault(id, -10000);
            boolean flagFlip = have == null || have != want;
            if (!flagFlip && (!want || now - lastTick < SYNC_EVERY_TICKS)) continue;
            // phase and elapsed ticks packed into one value
            ServerPlayNetworking.send(p, new NullFxPayload(2,
                    want ? phase * 100000 + elapsedTicks : 0));
            SENT.put(id, want);
            SENT_TICK.put(id, now);
            if (want && (have == null || !have)) NullAchievements.unlock(p, Achievement.BLOOD_MOON);
        }
    }


    /**
     * Catches up on several steps in one call. Example: 2000 elapsed ticks is 100 seconds, so
     * steps 32, 51 and 90 run in order.
     */
    private static void runTimeline(MinecraftServer server) {
        long elapsed = server.method_30002().method_75260() - startGame;
        while (nextStep < STEPS.length && elapsed >= STEPS[nextStep] * 20L) {
            runStep(server, STEPS[nextStep]);
            nextStep++;
        }
    }

    /**
     * 213 is the only step that does two things: shatter the cubes, then call killAround.
     */
    private static void runStep(MinecraftServer server, int second) {
        switch (second) {
            case 32  -> BloodCubes.setMode(server, BloodCubes.Mode.WHITE_ONE);
            case 51  -> BloodCubes.setMode(server, BloodCubes.Mode.NONE);
            case 90  -> BloodCubes.setMode(server, BloodCubes.Mode.BLACK_BIG);
            case 110 -> BloodCubes.setMode(server, BloodCubes.Mode.WHITE_BIG);
            case 123 -> BloodCubes.setMode(server, BloodCubes.Mode.BLACK_MANY);
            case 136 -> BloodCubes.setMode(server, BloodCubes.Mode.WHITE_MANY);
            case 149 -> BloodCubes.setMode(server, BloodCubes.Mode.NONE);
            case 161 -> BloodCubes.setMode(server, BloodCubes.Mode.MIX_SMALL);
            case 188 -> BloodCubes.setMode(server, BloodCubes.Mode.NOISE_GIANT);
            case 191 -> BloodCubes.setMode(server, BloodCubes.Mode.NOISE_CRACKED);
            case 213 -> { BloodCubes.shatter(server); killAround(server); }
            case 230 -> BloodCubes.setMode(server, BloodCubes.Mode.NONE);
            default  -> {}
        }
    }

    /**
     * The box query is grown by 50 on each side, then the distance test cuts it to a sphere.
     * Spectators and players outside the field_25179 dimension are skipped.
     */
    private static void killAround(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_7325() || p.method_51469().method_27983() != class_1937.field_25179) continue;
            class_3218 lvl = p.method_51469();
            List<class_1308> mobs = lvl.method_8390(class_1308.class,
                    p.method_5829().method_1014(SHATTER_KILL_RADIUS),
                    m -> m.method_5864().method_5891() == class_1311.field_6302
                            && m.method_5739(p) <= SHATTER_KILL_RADIUS);
            for (class_1308 m : mobs) m.method_5768(lvl);
        }
    }


    /**
     * Always forwards to BloodCubes first, even when no event runs. Only field_25179-dimension
     * class_1308 mobs are handled; those that are neither armor wearers nor of the two checked
     * categories are left alone.
     */
    static void onEntityLoad(class_1297 e, class_3218 lvl) {
        BloodCubes.onEntityLoad(e, lvl);
        if (phase == 0 || lvl.method_27983() != class_1937.field_25179) return;
        if (!(e instanceof class_1308 mob)) return;
        class_1299<?> type = e.method_5864();
        if (isArmorWearer(type)) {
            arm(mob, type);
        } else {
            class_1311 cat = type.method_5891();
            if (cat == class_1311.field_6294 || cat == class_1311.field_6303) {
                maybeRemovePassive(mob, lvl);
            }
        }
    }

    private static boolean isZombieLike(class_1299<?> t) {
        return t == class_1299.field_6051 || t == class_1299.field_6071
                || t == class_1299.field_6123 || t == class_1299.field_6054;
    }

    private static boolean isArmorWearer(class_1299<?> t) {
        return isZombieLike(t)
                || t == class_1299.field_6137
                || t == class_1299.field_6098
                || t == class_1299.field_49148;
    }

    /**
     * One random set is picked per mob, with set[i] matching slots[i]. Each slot gets its piece
     * with chance 0.85, and only if that slot is empty, so existing gear is kept. Only zombie-like
     * types also get a random weapon, and only if their field_6173 slot is empty.
     */
    private static void arm(class_1308 mob, class_1299<?> type) {
        class_1792[][] sets = armorSets();
        class_1792[] set = sets[RNG.nextInt(sets.length)];
        class_1304[] slots = {class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166};
        for (int i = 0; i < slots.length; i++) {
            if (RNG.nextDouble() < ARMOR_PIECE_CHANCE && mob.method_6118(slots[i]).method_7960()) {
                mob.method_5673(slots[i], new class_1799(set[i]));
            }
        }
        if (isZombieLike(type) && mob.method_6118(class_1304.field_6173).method_7960()) {
            class_1792[] weapons = weapons();
            mob.method_5673(class_1304.field_6173,
                    new class_1799(weapons[RNG.nextInt(weapons.length)]));
        }
    }

    /**
     * Builds a new array on every call.
     */
    private static class_1792[] weapons() {
        return new class_1792[]{
                class_1802.field_8091,
                class_1802.field_8528,
                class_1802.field_8371,
                class_1802.field_8845,
                class_1802.field_8406,
                class_1802.field_8062,
                class_1802.field_8475,
                class_1802.field_8825,
        };
    }

    /**
     * Each row is one set, ordered to match the slot array in arm().
     */
    private static class_1792[][] armorSets() {
        return new class_1792[][]{
                {class_1802.field_8267, class_1802.field_8577, class_1802.field_8570, class_1802.field_8370},
                {class_1802.field_8283, class_1802.field_8873, class_1802.field_8218, class_1802.field_8313},
                {class_1802.field_8743, class_1802.field_8523, class_1802.field_8396, class_1802.field_8660},
                {class_1802.field_8862, class_1802.field_8678, class_1802.field_8416, class_1802.field_8753},
        };
    }


    /**
     * The key packs chunk x (block x >> 4) into the low 32 bits and chunk z into the high bits.
     * For example, x = -1 gives -1, whose low 32 bits are 0xFFFFFFFF. put always refreshes the
     * stamp, so a chunk's first load and any load within 200 ticks of the previous one are kept. A
     * mob is considered only when the last load there was at least 200 ticks earlier.
     */
    private static void maybeRemovePassive(class_1308 mob, class_3218 lvl) {
        long now = lvl.method_75260();
        long key = ((mob.method_31477() >> 4) & 0xFFFFFFFFL)
                | (((mob.method_31479() >> 4) & 0xFFFFFFFFL) << 32);
        Long last = STAMPS.put(key, now);
        if (last == null || now - last < CHUNK_BURST_TICKS) return;

        // Any of these four flags set on the mob keeps it.
        if (mob.method_16914() || mob.method_5947() || mob.method_5765() || mob.method_5782()) return;
        if (lvl.method_18460(mob, PASSIVE_PLAYER_SAFE) != null) return;
        // Removal is deferred to the server's task queue instead of happening inside the load
        // callback.
        lvl.method_8503().execute(() -> mob.method_31472());
    }


    /**
     * Counts field_6051 mobs in a box 48 around the player (20 × 2.4). Example: 36 nearby leaves
     * room for 4, so a roll of 9 spawns only 4. Zombies cluster within about ±0.45 radians of one
     * random bearing, at a distance of 18 to 22.
     */
    private static void horde(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_7325() || !p.method_5805()
                    || p.method_51469().method_27983() != class_1937.field_25179) continue;
            class_3218 lvl = p.method_51469();
            List<class_1308> nearby = lvl.method_8390(class_1308.class,
                    p.method_5829().method_1014(HORDE_DIST * 2.4),
                    m -> m.method_5864() == class_1299.field_6051);
            int spawnCount = Math.min(HORDE_MIN + RNG.nextInt(HORDE_MAX - HORDE_MIN + 1),
                    HORDE_CAP - nearby.size());
            if (spawnCount <= 0) continue;
            double baseAngle = RNG.nextDouble() * Math.PI * 2;
            for (int i = 0; i < spawnCount; i++) {
                double ang = baseAngle + (RNG.nextDouble() - 0.5) * 0.9;
                double r = HORDE_DIST + (RNG.nextDouble() - 0.5) * 4;
                spawnHordeZombie(server, lvl, p, p.method_23317() + Math.cos(ang) * r,
                        p.method_23321() + Math.sin(ang) * r);
            }
        }
    }

    /**
     * Skips points whose position fails the method_22340 check and points where the block under
     * the top surface fails the method_26227().method_15769() test. Locale.ROOT keeps a dot as the
     * decimal separator so the summon command parses.
     */
    private static void spawnHordeZombie(MinecraftServer server, class_3218 lvl, class_3222 p,
                                         double x, double z) {
        if (!lvl.method_22340(class_2338.method_49637(x, p.method_23318(), z))) return;
        int gy = lvl.method_8624(class_2902.class_2903.field_13203,
                (int) Math.floor(x), (int) Math.floor(z));
        if (!lvl.method_8320(class_2338.method_49637(x, gy - 1, z)).method_26227().method_15769()) return;
        String cmd = String.format(Locale.ROOT,
                "summon minecraft:zombie %.3f %d %.3f {Tags:[\"mitezo_horde\"],"
                        + "attributes:[{id:\"minecraft:movement_speed\",base:%.3fd}]}",
                x, gy, z, ZOMBIE_SPEED);
        runCommand(server, lvl, cmd);
    }

    /**
     * Players with BOOST_CAP or more field_6302-category mobs within 48 get nothing; others get 1
     * or 2 spawn attempts.
     */
    private static void boost(MinecraftServer server) {
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_7325() || !p.method_5805()
                    || p.method_51469().method_27983() != class_1937.field_25179) continue;
            class_3218 lvl = p.method_51469();
            List<class_1308> nearby = lvl.method_8390(class_1308.class,
                    p.method_5829().method_1014(HORDE_DIST * 2.4),
                    m -> m.method_5864().method_5891() == class_1311.field_6302);
            if (nearby.size() >= BOOST_CAP) continue;
            int spawnCount = 1 + RNG.nextInt(2);
            for (int i = 0; i < spawnCount; i++) spawnOne(server, lvl, p);
        }
    }

    /**
     * Up to six random points 22 to 34 away are tried. The first one that passes the same checks
     * as the horde spawns a zombie with 65% chance, otherwise a skeleton. If all six fail, nothing
     * spawns.
     */
    private static void spawnOne(MinecraftServer server, class_3218 lvl, class_3222 p) {
        for (int tries = 0; tries < 6; tries++) {
            double ang = RNG.nextDouble() * Math.PI * 2;
            double r = 22 + RNG.nextDouble() * 12;
            double x = p.method_23317() + Math.cos(ang) * r;
            double z = p.method_23321() + Math.sin(ang) * r;
            if (!lvl.method_22340(class_2338.method_49637(x, p.method_23318(), z))) continue;
            int gy = lvl.method_8624(class_2902.class_2903.field_13203,
                    (int) Math.floor(x), (int) Math.floor(z));
            if (!lvl.method_8320(class_2338.method_49637(x, gy - 1, z)).method_26227()
                    .method_15769()) continue;
            String mobType = RNG.nextInt(100) < 65
                    ? "minecraft:zombie" : "minecraft:skeleton";
            runCommand(server, lvl, String.format(Locale.ROOT, "summon %s %.3f %d %.3f",
                    mobType, x, gy, z));
            return;
        }
    }


    /**
     * The command source is bound to lvl, so summons and time changes apply to that level, with
     * its position set to class_243.field_1353.
     */
    private static void runCommand(MinecraftServer server, class_3218 lvl, String cmd) {
        class_2168 source = server.method_3739().method_9227(lvl)
                .method_9208(class_243.field_1353).method_9217();
        server.method_3734().method_44252(source, cmd);
    }
}
