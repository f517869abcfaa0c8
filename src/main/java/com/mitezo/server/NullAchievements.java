/*
 * Unlocks achievements on a player's account and pushes the achievement list to that client.
 * unlock adds the id to the account's set, and only if it was new, it marks the economy data
 * dirty, sends a chat message naming the achievement, plays a sound at the player's position and
 * sends the list with the unlocked id. sync sends the same list with an empty id.
 */
package com.mitezo.server;

import com.mitezo.ach.Achievement;
import com.mitezo.econ.Account;
import com.mitezo.econ.EconManager;
import com.mitezo.net.AchSyncPayload;

import java.util.ArrayList;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** Server-side achievement unlocking. */
public final class NullAchievements {
    private NullAchievements() {}

    public static boolean unlock(class_3222 player, Achievement achievement) {
        Account acc = EconManager.get(player);
        // Set add returns false for an id the account already holds, so a repeat unlock produces
        // no message, sound or sync and returns false.
        if (!acc.achievements.add(achievement.id)) {
            return false;
        }
        EconManager.markDirty();
        player.method_7353(class_2561.method_43469("mitezo.ach.chat",
                        new Object[]{class_2561.method_43471(achievement.nameKey()).method_27692(class_124.field_1060)})
                .method_27692(class_124.field_1065), false);
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15195, class_3419.field_15248, 1F, 1F);
        // The list is a fresh copy of the account's set, sent together with the newly unlocked id.
        ServerPlayNetworking.send(player, new AchSyncPayload(new ArrayList<>(acc.achievements),
                achievement.id));
        return true;
    }

    public static void sync(class_3222 player) {
        Account acc = EconManager.get(player);
        ServerPlayNetworking.send(player, new AchSyncPayload(new ArrayList<>(acc.achievements), ""));
    }
}
