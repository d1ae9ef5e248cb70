/*
 * The base for flying enemies that circle their target, or the spot where they first took off, and
 * attack after a charge cast. Each server tick steers velocity toward a moving point on that
 * circle, and travel applies the velocity with damping. While disabled() is true, gravity is
 * restored and the enemy stays grounded. A finished charge sets retreat, which makes the circle
 * wider and faster for 30 ticks.
 */
package com.zenremex.magicka.enemy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Flying enemy: circles above its target and attacks after a charge-up. */
public abstract class HoverEnemy extends SpecialEnemy {
    public static final int CHARGE = 1;

    /**
     * A random starting angle, so several hover enemies around one target start spread out.
     */
    private double orbit = Math.random() * Math.PI * 2;
    /**
     * Captured on the first flying tick. The idle circle, radius 3 and height 2, is centred on it.
     */
    private Vec3 home;
    /**
     * Ticks of retreat left. During retreat the circle is 4 blocks wider and the angle advances
     * faster.
     */
    protected int retreat;

    protected HoverEnemy(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    protected double radius() {
        return 7;
    }

    protected double altitude() {
        return 5;
    }

    protected double speed() {
        return 0.09;
    }

    protected int chargeTicks() {
        return 15;
    }

    protected abstract void attack(LivingEntity target);

    /** While flying, moves by its own velocity with damping instead of normal travel. */
    @Override public void travel(Vec3 input) {
        if (!isNoGravity()) { super.travel(input); return; }
        // Velocity carries over between ticks and decays by 0.9. A steady steering push of speed()
        // per tick therefore levels off near speed()/0.1, which is about 0.9 blocks per tick by
        // default.
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.9));
    }

    @Override protected void checkFallDamage(double dy, boolean onGround, BlockState state, BlockPos pos) {}
    @Override public boolean causeFallDamage(double distance, float damageMultiplier, DamageSource source) { return false; }
    @Override public boolean onClimbable() { return false; }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        boolean grounded = disabled();
        // Gravity changes only when the disabled state flips. A disabled enemy drops and uses
        // normal travel, and it flies again once re-enabled.
        if (isNoGravity() == grounded) setNoGravity(!grounded);
        if (grounded) return;
        if (home == null) home = position();
        LivingEntity target = getTarget();
        Vec3 anchor = target != null ? target.position() : home;
        // Even and odd entity ids orbit in opposite directions.
        orbit += (retreat > 0 ? 0.06 : 0.035) * (getId() % 2 == 0 ? 1 : -1);
        double r = (target != null ? radius() : 3) + (retreat > 0 ? 4 : 0);
        Vec3 goal = anchor.add(Math.cos(orbit) * r,
                (target != null ? altitude() : 2) + Math.sin(tickCount * 0.08) * 0.6,
                Math.sin(orbit) * r);
        Vec3 steer = goal.subtract(position());
        // Steering is capped at unit length, so the pull is full far from the goal and weakens
        // within one block of it.
        if (steer.lengthSqr() > 1) steer = steer.normalize();
        if (casting()) steer = steer.scale(0.2);
        setDeltaMovement(getDeltaMovement().add(steer.scale(speed())));
        if (retreat > 0) retreat--;

        if (target == null) return;
        getLookControl().setLookAt(target, 30.0f, 30.0f);
        if (!casting() && cooldown == 0 && hasLineOfSight(target)
                && distanceTo(target) < 22) {
            startCast(CHARGE, chargeTicks(), () -> {
                // The target is checked again at release, since it may have died or broken line of
                // sight during the charge. Retreat starts in either case.
                if (target.isAlive() && hasLineOfSight(target)) attack(target);
                retreat = 30;
            });
        }
    }


    @Override
    protected float interruptDamage() {
        return 2.0f;
    }
}
