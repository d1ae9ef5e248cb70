/*
 * Makes a slow-turning beetle whose damage taken depends on the side it is hit from, and which
 * attacks with a windup and then a charge. The move control caps how fast yaw changes, and
 * tickHeadTurn pins the body to that yaw. So front and rear, measured from yBodyRot, follow a
 * facing that cannot snap around. customServerAiStep runs the base cast machine first, then moves
 * through idle, charge and recovery using the charging and recovering counters.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.SpellDefinition;
import com.zenremex.magicka.SpellShape;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Shield beetle: its shell blocks most damage from the front, while hits from behind deal extra damage.
 * Charges at targets in front of it, then stays exposed while it recovers. */
public class ShieldBeetle extends SpecialEnemy {
    public static final int CHARGE = 1, RECOVER = 2;
    /**
     * Multipliers: a blocked hit keeps FRONT of its damage (10 becomes 2), and a hit from behind
     * takes REAR (10 becomes 15).
     */
    public static final float FRONT = 0.2f, REAR = 1.5f;
    private static final Set<SpellShape> BLOCKED = Set.of(SpellShape.PROJECTILE, SpellShape.BURST_PROJECTILE, SpellShape.DIRECT_TARGET, SpellShape.CHAIN, SpellShape.SPRAY);
    /**
     * Charge ticks left (from 14) and recovery ticks left (from 40); while either is non-zero,
     * melee and a new charge are held off.
     */
    private int charging, recovering;

    public ShieldBeetle(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Lets the base logic pick a heading, then limits the turn to 5 degrees per tick from the
        // previous yaw.
        this.moveControl = new MoveControl(this) {
            @Override
            public void tick() {
                float before = mob.getYRot();
                super.tick();
                mob.setYRot(Mth.approachDegrees(before, mob.getYRot(), 5));
            }
        };
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 30).add(Attributes.MOVEMENT_SPEED, 0.20)
                .add(Attributes.ATTACK_DAMAGE, 5).add(Attributes.ARMOR, 4)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6).add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Paused during charge and recovery so its pathing cannot fight the forced movement or the
        // stop.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, true) {
            @Override
            public boolean canUse() {
                return charging == 0 && recovering == 0 && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return charging == 0 && recovering == 0 && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Pins body rotation to the slow yaw, which is what front and rear measure against.
     */
    @Override
    protected void tickHeadTurn(float yBodyRotT) { this.yBodyRot = getYRot(); }

    @Override
    public int getMaxHeadYRot() { return 15; }

    public boolean guarding() { return !disabled() && recovering == 0; }

    /**
     * Within 60 degrees of the facing (cosine above 0.5); sources within 0.01 blocks horizontally
     * count as neither front nor rear.
     */
    public boolean front(Vec3 from) {
        Vec3 to = flat(from.subtract(position()));
        return to.lengthSqr() > 1.0E-4 && to.normalize().dot(Vec3.directionFromRotation(0, yBodyRot)) > 0.5;
    }

    /**
     * Mirror cone behind; the side arcs between the two cones are neither, so side hits take
     * normal damage.
     */
    public boolean rear(Vec3 from) {
        Vec3 to = flat(from.subtract(position()));
        return to.lengthSqr() > 1.0E-4 && to.normalize().dot(Vec3.directionFromRotation(0, yBodyRot)) < -0.5;
    }

    private float block(float amount) {
        playSound(SoundEvents.SHIELD_BLOCK.value(), 1.0f, 0.7f);
        dust(position().add(Vec3.directionFromRotation(0, yBodyRot).scale(0.9)).add(0, 0.7, 0), 0xc9a646, 6, 0.3);
        return amount * FRONT;
    }

    /**
     * Rear is tested first, so an exposed back takes 1.5x even while guarding; from the front only
     * a BLOCKED shape is cut, e.g. 8 becomes 1.6.
     */
    @Override
    protected float spellDamage(ServerPlayer caster, SpellDefinition spell, float amount, boolean brittle) {
        if (rear(caster.position())) return amount * REAR; // exposed rear takes extra damage
        return guarding() && BLOCKED.contains(spell.shape()) && front(caster.position()) ? block(amount) : amount;
    }

    /**
     * From a guarding front, projectiles are blocked to 20% but other hits are only halved, so a 6
     * damage blow becomes 3, under the default interrupt threshold of 4.
     */
    @Override
    protected float physicalDamage(DamageSource source, float amount) {
        Vec3 from = source.getSourcePosition();
        if (from == null || source.is(DamageTypes.FALL) || source.is(DamageTypes.GENERIC_KILL)) return amount;
        if (rear(from)) return amount * REAR;
        if (guarding() && front(from)) return source.getDirectEntity() instanceof Projectile ? block(amount) : amount * 0.5f;
        return amount;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        LivingEntity target = getTarget();
        if (charging > 0) {
            Vec3 forward = Vec3.directionFromRotation(0, getYRot());
            setDeltaMovement(forward.x * 0.55, getDeltaMovement().y, forward.z * 0.55);
            // Each non-ally touched takes 6 damage and is knocked forward; charging is set to 1 so
            // the decrement below ends the charge on that tick.
            for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.3), e -> e != this && !ally(e))) {
                hit.hurt(damageSources().mobAttack(this), 6);
                hit.push(forward.x * 1.2, 0.3, forward.z * 1.2);
                hit.syncVelocity = true;
                charging = 1;
            }
            // Ends after up to 14 ticks or on hitting a wall, then starts the exposed recovery.
            if (--charging == 0 || horizontalCollision) {
                charging = 0;
                recovering = 40;
                setAction(RECOVER);
                playSound(SoundEvents.SHIELD_BREAK.value(), 0.8f, 1.4f); // collision / finished charge breaks the shield
            }
        } else if (recovering > 0) {
            getNavigation().stop();
            if (--recovering == 0) setAction(0);
        } else if (target != null && cooldown == 0 && !casting() && !disabled()
                && distanceTo(target) > 3 && distanceTo(target) < 9 && front(target.position()) && hasLineOfSight(target)) {
            // Needs a target more than 3 and under 9 blocks away, in the front cone and in sight.
            // Since the base step runs the release before these branches, the first charge tick
            // falls on the release tick.
            startCast(CHARGE, 16, () -> {
                charging = 14;
                cooldown = 120;
                playSound(SoundEvents.RAVAGER_ROAR, 0.7f, 1.5f);
            });
        }
    }

    @Override
    protected void castTell(int remaining) {
        // Remaining runs from 15 down to 0 here, so the step sound plays at 12, 8, 4 and 0.
        if (remaining % 4 == 0) playSound(SoundEvents.RAVAGER_STEP, 0.6f, 1.6f);
    }

    @Override
    protected SoundEvent castSound() { return SoundEvents.IRON_GOLEM_REPAIR; }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.SPIDER_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.TURTLE_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.TURTLE_DEATH; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SPIDER_STEP, 0.3f, 0.7f);
    }

    @Override
    public float getVoicePitch() { return 0.6f; }
}
