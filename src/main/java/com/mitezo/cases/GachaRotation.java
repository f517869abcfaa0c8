package com.mitezo.cases;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Ротация кейсов для гачи, детерминированная от номера окна. */
public final class GachaRotation {

    // 5 минут.
    public static final long WINDOW_MS = 5L * 60L * 1000L;

    public static final int SHOWN = 3;

    // Порог pity-счётчика.
    public static final int PITY = 50;

    private GachaRotation() {}

    /** Может ли кейс попасть в гачу: не null_case, не пустой, без взрывов и null-ловушек. */
    public static boolean eligible(CaseDef def) {
        if ("null_case".equals(def.id)) return false;
        if (def.drops().isEmpty()) return false;
        for (Drop d : def.drops()) {
            if (d.explosion() || d.nullTrap()) return false;
        }
        return true;
    }

    /** Выбирает до SHOWN подходящих кейсов; перемешивание детерминировано номером окна. */
    public static List<CaseDef> pick(long window) {
        List<CaseDef> pool = new ArrayList<>();
        for (CaseDef d : Cases.all()) if (eligible(d)) pool.add(d);
        // The seed depends only on the window number, so every call within the same window gets
        // the same order, as long as Cases.all() has the same content.
        Collections.shuffle(pool, new Random(window * -7046029254386353131L + 12345L));
        // Copied so the result does not depend on the pool list. With fewer than SHOWN eligible
        // cases, all of them are returned.
        return new ArrayList<>(pool.subList(0, Math.min(SHOWN, pool.size())));
    }

    /** Featured-предметы гачи для данного кейса = все Arcane + все Mythic. Фолбек, если в кейсе нет ни Arcane, ни Mythic — самая высокая непустая рарность. */
    public static int[] featured(CaseDef def) {
        int[] r = collect(def, Rarity.ARCANE, Rarity.MYTHIC);
        return r.length > 0 ? r : highest(def);
    }

    /** Пул pity = все Arcane, Mythic и SPECIAL; фолбек — самая высокая непустая рарность. */
    public static int[] pityPool(CaseDef def) {
        int[] r = collect(def, Rarity.ARCANE, Rarity.MYTHIC, Rarity.SPECIAL);
        return r.length > 0 ? r : highest(def);
    }

    public static boolean inPool(int[] pool, int index) {
        for (int i : pool) if (i == index) return true;
        return false;
    }

    private static int[] collect(CaseDef def, Rarity... wanted) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < def.drops().size(); i++) {
            Rarity have = def.drop(i).rarity();
            // The break keeps an index from being added twice if a rarity is repeated in wanted.
            for (Rarity w : wanted) if (have == w) { out.add(i); break; }
        }
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    private static int[] highest(CaseDef def) {
        Rarity[] all = Rarity.values();
        for (int k = all.length - 1; k >= 0; k--) {
            // Cloned so callers cannot modify the case's internal array. NULL is never chosen. A
            // case with no other drops gives an empty array.
            if (all[k] != Rarity.NULL && def.count(all[k]) > 0) return def.indices(all[k]).clone();
        }
        return new int[0];
    }
}
