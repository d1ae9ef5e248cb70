/*
 * Makes a hovering enemy that retargets once a second, favoring wet players, and shoots lightning
 * bolts when attack is called; retargeting runs before the inherited step so that step works on
 * the fresh target.
 */
package com.zenremex.magicka.enemy;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.MagicStatuses;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** Hovering imp that shoots small lightning bolts and prefers wet players as targets. */
public class SparkImp extends HoverEnemy {
    public SparkImp(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 8)
                .add(Attributes.FLYING_SPEED, 0.6).add(Attributes.MOVEMENT_SPEED, 0.32).add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected double radius() { return 5.0; }

    @Override
    protected double altitude() { return 3.0; }

    @Override
    protected double speed() { return 0.12; }

    @Override
    protected int chargeTicks() { return 12; }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        // Every 20 ticks, unless mid-cast, picks the nearby non-creative, non-spectator player
        // with the lowest weighted squared distance. A wet player's weight is a quarter, the same
        // as being at half the distance, so a wet player 10 blocks away (25) beats a dry one at 6
        // (36). With no player found, the target is kept.
        if (tickCount % 20 == 0 && !casting()) {
            level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(18), SpecialEnemy::player)
                    .stream()
                    .min(Comparator.comparingDouble(p -> distanceToSqr(p) * (MagicStatuses.has(p, MagicStatuses.Status.WET) ? 0.25 : 1)))
                    .ifPresent(this::setTarget);
        }
        super.customServerAiStep(level);
    }

    @Override
    protected void attack(LivingEntity target) {
        EnemyBolt.shoot(this, target, Element.LIGHTNING, 2f, 1.1);
        playSound(SoundEvents.TRIDENT_THUNDER.value(), 0.25f, 2f);
        // The next shot waits 40 to 59 ticks, since nextInt(20) yields 0 to 19.
        cooldown = 40 + random.nextInt(20);
    }

    @Override
    protected void castTell(int remaining) {
        // A small dust puff at body height on every windup tick.
        dust(position().add(0, 0.9, 0), 0x9fd8ff, 2, 0.2);
    }

    @Override
    protected SoundEvent castSound() { return SoundEvents.BEEHIVE_WORK; }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.BAT_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.BAT_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.BAT_DEATH; }
}
