package com.mitezo.cases;

import java.util.Locale;

/** Вкладка кейсов, к которой относится кейс. */
public enum CaseCategory {
    BLOCKS,      // Блоки
    FOOD,        // Еда
    ITEMS,       // Предметы
    ELITE,       // Элитные
    SPECIAL;

    /**
     * Lowercased with Locale.ROOT so the key stays the same whatever the default locale of the
     * JVM.
     */
    public String langKey() {
        return "mitezo.tab." + name().toLowerCase(Locale.ROOT);
    }
}
