/*
 * Spawns a mannequin that wears the Null skin at a distance from each player who has Null active.
 * The figure is removed once that player looks straight at it, which unlocks an achievement. tick
 * runs every server tick: every 20 ticks schedule decides per player whether a figure is due, and
 * every 2 ticks tickFigures checks live figures for expiry or being looked at. NEXT holds each
 * player's next due tick, and FIGURES holds at most one live figure per player. TRACKED holds the
 * UUIDs of figures summoned here, so onEntityLoad can remove any tagged entity not summoned here.
 */
package com.mitezo.server;

import com.mitezo.MiteZoMod;
import com.mitezo.ach.Achievement;
import com.mitezo.econ.EconManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Редкий силуэт Null (манекен со скином Null). Исчезает, когда игрок посмотрит прямо на него.
 */
public final class NullSilhouette {

    /**
     * Tag put on every summoned figure; onEntityLoad uses it to recognise figures.
     */
    private static final String TAG = "mitezo_null_sil";
    private static final String SKIN_TEXTURE = "mitezo:entity/null";

    private static final Random RNG = new Random();
    /**
     * Timing constants are in ticks at 20 per second: a player's first figure is due 3 to just
     * under 8 minutes after schedule first sees them.
     */
    private static final int FIRST_MIN = 20 * 60 * 3;
    private static final int FIRST_RAND = 20 * 60 * 5;
    /**
     * After a successful spawn the next figure is due 10 to just under 20 minutes later.
     */
    private static final int GAP_MIN = 20 * 60 * 10;
    private static final int GAP_RAND = 20 * 60 * 10;
    /**
     * A figure lives at most 1200 ticks, one minute, before tickFigures removes it.
     */
    private static final int LIFE_TICKS = 20 * 60;
    private static final double MIN_DIST = 30.0;
    private static final double MAX_DIST = 95.0;
    /**
     * Chance in percent that a spawn uses a cone in front of the player instead of any direction.
     */
    private static final int IN_FRONT_PERCENT = 75;

    /**
     * Player UUID to the tick at which that player's next spawn is due; entries outlive figures
     * and are cleared only by reset.
     */
    private static final Map<UUID, Integer> NEXT = new HashMap<>();

    /**
     * Ties a summoned entity to its player, the NullSession value at spawn time and the spawn
     * tick, which tickFigures checks against.
     */
    private static final class Figure {
        final UUID player; final int session; final class_1297 entity; final int spawn;
        Figure(UUID p, int s, class_1297 e, int spawn) { this.player = p; this.session = s; this.entity = e; this.spawn = spawn; }
    }

    private static final List<Figure> FIGURES = new ArrayList<>();
    /**
     * UUIDs of entities summoned here; summon adds an entry before running its command, so
     * onEntityLoad does not remove the new entity.
     */
    private static final Set<UUID> TRACKED = new HashSet<>();

    private NullSilhouette() {}

    static void tick(MinecraftServer server) {
        int now = server.method_3780();
        if (now % 20 == 0) schedule(server, now);
        if (!FIGURES.isEmpty() && now % 2 == 0) tickFigures(server, now);
    }

