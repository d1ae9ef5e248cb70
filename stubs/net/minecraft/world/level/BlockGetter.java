// Stand-in for Minecraft's BlockGetter, written from this mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Read access to blocks, and ray casts through them. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Walks the segment cell by cell from its start and returns the first face it enters among the
     * shapes the context picks (block collision shapes, and fluids when asked). A segment starting
     * inside a shape hits at its start. Without a hit: a miss at the end point.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        BlockHitResult miss = BlockHitResult.miss(to, Direction.getApproximateNearest(-delta.x, -delta.y, -delta.z),
                BlockPos.containing(to));
        if (delta.lengthSqr() < 1.0E-14) return miss;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        // Fraction of the segment at which the next cell boundary on each axis is crossed, and the
        // fraction one whole cell takes.
        double nextX = stepX == 0 ? Double.POSITIVE_INFINITY : ((stepX > 0 ? x + 1 : x) - from.x) / delta.x;
        double nextY = stepY == 0 ? Double.POSITIVE_INFINITY : ((stepY > 0 ? y + 1 : y) - from.y) / delta.y;
        double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY : ((stepZ > 0 ? z + 1 : z) - from.z) / delta.z;
        double cellX = stepX == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(delta.x);
        double cellY = stepY == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(delta.y);
        double cellZ = stepZ == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(delta.z);
        int cells = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);
        for (int i = 0; i <= cells; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            List<AABB> boxes = new ArrayList<>();
            for (AABB box : context.getBlockShape(state, this, pos).toAabbs())
                boxes.add(box.move(x, y, z));
            for (AABB box : context.getFluidShape(getFluidState(pos), this, pos).toAabbs())
                boxes.add(box.move(x, y, z));
            if (!boxes.isEmpty()) {
                BlockHitResult hit = AABB.clip(boxes, from, to, pos);
                if (hit != null) return hit;
            }
            if (nextX < nextY && nextX < nextZ) {
                x += stepX;
                nextX += cellX;
            } else if (nextY < nextZ) {
                y += stepY;
                nextY += cellY;
            } else {
                z += stepZ;
                nextZ += cellZ;
            }
        }
        return miss;
    }
}
