package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the block tags the mod checks: the tool tiers a block needs (diamond, iron, stone).
public final class class_3481 {
    public static final class_6862<class_2248> field_33717 = of("needs_diamond_tool");
    public static final class_6862<class_2248> field_33718 = of("needs_iron_tool");
    public static final class_6862<class_2248> field_33719 = of("needs_stone_tool");

    private class_3481() {}

    private static class_6862<class_2248> of(String name) { return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(name)); }
}
