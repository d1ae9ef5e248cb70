// Stand-in for NeoForge's OnDatapackSyncEvent, written from this mod's calls.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

/** Posted when data is sent to clients: for one joining player, or for everyone (player null) after a reload. */
public class OnDatapackSyncEvent extends Event {
    private final ServerPlayer player;
    private final PlayerList playerList;

    public OnDatapackSyncEvent(ServerPlayer player, PlayerList playerList) {
        this.player = player;
        this.playerList = playerList;
    }

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this(player, playerList);
    }

    /** The joining player, or null when the sync goes to every player. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
