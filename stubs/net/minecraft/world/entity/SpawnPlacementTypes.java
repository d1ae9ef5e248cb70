// Stand-in for Minecraft's SpawnPlacementTypes, written from this mod's calls.
package net.minecraft.world.entity;

/** The spawn placement kinds the mod names. */
public final class SpawnPlacementTypes {
    /** On a non-air block, with air at the spot itself. */
    public static final SpawnPlacementType ON_GROUND = (level, pos, type) ->
            level.getBlockState(pos).isAir() && !level.getBlockState(pos.below()).isAir();
    public static final SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;

    private SpawnPlacementTypes() {
    }
}
