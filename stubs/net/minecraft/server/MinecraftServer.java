// Stand-in for Minecraft's MinecraftServer, written from this mod's calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A server in the same JVM: its levels (an overworld from the start), its player list and a tick
 * counter. The host drives it: {@link #reloadResources}, {@link #tickServer}, {@link #stopServer}.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private int tickCount;
    private boolean running = true;
    private boolean hardcore;

    /** A server with one level, the overworld. */
    public MinecraftServer() {
        this.playerList = new PlayerList(this);
        createLevel(Level.OVERWORLD);
    }

    /** Host hook: adds (or returns) the level of a dimension. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isHardcore() {
        return hardcore;
    }

    /** Host hook. */
    public void setHardcore(boolean hardcore) {
        this.hardcore = hardcore;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Host hook: (re)loads the data files. Posts AddServerReloadListenersEvent to collect the
     * listeners, then runs each on the manager in the order they were added.
     */
    public void reloadResources(ResourceManager manager) {
        AddServerReloadListenersEvent event = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent());
        reloadListeners.clear();
        reloadListeners.addAll(event.getListeners().values());
        for (PreparableReloadListener listener : reloadListeners) listener.reload(manager);
    }

    /**
     * Host hook: one server tick. Posts ServerTickEvent.Pre, counts the tick, ticks every level,
     * then posts ServerTickEvent.Post.
     */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Host hook: logs every player out, stops running and posts ServerStoppedEvent. */
    public void stopServer() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
