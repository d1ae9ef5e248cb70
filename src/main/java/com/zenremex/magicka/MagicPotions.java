/*
 * Registers five elemental ward effects and two stat-boosting effects, each with a normal and a
 * long potion, and applies them at runtime. ward() scales incoming damage when the matching ward
 * is active, while bonus() adds swift casting and spell focus levels to stat deltas. Because those
 * two effects change stats, the effect event handlers mark the affected server player in a shared
 * dirty set, and that player's next post tick calls MagicStats.invalidate once. The handlers are
 * instance methods, so an instance must be registered on the event bus for them to run.
 */
package com.zenremex.magicka;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.Potion;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MagicPotions {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "magicka");
    public static final DeferredRegister<Potion> POTIONS =
            DeferredRegister.create(Registries.POTION, "magicka");

    /**
     * Durations are in ticks: 3600 is three minutes and 9600 is eight minutes at 20 ticks per
     * second.
     */
    public static final int DURATION = 20 * 60 * 3;
    public static final int LONG_DURATION = 20 * 60 * 8;

    public static final int CAST_SPEED_BONUS = 25;
    public static final int DAMAGE_BONUS = 20;
    public static final float WARD = 0.6F;

    /**
     * Declared above the static block because static initializers run in textual order and the
     * block fills these maps.
     */
    public static final Map<Element, DeferredHolder<MobEffect, MobEffect>> WARDS = new EnumMap<>(Element.class);
    public static final DeferredHolder<MobEffect, MobEffect> SWIFT_CASTING;
    public static final DeferredHolder<MobEffect, MobEffect> SPELL_FOCUS;
    public static final Map<String, DeferredHolder<Potion, Potion>> ALL = new LinkedHashMap<>();

    static {
        for (Element e : List.of(Element.FIRE, Element.COLD, Element.LIGHTNING, Element.ARCANE, Element.DEATH))
            WARDS.put(e, effect(e.name().toLowerCase(Locale.ROOT) + "_ward", e.color));
        SWIFT_CASTING = effect("swift_casting", 0xFFFFDC84);
        SPELL_FOCUS = effect("spell_focus", 0xFFC79ADB);
        // EnumMap iterates in Element ordinal order, so ALL lists ward potions in that order, then
        // swift casting, then spell focus.
        WARDS.values().forEach(MagicPotions::potions);
        potions(SWIFT_CASTING);
        potions(SPELL_FOCUS);
    }

    private static final class Effect extends MobEffect {
        Effect(int color) {
            // Masking drops the alpha byte, so 0xFFFFDC84 becomes 0xFFDC84.
            super(MobEffectCategory.BENEFICIAL, color & 0xFFFFFF);
        }
    }

    private static DeferredHolder<MobEffect, MobEffect> effect(String name, int color) {
        return EFFECTS.register(name, () -> new Effect(color));
    }

    private static void potions(DeferredHolder<MobEffect, MobEffect> effect) {
        String name = effect.getId().getPath();
        // Each effect yields two potions keyed by its id path, such as fire_ward and
        // long_fire_ward; both share the same potion name and differ only in duration.
        ALL.put(name, POTIONS.register(name, () -> new Potion("magicka_" + name, new MobEffectInstance(effect, DURATION))));
        ALL.put("long_" + name, POTIONS.register("long_" + name, () -> new Potion("magicka_" + name, new MobEffectInstance(effect, LONG_DURATION))));
    }

    public static float ward(LivingEntity entity, Element element, float amount) {
        var effect = element == null ? null : WARDS.get(element);
        // Elements without a ward, or a null element, pass damage through unchanged; with the ward
        // active, 10 damage becomes 6.
        return effect != null && entity.hasEffect(effect) ? amount * WARD : amount;
    }

    /** Adds active potion bonuses to stat deltas. */
    public static void bonus(LivingEntity entity, int[] deltas) {
        MobEffectInstance swift = entity.getEffect(SWIFT_CASTING);
        // Levels stack linearly with amplifier: amplifier 0 adds 25 cast speed and amplifier 1
        // adds 50. The deltas array is indexed by Stat ordinal and must be long enough for it.
        if (swift != null) deltas[MagicStats.Stat.CAST_SPEED.ordinal()] += CAST_SPEED_BONUS * (swift.getAmplifier() + 1);
        MobEffectInstance focus = entity.getEffect(SPELL_FOCUS);
        if (focus != null) deltas[MagicStats.Stat.DAMAGE.ordinal()] += DAMAGE_BONUS * (focus.getAmplifier() + 1);
    }

    private static boolean scaling(Holder<MobEffect> effect) {
        // Only the two stat effects count; wards are read directly through ward() and do not feed
        // stat deltas, so they need no stat refresh.
        return effect != null && (effect.is(SWIFT_CASTING.getId()) || effect.is(SPELL_FOCUS.getId()));
    }

    private static void changed(LivingEntity entity, Holder<MobEffect> effect) {
        if (entity instanceof ServerPlayer player && scaling(effect)) DIRTY.add(player.getUUID());
    }

    private static final Set<UUID> DIRTY = new HashSet<>();

    @SubscribeEvent
    public void added(MobEffectEvent.Added event) {
        changed(event.getEntity(), event.getEffectInstance().getEffect());
    }

    @SubscribeEvent
    public void removed(MobEffectEvent.Remove event) {
        changed(event.getEntity(), event.getEffect());
    }

    @SubscribeEvent
    public void expired(MobEffectEvent.Expired event) {
        // The expired event may carry no instance, and in that case it is skipped.
        if (event.getEffectInstance() != null) changed(event.getEntity(), event.getEffectInstance().getEffect());
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        // remove returns true only when the player was marked, so several effect changes before
        // one tick collapse into a single invalidation.
        if (event.getEntity() instanceof ServerPlayer player && DIRTY.remove(player.getUUID()))
            MagicStats.invalidate(player);
    }
}
