/*
 * A support enemy that heals hurt allies through a cast and otherwise drifts toward its group
 * while keeping away from players. Each server AI step either starts a heal on the ally picked by
 * findPatient or, when idle, steers toward the pack's average position. The patient field links
 * that choice to castTell, which draws a beam to it while the cast shows.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.MagicStatuses;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** MUSHROOM NURSE — backline healer. Heals the most wounded ally in sight, keeps close to
 *  the pack's center away from the nearest player, and avoids players. It deals no melee damage. */
public class MushroomNurse extends SpecialEnemy {
    public static final int HEAL = 1;
    /**
     * Health restored on each heal that lands, in addition to the Regenerating status.
     */
    public static final float AMOUNT = 6.0F;

    /**
     * Holds the last result of findPatient; castTell reads it, while the heal action uses the copy
     * taken when the cast started.
     */
    private LivingEntity patient;

    public MushroomNurse(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * The attack damage of 1 never takes effect, because doHurtTarget always returns false.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 14).add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 1).add(Attributes.FOLLOW_RANGE, 20);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Priority 2 ranks above strolling and looking; the goal flees players within 5 blocks
        // that pass player(e), at speed 1 and at 1.35 when they come closer.
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 5, 1, 1.35, e -> player(e)));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8));
    }

    /** Allies in sight below 90% health, lowest health ratio first; special enemies are
     *  preferred by a 0.25 margin. */
    public LivingEntity findPatient() {
        // Example: a zombie at 30% health scores 0.30 and a special enemy at 50% scores 0.25, so
        // the special enemy is healed first. Returns null when no ally in sight is below 90%.
        return allies(12).stream()
                .filter(ally -> ally.getHealth() < ally.getMaxHealth() * 0.9 && hasLineOfSight(ally))
                .min(Comparator.<LivingEntity>comparingDouble(
                        ally -> ally.getHealth() / ally.getMaxHealth()
                                - (ally instanceof SpecialEnemy ? 0.25 : 0)))
                .orElse(null);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Nothing new starts while a cast is running or the nurse is disabled.
        if (casting() || disabled()) return;
        if (cooldown == 0 && (patient = findPatient()) != null) {
            // The action captures this local instead of reading the field.
            final LivingEntity target = patient;
            startCast(HEAL, 15, () -> {
                // If the target has died or is more than 14 blocks away, the heal is dropped and
                // the cooldown is not set, so a new heal can start on a later step.
                if (!target.isAlive() || distanceTo(target) > 14) return;
                target.heal(AMOUNT);
                MagicStatuses.apply(target, MagicStatuses.Status.REGENERATING, 100, 1);
                beam(getEyePosition(), target.position().add(0, target.getBbHeight() * 0.6, 0), 0xFFD66B);
                if (level() instanceof ServerLevel sLevel)
                    sLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, target.getX(),
                            target.getY() + target.getBbHeight(), target.getZ(), 8, 0.4, 0.3, 0.4, 0);
                playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1, 1.4F);
                // The cooldown is set only when a heal lands, and a new heal starts only once it
                // reads 0 at the check above.
                cooldown = 60;
            });
            // The step that starts a heal skips the pack movement.
            return;
        }
        // Once a second, when idle, move toward the allies' center, shifted away from the nearest player.
        if (tickCount % 20 == 0 && getNavigation().isDone()) {
            List<LivingEntity> pack = allies(16);
            Player threat = level().getNearestPlayer(this, 16);
            if (!pack.isEmpty()) {
                // The pack's mean position: allies at x 0 and x 10 give x 5.
                Vec3 center = pack.stream()
                        .map(Entity::position)
                        .reduce(Vec3.ZERO, Vec3::add)
                        .scale(1.0 / pack.size());
                // With a player within 16 blocks, the goal moves 3 blocks further away from that
                // player.
                if (threat != null)
                    center = center.add(flat(center.subtract(threat.position())).normalize().scale(3));
                // The nurse moves only when the goal is more than 3 blocks away (9 is 3 squared),
                // which keeps it from shuffling in place near the pack.
                if (distanceToSqr(center) > 9)
                    getNavigation().moveTo(center.x, center.y, center.z, 1);
            }
        }
    }

    @Override
    protected void castTell(int ticks) {
        // A beam to the patient is drawn every third tick of the tell, and dust on every call.
        if (patient != null && ticks % 3 == 0)
            beam(getEyePosition(), patient.position().add(0, patient.getBbHeight() * 0.6, 0), 0xB6F07A);
        dust(position().add(0, 1.7, 0), 0xFFD66B, 2, 0.5);
    }

    @Override
    protected float interruptDamage() {
        return 2.0F;
    }

    @Override
    protected SoundEvent castSound() {
        return SoundEvents.AMETHYST_BLOCK_CHIME;
    }

    protected SoundEvent getAmbientSound() {
        return SoundEvents.MOOSHROOM_EAT;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.MOSS_HIT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.MOSS_BREAK;
    }

    /**
     * Always returns false, so melee attempts land no hit.
     */
    public boolean doHurtTarget(ServerLevel serverLevel, Entity target) {
        return false;
    }
}
