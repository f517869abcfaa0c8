/*
 * Starts a storm through BloodCubes for players with Null active: the first once they have built
 * up FIRST_DELAY_TICKS of counted online time, then each time health drops below HP_LIMIT after
 * being at or above it. Players are checked every CHECK_EVERY ticks, and no storm starts while a
 * blood moon is active. Progress toward the first storm lives in the Account, while the re-arm
 * flags in ARMED are kept only in memory.
 */
package com.mitezo.server;

import com.mitezo.ach.Achievement;
import com.mitezo.econ.Account;
import com.mitezo.econ.EconManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class NullStorm {

    /** Первая буря — через 15 минут онлайна. Дальше — каждый раз, когда здоровье падает ниже HP_LIMIT. */
    public static final int FIRST_DELAY_TICKS = 15 * 20 * 60;
    /** Порог здоровья: падение ниже него снова вызывает бурю. */
    public static final float HP_LIMIT = 2.0F;

    private static final int CHECK_EVERY = 2;
    /**
     * Player UUID to whether the next drop below HP_LIMIT may start a storm; a start sets it
     * false, and health at or above the limit sets it true again.
     */
    private static final Map<UUID, Boolean> ARMED = new HashMap<>();

    private NullStorm() {}

    static void tick(MinecraftServer server) {
        // The running storm advances every tick, before the throttle below.
        BloodCubes.stormTick(server);
        int now = server.method_3780();
        if (now % CHECK_EVERY != 0) return;
        boolean saveNow = now % 200 == 0;
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!player.method_5805() || player.method_7325()) continue;
            Account acc = EconManager.get(player);
            if (!acc.nullActive) continue;
            UUID id = player.method_5667();
            boolean low = player.method_6032() < HP_LIMIT;

            if (!acc.nullStormDone) {
                // Each checked tick adds CHECK_EVERY, so counted time matches real online ticks;
                // the account is marked dirty only every 200 ticks.
                acc.nullOnlineTicks += CHECK_EVERY;
                if (saveNow) EconManager.markDirty();
                if (acc.nullOnlineTicks >= FIRST_DELAY_TICKS && !BloodMoon.isActive()
                        && start(server, player)) {
                    acc.nullStormDone = true;
                    EconManager.markDirty();
                    // Arms the repeat only if health is not already low, so a first storm at low
                    // health needs a recovery first.
                    ARMED.put(id, !low);
                }
                continue;
            }

            // A player missing from ARMED, as after reset, starts armed only when not low, so
            // being low when first seen does not fire.
            boolean armed = ARMED.computeIfAbsent(id, k -> !low);
            if (!low) {
                ARMED.put(id, true);
            } else if (armed && !BloodMoon.isActive()) {
                ARMED.put(id, false);
                start(server, player);
            }
        }
    }

    public static boolean start(MinecraftServer server, class_3222 player) {
        boolean started = BloodCubes.startStorm(server, player);
        if (started) NullAchievements.unlock(player, Achievement.NULL_STORM);
        return started;
    }

    static void reset() {
        ARMED.clear();
    }
}
