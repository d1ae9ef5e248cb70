/*
 * Earth enemy whose armored shell is tracked by the shared state() value: 0 means intact, and
 * shatter() sets it to 1. shatter() also starts the shattered countdown, zeroes armor and raises
 * speed. customServerAiStep counts that down and calls regrow() to restore the shell. spellDamage
 * and physicalDamage scale incoming damage by shell state, and a brittle EARTH spell is the only
 * trigger for shatter(). When a target is close and no cooldown or cast is running, a ground slam
 * is started through startCast, and its callback hurts and lifts nearby non-allies. The countdown
 * is saved and reloaded so an exposed crawler stays exposed across a reload.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.SpellDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Earth enemy that walks around in a stone shell.
 *
 * While the shell is intact, spells and physical hits deal reduced damage.
 * A brittle spell containing EARTH cracks the shell, removing its armor and
 * speeding it up for 15 seconds until the shell regrows.
 */
public class StoneCrawler extends SpecialEnemy {

    /**
     * Action id passed to startCast for the ground slam.
     */
    public static final int SLAM = 1;
    /**
     * Damage multiplier while the shell is intact, e.g. a 10-point hit becomes 4.
     */
    public static final float ARMORED = 0.4f;

    /**
     * 300 ticks is the 15 seconds of exposure at 20 ticks per second.
     */
    private static final int SHATTER_TICKS = 300;

    private int shattered; // ticks of exposure left; 0 = shell intact

    public StoneCrawler(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * The armor 8.0 and speed 0.18 here are the same values regrow() writes back, so change both
     * places together.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.18)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Melee neither starts nor continues while a cast is running, so the slam wind-up is not
        // mixed with melee swings.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, true) {
            @Override
            public boolean canUse() {
                return !casting() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !casting() && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Shell state is read from state(): shatter() sets it to 1 and regrow() sets it back to 0.
     */
    public boolean armored() {
        return state() == 0;
    }

    public void shatter() {
        // An already exposed crawler is not re-shattered, so repeated brittle hits do not extend
        // the 300-tick window.
        if (!armored()) return;
        shattered = SHATTER_TICKS;
        setState(1);
        getAttribute(Attributes.ARMOR).setBaseValue(0);
        // 0.27 is 1.5 times the base 0.18 speed.
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.27);
        playSound(SoundEvents.ANVIL_LAND, 1f, 0.6f);
        playSound(SoundEvents.STONE_BREAK, 1.4f, 0.7f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()),
                    getX(), getY() + 1.0, getZ(), 60, 0.7, 0.6, 0.7, 0.2);
        }
    }

    private void regrow() {
        setState(0);
        getAttribute(Attributes.ARMOR).setBaseValue(8.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.18);
        playSound(SoundEvents.STONE_PLACE, 1.2f, 0.6f);
    }

    @Override
    protected float spellDamage(ServerPlayer caster, SpellDefinition spell, float amount, boolean brittle) {
        // Example with amount 10: an armored crawler takes 4 from a normal spell, but a brittle
        // spell with any EARTH shatters the shell and takes 15.
        if (armored()) {
            if (brittle && spell.formula().count(Element.EARTH) > 0) {
                shatter();
                return amount * 1.5f;
            }
            return amount * ARMORED;
        }
        // Exposed: FIRE and ARCANE elements deal extra damage.
        int size = Math.max(1, spell.formula().size());
        // Weakness is the share of FIRE plus ARCANE in the formula: 1 FIRE and 1 ARCANE out of 4
        // gives 0.5, so the multiplier is 1.2 + 0.25 = 1.45; none gives 1.2 and all gives 1.7.
        float weakness = (spell.formula().count(Element.FIRE) + spell.formula().count(Element.ARCANE)) / (float) size;
        return amount * (1.2f + 0.5f * weakness);
    }

    @Override
    protected float physicalDamage(DamageSource source, float amount) {
        // Kill and out-of-world damage skip the shell reduction so those sources still deal their
        // full amount.
        return (armored() && !source.is(DamageTypes.GENERIC_KILL) && !source.is(DamageTypes.FELL_OUT_OF_WORLD))
                ? amount * ARMORED : amount;
    }

    @Override
    protected void customServerAiStep(ServerLevel serverLevel) {
        super.customServerAiStep(serverLevel);
        // The decrement only runs while the counter is positive, so regrow() fires once, on the
        // tick it reaches exactly 0.
        if (shattered > 0 && --shattered == 0) {
            regrow();
        }
        LivingEntity target = getTarget();
        if (target == null || cooldown != 0 || casting() || disabled()) {
            return;
        }
        // The slam is only begun within 3.5 blocks of the target.
        if (distanceTo(target) < 3.5) {
            startCast(SLAM, 18, () -> {
                playSound(SoundEvents.GENERIC_EXPLODE.value(), 0.8f, 1.4f);
                if (level() instanceof ServerLevel server) {
                    server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                            getX(), getY() + 0.1, getZ(), 50, 1.8, 0.1, 1.8, 0.15);
                }
                // The box reaches 3 blocks sideways and 1 vertically, then the squared-distance
                // test below 16 trims it to within 4 blocks of this entity; the crawler itself and
                // allies are skipped.
                for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(3, 1, 3), e -> e != this && !ally(e)
                                && e.distanceToSqr(this) < 16)) {
                    e.hurt(damageSources().mobAttack(this), 8);
                    e.push(0, 0.5, 0);
                    // Marks the upward push so the new velocity reaches clients.
                    e.syncVelocity = true;
                }
                // The cooldown is set inside the callback, so it only starts once the slam lands
                // and blocks new slams through the check above.
                cooldown = 70;
            });
        }
    }

    @Override
    protected void castTell(int remaining) {
        // The warning ring is drawn every third remaining tick, in a color chosen by shell state.
        if (remaining % 3 == 0) {
            ring(position(), 3.5, armored() ? 0x9A9C9F : 0xFF6A2A);
        }
    }

    protected float interruptDamage() {
        return 8f;
    }

    @Override
    protected SoundEvent castSound() {
        return SoundEvents.RAVAGER_ATTACK;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return armored() ? SoundEvents.STONE_HIT : SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.IRON_GOLEM_STEP, 0.6f, 0.6f);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Shattered", shattered);
    }

    @Override
    public void readAdditionalSaveData(ValueInput tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, leaving the shell intact; a positive count re-applies the
        // exposed state and zero armor.
        shattered = tag.getIntOr("Shattered", 0);
        if (shattered > 0) {
            setState(1);
            getAttribute(Attributes.ARMOR).setBaseValue(0);
        }
    }
}
