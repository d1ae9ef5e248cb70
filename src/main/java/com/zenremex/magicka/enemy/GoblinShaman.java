/*
 * A support goblin that stays at a distance from its target and, while any kin are within RANGE,
 * channels a 30-tick chant. The server AI step starts the chant through the inherited casting
 * logic, and castTell draws a warning while it runs. When the chant completes, its callback calls
 * rally and then resets the cooldown.
 */
package com.zenremex.magicka.enemy;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** Rallies nearby goblins, buffing them with strength, speed and healing. */
public class GoblinShaman extends Goblin {
    public static final int CHANT = 1;
    public static final double RANGE = 10;

    public GoblinShaman(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    public List<LivingEntity> kin() {
        // Allies within RANGE blocks, kept only where Goblin::kin holds. The list is fetched when
        // the chant starts and again when it completes, so goblins that leave during the chant get
        // no buff.
        return allies(RANGE).stream().filter(Goblin::kin).toList();
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        LivingEntity target = getTarget();
        // With no target, a cast already running or a disabled state, this tick does neither
        // repositioning nor casting.
        if (target == null || casting() || disabled()) return;
        keepDistance(target, 9, 15, 1.0);
        // A chant needs at least one kin present at the start, but rally may find fewer or none by
        // the time the chant ends.
        if (cooldown == 0 && !kin().isEmpty()) {
            startCast(CHANT, 30, () -> {
                rally();
                // The cooldown is set only after the chant resolves, to 200–259 ticks.
                cooldown = 200 + random.nextInt(60);
            });
        }
    }

    public void rally() {
        for (LivingEntity e : kin()) {
            e.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 160, 0), this);
            e.addEffect(new MobEffectInstance(MobEffects.SPEED, 160, 0), this);
            e.heal(4.0f);
            if (level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.ANGRY_VILLAGER, e.getX(), e.getY() + e.getBbHeight() + 0.2, e.getZ(), 2, 0.2, 0.1, 0.2, 0.0);
            }
        }
        playSound(SoundEvents.RAVAGER_ROAR, 0.7f, 1.8f);
    }

    @Override
    protected void castTell(int remaining) {
        if (remaining % 6 == 0) {
            playSound(SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 1.2f, 0.7f);
            // The ring grows as the chant counts down from its 30 ticks: with 12 remaining it
            // reaches 10 × (1 − 12/30) = 6 blocks.
            ring(position(), RANGE * (1 - remaining / 30.0), 0xb0402a);
        }
        dust(position().add(0, getBbHeight() + 0.2, 0), 0xb0402a, 2, 0.2);
    }

    @Override
    protected float interruptDamage() {
        return 3.0f;
    }

    @Override
    protected SoundEvent castSound() {
        return SoundEvents.NOTE_BLOCK_BASEDRUM.value();
    }
}
