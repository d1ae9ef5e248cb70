// Stand-in for Minecraft's Direction, written from this mod's calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;

import net.minecraft.util.RandomSource;

/** The six block faces. */
public enum Direction {
    DOWN(Axis.Y, AxisDirection.NEGATIVE, -1),
    UP(Axis.Y, AxisDirection.POSITIVE, -1),
    NORTH(Axis.Z, AxisDirection.NEGATIVE, 2),
    SOUTH(Axis.Z, AxisDirection.POSITIVE, 0),
    WEST(Axis.X, AxisDirection.NEGATIVE, 1),
    EAST(Axis.X, AxisDirection.POSITIVE, 3);

    /** Horizontal directions by 2D data value: south, west, north, east (clockwise seen from above). */
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final Axis axis;
    private final AxisDirection axisDirection;
    private final int data2d;

    Direction(Axis axis, AxisDirection axisDirection, int data2d) {
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.data2d = data2d;
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public int get2DDataValue() {
        return data2d;
    }

    public int getStepX() {
        return axis == Axis.X ? axisDirection.getStep() : 0;
    }

    public int getStepY() {
        return axis == Axis.Y ? axisDirection.getStep() : 0;
    }

    public int getStepZ() {
        return axis == Axis.Z ? axisDirection.getStep() : 0;
    }

    public Vec3i getUnitVec3i() {
        // Gives a new vector on each call, where Minecraft returns the one vector stored with the
        // direction.
        return new Vec3i(getStepX(), getStepY(), getStepZ());
    }

    public Direction getOpposite() {
        return fromAxisAndDirection(axis, axisDirection == AxisDirection.POSITIVE ? AxisDirection.NEGATIVE : AxisDirection.POSITIVE);
    }

    /** The next horizontal direction turning clockwise seen from above (north to east). */
    public Direction getClockWise() {
        if (data2d < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        return BY_2D[(data2d + 1) & 3];
    }

    public Direction getCounterClockWise() {
        if (data2d < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        return BY_2D[(data2d + 3) & 3];
    }

    public static Direction from2DDataValue(int value) {
        return BY_2D[Math.abs(value % 4)];
    }

    /** The horizontal direction a yaw faces: 0 is south, 90 west, 180 north, 270 east. */
    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        for (Direction d : values()) {
            if (d.axis == axis && d.axisDirection == direction) return d;
        }
        throw new IllegalArgumentException("No direction for " + axis + " " + direction);
    }

    /** The direction whose unit vector is closest to the given vector. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting below every dot product makes the zero vector give DOWN, the first value with
        // dot 0; Minecraft starts at the smallest positive float, so there a zero vector gives
        // NORTH.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) {
            this.faces = faces;
        }

        public Direction getRandomDirection(RandomSource random) {
            return faces[random.nextInt(faces.length)];
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(faces).iterator();
        }
    }
}
