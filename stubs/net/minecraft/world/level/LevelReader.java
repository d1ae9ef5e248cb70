// Stand-in for Minecraft's LevelReader, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/** Read access to a level: blocks, loaded chunks, height limits, border. */
public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    /** True when the chunk at these chunk coordinates is loaded. */
    boolean hasChunk(int chunkX, int chunkZ);

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** The lowest block y of the level. */
    int getMinY();

    /** The highest block y of the level (inclusive). */
    int getMaxY();

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinY() || pos.getY() > getMaxY();
    }

    WorldBorder getWorldBorder();

    BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos);

    /** True when no block's collision shape overlaps the box. */
    boolean noCollision(Entity entity, AABB box);

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }
}
