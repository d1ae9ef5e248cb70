// Stand-in for Minecraft's BaseFireBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Fire blocks. */
public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(Properties properties) {
        super(properties);
    }

    /** The fire state that would be placed at pos. */
    public static BlockState getState(BlockGetter level, BlockPos pos) {
        // Always plain fire; Minecraft gives soul fire on soul soil.
        return Blocks.FIRE.defaultBlockState();
    }

    /** True when pos is air and fire could stay there. */
    public static boolean canBePlacedAt(Level level, BlockPos pos, Direction direction) {
        return level.getBlockState(pos).isAir() && getState(level, pos).canSurvive(level, pos);
    }
}
