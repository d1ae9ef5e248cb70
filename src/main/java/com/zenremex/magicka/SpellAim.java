package com.zenremex.magicka;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ray casts for aiming; the block ray stops as a miss at unloaded chunks, outside build height or past the world border. */
public final class SpellAim {
    private static boolean loaded(Level level, Vec3 from, Vec3 to) {
        // The segment must start inside build height and the world border before any chunk is
        // checked; otherwise the ray reports a miss. Its end may lie beyond, so a block short of
        // the floor, top or border is still hit.
        if (from.y < level.getMinY() || from.y >= level.getMaxY() || !level.getWorldBorder().isWithinBounds(BlockPos.containing(from))) return false;
        // Shifting block coordinates right by 4 gives chunk coordinates, and the shift floors
        // negatives, so block -1 lands in chunk -1.
        int ax = BlockPos.containing(from).getX() >> 4, bx = BlockPos.containing(to).getX() >> 4;
        int az = BlockPos.containing(from).getZ() >> 4, bz = BlockPos.containing(to).getZ() >> 4;
        // Every chunk in the rectangle spanned by the segment's end points must be loaded, which
        // covers any diagonal path between them.
        for (int x = Math.min(ax, bx); x <= Math.max(ax, bx); x++)
            for (int z = Math.min(az, bz); z <= Math.max(az, bz); z++) if (!level.hasChunk(x, z)) return false;
        return true;
    }

    public static BlockHitResult hit(Player player) {
        // The look vector is stepped 8 blocks at a time, so each clip stays short and its chunks
        // can be checked first.
        Vec3 from = player.getEyePosition(), look = player.getLookAngle(), step = look.scale(8), current = from;
        // A non-finite or near-zero look vector would never advance the loop, so it returns a miss
        // at the eye at once.
        if (!Double.isFinite(look.x + look.y + look.z) || look.lengthSqr() < 0.1) return BlockHitResult.miss(from, Direction.UP, BlockPos.containing(from));
        // There is no distance cap; the loop ends only on a hit or when the next segment leaves
        // loaded, in-height, in-border space.
        while (true) {
            Vec3 next = current.add(step);
            // The miss is placed at the last checked point and faces the nearest axis to the look
            // direction.
            if (!loaded(player.level(), current, next)) return BlockHitResult.miss(current, Direction.getApproximateNearest(look.x, look.y, look.z), BlockPos.containing(current));
            BlockHitResult result = player.level().clip(new ClipContext(current, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (result.getType() != HitResult.Type.MISS) return result;
            current = next;
        }
    }

    /** First living entity on the line to end, scanned in 8-block segments, nearest hit within each segment. */
    public static LivingEntity entity(Player player, Vec3 end) {
        // When end equals the eye, distance is 0, the loop never runs and the result is null.
        Vec3 start = player.getEyePosition(), direction = end.subtract(start).normalize();
        double distance = start.distanceTo(end);
        for (double d = 0; d < distance; d += 8) {
            Vec3 from = start.add(direction.scale(d)), to = start.add(direction.scale(Math.min(distance, d + 8)));
            // The search keeps the hit closest to the segment start, so a nearer entity wins over
            // one listed earlier.
            LivingEntity best = null; double bestDistance = Double.MAX_VALUE;
            // The query box is inflated by 1 so entities whose boxes reach into the segment from
            // beside it are still candidates.
            for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(1.0), t -> t != player && t.isAlive() && !t.isSpectator())) {
                // Hit boxes grow by 0.25 so a thin ray can still strike small or fast targets.
                Optional<Vec3> hit = e.getBoundingBox().inflate(0.25).clip(from, to);
                if (hit.isPresent() && from.distanceToSqr(hit.get()) < bestDistance) { best = e; bestDistance = from.distanceToSqr(hit.get()); }
            }
            // Segments run outward from the eye, so the first segment with any hit holds the
            // closest entity.
            if (best != null) return best;
        }
        return null;
    }
    private SpellAim() {}
}
