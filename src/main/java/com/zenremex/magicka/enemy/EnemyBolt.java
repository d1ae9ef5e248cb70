/*
 * Defines a straight-flying elemental projectile that enemy mobs fire at a target. shoot() builds,
 * aims and spawns it on the server. The element travels as a synced ordinal so clients can colour
 * the trail, while damage exists only on the server instance. An entity hit deals magic damage
 * plus an element-specific effect, and any hit, or 80 ticks of life, removes the bolt.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.MagicStatuses;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class EnemyBolt extends AbstractHurtingProjectile {
    /**
     * Holds the Element ordinal; it is synced so the client-side trail uses the element's colour.
     */
    private static final EntityDataAccessor<Integer> ELEMENT =
            SynchedEntityData.defineId(EnemyBolt.class, EntityDataSerializers.INT);

    /**
     * Not synced: shoot() sets it on the server, where onHitEntity reads it.
     */
    private float damage = 3f;

    public EnemyBolt(EntityType<? extends EnemyBolt> type, Level level) {
        super(type, level);
        // With no acceleration and an inertia of 1 (getInertia), the velocity from shoot() is kept
        // unchanged each tick, giving a straight line at constant speed.
        accelerationPower = 0; // we set velocity directly
    }

    public static EnemyBolt shoot(Mob shooter, LivingEntity target, Element element, float damage, double speed) {
        EnemyBolt bolt = new EnemyBolt(MagicEnemies.BOLT.get(), shooter.level());
        Vec3 from = shooter.getEyePosition().add(shooter.getLookAngle().scale(0.4));
        // Aims at 55% of the target's height, e.g. 0.99 above the feet of a 1.8-tall target.
        // Normalizing makes speed exactly blocks per tick.
        Vec3 aim = target.position().add(0, target.getBbHeight() * 0.55, 0).subtract(from).normalize();
        bolt.setOwner(shooter);
        bolt.snapTo(from.x, from.y, from.z, shooter.getYRot(), shooter.getXRot());
        bolt.setDeltaMovement(aim.scale(speed));
        bolt.entityData.set(ELEMENT, element.ordinal());
        bolt.damage = damage;
        shooter.level().addFreshEntity(bolt);
        return bolt;
    }

    public Element element() {
        // The clamp maps an out-of-range synced value to the first or last element instead of
        // throwing.
        return Element.values()[Math.clamp(entityData.get(ELEMENT), 0, Element.values().length - 1)];
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ELEMENT, Element.ARCANE.ordinal());
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    protected float getInertia() {
        return 1f;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected ParticleOptions getTrailParticle() {
        // Unpacks 0xRRGGBB into 0-1 floats, e.g. 0xFF8000 gives 1.0, about 0.502 and 0.0, with
        // full alpha.
        int c = element().color;
        return new DustParticleOptions(
                ARGB.colorFromFloat(1f, ((c >> 16) & 0xff) / 255f, ((c >> 8) & 0xff) / 255f, (c & 0xff) / 255f), 1.4f);
    }

    @Override
    public void tick() {
        super.tick();
        // Server-side lifetime cap: an unspent bolt is removed after 80 ticks, about 4 seconds.
        if (!level().isClientSide() && tickCount > 80)
            discard();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Living entities accepted by SpecialEnemy.ally are passed through, not hit.
        return super.canHitEntity(entity) && !(entity instanceof LivingEntity living && SpecialEnemy.ally(living));
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (level().isClientSide() || !(hit.getEntity() instanceof LivingEntity target))
            return;
        Entity owner = getOwner();
        // Lightning on a WET target doubles the damage, e.g. 3 becomes 6.
        boolean conducts = element() == Element.LIGHTNING && MagicStatuses.has(target, MagicStatuses.Status.WET);
        // An owner that is not living leaves the attacker null, and the bolt is the direct source.
        target.hurt(damageSources().indirectMagic(this, owner instanceof LivingEntity o ? o : null), conducts ? damage * 2 : damage);
        switch (element()) {
            case FIRE -> target.igniteForSeconds(3);
            case COLD -> MagicStatuses.temperature(target, -25);
            case WATER -> {
                MagicStatuses.apply(target, MagicStatuses.Status.WET, 160, 1);
                // Knockback of 0.9 along the flight direction, with a fixed 0.15 lift.
                Vec3 push = getDeltaMovement().normalize().scale(0.9);
                target.push(push.x, 0.15, push.z);
                target.syncVelocity = true;
            }
            case LIGHTNING -> MagicStatuses.charge(target, 30);
            default -> {}
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // super.onHit has already dispatched to onHitEntity or the block handler, so the bolt
        // disappears after the effects of its first hit of any kind.
        if (!level().isClientSide())
            discard();
    }
}
