// Stand-in for Minecraft's MinecraftServer, written from this mod's calls.
package net.minecraft.server;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A server in the same JVM: its levels (an overworld from the start), its player list and a tick
 * counter. The host drives it: {@link #reloadResources}, {@link #tickServer}, {@link #stopServer}.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private List<IGlobalLootModifier> lootModifiers = List.of();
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
        // Minecraft returns a live view of its levels; this stub returns a copy taken at the call.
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
     * Host hook: the server starts with the mod. Each config it registered is read from
     * config/&lt;its file name&gt; in the game folder (run/ unless the system property
     * minecraft.gameDirectory names another) and handed to its spec; a missing file leaves the defaults.
     */
    public void loadConfigs(ModContainer mod) {
        for (ModConfig config : mod.getConfigs()) {
            Path file = Path.of(System.getProperty("minecraft.gameDirectory", "run"), "config", config.getFileName());
            ((ModConfigSpec) config.getSpec()).load(new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING).valueMap());
        }
    }

    /**
     * Host hook: (re)loads the data files. Posts AddServerReloadListenersEvent to collect the
     * listeners, runs each on the manager in the order they were added, reads the global loot
     * modifiers, then posts OnDatapackSyncEvent for the whole player list.
     */
    public void reloadResources(ResourceManager manager) {
        AddServerReloadListenersEvent event = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent());
        reloadListeners.clear();
        reloadListeners.addAll(event.getListeners().values());
        for (PreparableReloadListener listener : reloadListeners) listener.reload(manager);
        lootModifiers = readLootModifiers(manager);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
    }

    /**
     * The modifiers listed in neoforge:loot_modifiers/global_loot_modifiers.json, in order, each
     * read through the codec its "type" names; none when the list is missing.
     */
    private static List<IGlobalLootModifier> readLootModifiers(ResourceManager manager) {
        List<IGlobalLootModifier> modifiers = new ArrayList<>();
        // NeoForge merges this list from every pack and honours its "replace" flag; this stub
        // reads the single file the manager returns and ignores "replace".
        JsonObject list = json(manager, Identifier.parse("neoforge:loot_modifiers/global_loot_modifiers.json"));
        if (list == null) return modifiers;
        for (JsonElement entry : list.getAsJsonArray("entries")) {
            Identifier id = Identifier.parse(entry.getAsString());
            JsonObject data = json(manager, id.withPath("loot_modifiers/" + id.getPath() + ".json"));
            MapCodec<? extends IGlobalLootModifier> codec = BuiltInRegistries
                    .byKey(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS)
                    .getValue(Identifier.parse(data.get("type").getAsString()));
            modifiers.add(codec.codec().parse(JsonOps.INSTANCE, data).getOrThrow());
        }
        return modifiers;
    }

    private static JsonObject json(ResourceManager manager, Identifier id) {
        var resource = manager.getResource(id);
        if (resource.isEmpty()) return null;
        try (var reader = resource.get().openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Host hook: rolls a loot table. The stand-in holds no tables, so the roll starts empty; the
     * global loot modifiers then change it in turn.
     */
    public ObjectArrayList<ItemStack> rollLoot(LootContext context) {
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        for (IGlobalLootModifier modifier : lootModifiers) loot = modifier.apply(loot, context);
        return loot;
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
