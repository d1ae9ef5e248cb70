// Stand-in for Minecraft's Projectile, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Something shot: it has an owner, flies by its delta movement (no gravity or drag), and each tick
 * checks the path it is about to fly for the nearest entity it may hit, else a block, and calls onHit.
 */
public abstract class Projectile extends Entity {
    private Entity cachedOwner;
    private UUID ownerUUID;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    /** The owner, found again by UUID in the level if the cached one is gone. */
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) {
            return cachedOwner;
        }
        if (ownerUUID != null) {
            Entity found = level().getEntity(ownerUUID);
            if (found != null) {
                cachedOwner = found;
                return found;
            }
        }
        return cachedOwner;
    }

    /** Sends it along (x, y, z) at the given speed, spread by the inaccuracy, facing where it goes. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // This stub spreads the shot by a Gaussian of 0.0075 per unit of inaccuracy, whereas
        // Minecraft draws a triangular spread.
        Vec3 dir = new Vec3(x, y, z).normalize()
                .add(random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy,
                        random.nextGaussian() * 0.0075 * inaccuracy)
                .scale(velocity);
        setDeltaMovement(dir);
        double horizontal = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        setYRot((float) (Math.atan2(dir.x, dir.z) * 180.0 / Math.PI));
        setXRot((float) (Math.atan2(dir.y, horizontal) * 180.0 / Math.PI));
        setOldRot();
    }

    /** Whether this projectile may hit the entity: alive, pickable, not a spectator, and not its owner until it left it. */
    protected boolean canHitEntity(Entity target) {
        if (target.isSpectator() || !target.isAlive() || !target.isPickable()) {
            return false;
        }
        Entity owner = getOwner();
        return owner == null || leftOwner || owner != target;
    }

    @Override
    public void tick() {
        baseTick();
        Entity owner = getOwner();
        if (!leftOwner && (owner == null || !owner.getBoundingBox().inflate(1.0).intersects(getBoundingBox()))) {
            leftOwner = true;
        }
        // Minecraft's base projectile neither moves nor checks hits in its tick, since its
        // subclasses each do, but this stub flies every projectile in a straight line.
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = findHit(from, to);
        if (hit != null && !level().isClientSide()) {
            onHit(hit);
        }
        if (!isRemoved()) {
            setPos(to);
        }
    }

    /** The nearest entity this may hit along the path, else the block the path runs into, else null. */
    protected HitResult findHit(Vec3 from, Vec3 to) {
        if (from.distanceToSqr(to) < 1.0E-7) {
            return null;
        }
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        boolean blocked = block.getType() != HitResult.Type.MISS;
        Vec3 end = blocked ? block.getLocation() : to;
        double reach = getBbWidth() / 2.0 + 0.3;
        AABB search = new AABB(from, end).inflate(reach + 2.0);
        EntityHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level().getEntities(this, search, this::canHitEntity)) {
            AABB box = entity.getBoundingBox().inflate(reach);
            Vec3 point;
            if (box.contains(from)) {
                point = from;
            } else {
                Optional<Vec3> clip = box.clip(from, end);
                if (clip.isEmpty()) {
                    continue;
                }
                point = clip.get();
            }
            double distance = from.distanceToSqr(point);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new EntityHitResult(entity, point);
            }
        }
        if (best != null) {
            return best;
        }
        return blocked ? block : null;
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult entityHit) {
            onHitEntity(entityHit);
        } else if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            onHitBlock(blockHit);
        }
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    protected void onHitBlock(BlockHitResult hit) {
    }
}
