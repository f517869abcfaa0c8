package com.mitezo.econ;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Account {
    /**
     * Gson builds accounts through the no-arg constructor, so fields absent from saved JSON keep
     * these defaults.
     */
    public long balance = 500;
    public int keys = 0;

    public boolean nullPending = false;
    public boolean nullActive = false;
    public int nullVillagerKills = 0;
    public int nullOnlineTicks = 0;
    public boolean nullStormDone = false;

    public final Set<String> achievements = new HashSet<>();

    /** Количество кейсов по их id. */
    public final Map<String, Integer> cases = new HashMap<>();

    /** Неудачи подряд до гаранта. */
    public int gachaPity = 0;

    /** Промокоды, уже активированные этим игроком. */
    public final Set<String> usedPromos = new HashSet<>();

    public int casesOpened = 0;

    /** Сколько раз уже использован бесплатный прокрут по кейсу. */
    public final Map<String, Integer> freeUsed = new HashMap<>();

    public int caseCount(String id) {
        return cases.getOrDefault(id, 0);
    }

    public void addCase(String id, int amount) {
        // Adds to any existing count; the entry stays in the map even when the sum reaches 0.
        cases.merge(id, amount, Integer::sum);
    }

    public int freeUsed(String id) {
        return freeUsed.getOrDefault(id, 0);
    }
}
