// Stand-in for Minecraft's VegetationBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** A plant (flower, grass, crop): it stays only on soil, i.e. on a block in the dirt tag. */
public class VegetationBlock extends Block {
    public VegetationBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Minecraft also takes farmland; its crops need it.
        return level.getBlockState(pos.below()).is(BlockTags.DIRT);
    }
}
