// Stand-in for Minecraft's ServerGamePacketListenerImpl, written from this mod's calls.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection on the server side: the player it serves, and teleports sent to its client. */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Moves the player there (the client follows the server player). */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        // Minecraft waits for the client to confirm; this stub moves at once.
        player.snapTo(x, y, z, yRot, xRot);
        player.setYHeadRot(yRot);
    }
}
