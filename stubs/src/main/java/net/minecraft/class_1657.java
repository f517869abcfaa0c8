package net.minecraft;

import com.mojang.authlib.GameProfile;

// Stand-in of Minecraft for running the mod here (not the game's code): a player: profile, inventory, messages.
public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    public class_1703 field_7512 = new class_1703();

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        setUuid(profile.getId());
    }

    public GameProfile getGameProfile() { return profile; }

    public class_1661 method_31548() { return inventory; }

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    public void method_7353(class_2561 message, boolean overlay) {}

    /** An item stack dropped at the player's feet. */
    public void dropped(class_1799 stack) {}
}
