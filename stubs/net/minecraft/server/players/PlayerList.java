// Stand-in for Minecraft's PlayerList, written from this mod's calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players logged in to a server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The logged-in players (a read-only view). */
    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    /**
     * Host hook: logs the player in. It joins its level (EntityJoinLevelEvent), gets the data packs
     * (OnDatapackSyncEvent for this player), then PlayerLoggedInEvent is posted.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Host hook: logs the player out (PlayerLoggedOutEvent) and takes it out of its level. */
    public void remove(ServerPlayer player) {
        // Nothing is saved in this stub. Minecraft's remove writes the player's data before the
        // player leaves the list.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /**
     * Replaces the player with a fresh one (same name, UUID, entity id and connection) at its
     * respawn point, or at the world spawn on the surface. The old player leaves its level for the
     * given reason; PlayerEvent.Clone (wasDeath unless keepAllPlayerData) is posted before the new
     * one joins its level, PlayerRespawnEvent after.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        player.remove(reason);
        ServerPlayer.RespawnConfig config = player.getRespawnConfig();
        LevelData.RespawnData bed = config == null ? null : config.respawnData();
        ServerLevel level = bed == null ? null : server.getLevel(bed.dimension());
        Vec3 at;
        float yaw;
        float pitch;
        if (level != null) {
            at = Vec3.atBottomCenterOf(bed.pos());
            yaw = bed.yaw();
            pitch = bed.pitch();
        } else {
            level = server.overworld();
            LevelData.RespawnData spawn = level.getRespawnData();
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.pos());
            at = Vec3.atBottomCenterOf(surface);
            yaw = spawn.yaw();
            pitch = spawn.pitch();
        }
        ServerPlayer fresh = new ServerPlayer(server, level, player.getName().getString());
        fresh.setId(player.getId());
        fresh.setUUID(player.getUUID());
        fresh.connection = player.connection;
        // Only the id, UUID and connection carry over here. Minecraft's respawn also copies the
        // old player's data with restoreFrom.
        fresh.snapTo(at.x, at.y, at.z, yaw, pitch);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, player, !keepAllPlayerData));
        int index = players.indexOf(player);
        if (index >= 0) players.set(index, fresh);
        else players.add(fresh);
        level.addFreshEntity(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepAllPlayerData));
        return fresh;
    }
}
