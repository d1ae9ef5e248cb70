// Stand-in for Minecraft's LevelData, written from this mod's calls.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Level-wide data; here only where players respawn. */
public interface LevelData {
    RespawnData getRespawnData();

    /** A respawn point: dimension, block position and facing. */
    record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
    }
}
