/*
 * Runs a scripted scare on a player and then fakes a player named Null joining. trigger applies
 * long, strong effects and opens a session. tick then plays a rising sound each second for seconds
 * 1 to 3, bursts every registered sound every 4 ticks from second 4, sends a scream payload at
 * second 6 and kicks at second 7. The kick sets nullPending when Null is not yet active. On the
 * next join, onJoin schedules connect after HAUNT_DELAY_TICKS, which announces a fake join and
 * lists a fake Null in the tab list.
 */
package com.mitezo.server;

import com.mitezo.MiteZoMod;
import com.mitezo.econ.Account;
import com.mitezo.econ.EconManager;
import com.mitezo.net.NullScreamPayload;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2561;
import net.minecraft.class_2703;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class NullTrap {

    /** Предельная длительность сессии ловушки (12 с). */
    private static final int MAX_TICKS = 240;
    /**
     * Script times are whole seconds from the trigger tick; tick multiplies them by 20.
     */
    private static final int ALL_SOUNDS_FROM_SECOND = 4;
    private static final int SCREAM_SECOND = 6;
    private static final int KICK_SECOND = 7;
    /**
     * From second 4 until the kick the full sound set is replayed at ticks 80, 84 and so on to
     * 136, 15 bursts in all.
     */
    private static final int BURST_EVERY_TICKS = 4;
    private static final float ALL_SOUNDS_VOLUME = 1.0F;

    /** Задержка перед подключением фейкового «Null» после входа игрока. */
    private static final int HAUNT_DELAY_TICKS = 600;
    private static final String GHOST_NAME = "Null";
    /**
     * The UUID is derived by name from a fixed string, so the fake Null keeps the same identity
     * across restarts.
     */
    private static final GameProfile GHOST_PROFILE = new GameProfile(
            UUID.nameUUIDFromBytes("mitezo:Null".getBytes(StandardCharsets.UTF_8)), GHOST_NAME);

    /**
     * startTick is when the trap began; session is the NullSession value then, and a changed
     * session cancels the trap.
     */
    private record Session(int startTick, int session) {}

    /**
     * Player UUID to the tick at which connect runs for that player.
     */
    private static final Map<UUID, Integer> HAUNT = new HashMap<>();
    /**
     * Once true, every later joiner is sent the fake tab entry; onJoin sets it when someone with
     * Null active joins, announceGhost sets it too, and only reset clears it.
     */
    private static boolean ghostListed = false;
    /**
     * Cached fake player, rebuilt when the viewer's server differs from the one it was made for.
     */
    private static class_3222 ghost;

    private static final Map<UUID, Session> ACTIVE = new HashMap<>();
    private static List<class_3414> allSounds;

    private NullTrap() {}

    /**
     * A repeat trigger replaces the session and restarts the script from the current tick; without
     * a server the start tick falls back to 0.
     */
    public static void trigger(class_3222 player) {
        applyEffects(player);
        MinecraftServer server = player.method_51469().method_8503();
        int now = server != null ? server.method_3780() : 0;
        ACTIVE.put(player.method_5667(), new Session(now, NullSession.current(player)));
    }

    private static void applyEffects(class_3222 player) {
        // Every effect lasts 400 ticks, longer than the 7-second script; the first two get
        // amplifier 255 and the rest 6, each showing particles but no icon.
        int longDur = 20 * 20;
        player.method_6092(new class_1293(class_1294.field_5919, longDur, 255, false, true, false));
        player.method_6092(new class_1293(class_1294.field_38092, longDur, 255, false, true, false));
        player.method_6092(new class_1293(class_1294.field_5909, longDur, 6, false, true, false));
        player.method_6092(new class_1293(class_1294.field_5901, longDur, 6, false, true, false));
        player.method_6092(new class_1293(class_1294.field_5916, longDur, 6, false, true, false));
        player.method_6092(new class_1293(class_1294.field_5911, longDur, 6, false, true, false));
        player.method_6092(new class_1293(class_1294.field_5903, longDur, 6, false, true, false));
        player.method_6092(new class_1293(class_1294.field_5908, longDur, 6, false, true, false));
    }

    public static void tick(MinecraftServer server) {
        // Haunt timers advance every tick even when no trap is running.
        tickHaunt(server);
        if (ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Session>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Session> entry = it.next();
            class_3222 player = find(server, entry.getKey());
            // A player who left or whose session changed just has the trap dropped, with no kick.
            if (player == null || !NullSession.same(player, entry.getValue().session())) {
                it.remove();
                continue;
            }
            int elapsed = server.method_3780() - entry.getValue().startTick();
            // раз в секунду — звук, всё громче
            int second = elapsed / 20;
            // Volume rises by 1.3 each second, 2.8, 4.1 and 5.4 at seconds 1 to 3; pitch is drawn
            // from 0.65 up to just under 1.15.
            if (elapsed % 20 == 0 && second >= 1 && second < ALL_SOUNDS_FROM_SECOND) {
                float volume = 1.5F + second * 1.3F;
                float pitch = 0.65F + player.method_59922().method_43057() * 0.5F;
                player.method_51469().method_60511(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_14564, class_3419.field_15256, volume, pitch);
            }
            // затем до кика — все звуки игры разом, пачками
            if (elapsed >= ALL_SOUNDS_FROM_SECOND * 20 && elapsed < KICK_SECOND * 20
                    && elapsed % BURST_EVERY_TICKS == 0) {
                playEverything(player);
            }
            // The equality test sends the scream once, on tick 120.
            if (elapsed == SCREAM_SECOND * 20) {
                ServerPlayNetworking.send(player, NullScreamPayload.INSTANCE);
            }
            // At tick 140 the player is kicked and the entry removed.
            if (elapsed >= KICK_SECOND * 20) {
                kick(player);
                it.remove();
            } else if (elapsed > MAX_TICKS) {
                it.remove();
            }
        }
    }

    /**
     * Built once by walking the sound registry and then reused; reset clears it so the next call
     * rebuilds it.
     */
    private static List<class_3414> allSounds() {
        if (allSounds == null) {
            List<class_3414> list = new ArrayList<>();
            for (class_3414 sound : class_7923.field_41172) list.add(sound);
            allSounds = list;
        }
        return allSounds;
    }

    /** Проигрывает рядом с игроком все зарегистрированные звуки разом. */
    private static void playEverything(class_3222 player) {
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        for (class_3414 sound : allSounds()) {
            player.method_51469().method_43128(null, x, y, z, sound, class_3419.field_15250, ALL_SOUNDS_VOLUME, 1.0F);
        }
    }

    /**
     * Saves immediately so nullPending is stored before the player is disconnected with the error
     * text.
     */
    private static void kick(class_3222 player) {
        Account acc = EconManager.get(player);
        // если Null ещё не активен, он подключится после следующего входа
        acc.nullPending = !acc.nullActive;
        EconManager.markDirty();
        EconManager.save();
        player.method_5768(player.method_51469());
        player.field_13987.method_52396(class_2561.method_43470("Err:Type.Null"));
    }

    /**
     * For a player with Null already active, a leftover pending flag is cleared, so the haunt is
     * scheduled only for players kicked before activation.
     */
    public static void onJoin(class_3222 player) {
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) return;
        Account acc = EconManager.get(player);
        if (acc.nullActive) {
            ghostListed = true;
            if (acc.nullPending) {
                acc.nullPending = false;
                EconManager.markDirty();
            }
        }
        if (ghostListed) sendGhostTab(player);
        if (acc.nullPending) {
            // The haunt fires 600 ticks, 30 seconds, after joining.
            HAUNT.put(player.method_5667(), server.method_3780() + HAUNT_DELAY_TICKS);
        }
    }

    static void reset() {
        HAUNT.clear();
        ACTIVE.clear();
        ghostListed = false;
        ghost = null;
        allSounds = null;
    }

    /**
     * Entries for players no longer online are dropped without clearing nullPending, so leaving
     * early only postpones the haunt to the next join.
     */
    private static void tickHaunt(MinecraftServer server) {
        if (HAUNT.isEmpty()) return;
        int now = server.method_3780();
        Iterator<Map.Entry<UUID, Integer>> it = HAUNT.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            class_3222 target = find(server, entry.getKey());
            if (target == null) {
                it.remove();
                continue;
            }
            if (now >= entry.getValue()) {
                it.remove();
                // Pending is cleared before connect so a later join does not schedule it again.
                EconManager.get(target).nullPending = false;
                EconManager.markDirty();
                connect(server, target);
            }
        }
    }

    /** Объявляет вход фейкового «Null» и передаёт его директору. */
    public static void connect(MinecraftServer server, class_3222 player) {
        announceGhost(server, player);
        NullDirector.onNullJoined(player);
    }

    /**
     * Sends every online player a yellow joined message built from the standard join translation
     * key, plus the fake tab entry.
     */
    private static void announceGhost(MinecraftServer server, class_3222 trigger) {
        ghostListed = true;
        class_2561 msg = class_2561.method_43469("multiplayer.player.joined", new Object[]{class_2561.method_43470(GHOST_NAME)})
                .method_27692(class_124.field_1054);
        for (class_3222 p : server.method_3760().method_14571()) {
            p.method_7353(msg, false);
            sendGhostTab(p);
        }
    }

    /**
     * Sends a player-info update with four actions for the fake player; any runtime failure is
     * logged and not rethrown.
     */
    private static void sendGhostTab(class_3222 viewer) {
        try {
            if (ghost == null || ghost.method_51469().method_8503() != viewer.method_51469().method_8503()) {
                ghost = FakePlayer.get(viewer.method_51469(), GHOST_PROFILE);
            }
            viewer.field_13987.method_14364(new class_2703(
                    EnumSet.of(class_2703.class_5893.field_29136,
                            class_2703.class_5893.field_40700,
                            class_2703.class_5893.field_29138,
                            class_2703.class_5893.field_29137),
                    List.of(ghost)));
        } catch (RuntimeException e) {
            MiteZoMod.LOGGER.error("Не смог показать Null в табе", e);
        }
    }

    /**
     * Linear scan over online players; null when the UUID is not online.
     */
    private static class_3222 find(MinecraftServer server, UUID id) {
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5667().equals(id)) return p;
        }
        return null;
    }
}
