// Stand-in for Minecraft's MobEffects, written from this mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** The vanilla effects the mod names, registered in the built-in MOB_EFFECT registry. */
public final class MobEffects {
    /**
     * Effects made here carry only a category and colour: none changes attributes or acts each
     * tick, unlike Minecraft's speed, strength, poison, regeneration and others.
     */
    public static final Holder<MobEffect> SPEED = register("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF);
    public static final Holder<MobEffect> SLOWNESS = register("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final Holder<MobEffect> HASTE = register("haste", MobEffectCategory.BENEFICIAL, 0xD9C043);
    public static final Holder<MobEffect> STRENGTH = register("strength", MobEffectCategory.BENEFICIAL, 0xFFC700);
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", MobEffectCategory.BENEFICIAL, 0xFDFF84);
    public static final Holder<MobEffect> NAUSEA = register("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final Holder<MobEffect> RESISTANCE = register("resistance", MobEffectCategory.BENEFICIAL, 0x9146F0);
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", MobEffectCategory.BENEFICIAL, 0xFF9900);
    public static final Holder<MobEffect> BLINDNESS = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    public static final Holder<MobEffect> POISON = register("poison", MobEffectCategory.HARMFUL, 0x87A363);
    public static final Holder<MobEffect> WITHER = register("wither", MobEffectCategory.HARMFUL, 0x736156);
    /** Raises the max absorption and gives 4 absorption points per level when it starts; they go when it ends. */
    public static final Holder<MobEffect> ABSORPTION = register("absorption",
            new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5) {
                @Override
                public void onEffectStarted(LivingEntity entity, int amplifier) {
                    // The effect edits the max-absorption attribute itself here; in Minecraft the
                    // modifier is declared on the absorption effect, and the entity adds and
                    // removes it.
                    entity.getAttribute(Attributes.MAX_ABSORPTION).addOrUpdateTransientModifier(new AttributeModifier(
                            Identifier.withDefaultNamespace("effect.absorption"), 4 * (amplifier + 1), AttributeModifier.Operation.ADD_VALUE));
                    entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), 4 * (amplifier + 1)));
                }

                @Override
                public void onEffectRemoved(LivingEntity entity, int amplifier) {
                    entity.getAttribute(Attributes.MAX_ABSORPTION).removeModifier(Identifier.withDefaultNamespace("effect.absorption"));
                    entity.setAbsorptionAmount(0);
                }
            });
    public static final Holder<MobEffect> GLOWING = register("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final Holder<MobEffect> LEVITATION = register("levitation", MobEffectCategory.HARMFUL, 0xCEFFFF);
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", MobEffectCategory.BENEFICIAL, 0xF3CFB9);

    private MobEffects() {
    }

    /** Makes sure the vanilla effects are in the registry (class initialisation does it once). */
    public static void bootstrap() {
    }

    private static Holder<MobEffect> register(String name, MobEffectCategory category, int color) {
        return register(name, new MobEffect(category, color));
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return BuiltInRegistries.byKey(Registries.MOB_EFFECT).register(
                ResourceKey.create(Registries.MOB_EFFECT, Identifier.fromNamespaceAndPath("minecraft", name)), effect);
    }
}
