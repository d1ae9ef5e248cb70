// Stand-in for Minecraft's ServerPlayer, written from this mod's calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelData;

/** The server's side of a logged-in player: its server, its level, its connection and its respawn point. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private RespawnConfig respawnConfig;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        // Minecraft sets the connection when the player logs in; this stub sets it at
        // construction.
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** The bed or anchor the player respawns at, or null for the world spawn. */
    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(RespawnConfig config) {
        this.respawnConfig = config;
    }

    /** A respawn point and whether it was forced (no bed needed). */
    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }
}
