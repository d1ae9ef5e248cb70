/*
 * Enemy that hunts edible blocks belonging to magic constructions and eats them. Every 10 ticks
 * without a target it scans all tracked structure blocks within 16 blocks and picks the nearest
 * edible one as meal. It walks to that block, and once close it stands still and chews for 15
 * ticks. Then it removes the block, heals 2 and gains STONE_SHELL. The meal field is shared with
 * the melee and stroll goals, which stay idle while a meal is chosen, so eating takes priority
 * over attacking players.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.MagicBlocks;
import com.zenremex.magicka.MagicConstructionManager;
import com.zenremex.magicka.MagicStatuses;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Earth enemy that creeps over to the nearest block of a magic construction and
 * eats it, removing the block. Each block eaten heals it by 2 and gives it a
 * stone shell for a while. Puddles and light blocks are not eaten.
 */
public class StoneEater extends SpecialEnemy {

    /**
     * Action id shown while chewing; cleared whenever there is no meal.
     */
    public static final int EAT = 2;

    /**
     * Target block; null means no meal, which is the only case where melee and strolling may run.
     */
    private BlockPos meal;
    /**
     * Ticks spent chewing the current meal; reset when the crawler has to move or loses the block.
     */
    private int chew;

    public StoneEater(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 32.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, true) {
            @Override
            public boolean canUse() {
                return meal == null && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return meal == null && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6) {
            @Override
            public boolean canUse() {
                return meal == null && super.canUse();
            }
        });
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Edible means a TemporaryBlock other than a puddle or light block, judged by the block's
     * current state.
     */
    public static boolean edible(BlockState state) {
        return state.getBlock() instanceof MagicBlocks.TemporaryBlock
                && !state.is(MagicBlocks.PUDDLE.get()) && !state.is(MagicBlocks.LIGHT.get());
    }

    /**
     * All structures' blocks are flattened into one stream and filtered to within 16 blocks
     * (squared distance below 256) and edible. The closest one is returned, or null when nothing
     * qualifies or on a client level.
     */
    public BlockPos findMeal() {
        if (!(level() instanceof ServerLevel server)) return null;
        return MagicConstructionManager.get(server).structures().stream()
                .flatMap(s -> s.blocks.stream())
                .filter(p -> p.distSqr(blockPosition()) < 256 && edible(server.getBlockState(p)))
                .min(Comparator.comparingDouble(p -> p.distSqr(blockPosition())))
                .orElse(null);
    }

    @Override
    protected void customServerAiStep(ServerLevel serverLevel) {
        super.customServerAiStep(serverLevel);
        if (disabled()) return;
        // The block was removed or changed, so the target and chew progress are dropped.
        if (meal != null && !edible(level().getBlockState(meal))) {
            meal = null;
            chew = 0;
        }
        // The search runs only every 10 ticks because it walks every construction block.
        if (meal == null && tickCount % 10 == 0) {
            meal = findMeal();
        }
        if (meal == null) {
            if (action() == EAT) setAction(0);
            return;
        }
        double distanceSqr = distanceToSqr(Vec3.atCenterOf(meal));
        getLookControl().setLookAt(meal.getX() + 0.5, meal.getY() + 0.5, meal.getZ() + 0.5);
        // Beyond a squared distance of 6.5, about 2.55 blocks from the block's center, it keeps
        // walking and chewing restarts from zero.
        if (distanceSqr > 6.5) {
            getNavigation().moveTo(meal.getX() + 0.5, meal.getY(), meal.getZ() + 0.5, 1.15);
            chew = 0;
            return;
        }
        getNavigation().stop();
        if (action() != EAT) setAction(EAT);
        // With sounds every 5 ticks, a meal plays the eating sound at chew 5, 10 and 15.
        chew++;
        if (chew % 5 == 0) {
            playSound(SoundEvents.GENERIC_EAT.value(), 0.8f, 0.5f);
        }
        if (chew >= 15) {
            chew = 0;
            if (level() instanceof ServerLevel server) {
                // The state is read before removal so the particles show the eaten block.
                BlockState was = server.getBlockState(meal);
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, was),
                        meal.getX() + 0.5, meal.getY() + 0.5, meal.getZ() + 0.5, 20, 0.3, 0.3, 0.3, 0.1);
            }
            level().removeBlock(meal, false);
            playSound(SoundEvents.STONE_BREAK, 1f, 0.6f);
            heal(2f);
            MagicStatuses.apply(this, MagicStatuses.Status.STONE_SHELL, 100, 1);
            // Clearing the meal lets the next 10-tick search choose a new block.
            meal = null;
        }
    }

    @Override
    public float getVoicePitch() {
        return 0.8f;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RAVAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.STONE_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.GRAVEL_STEP, 0.6f, 0.7f);
    }
}
