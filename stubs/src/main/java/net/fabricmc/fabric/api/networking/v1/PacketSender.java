package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

// Stand-in of Fabric for running the mod here (not its code): sends payloads over one connection.
public interface PacketSender {
    void sendPacket(class_8710 payload);
}
