// Stand-in for Minecraft's Level, written from this mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A level: blocks in a map (unset cells are air), block entities, entities, game time, border and
 * spawn. Chunks are loaded within a view distance of the level's players and around the spawn.
 * Particles, sounds and level events are recorded (the most recent ones) so a run can show them.
 */
public abstract class Level implements LevelAccessor, LevelData, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");

    /** How many particles, sounds and events each level remembers. */
    public static final int RECORDED = 512;

    /** What is in the level; a client level shares its server level's contents. */
    protected static final class Contents {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
        final List<Entity> entities = new ArrayList<>();
        final WorldBorder border = new WorldBorder();
        long gameTime;
        Difficulty difficulty = Difficulty.NORMAL;
        RespawnData respawn;
        int viewDistance = 10;
        int spawnChunkRadius = 2;
    }

    public record ParticleRecord(ParticleOptions particle, double x, double y, double z, int count, double xd, double yd,
            double zd, double speed) {
    }

    public record SoundRecord(SoundEvent sound, SoundSource source, double x, double y, double z, float volume,
            float pitch) {
    }

    public record LevelEventRecord(int type, BlockPos pos, int data) {
    }

    public record EntityEventRecord(Entity entity, byte event) {
    }

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final Contents contents;
    public final RandomSource random = RandomSource.create();
    public final List<ParticleRecord> particles = new ArrayList<>();
    public final List<SoundRecord> sounds = new ArrayList<>();
    public final List<LevelEventRecord> levelEvents = new ArrayList<>();
    public final List<EntityEventRecord> entityEvents = new ArrayList<>();

    /** A level with empty contents; its spawn is at (0, 64, 0). */
    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.contents = new Contents();
        this.contents.respawn = new RespawnData(dimension, new BlockPos(0, 64, 0), 0, 0);
    }

    /** A level that shares the other level's blocks, entities, time and border (a client's view). */
    protected Level(Level shared, boolean clientSide) {
        this.dimension = shared.dimension;
        this.clientSide = clientSide;
        this.contents = shared.contents;
    }

    private static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    /** The server running this level, or null for a level without one. */
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return contents.gameTime;
    }

    /** Host hook: sets the game time. */
    public void setGameTime(long time) {
        contents.gameTime = time;
    }

    @Override
    public Difficulty getDifficulty() {
        return contents.difficulty;
    }

    /** Host hook: sets the difficulty. */
    public void setDifficulty(Difficulty difficulty) {
        contents.difficulty = difficulty;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Only the difficulty counts here; Minecraft also weighs day time, chunk inhabited time
        // and moon brightness.
        return new DifficultyInstance(getDifficulty());
    }

    @Override
    public RespawnData getRespawnData() {
        return contents.respawn;
    }

    /** Host hook: moves the world spawn. */
    public void setRespawnData(RespawnData respawn) {
        contents.respawn = respawn;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return contents.border;
    }

    /** Host hook: chunks this many chunks around a player count as loaded (default 10). */
    public void setViewDistance(int chunks) {
        contents.viewDistance = chunks;
    }

    /** Host hook: chunks this many chunks around the spawn count as loaded (default 2). */
    public void setSpawnChunkRadius(int chunks) {
        contents.spawnChunkRadius = chunks;
    }

    @Override
    public int getMinY() {
        // Overworld range for every dimension; Minecraft takes it from the dimension type, so the
        // Nether's top is 255.
        return -64;
    }

    @Override
    public int getMaxY() {
        return 319;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        BlockPos spawn = contents.respawn.pos();
        if (Math.abs(chunkX - (spawn.getX() >> 4)) <= contents.spawnChunkRadius
                && Math.abs(chunkZ - (spawn.getZ() >> 4)) <= contents.spawnChunkRadius) return true;
        for (Player player : players()) {
            int x = (int) Math.floor(player.getX()) >> 4;
            int z = (int) Math.floor(player.getZ()) >> 4;
            if (Math.abs(chunkX - x) <= contents.viewDistance && Math.abs(chunkZ - z) <= contents.viewDistance) return true;
        }
        return false;
    }

    /** Only the world border limits interaction (there is no spawn protection). */
    public boolean mayInteract(Entity entity, BlockPos pos) {
        return getWorldBorder().isWithinBounds(pos);
    }

    // ---- blocks ------------------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = contents.blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Host hook: every cell that holds something other than air. */
    public Map<BlockPos, BlockState> getBlocks() {
        return Map.copyOf(contents.blocks);
    }

    /**
     * Puts the state in the cell. False outside the build height or when the cell already holds
     * that state. A block entity is kept while the block stays the same, dropped when it changes,
     * and made by the new block when it is an EntityBlock. Neighbour and client updates (the flags)
     * have nothing to do here.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        if (state.isAir()) contents.blocks.remove(key);
        else contents.blocks.put(key, state);
        BlockEntity existing = contents.blockEntities.get(key);
        if (existing != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            existing.setRemoved();
            contents.blockEntities.remove(key);
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity created = block.newBlockEntity(key, state);
            if (created != null) {
                created.setLevel(this);
                contents.blockEntities.put(key, created);
            }
        }
        // Neither the new block's onPlace nor the old block's removal hook has run, unlike
        // Minecraft's setBlock.
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Empties the cell; false when it was already empty. */
    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always air here; Minecraft leaves the cell's fluid behind (water from a waterlogged
        // block), and movedByPiston is ignored.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Breaks the block: records the break event (2001) and empties the cell. Drops are not made
     * (there are no loot tables). False for an empty cell.
     */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (!state.is(Blocks.FIRE)) levelEvent(2001, pos, Block.getId(state));
        // Air even for a waterlogged block, while Minecraft leaves the fluid.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Neighbour reactions are not modelled; nothing listens. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return contents.blockEntities.get(pos);
    }

    /** Runs the ticker of every block entity whose block hands one out. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(contents.blockEntities.values())) {
            if (blockEntity.isRemoved()) continue;
            BlockPos pos = blockEntity.getBlockPos();
            BlockState state = getBlockState(pos);
            if (!(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, state, (BlockEntityType) blockEntity.getType());
            if (ticker != null) ticker.tick(this, pos, state, blockEntity);
        }
    }

    /** The cell above the topmost block that blocks movement (collision or fluid), or the bottom. */
    @Override
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        // The type is ignored, unlike Minecraft, where each type has its own rule (WORLD_SURFACE
        // counts any non-air block).
        for (int y = getMaxY(); y >= getMinY(); y--) {
            BlockPos cell = new BlockPos(pos.getX(), y, pos.getZ());
            BlockState state = getBlockState(cell);
            if (!state.getCollisionShape(this, cell).isEmpty() || !state.getFluidState().isEmpty()) return cell.above();
        }
        return new BlockPos(pos.getX(), getMinY(), pos.getZ());
    }

    /** True when no block's collision shape overlaps the box (entities don't collide). */
    @Override
    public boolean noCollision(Entity entity, AABB box) {
        // The world border and the entity are ignored here; Minecraft treats the border as a wall
        // and shapes per entity.
        int minX = (int) Math.floor(box.minX), maxX = (int) Math.ceil(box.maxX) - 1;
        int minY = Math.max(getMinY(), (int) Math.floor(box.minY)), maxY = Math.min(getMaxY(), (int) Math.ceil(box.maxY) - 1);
        int minZ = (int) Math.floor(box.minZ), maxZ = (int) Math.ceil(box.maxZ) - 1;
        double cells = (double) (maxX - minX + 1) * Math.max(0, maxY - minY + 1) * (maxZ - minZ + 1);
        if (cells > contents.blocks.size()) {
            for (Map.Entry<BlockPos, BlockState> entry : contents.blocks.entrySet()) {
                BlockPos pos = entry.getKey();
                if (pos.getX() < minX || pos.getX() > maxX || pos.getY() < minY || pos.getY() > maxY
                        || pos.getZ() < minZ || pos.getZ() > maxZ) continue;
                if (collides(entry.getValue(), pos, box)) return false;
            }
            return true;
        }
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = contents.blocks.get(pos);
                    if (state != null && collides(state, pos, box)) return false;
                }
        return true;
    }

    private boolean collides(BlockState state, BlockPos pos, AABB box) {
        for (AABB shape : state.getCollisionShape(this, pos).toAabbs())
            if (shape.move(pos.getX(), pos.getY(), pos.getZ()).intersects(box)) return true;
        return false;
    }

    // ---- entities ----------------------------------------------------------------------------

    /**
     * Adds the entity unless one with its id or UUID is already here or an EntityJoinLevelEvent
     * listener cancels.
     */
    @Override
    public boolean addFreshEntity(Entity entity) {
        for (Entity present : contents.entities) {
            if (!present.isRemoved() && (present == entity || present.getId() == entity.getId()
                    || present.getUUID().equals(entity.getUUID()))) return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        contents.entities.add(entity);
        return true;
    }

    /** Host hook: every entity in the level that has not been removed, in the order they were added. */
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : contents.entities) if (!entity.isRemoved()) out.add(entity);
        return out;
    }

    public Entity getEntity(int id) {
        for (Entity entity : contents.entities) if (!entity.isRemoved() && entity.getId() == id) return entity;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : contents.entities) if (!entity.isRemoved() && entity.getUUID().equals(uuid)) return entity;
        return null;
    }

    /** Entities of the class whose boxes overlap the box and that pass the filter. */
    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : List.copyOf(contents.entities)) {
            if (entity.isRemoved() || !type.isInstance(entity) || !entity.getBoundingBox().intersects(box)) continue;
            T cast = type.cast(entity);
            if (filter.test(cast)) out.add(cast);
        }
        return out;
    }

    /** Entities of the class whose boxes overlap the box, spectators left out. */
    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> !entity.isSpectator());
    }

    /** Entities other than {@code except} whose boxes overlap the box and that pass the filter. */
    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : List.copyOf(contents.entities)) {
            if (entity == except || entity.isRemoved() || !entity.getBoundingBox().intersects(box)) continue;
            if (filter.test(entity)) out.add(entity);
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity entity : contents.entities) if (entity instanceof Player player && !player.isRemoved()) out.add(player);
        return out;
    }

    /** The nearest player (not a spectator) within the distance of the entity; a negative distance has no limit. */
    public Player getNearestPlayer(Entity from, double distance) {
        Player best = null;
        double bestSqr = Double.MAX_VALUE;
        for (Player player : players()) {
            if (player.isSpectator()) continue;
            double dx = player.getX() - from.getX(), dy = player.getY() - from.getY(), dz = player.getZ() - from.getZ();
            double sqr = dx * dx + dy * dy + dz * dz;
            if ((distance < 0 || sqr < distance * distance) && sqr < bestSqr) {
                best = player;
                bestSqr = sqr;
            }
        }
        return best;
    }

    /** Takes the entity out of this level without removing it (it is moving to another level). */
    public void removeEntityForTransfer(Entity entity) {
        contents.entities.remove(entity);
    }

    /** Forgets removed entities. */
    protected void dropRemovedEntities() {
        contents.entities.removeIf(Entity::isRemoved);
    }

    // ---- effects (recorded) ------------------------------------------------------------------

    private static <T> void record(List<T> list, T item) {
        list.add(item);
        if (list.size() > RECORDED) list.remove(0);
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        record(entityEvents, new EntityEventRecord(entity, event));
    }

    @Override
    public void levelEvent(int type, BlockPos pos, int data) {
        record(levelEvents, new LevelEventRecord(type, pos.immutable(), data));
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        // Recorded on the server too, where Minecraft's addParticle does nothing.
        record(particles, new ParticleRecord(particle, x, y, z, 1, xd, yd, zd, 0));
    }

    /** Records a particle burst (the server sends these to clients). */
    protected void recordParticles(ParticleOptions particle, double x, double y, double z, int count, double xd,
            double yd, double zd, double speed) {
        record(particles, new ParticleRecord(particle, x, y, z, count, xd, yd, zd, speed));
    }

    @Override
    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        record(sounds, new SoundRecord(sound, source, x, y, z, volume, pitch));
    }

    /**
     * Does nothing here; Minecraft's close shuts the chunk source.
     */
    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
