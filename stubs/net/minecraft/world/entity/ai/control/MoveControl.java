// Stand-in for Minecraft's MoveControl, written from this mod's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/**
 * Where the mob wants to go, set each tick by its navigation. The tick turns the mob toward that spot
 * (at most 90 degrees a tick); it does not move it.
 */
public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.operation = Operation.MOVE_TO;
    }

    public boolean hasWanted() {
        return operation == Operation.MOVE_TO;
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedY() {
        return wantedY;
    }

    public double getWantedZ() {
        return wantedZ;
    }

    public double getSpeedModifier() {
        return speedModifier;
    }

    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX();
            double dz = wantedZ - mob.getZ();
            if (dx * dx + dz * dz < 2.5E-7) {
                return;
            }
            float angle = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            // This stub only turns the mob; Minecraft's MoveControl also sets the mob's speed and
            // forward movement here.
            mob.setYRot(rotlerp(mob.getYRot(), angle, 90.0F));
        }
    }

    /** Turns from toward to, by at most max degrees, the short way round. */
    protected float rotlerp(float from, float to, float max) {
        float diff = wrapDegrees(to - from);
        diff = Math.clamp(diff, -max, max);
        float result = from + diff;
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }

    static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }

    public enum Operation {
        WAIT,
        MOVE_TO,
        STRAFE,
        JUMPING
    }
}
