// Stand-in for Minecraft's ServerLevel, written from this mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** A level run by a server: it ticks its entities and block entities and keeps saved data. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    /** Particles farther than this from a player are not sent to it. */
    private static final double PARTICLE_RANGE = 32;
    private static final double FORCED_PARTICLE_RANGE = 512;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof ServerPlayer player) out.add(player);
        return out;
    }

    /**
     * Records the burst and returns how many players are close enough to see it (32 blocks).
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xd, double yd, double zd, double speed) {
        recordParticles(particle, x, y, z, count, xd, yd, zd, speed);
        int seen = 0;
        for (ServerPlayer player : players()) if (near(player, x, y, z, PARTICLE_RANGE)) seen++;
        return seen;
    }

    /**
     * Records the burst for one player and returns whether it is close enough to see it (32
     * blocks, or 512 when the range limit is overridden).
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter,
            boolean alwaysShow, double x, double y, double z, int count, double xd, double yd, double zd, double speed) {
        recordParticles(particle, x, y, z, count, xd, yd, zd, speed);
        return player.level() == this && near(player, x, y, z, overrideLimiter ? FORCED_PARTICLE_RANGE : PARTICLE_RANGE);
    }

    private static boolean near(Player player, double x, double y, double z, double range) {
        double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
        // Minecraft measures from the centre of the player's block and needs strictly less than
        // the range; this stub uses the exact position and allows equal.
        return dx * dx + dy * dy + dz * dz <= range * range;
    }

    /**
     * One game tick: posts LevelTickEvent.Pre, advances the game time, ticks every entity that is
     * still there (EntityTickEvent.Pre/Post around each, which can cancel the tick, and
     * PlayerTickEvent.Pre/Post around players), runs the block entity tickers, forgets removed
     * entities and posts LevelTickEvent.Post. Entities added during the tick first tick next time.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        setGameTime(getGameTime() + 1);
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            tickEntity(entity);
        }
        tickBlockEntities();
        dropRemovedEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    private void tickEntity(Entity entity) {
        EntityTickEvent.Pre pre = NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
        if (pre instanceof ICancellableEvent cancellable && cancellable.isCanceled()) return;
        if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
        entity.tick();
        if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }
}
