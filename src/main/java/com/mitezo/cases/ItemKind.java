/*
 * Kinds of drop item, each mapped to a language key by its lowercase name.
 */
package com.mitezo.cases;

import java.util.Locale;

/** Тип предмета дропа. */
public enum ItemKind {
    BLOCK,
    FOOD,
    ITEM,
    TOOL,
    ARMOR,
    BOOK;

    public String langKey() {
        return "mitezo.kind." + name().toLowerCase(Locale.ROOT);
    }
}
