/*
 * Fixed set of 39 achievements. Each has a string id, an icon item and a secret flag, and 11 of
 * them are secret. The language keys are built from the id, so renaming an id also changes which
 * translations it uses. byId maps a stored id back to its constant.
 */
package com.mitezo.ach;

import net.minecraft.class_1792;
import net.minecraft.class_1802;

/** Titles and descriptions are language keys, not hardcoded. */
public enum Achievement {
    /**
     * The first three achievements are not secret.
     */
    WELCOME("welcome",       class_1802.field_8106,  false),
    NULL_CASE("null_case",   class_1802.field_8077,  false),
    NULL_VILLAGERS("null_villagers", class_1802.field_8371, false),

    /**
     * Every constant from NULL_TALK through NULL_SPAM is secret.
     */
    NULL_TALK("null_talk",   class_1802.field_8407,  true),
    NULL_INSULT("null_insult", class_1802.field_8398, true),
    NULL_SQUARE("null_square", class_1802.field_8704, true),
    NULL_SWARM("null_swarm", class_1802.field_8341,  true),
    NULL_TYPE("null_type",   class_1802.field_8866,  true),
    NULL_WHO("null_who",     class_1802.field_8449,  true),
    NULL_REMAINS("null_remains", class_1802.field_38746, true),
    NULL_GIFT("null_gift",   class_1802.field_8662,  true),
    NULL_SILHOUETTE("null_silhouette", class_1802.field_8226, true),
    NULL_SPAM("null_spam",   class_1802.field_16315, true),

    /**
     * BLOOD_MOON is not secret, unlike the NULL_STORM entry after it.
     */
    BLOOD_MOON("blood_moon", class_1802.field_8725,  false),

    NULL_STORM("null_storm", class_1802.field_27051, true),

    /**
     * The three cloud achievements are all not secret.
     */
    CLOUDS_1("clouds_1", class_1802.field_19044, false),
    CLOUDS_2("clouds_2", class_1802.field_8833,  false),
    CLOUDS_3("clouds_3", class_1802.field_19059, false),

    /**
     * The number in each OPEN id is only part of the string. Nothing in this enum stores or
     * compares a count.
     */
    OPEN_20("open_20",   class_1802.field_16307, false),
    OPEN_50("open_50",   class_1802.field_8466,  false),
    OPEN_100("open_100", class_1802.field_22018, false),
    OPEN_150("open_150", class_1802.field_22020, false),
    OPEN_200("open_200", class_1802.field_8288,  false),
    OPEN_250("open_250", class_1802.field_8840,  false),
    OPEN_300("open_300", class_1802.field_8668,  false),
    OPEN_350("open_350", class_1802.field_8137,  false),
    OPEN_400("open_400", class_1802.field_8367,  false),
    OPEN_450("open_450", class_1802.field_8207,  false),
    OPEN_500("open_500", class_1802.field_8547,  false),
    OPEN_550("open_550", class_1802.field_8140,  false),
    OPEN_600("open_600", class_1802.field_8545,  false),
    OPEN_650("open_650", class_1802.field_8712,  false),
    OPEN_700("open_700", class_1802.field_8791,  false),
    OPEN_750("open_750", class_1802.field_8301,  false),
    OPEN_800("open_800", class_1802.field_49814, false),
    OPEN_850("open_850", class_1802.field_22022, false),
    OPEN_900("open_900", class_1802.field_22028, false),
    OPEN_950("open_950", class_1802.field_22027, false),
    OPEN_1000("open_1000", class_1802.field_8542, false);

    /**
     * Ids must be unique. byId returns the first match in declaration order.
     */
    public final String id;
    public final class_1792 icon;
    /**
     * Only stored here. How a secret entry is shown is decided elsewhere.
     */
    public final boolean secret;

    Achievement(String id, class_1792 icon, boolean secret) {
        this.id = id;
        this.icon = icon;
        this.secret = secret;
    }

    /**
     * For OPEN_20 this gives "mitezo.ach.open_20.name", and descKey differs only by the
     * ".desc" suffix.
     */
    public String nameKey() { return "mitezo.ach." + id + ".name"; }
    /**
     * For NULL_GIFT this gives "mitezo.ach.null_gift.desc".
     */
    public String descKey() { return "mitezo.ach." + id + ".desc"; }

    /**
     * A linear scan that calls values() each time, which returns a new array. The comparison is
     * case-sensitive, so "Welcome" returns null. An unknown id or a null id also returns null,
     * because String.equals(null) is false.
     */
    public static Achievement byId(String id) {
        for (Achievement a : values()) if (a.id.equals(id)) return a;
        return null;
    }
}
