// Stand-in for Minecraft's ClipContext, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray cast request: the segment, which block shapes stop it, whether fluids do, and who casts it. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** The casting entity, or null. */
    public Entity getEntity() {
        return entity;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block.get(state, level, pos);
    }

    /** A picked fluid stops the ray as a full cell. */
    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        // A full cell here, while Minecraft uses the fluid's own height.
        return fluid.canPick(state) ? Shapes.block() : Shapes.empty();
    }

    /** Which block shape stops the ray. */
    public enum Block {
        /** The collision shape: blocks without collision (air, plants, fire, water) let it pass. */
        COLLIDER;

        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos) {
            // Ignores the entity, which Minecraft passes as a collision context.
            return state.getCollisionShape(level, pos);
        }
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE, ANY;

        boolean canPick(FluidState state) {
            return this == ANY && !state.isEmpty();
        }
    }
}
