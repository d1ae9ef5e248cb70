// Stand-in for Minecraft's PathNavigation, written from this mod's calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Records where the mob was sent (a spot or an entity to follow) and at what speed; there is no
 * pathfinding. Each tick it hands the spot to the move control; it is done once the mob is within a
 * block of it, or after stop().
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 targetPos;
    private Entity targetEntity;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetPos = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speed;
        // This stub always returns true; Minecraft returns false when no path can be found.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.targetPos = entity.position();
        this.speedModifier = speed;
        return true;
    }

    public void stop() {
        this.targetPos = null;
        this.targetEntity = null;
    }

    public boolean isDone() {
        return targetPos == null;
    }

    public boolean isInProgress() {
        return !isDone();
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    /** Internal hook: where the mob was last sent, or null. */
    public Vec3 targetPosition() {
        return targetPos;
    }

    /** Internal hook: the entity the mob was last sent after, or null. */
    public Entity targetEntity() {
        return targetEntity;
    }

    /** Internal hook: the speed the mob was last sent at. */
    public double speedModifier() {
        return speedModifier;
    }

    public void tick() {
        if (targetEntity != null) {
            targetPos = targetEntity.isRemoved() ? null : targetEntity.position();
        }
        if (targetPos == null) {
            return;
        }
        if (mob.position().distanceToSqr(targetPos) < 1.0) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(targetPos.x, targetPos.y, targetPos.z, speedModifier);
    }
}
