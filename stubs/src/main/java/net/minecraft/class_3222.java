/*
 * Server player whose chat, drops and effects are printed through the server instead of sent to a
 * client; it starts at 0.5, 64, 0.5.
 */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

// Stand-in of Minecraft for running the mod here (not the game's code): a player on the server, with its connection.
public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    public ClientLink link;
    private final MinecraftServer server;
    private boolean spectator;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
        setPos(0.5, 64, 0.5);
    }

    public MinecraftServer server() { return server; }

    public class_3218 method_51469() { return (class_3218) world; }

    public void setWorld(class_3218 world) { this.world = world; }

    @Override public boolean method_7325() { return spectator; }

    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        server.print("[to " + getGameProfile().getName() + "] " + (overlay ? "(action bar) " : "") + message.getString());
    }

    @Override public void dropped(class_1799 stack) { server.print("[drop " + getGameProfile().getName() + "] " + stack); }

    @Override public boolean method_6092(class_1293 effect) { server.print("[effect " + getGameProfile().getName() + "] " + effect); return super.method_6092(effect); }
}
