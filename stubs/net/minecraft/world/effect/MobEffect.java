// Stand-in for Minecraft's MobEffect, written from this mod's calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** A kind of status effect: its category and colour. Instances on entities are MobEffectInstances. */
public class MobEffect {
    static {
        MobEffects.bootstrap();
    }

    private final MobEffectCategory category;
    private final int color;

    /**
     * No per-tick hook here, unlike the real applyEffectTick.
     */
    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    /** Called when an instance of this effect starts on an entity. */
    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    /** Called when an instance of this effect ends on an entity (removed or expired). */
    public void onEffectRemoved(LivingEntity entity, int amplifier) {
    }
}
