// Stand-in for Minecraft's CropBlock, written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A plant that grows through ages 0 to 7; the age is the state's variant. */
public class CropBlock extends VegetationBlock {
    public CropBlock(Properties properties) {
        super(properties);
    }

    public int getMaxAge() {
        return 7;
    }

    public int getAge(BlockState state) {
        return state.variant();
    }

    public BlockState getStateForAge(int age) {
        // Clamps; Minecraft throws for ages past 0 to 7.
        return stateOf(Math.clamp(age, 0, getMaxAge()));
    }

    public boolean isMaxAge(BlockState state) {
        return getAge(state) >= getMaxAge();
    }
}
