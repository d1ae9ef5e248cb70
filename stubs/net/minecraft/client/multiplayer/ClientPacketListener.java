// Stand-in for Minecraft's ClientPacketListener, written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The client's connection to the (in-JVM) server: present while the client is in a world. */
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Sends a payload to the server: encoded, decoded and handed to its server handler with the client's server player. */
    public void send(CustomPacketPayload payload) {
        // Needs a local player, unlike the real listener.
        PayloadRegistrar.deliverToServer(payload, minecraft.player.serverPlayer());
    }
}
