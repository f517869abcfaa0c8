package net.minecraft;

import java.util.Set;

// Stand-in of Minecraft for running the mod here (not the game's code): a block: its hardness, item form and default state. Hardness comes from a small table of the
// stand-in's own (unbreakable technical blocks -1, obsidian-like 50, ores 3, others 1.5).
public class class_2248 implements class_1935 {
    private static final Set<String> UNBREAKABLE = Set.of("air", "bedrock", "barrier", "command_block", "chain_command_block",
            "repeating_command_block", "structure_block", "structure_void", "jigsaw", "end_portal_frame", "light",
            "reinforced_deepslate", "end_portal", "end_gateway", "nether_portal", "moving_piston", "water", "lava");
    private static final Set<String> TOUGH = Set.of("obsidian", "crying_obsidian", "ancient_debris", "netherite_block", "ender_chest");
    private final class_2680 state;
    class_1747 item;

    class_2248(String name) {
        float hardness = UNBREAKABLE.contains(name) ? -1 : TOUGH.contains(name) ? 50 : name.endsWith("_ore") ? 3 : 1.5f;
        this.state = new class_2680(this, hardness, name.equals("air"), name.equals("water") || name.equals("lava") || name.equals("bubble_column"));
    }

    /** Registers a vanilla block and the tags the stand-in gives it. */
    static class_2248 register(String name) {
        class_2248 block = class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(name), new class_2248(name));
        if (name.endsWith("_ore") || name.equals("ancient_debris")) class_7923.field_41175.tag(PriceTags.ORES, block);
        if (TOUGH.contains(name) || name.matches(".*diamond_ore|.*emerald_ore|.*gold_ore|.*redstone_ore")) class_7923.field_41175.tag(class_3481.field_33717, block);
        else if (name.matches(".*(iron|copper|lapis)_ore|.*_block")) class_7923.field_41175.tag(class_3481.field_33718, block);
        else if (name.endsWith("_ore")) class_7923.field_41175.tag(class_3481.field_33719, block);
        return block;
    }

    public class_2680 method_9564() { return state; }

    @Override public class_1792 method_8389() { return item != null ? item : class_1802.field_8162; }

    public class_5250 method_9518() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return class_2561.method_43471("block." + id.method_12836() + "." + id.method_12832());
    }

    /** The tag the mod builds for ores ("c:ores"). */
    static final class PriceTags {
        static final class_6862<class_2248> ORES = class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("c", "ores"));
    }
}
