package net.minecraft;

import com.mojang.authlib.GameProfile;

// Stand-in of Minecraft for running the mod here (not the game's code): the local player on the client; in single-player it shares the server player's inventory.
public class class_746 extends class_1657 {
    private final class_1661 shared;

    public class_746(GameProfile profile, class_1661 inventory) {
        super(null, profile);
        this.shared = inventory;
    }

    @Override public class_1661 method_31548() { return shared; }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[client chat] " + (overlay ? "(action bar) " : "") + message.getString());
    }
}
