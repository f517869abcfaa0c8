package net.minecraft;

import com.mojang.authlib.GameProfile;

// Stand-in of Minecraft for running the mod here (not the game's code): a player: profile, inventory, messages.
public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    public class_1703 field_7512 = new class_1703();
    /** The selected hotbar slot: the main hand. */
    public int selectedSlot;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        setUuid(profile.getId());
    }

    public GameProfile getGameProfile() { return profile; }

    public class_1661 method_31548() { return inventory; }

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    @Override public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.field_6173 ? inventory.method_5438(selectedSlot) : super.method_6118(slot);
    }

    @Override public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) inventory.method_5447(selectedSlot, stack); else super.method_5673(slot, stack);
    }

    public void method_7353(class_2561 message, boolean overlay) {}

    /** An item stack dropped at the player's feet. */
    public void dropped(class_1799 stack) {}
}
