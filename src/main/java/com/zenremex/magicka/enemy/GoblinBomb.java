/*
 * Defines a fused charge that flies as an ordinary throwable until it hits something, then lies
 * still or drops straight down. Each server tick it emits smoke and flame, and once landed it
 * marks its blast radius. Before the fuse counts down it checks for water, rain, powder snow or a
 * flood zone, so a soaked bomb fizzles on that tick instead. create() spawns it without velocity,
 * and throwers give it motion with shoot(). The blast damages, pushes and ignites living entities
 * within 3 blocks, scaled by how close they are.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.MagicStatuses;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A fused charge: thrown in an arc, lands and blows in a radius. Water soaks the fuse.
 */
public class GoblinBomb extends ThrowableItemProjectile {
    public static final double RADIUS = 3;

    /**
     * Remaining server ticks. With 50, the pre-decrement below reaches 0, and the bomb explodes,
     * on the 50th dry tick.
     */
    public int fuse = 50;
    /**
     * Set only by land(). It switches tick() from throwable flight to the simple fall.
     */
    private boolean landed;

    public GoblinBomb(EntityType<? extends GoblinBomb> type, Level level) {
        super(type, level);
    }

    public static GoblinBomb create(LivingEntity owner, Vec3 at, int fuse) {
        GoblinBomb bomb = new GoblinBomb(MagicEnemies.GOBLIN_BOMB.get(), owner.level());
        bomb.setOwner(owner);
        bomb.setPos(at);
        // No velocity is set here. Without a later shoot() the bomb just falls under throwable
        // gravity until it hits a block.
        bomb.fuse = fuse;
        owner.level().addFreshEntity(bomb);
        return bomb;
    }

    @Override
    protected Item getDefaultItem() {
        return Items.TNT;
    }

    public boolean landed() {
        return landed;
    }

    @Override
    public void tick() {
        // Landed bombs skip the projectile tick and its hit checks, and fall 0.04 faster each tick
        // until on the ground, where motion is zeroed.
        if (landed) {
            baseTick();
            setDeltaMovement(onGround() ? Vec3.ZERO : new Vec3(0, getDeltaMovement().y - 0.04, 0));
            move(MoverType.SELF, getDeltaMovement());
        } else {
            super.tick();
        }
        // Effects, fizzle and fuse run only on the server, and not for a bomb already removed.
        if (level().isClientSide() || isRemoved())
            return;
        ServerLevel level = (ServerLevel) level();
        level.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.35, getZ(), 1, 0.02, 0.02, 0.02, 0.01);
        if (tickCount % 3 == 0)
            level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.35, getZ(), 1, 0.02, 0.02, 0.02, 0.005);
        // The radius marker appears only after landing, on every fourth fuse value.
        if (landed && fuse % 4 == 0)
            ring(level);
        if (fuse % 10 == 0)
            playSound(SoundEvents.TNT_PRIMED, 0.5f, 1.6f);
        // Checked before the decrement, so wetness wins even on the tick the fuse would run out.
        if (isInWaterOrRain() || isInPowderSnow || MagicEnemies.flooded(level, position())) {
            fizzle(level);
            return;
        }
        if (--fuse <= 0)
            explode(level);
    }

    private void ring(ServerLevel level) {
        for (int i = 0; i < 20; i++) {
            // 20 steps of PI/10 make one full circle at the blast radius.
            double a = i * Math.PI / 10;
            level.sendParticles(ParticleTypes.SMALL_FLAME, getX() + Math.cos(a) * RADIUS, getY() + 0.1,
                    getZ() + Math.sin(a) * RADIUS, 1, 0, 0, 0, 0);
        }
    }

    public void fizzle(ServerLevel level) {
        level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 10, 0.2, 0.2, 0.2, 0.02);
        playSound(SoundEvents.FIRE_EXTINGUISH, 1, 1.2f);
        discard();
    }

    public void explode(ServerLevel level) {
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 0.3, getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.3, getZ(), 30, 1, 0.4, 1, 0.05);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(), getSoundSource(), 1.2f, 1.1f);
        LivingEntity owner = getOwner() instanceof LivingEntity o ? o : null;
        // The box is a cube grown by RADIUS, and the distance check below trims it to a sphere.
        // The thrower is not excluded.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(RADIUS), LivingEntity::isAlive)) {
            double d = target.position().distanceTo(position());
            if (d > RADIUS)
                continue;
            // k runs from 1 at the centre to 0 at the edge. At d=0 this gives 9 damage, push 1.2
            // and lift 0.6; at d=1.5, 5.5, 0.8 and 0.45; at d=3, 2, 0.4 and 0.3.
            float k = (float) (1 - d / RADIUS);
            target.hurt(damageSources().explosion(this, owner), 2 + 7 * k);
            // Push is horizontal and away from the bomb. A target exactly at the centre gets none,
            // since normalizing a zero vector yields zero.
            Vec3 push = target.position().subtract(position()).multiply(1, 0, 1).normalize().scale(0.4 + k * 0.8);
            target.push(push.x, 0.3 + k * 0.3, push.z);
            target.syncVelocity = true;
            // WET targets still take the blast but are not set alight.
            if (!MagicStatuses.has(target, MagicStatuses.Status.WET))
                target.igniteForSeconds(2);
        }
        discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // super is not called, so an entity hit causes no impact damage; the bomb just lands.
        land();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        // Only a top-face hit snaps the bomb onto the surface. After a side or bottom hit it falls
        // in the landed branch of tick().
        if (hit.getDirection() == Direction.UP)
            setPos(hit.getLocation());
        land();
    }

    private void land() {
        // Later hits are ignored, so the landing sound plays once.
        if (landed)
            return;
        landed = true;
        setDeltaMovement(Vec3.ZERO);
        playSound(SoundEvents.WOOD_FALL, 0.8f, 1.2f);
    }
}
