package net.minecraft;

// Stand-in of Minecraft for running the mod here (not the game's code): the data component types the mod reads or sets.
public final class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name");
    public static final class_9331<class_9304> field_49633 = new class_9331<>("enchantments");
    public static final class_9331<class_9304> field_49643 = new class_9331<>("stored_enchantments");
    public static final class_9331<Integer> field_50071 = new class_9331<>("max_stack_size");
    public static final class_9331<Integer> field_50072 = new class_9331<>("max_damage");
    public static final class_9331<class_1814> field_50073 = new class_9331<>("rarity");
    public static final class_9331<class_4174> field_50075 = new class_9331<>("food");
    /**
     * Holds only a Boolean here; the game's tool component holds mining rules, a default speed and
     * damage per block.
     */
    public static final class_9331<Boolean> field_50077 = new class_9331<>("tool");
    public static final class_9331<class_2561> field_50239 = new class_9331<>("item_name");
    public static final class_9331<class_10192> field_54196 = new class_9331<>("equippable");
    public static final class_9331<class_2960> field_54199 = new class_9331<>("item_model");

    private class_9334() {}
}
