package com.mitezo.server;

import com.mitezo.MiteZoMod;
import com.mitezo.cases.CaseDef;
import com.mitezo.cases.Cases;
import com.mitezo.cases.Drop;
import com.mitezo.econ.Account;
import com.mitezo.econ.EconManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Подарок Null: один Null-кейс на счёт и один предмет из его дропа. */
public final class NullGift {

    private static final String CASE_ID = "null_case";
    private static final Random RNG = new Random();

    private NullGift() {}

    /**
     * Unlocks nothing by itself; both callers unlock NULL_GIFT.
     */
    public static void give(MinecraftServer server, class_3222 player) {
        CaseDef def = Cases.byId(CASE_ID);
        // Without the case definition nothing is given, so no unknown case id lands in the account.
        if (def == null) {
            MiteZoMod.LOGGER.error("Null: кейс '{}' не найден, подарок не выдан", CASE_ID);
            return;
        }
        Account acc = EconManager.get(player);
        acc.addCase(def.id, 1);
        EconManager.markDirty();
        EconManager.sync(player);

        // The item is picked evenly among the drops that are not the trap.
        List<Drop> pool = new ArrayList<>();
        for (Drop d : def.drops()) if (!d.nullTrap()) pool.add(d);
        player.method_31548().method_7398(pool.get(RNG.nextInt(pool.size())).newStack());
    }
}
