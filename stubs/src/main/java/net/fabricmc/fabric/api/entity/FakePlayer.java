package net.fabricmc.fabric.api.entity;

import com.mojang.authlib.GameProfile;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

// Stand-in of Fabric for running the mod here (not its code): a server player with no connection.
public class FakePlayer extends class_3222 {
    protected FakePlayer(class_3218 world, GameProfile profile) { super(world.method_8503(), world, profile); }

    public static FakePlayer get(class_3218 world, GameProfile profile) { return new FakePlayer(world, profile); }
}
