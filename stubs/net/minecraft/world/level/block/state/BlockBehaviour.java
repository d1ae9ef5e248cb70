// Stand-in for Minecraft's BlockBehaviour, written from this mod's calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * What a block does, driven by its properties; subclasses override the state-taking methods.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** A full cube, or nothing for blocks made with noCollision(). */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** Whether the block may stay at pos; by default it always may. */
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected boolean canBeReplaced(BlockState state) {
        return properties.replaceable;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /** The block's settings. */
    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean replaceable;
        boolean air;
        boolean ignitedByLava;
        boolean canOcclude = true;
        boolean randomTicks;
        boolean lootTable = true;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        protected Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0);
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.air = true;
            return this;
        }

        /** Marks the block as one that fire can burn. */
        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        public Properties randomTicks() {
            this.randomTicks = true;
            return this;
        }

        public Properties noLootTable() {
            this.lootTable = false;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }
    }

    /** The state-level queries, answered by the owning block. */
    public abstract static class BlockStateBase {
        private final Block owner;

        protected BlockStateBase(Block owner) {
            this.owner = owner;
        }

        public Block getBlock() {
            return owner;
        }

        protected abstract BlockState asState();

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return tag.contains(owner);
        }

        public boolean isAir() {
            return owner.properties.air;
        }

        public boolean canBeReplaced() {
            return owner.canBeReplaced(asState());
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(asState(), level, pos);
        }

        /** Seconds-like hardness; negative for unbreakable blocks. */
        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return owner.properties.destroyTime;
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        public boolean hasBlockEntity() {
            return owner instanceof EntityBlock;
        }

        /** Whether fire can burn this block. */
        public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) {
            // Flammability in this stub is just the ignitedByLava flag; in the game that flag only
            // lets lava set the block alight, and whether fire burns a block comes from the fire
            // block's burn odds for it.
            return owner.properties.ignitedByLava;
        }

        public int getLightEmission() {
            return owner.properties.lightEmission.applyAsInt(asState());
        }

        /** True when the collision shape covers the whole face on that side of the cell. */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
            // This tests the collision shape box by box, so a face counts only when one box spans
            // it; the game tests the block's support shape as a whole, so thin or multi-box blocks
            // can answer differently.
            for (AABB box : getCollisionShape(level, pos).toAabbs()) {
                boolean reaches = switch (face.getAxis()) {
                    case X -> face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.maxX >= 1 : box.minX <= 0;
                    case Y -> face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.maxY >= 1 : box.minY <= 0;
                    case Z -> face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.maxZ >= 1 : box.minZ <= 0;
                };
                boolean covers = switch (face.getAxis()) {
                    case X -> box.minY <= 0 && box.maxY >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                    case Y -> box.minX <= 0 && box.maxX >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                    case Z -> box.minX <= 0 && box.maxX >= 1 && box.minY <= 0 && box.maxY >= 1;
                };
                if (reaches && covers) return true;
            }
            return false;
        }
    }
}
