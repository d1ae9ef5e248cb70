/*
 * Defines a water caster that calls keepDistance with 7 and 12 and picks one of two attacks each
 * server tick. The flood is a 20-tick telegraphed cast. It captures the target's position at the
 * start, castTell draws a widening ring there, and the callback hands the spot to
 * MagicEnemies.flood with radius 3 for 200 ticks. While the flood cooldown runs, a target within 5
 * blocks draws a water bolt instead, and the SPRAY action marks it for about 10 ticks.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.Element;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FloodCaster extends SpecialEnemy {
    /**
     * Action ids for startCast and setAction; setAction(0) below clears the action.
     */
    public static final int FLOOD = 1;
    public static final int SPRAY = 2;

    public static final double ZONE_RADIUS = 3;
    public static final int ZONE_TICKS = 200;

    /**
     * The target's position when the flood cast began. The flood lands there even if the target
     * moves, and castTell draws around it.
     */
    private Vec3 aim;
    /**
     * Cooldown for the spray only, separate from the flood cooldown.
     */
    private int sprayCooldown;

    public FloodCaster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 22)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected void customServerAiStep(ServerLevel serverLevel) {
        super.customServerAiStep(serverLevel);
        // Counted down before the early returns, so it keeps falling during casts and while there
        // is no target.
        if (sprayCooldown > 0)
            sprayCooldown--;
        LivingEntity target = getTarget();
        if (target == null || casting() || disabled())
            return;
        keepDistance(target, 7, 12, 1);
        // Flood is tested first. Any target under 5 blocks is also under 18, so spray can only
        // fire while cooldown is non-zero.
        if (cooldown == 0 && distanceTo(target) < 18 && hasLineOfSight(target)) {
            aim = target.position();
            startCast(FLOOD, 20, () -> {
                MagicEnemies.flood(this, aim, ZONE_RADIUS, ZONE_TICKS);
                playSound(SoundEvents.GENERIC_SPLASH, 1.2f, 0.8f);
                // 110 plus 0-29, so 110 to 139 ticks between floods.
                cooldown = 110 + random.nextInt(30);
            });
        } else if (sprayCooldown == 0 && distanceTo(target) < 5 && hasLineOfSight(target)) {
            // quick short-range water jet
            setAction(SPRAY);
            // 2 damage at 0.9 blocks per tick; as a WATER bolt it wets and pushes whatever it
            // hits.
            EnemyBolt.shoot(this, target, Element.WATER, 2, 0.9);
            playSound(SoundEvents.PLAYER_SPLASH, 1, 1.3f);
            sprayCooldown = 30;
        } else if (action() == SPRAY && tickCount - actionStart > 10) {
            setAction(0);
        }
    }

    @Override
    protected void castTell(int remaining) {
        // Nothing is drawn until a flood cast has set aim. On even remaining values the ring
        // radius grows from half to full ZONE_RADIUS: 20 gives 1.5, 10 gives 2.25 and 0 gives 3.
        // The 20.0 matches the 20-tick flood cast.
        if (aim == null)
            return;
        // pooling water spreading out to the flood radius at the target spot
        if (remaining % 2 == 0)
            ring(aim, ZONE_RADIUS * (1 - remaining / 20.0 * 0.5), 0x4fd8ff);
        // Dust point at 70% of body height, 0.4 blocks behind the body's facing, because the
        // forward vector is subtracted.
        Vec3 h = position().add(0, getBbHeight() * 0.7, 0)
                .subtract(Vec3.directionFromRotation(0, yBodyRot).scale(0.4));
        dust(h, 0x4fd8ff, 2, 0.2);
    }

    @Override
    protected SoundEvent castSound() {
        return SoundEvents.BUCKET_FILL;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.FROG_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.FROG_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FROG_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.7f;
    }
}
