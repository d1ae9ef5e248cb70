// Stand-in for Minecraft's AABB, written from this mod's calls.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** An immutable axis-aligned box. */
public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    /** The box spanned by two corners, in any order. */
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    /** The unit cube of a block cell. */
    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public double getXsize() {
        return maxX - minX;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public double getZsize() {
        return maxZ - minZ;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public AABB inflate(double amount) {
        return inflate(amount, amount, amount);
    }

    /** Grows the box by the amounts on both sides of each axis (negative amounts shrink it). */
    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public AABB move(Vec3 by) {
        return move(by.x, by.y, by.z);
    }

    /** True when the boxes overlap with a volume (touching faces do not count). */
    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /** True when the point is inside, the lower faces included and the upper ones not. */
    public boolean contains(Vec3 point) {
        return contains(point.x, point.y, point.z);
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    /** Squared distance from the point to the nearest point of the box (0 inside). */
    public double distanceToSqr(Vec3 point) {
        double dx = Math.max(Math.max(minX - point.x, point.x - maxX), 0);
        double dy = Math.max(Math.max(minY - point.y, point.y - maxY), 0);
        double dz = Math.max(Math.max(minZ - point.z, point.z - maxZ), 0);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Where the segment from {@code from} to {@code to} enters the box. Empty when it misses, or
     * when it starts inside the box (there is no entry then).
     */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        Entry entry = enter(from, to);
        return entry == null || entry.t < 0 ? Optional.empty() : Optional.of(entry.point);
    }

    /**
     * The nearest entry of the segment into any of the boxes, as a hit on the block at pos, or
     * null when the segment meets none of them. A segment that starts inside a box hits at its
     * start, on the face it came from (marked inside).
     */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        // The boxes are used as given, not moved to pos as Minecraft does. A segment that starts
        // inside a box gives an inside hit here, where Minecraft's clip finds no entry into that
        // box.
        Entry best = null;
        for (AABB box : boxes) {
            Entry entry = box.enter(from, to);
            if (entry == null) continue;
            if (entry.t < 0) {
                Vec3 back = from.subtract(to);
                return new BlockHitResult(from, Direction.getApproximateNearest(back.x, back.y, back.z), pos, true);
            }
            if (best == null || entry.t < best.t) best = entry;
        }
        return best == null ? null : new BlockHitResult(best.point, best.face, pos, false);
    }

    private record Entry(double t, Vec3 point, Direction face) {
    }

    /**
     * Slab test: the fraction t of the segment at which it enters the box (negative when it starts
     * inside), the entry point and the face crossed; null when the segment and box don't meet.
     */
    private Entry enter(Vec3 from, Vec3 to) {
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {minX, minY, minZ};
        double[] max = {maxX, maxY, maxZ};
        double enter = Double.NEGATIVE_INFINITY;
        double exit = Double.POSITIVE_INFINITY;
        int enterAxis = -1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(delta[i]) < 1.0E-12) {
                if (start[i] < min[i] || start[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - start[i]) / delta[i];
            double t2 = (max[i] - start[i]) / delta[i];
            if (t1 > t2) {
                double swap = t1;
                t1 = t2;
                t2 = swap;
            }
            if (t1 > enter) {
                enter = t1;
                enterAxis = i;
            }
            exit = Math.min(exit, t2);
        }
        if (enterAxis < 0 || enter > exit || enter > 1 || exit < 0) return null;
        Direction.Axis axis = Direction.Axis.values()[enterAxis];
        Direction face = Direction.fromAxisAndDirection(axis,
                delta[enterAxis] > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE);
        double t = enter;
        Vec3 point = t < 0 ? from : new Vec3(from.x + delta[0] * t, from.y + delta[1] * t, from.z + delta[2] * t);
        return new Entry(t, point, face);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AABB b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX
                && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(minX);
        h = h * 31 + Double.hashCode(minY);
        h = h * 31 + Double.hashCode(minZ);
        h = h * 31 + Double.hashCode(maxX);
        h = h * 31 + Double.hashCode(maxY);
        return h * 31 + Double.hashCode(maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
