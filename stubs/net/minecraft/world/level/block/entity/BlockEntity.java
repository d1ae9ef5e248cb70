// Stand-in for Minecraft's BlockEntity, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Extra data and behaviour attached to one block in a level. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    protected boolean remove;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** Set by the level when the block at this position changes state but keeps its entity. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public Level getLevel() {
        return level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Marks the data as changed since it was last saved. */
    public void setChanged() {
        // Only a flag here; Minecraft also marks the chunk unsaved and updates comparators nearby.
        this.changed = true;
    }

    /** Host hook: whether setChanged was called since the last save. */
    public boolean isChanged() {
        return changed;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /** Writes the entity's own fields. */
    protected void saveAdditional(ValueOutput output) {
    }

    /** Reads the entity's own fields back. */
    protected void loadAdditional(ValueInput input) {
    }

    /** Host hook: the entity's own fields as a tag (clears the changed mark). */
    public final CompoundTag saveCustomOnly() {
        // Minecraft takes the registries as an argument; here they come from the level, or the
        // built-in set without one.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                level != null ? level.registryAccess() : RegistryAccess.BUILT_IN);
        saveAdditional(output);
        changed = false;
        return output.buildResult();
    }

    /** Host hook: reads the entity's own fields from a tag made by saveCustomOnly. */
    public final void loadCustomOnly(CompoundTag tag) {
        loadAdditional(TagValueInput.create(ProblemReporter.DISCARDING,
                level != null ? level.registryAccess() : RegistryAccess.BUILT_IN, tag));
    }
}
