package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the enchantment keys the mod names, under "enchantment_<number>".

public final class class_1893 {
    private static final java.util.List<class_5321<class_1887>> ALL = new java.util.ArrayList<>();

    /**
     * The game's class has no such list; here it collects every key below in declaration order as
     * the static fields initialise, which is why ALL is declared first.
     */
    public static java.util.List<class_5321<class_1887>> all() { return ALL; }
    public static final class_5321<class_1887> field_9095 = key("enchantment_9095");
    public static final class_5321<class_1887> field_9096 = key("enchantment_9096");
    public static final class_5321<class_1887> field_9097 = key("enchantment_9097");
    public static final class_5321<class_1887> field_9098 = key("enchantment_9098");
    public static final class_5321<class_1887> field_9099 = key("enchantment_9099");
    public static final class_5321<class_1887> field_9100 = key("enchantment_9100");
    public static final class_5321<class_1887> field_9101 = key("enchantment_9101");
    public static final class_5321<class_1887> field_9103 = key("enchantment_9103");
    public static final class_5321<class_1887> field_9104 = key("enchantment_9104");
    public static final class_5321<class_1887> field_9105 = key("enchantment_9105");
    public static final class_5321<class_1887> field_9106 = key("enchantment_9106");
    public static final class_5321<class_1887> field_9107 = key("enchantment_9107");
    public static final class_5321<class_1887> field_9108 = key("enchantment_9108");
    public static final class_5321<class_1887> field_9109 = key("enchantment_9109");
    public static final class_5321<class_1887> field_9110 = key("enchantment_9110");
    public static final class_5321<class_1887> field_9111 = key("enchantment_9111");
    public static final class_5321<class_1887> field_9112 = key("enchantment_9112");
    public static final class_5321<class_1887> field_9113 = key("enchantment_9113");
    public static final class_5321<class_1887> field_9114 = key("enchantment_9114");
    public static final class_5321<class_1887> field_9115 = key("enchantment_9115");
    public static final class_5321<class_1887> field_9116 = key("enchantment_9116");
    public static final class_5321<class_1887> field_9117 = key("enchantment_9117");
    public static final class_5321<class_1887> field_9118 = key("enchantment_9118");
    public static final class_5321<class_1887> field_9119 = key("enchantment_9119");
    public static final class_5321<class_1887> field_9120 = key("enchantment_9120");
    public static final class_5321<class_1887> field_9121 = key("enchantment_9121");
    public static final class_5321<class_1887> field_9122 = key("enchantment_9122");
    public static final class_5321<class_1887> field_9123 = key("enchantment_9123");
    public static final class_5321<class_1887> field_9124 = key("enchantment_9124");
    public static final class_5321<class_1887> field_9125 = key("enchantment_9125");
    public static final class_5321<class_1887> field_9126 = key("enchantment_9126");
    public static final class_5321<class_1887> field_9127 = key("enchantment_9127");
    public static final class_5321<class_1887> field_9128 = key("enchantment_9128");
    public static final class_5321<class_1887> field_9129 = key("enchantment_9129");
    public static final class_5321<class_1887> field_9130 = key("enchantment_9130");
    public static final class_5321<class_1887> field_9131 = key("enchantment_9131");
    public static final class_5321<class_1887> field_9132 = key("enchantment_9132");
    public static final class_5321<class_1887> field_23071 = key("enchantment_23071");
    public static final class_5321<class_1887> field_38223 = key("enchantment_38223");
    public static final class_5321<class_1887> field_50157 = key("enchantment_50157");
    public static final class_5321<class_1887> field_50158 = key("enchantment_50158");
    public static final class_5321<class_1887> field_50159 = key("enchantment_50159");

    private class_1893() {}

    private static class_5321<class_1887> key(String name) {
        class_5321<class_1887> key = class_5321.method_29179(class_7924.field_41265, class_2960.method_60656(name));
        ALL.add(key);
        return key;
    }
}