    /**
     * Players excluded by the check below are skipped without touching NEXT, so a due time can
     * pass while they are excluded and they get a figure on the next eligible check.
     */
    private static void schedule(MinecraftServer server, int now) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!EconManager.get(player).nullActive || player.method_7325() || !player.method_5805()) continue;
            UUID id = player.method_5667();
            // The first time a player is seen, a due tick is drawn: for example now 10000 plus
            // 3600 plus a draw of 2000 gives 15600.
            int next = NEXT.computeIfAbsent(id, k -> now + FIRST_MIN + RNG.nextInt(FIRST_RAND));
            if (now < next) continue;
            // When a figure is due but the player already has one, or no spot is found, the check
            // retries 200 ticks later instead of drawing a full gap.
            if (!has(id) && spawn(server, player)) {
                NEXT.put(id, now + GAP_MIN + RNG.nextInt(GAP_RAND));
            } else {
                NEXT.put(id, now + 200);
            }
        }
    }

    private static boolean has(UUID id) {
        for (Figure f : FIGURES) if (f.player.equals(id)) return true;
        return false;
    }

    /**
     * A figure is removed without reward if its player is gone or not alive, the session changed,
     * the entity was removed, the player and figure are in different levels, or LIFE_TICKS passed.
     * Removal goes through the iterator so entries can be deleted while walking the list.
     */
    private static void tickFigures(MinecraftServer server, int now) {
        for (Iterator<Figure> it = FIGURES.iterator(); it.hasNext();) {
            Figure f = it.next();
            class_3222 p = NullDirector.find(server, f.player);
            boolean gone = p == null || !p.method_5805()
                    || !NullSession.same(p, f.session)
                    || f.entity.method_31481()
                    || p.method_51469() != f.entity.method_73183()
                    || now - f.spawn > LIFE_TICKS;
            if (gone) { discard(f.entity); it.remove(); continue; }
            if (isAimedAt(p, f.entity)) {
                discard(f.entity);
                it.remove();
                NullAchievements.unlock(p, Achievement.NULL_SILHOUETTE);
            }
        }
    }

    /**
     * Targets a point at 70% of the entity's height and compares the player's look vector with the
     * direction to it. The allowed angle is the larger of atan2(1.6, dist) and 3 degrees: at 30
     * blocks that is about 3.05 degrees, and at 60 blocks atan2 gives about 1.5, so 3 applies. The
     * last call also demands line of sight.
     */
    private static boolean isAimedAt(class_3222 player, class_1297 entity) {
        class_243 target = entity.method_73189().method_1031(0, entity.method_17682() * 0.7, 0);
        class_243 to = target.method_1020(player.method_33571());
        double dist = to.method_1033();
        // Targets closer than 1 block or farther than 128 never count, which also keeps a
        // near-zero vector from being normalised.
        if (dist < 1.0 || dist > 128.0) return false;
        double maxAngle = Math.max(Math.atan2(1.6, dist), Math.toRadians(3.0));
        // Both vectors are unit length, so the dot product is the cosine of the angle between
        // them.
        if (player.method_5720().method_1026(to.method_1029()) < Math.cos(maxAngle)) return false;
        return player.method_6057(entity);
    }

    /** Ставит силуэт в MIN_DIST..MAX_DIST от игрока: чаще впереди по взгляду, иначе в случайную сторону; только на поверхности без жидкости. */
    public static boolean spawn(MinecraftServer server, class_3222 player) {
        class_3218 level = player.method_51469();
        // Figures spawn only in the level matching class_1937.field_25179, and a player with a
        // live figure gets none.
        if (level.method_27983() != class_1937.field_25179 || has(player.method_5667())) return false;
        // The direction mode is drawn once, so all ten tries share it.
        boolean inFront = RNG.nextInt(100) < IN_FRONT_PERCENT;
        for (int i = 0; i < 10; i++) {
            double dist = MIN_DIST + RNG.nextDouble() * (MAX_DIST - MIN_DIST);
            // In-front angles are the player's yaw plus or minus up to 70 degrees, a 140-degree
            // cone.
            double ang = inFront
                    ? Math.toRadians(player.method_36454() + (RNG.nextDouble() * 140.0 - 70.0))
                    : RNG.nextDouble() * Math.PI * 2.0;
            // The -sin/+cos offsets follow the yaw convention, so an angle equal to the yaw lands
            // straight ahead; yaw 0 leaves x unchanged and adds dist to z.
            double x = player.method_23317() - Math.sin(ang) * dist;
            double z = player.method_23321() + Math.cos(ang) * dist;
            // Tries whose column is not loaded are skipped and the next try is drawn.
            if (!level.method_22340(class_2338.method_49637(x, player.method_23318(), z))) continue;
            // gy is the heightmap top of the column, so the figure stands on the block at gy - 1.
            int gy = level.method_8624(class_2902.class_2903.field_13203, (int) Math.floor(x), (int) Math.floor(z));
            // Columns whose top block holds any fluid are rejected.
            if (!level.method_8320(class_2338.method_49637(x, gy - 1, z)).method_26227().method_15769()) continue;
            class_243 pos = new class_243(x, gy, z);
            // Yaw from the figure toward the player, the same convention reversed: atan2 of minus
            // the x difference and the z difference.
            float facing = (float) Math.toDegrees(Math.atan2(-(player.method_23317() - x), player.method_23321() - z));
            UUID uuid = UUID.randomUUID();
            class_1297 entity = summon(server, level, pos, facing, uuid);
            // A failed summon ends the attempt at once instead of trying another spot.
            if (entity == null) return false;
            FIGURES.add(new Figure(player.method_5667(), NullSession.current(player), entity, server.method_3780()));
            return true;
        }
        return false;
    }

    /**
     * Splits the UUID into four 32-bit ints, most significant first, the int-array form used for
     * UUID in the summon data.
     */
    private static String uuidNbt(UUID id) {
        long m = id.getMostSignificantBits();
        long l = id.getLeastSignificantBits();
        return String.format(Locale.ROOT, "[I;%d,%d,%d,%d]",
                (int) (m >>> 32), (int) m, (int) (l >>> 32), (int) l);
    }

    /**
     * Runs a summon command from the server's command source moved to the target level and pos. It
     * then finds the entity by the preset UUID; null means the command created nothing, and the
     * UUID is untracked again.
     */
    private static class_1297 summon(MinecraftServer server, class_3218 level, class_243 pos, float yaw, UUID uuid) {
        TRACKED.add(uuid);
        // The figure is invulnerable, silent and immovable, carries TAG and the fixed UUID, and
        // Locale.ROOT keeps decimals written with a dot.
        String cmd = String.format(Locale.ROOT,
                "summon minecraft:mannequin %.3f %.3f %.3f {UUID:%s,Tags:[\"%s\"],Rotation:[%.2ff,0.0f],Invulnerable:1b,Silent:1b,immovable:1b,hide_description:1b,CustomNameVisible:0b,profile:{texture:\"%s\",model:\"wide\"}}",
                pos.field_1352, pos.field_1351, pos.field_1350, uuidNbt(uuid), TAG, yaw, SKIN_TEXTURE);
        class_2168 source = server.method_3739()
                .method_9227(level).method_9208(pos).method_9217();
        server.method_3734().method_44252(source, cmd);
        class_1297 entity = level.method_66347(uuid);
        if (entity == null) {
            TRACKED.remove(uuid);
            MiteZoMod.LOGGER.error("Null: /summon не создал силуэт. Команда: {}", cmd);
        }
        return entity;
    }

    /**
     * Untracks before removing, so a later load of the same entity would be removed by
     * onEntityLoad; an entity already removed is only untracked.
     */
    private static void discard(class_1297 entity) {
        if (entity == null) return;
        TRACKED.remove(entity.method_5667());
        if (!entity.method_31481()) entity.method_31472();
    }

    /**
     * Removes all live figures from the world but keeps NEXT, so players' schedules carry on.
     */
    static void clearAll() {
        for (Figure f : FIGURES) discard(f.entity);
        FIGURES.clear();
        TRACKED.clear();
    }

    /**
     * Forgets all state without touching entities; any tagged mannequin still in the world is then
     * untracked and gets removed by onEntityLoad when it loads.
     */
    static void reset() {
        FIGURES.clear();
        TRACKED.clear();
        NEXT.clear();
    }

    /**
     * A tagged entity not in TRACKED is removed, with the removal queued on the server's executor
     * instead of run inside the load callback.
     */
    static void onEntityLoad(class_1297 entity, class_3218 level) {
        if (!entity.method_5752().contains(TAG)) return;
        if (TRACKED.contains(entity.method_5667())) return;
        level.method_8503().execute(entity::method_31472);
    }
}
