// Stand-in for Minecraft's BlockState, written from this mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/**
 * One state of a block. States are made and cached by their block, so they compare by identity;
 * the variant is the block's one property value (a crop's age), 0 for the default state.
 */
public class BlockState extends BlockBehaviour.BlockStateBase {
    private final int variant;

    public BlockState(Block owner, int variant) {
        super(owner);
        this.variant = variant;
    }

    /** The block-defined property value of this state. */
    public int variant() {
        return variant;
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    @Override
    public String toString() {
        return getBlock() + (variant == 0 ? "" : "[" + variant + "]");
    }
}
