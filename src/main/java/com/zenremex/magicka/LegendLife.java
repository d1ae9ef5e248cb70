/*
 * Runs the Life-school legend spells: each public static method takes the casting player, the
 * spell definition and, for most, whether it was self-cast. It picks a target or centre, then
 * either applies the spell's effect graphs at once or hands a per-tick callback to
 * SpellRuntime.repeat. Those callbacks use modulo tests on the age counter to throttle particles,
 * pulses and sounds. The phoenix spell and the death hook share one piece of state, a game-time
 * deadline stored in the target's persistent data under PHOENIX_TAG. The death hook must be
 * registered for LivingDeathEvent so that it can spend that deadline.
 */
package com.zenremex.magicka;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.ZombieHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Life school legends: defibrillator, life drain, purifying flame, cryosleep, phoenix,
 * kaioken, protego, zombie cure and wellspring.
 */
final class LegendLife {

    /** Persistent-data key holding the game time until which the phoenix rebirth is armed. */
    static final String PHOENIX_TAG = "magicka:phoenix";

    private LegendLife() {
    }

    /**
     * Shocks an ally back to health: the ally in your sights, otherwise the nearest ally within
     * 8 blocks, otherwise yourself. Below 30% health the effects apply twice; poison and wither
     * are cleared.
     */
    static void defibrillator(ServerPlayer caster, SpellDefinition spell, boolean self) {
        ServerLevel level = caster.level();
        // A self-cast skips aiming entirely, so the caster is the patient unless the ally check
        // below rejects them.
        LivingEntity patient = self ? caster : LegendMagic.aimed(caster, 24.0);
        // A missed aim (null) or an aimed non-ally falls back to the closest ally other than the
        // caster, ranked by squared distance. With none in range the caster heals themselves.
        if (patient == null || !EffectGraph.ally(caster, patient)) {
            patient = LegendMagic.near(caster, caster.position(), 8.0).stream()
                    .filter(e -> e != caster && EffectGraph.ally(caster, e))
                    .min(Comparator.comparingDouble(e -> e.distanceToSqr(caster)))
                    .orElse(caster);
        }
        // The arc starts 0.8 blocks along the look direction and 0.3 below the eyes, so it leaves
        // roughly from the hands rather than the face.
        Vec3 eye = caster.getEyePosition().add(caster.getLookAngle().scale(0.8)).add(0.0, -0.3, 0.0);
        Vec3 chest = patient.getBoundingBox().getCenter();
        LegendMagic.announce(caster, 24.0, "magicka.legend.defibrillator");
        // No arc is drawn for a self-heal, because start and end would nearly meet.
        if (patient != caster) {
            SpellVfx.cue(caster, spell, SpellVfx.ARC, eye, chest, 0.15, 10);
            LegendMagic.line(level, eye, chest, 0.25, ParticleTypes.ELECTRIC_SPARK);
        }
        // Sampled before any effect runs, so the second application depends on the pre-shock
        // state. For example, with 20 max health the threshold is 6, so a patient at 5 health gets
        // two passes.
        boolean nearDeath = patient.getHealth() < patient.getMaxHealth() * 0.3f;
        EffectGraph.entity(caster, patient, spell, spell.effects(), eye, false);
        if (nearDeath) {
            EffectGraph.entity(caster, patient, spell, spell.effects(), eye, false); // a crash cart hits twice
        }
        patient.removeEffect(MobEffects.POISON);
        patient.removeEffect(MobEffects.WITHER);
        // syncVelocity is set after the upward push so the server sends the new motion to clients.
        patient.push(0.0, 0.25, 0.0);
        patient.syncVelocity = true;
        EpicMagic.fx(level, ParticleTypes.ELECTRIC_SPARK, chest.x, chest.y, chest.z, 30, 0.4, 0.6, 0.4, 0.2);
        EpicMagic.fx(level, ParticleTypes.HEART, chest.x, chest.y + patient.getBbHeight() * 0.6, chest.z, nearDeath ? 8 : 4, 0.4, 0.3, 0.4, 0.0);
        LegendMagic.sound(level, chest, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.7f, 2.0f);
        LegendMagic.sound(level, chest, SoundEvents.BEACON_POWER_SELECT, 1.0f, 1.8f);
    }

    /**
     * A draining tether for three seconds. Self-cast pulses once a second on every foe within
     * 6 blocks; aimed channels a beam on the first foe in your sights, biting every half second.
     */
    static void lifeDrain(ServerPlayer caster, SpellDefinition spell, boolean self) {
        ServerLevel level = caster.level();
        // Both modes share one 60-tick repeat; the mode is chosen inside the callback on every
        // tick.
        LegendMagic.sound(level, caster.position(), SoundEvents.WARDEN_HEARTBEAT, 1.5f, 0.8f);
        SpellRuntime.repeat(caster, 60, age -> {
            if (self) {
                // The self-cast pulse runs only on ages divisible by 20, once a second. The aimed
                // beam below draws every tick.
                if (age % 20 != 0) {
                    return;
                }
                Vec3 src = caster.position().add(0.0, 1.0, 0.0);
                for (LivingEntity e : LegendMagic.near(caster, src, 6.0)) {
                    if (LegendMagic.foe(caster, e)) {
                        EffectGraph.entity(caster, e, spell, spell.effects(), src, false);
                        // The dark-red line runs from the victim to the caster, drawing life
                        // inward.
                        LegendMagic.line(level, e.getBoundingBox().getCenter(), src, 0.3, LegendMagic.dust(0x9B0E1A, 1.0f));
                    }
                }
                LegendMagic.sound(level, src, SoundEvents.WARDEN_HEARTBEAT, 1.0f, 1.2f);
                return;
            }
            Vec3 look = caster.getLookAngle();
            Vec3 eye = caster.getEyePosition().add(look.scale(0.7)).add(0.0, -0.3, 0.0);
            // The beam is rebuilt each tick from the current look, so the caster steers it and can
            // lose the target by looking away.
            Vec3 end = LegendMagic.reach(caster, eye, look, 20.0);
            // Among foes within 0.4 of the eye-to-end segment, the one nearest the eye holds the
            // tether, so a closer foe shields one behind it.
            LivingEntity tether = LegendMagic.segment(caster, eye, end, 0.4).stream()
                    .filter(e -> LegendMagic.foe(caster, e)).min(Comparator.comparingDouble(e -> e.distanceToSqr(eye))).orElse(null);
            Vec3 tip = tether != null ? tether.getBoundingBox().getCenter() : end;
            // One mote per half block, capped at 40. For example, a tip 12 blocks away gives 24
            // motes, and the cap is reached at 20 blocks.
            int motes = (int) Math.min(40, tip.distanceTo(eye) / 0.5);
            for (int i = 0; i < motes; i++) {
                // Each mote's fraction from tip toward eye creeps up by 0.08 per tick and wraps at
                // 1, so the dust appears to flow to the caster. For example, i=3 at age 10 gives
                // 0.39+0.8=1.19, which wraps to 0.19.
                Vec3 at = tip.lerp(eye, (i * 0.13 + age * 0.08) % 1.0);
                // The brighter red marks a live tether; the dim colour marks a beam that caught
                // nothing.
                EpicMagic.fx(level, LegendMagic.dust(tether != null ? 0xB0101E : 0x4A0A10, 1.0f), at.x, at.y, at.z, 1, 0.04, 0.04, 0.04, 0);
            }
            // Effects bite on ages divisible by 10, twice a second, and only while a foe is
            // tethered.
            if (tether != null && age % 10 == 0) {
                EffectGraph.entity(caster, tether, spell, spell.effects(), eye, false);
                EpicMagic.fx(level, ParticleTypes.DAMAGE_INDICATOR, tip.x, tip.y, tip.z, 3, 0.2, 0.2, 0.2, 0.1);
                LegendMagic.sound(level, eye, SoundEvents.WARDEN_HEARTBEAT, 1.0f, 1.4f);
            }
        });
    }

    /**
     * A ring of holy fire: once a second foes inside take the spell's effects (twice if
     * undead) and allies receive the "support" effects and are extinguished. Self-cast centres
     * on you, aimed on your focus point.
     */
    static void purifyingFlame(ServerPlayer caster, SpellDefinition spell, boolean self) {
        ServerLevel level = caster.level();
        Vec3 center = self ? caster.position() : EpicMagic.focus(caster);
        // Clamped so a spell file cannot make the ring degenerate or huge. For example, a radius
        // of 15 becomes 12 and a radius of 1 becomes 2.
        double radius = Math.clamp(spell.number("radius", 5.0), 2.0, 12.0);
        // The allied effect list is read from the spell's "support" graph once, outside the
        // callback, rather than every tick.
        List<JsonObject> bless = LegendMagic.graph(spell, "support");
        LegendMagic.sound(level, center, SoundEvents.FIRECHARGE_USE, 1.2f, 0.7f);
        // Duration comes from duration_ticks, default 160, with a floor of 20 so at least one full
        // second runs.
        SpellRuntime.repeat(caster, Math.max(20, (int) spell.number("duration_ticks", 160)), age -> {
            RandomSource rng = level.getRandom();
            if (age % 2 == 0) {
                // Rotating ring of flame, with golden motes rising inside it.
                for (int i = 0; i < 20; i++) {
                    // The flames are spaced 2π/20 apart (18 degrees), and the whole ring turns
                    // 0.05 radians per tick. It is drawn on even ages only.
                    double a = age * 0.05 + (i * Math.PI * 2.0 / 20);
                    // A count of 0 with speed 1.0 uses the offset values as a direction, so each
                    // flame drifts straight upward.
                    EpicMagic.fx(level, ParticleTypes.FLAME, center.x + Math.cos(a) * radius, center.y + 0.1, center.z + Math.sin(a) * radius, 0, 0.0, 0.05, 0.0, 1.0);
                    if (i % 3 == 0) {
                        EpicMagic.fx(level, LegendMagic.dust(0xFFE08A, 1.0f), center.x + (rng.nextDouble() * 2 - 1) * radius * 0.8, center.y + 0.2 + rng.nextDouble() * 2.0, center.z + (rng.nextDouble() * 2 - 1) * radius * 0.8, 0, 0.0, 0.08, 0.0, 1.0);
                    }
                }
            }
            // The crackle plays at mid-second (age%20==10), offset from the damage pulse at
            // age%20==0.
            if (age % 20 == 10) {
                LegendMagic.sound(level, center, SoundEvents.FIRE_AMBIENT, 1.0f, 1.2f);
            }
            if (age % 20 != 0) {
                return;
            }
            // withCaster receives the nearby list plus centre and radius, so the caster can be
            // counted for the ally branch as well.
            for (LivingEntity e : LegendMagic.withCaster(caster, LegendMagic.near(caster, center, radius), center, radius)) {
                if (LegendMagic.foe(caster, e)) {
                    EffectGraph.entity(caster, e, spell, spell.effects(), center, false);
                    // An undead foe is checked after its first application and, if still tagged
                    // undead, takes the effects a second time in the same pulse.
                    if (e.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)) {
                        EffectGraph.entity(caster, e, spell, spell.effects(), center, false); // holy fire scalds what walks dead
                    }
                } else if (EffectGraph.ally(caster, e)) {
                    EffectGraph.entity(caster, e, spell, bless, center, false);
                    e.clearFire(); // the blessing puts out what burns you
                    EpicMagic.fx(level, ParticleTypes.HEART, e.getX(), e.getY() + e.getBbHeight() + 0.3, e.getZ(), 1, 0.2, 0.1, 0.2, 0);
                }
            }
        });
    }

    /**
     * Cryosleep: encases the target in ice. A foe receives the "foe" effects once; a non-foe
     * (you, if nothing is aimed) is held in place with heavy resistance and receives the
     * spell's effects every half second.
     */
    static void cryosleep(ServerPlayer caster, SpellDefinition spell, boolean self) {
        ServerLevel level = caster.level();
        // A missed aim falls back to the caster, whether friend or foe matters only afterwards.
        LivingEntity aimed = self ? caster : LegendMagic.aimed(caster, 24.0);
        LivingEntity target = aimed == null ? caster : aimed;
        // Duration is bounded to 1–10 seconds (20–200 ticks), and the same length drives both the
        // resistance and the repeat.
        int length = Math.clamp((int) spell.number("duration_ticks", 60), 20, 200);
        // Decided once at cast time, so the branch cannot change partway through the sleep.
        boolean sleeper = LegendMagic.foe(caster, target);
        // The bed position is captured now and used as the anchor for the whole hold.
        Vec3 bed = target.position();
        LegendMagic.sound(level, bed, SoundEvents.GLASS_PLACE, 1.2f, 0.6f);
        if (sleeper) {
            // A foe receives the "foe" graph exactly once, sourced from the caster's position, and
            // is never pinned.
            EffectGraph.entity(caster, target, spell, LegendMagic.graph(spell, "foe"), caster.position(), false);
        } else {
            // Amplifier 4 is Resistance V, held for the same length as the sleep.
            target.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, length, 4));
        }
        SpellRuntime.repeat(caster, length, age -> {
            // Once the target dies the callback does nothing, including the final shatter.
            if (!target.isAlive()) {
                return;
            }
            if (!sleeper) {
                target.setDeltaMovement(Vec3.ZERO);
                target.fallDistance = 0.0;
                // The threshold is squared distance: 0.09 equals 0.3 blocks. Small drift is
                // tolerated and anything larger snaps back to the bed.
                if (target.position().distanceToSqr(bed) > 0.09) {
                    target.teleportTo(bed.x, bed.y, bed.z);
                }
                // The held non-foe takes the spell's effects on every age divisible by 10.
                if (age % 10 == 0) {
                    EffectGraph.entity(caster, target, spell, spell.effects(), bed, false);
                }
            }
            if (age % 4 == 0) {
                // The ice cage is drawn every fourth tick around the box grown 0.3 on each side,
                // for foes and non-foes alike.
                box(level, target.getBoundingBox().inflate(0.3), LegendMagic.dust(0xBDE8FF, 0.9f));
                EpicMagic.fx(level, ParticleTypes.SNOWFLAKE, target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(), 3, 0.4, 0.6, 0.4, 0);
            }
            // The shatter runs once, on the age equal to length minus one.
            if (age == length - 1) {
                Vec3 shatter = target.getBoundingBox().getCenter();
                EpicMagic.fx(level, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ICE.defaultBlockState()), shatter.x, shatter.y, shatter.z, 40, 0.5, 0.7, 0.5, 0.1);
                LegendMagic.sound(level, shatter, SoundEvents.GLASS_BREAK, 1.2f, 1.0f);
            }
        });
    }

    /**
     * Draws the 12 edges of an axis-aligned box as dust lines spaced 0.35 apart. Each nested pair
     * of loops fixes two coordinates at their min or max and spans the third, giving 4 edges per
     * axis.
     */
    private static void box(ServerLevel level, AABB box, ParticleOptions dust) {
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        for (double y : ys) {
            for (double z : zs) {
                LegendMagic.line(level, new Vec3(box.minX, y, z), new Vec3(box.maxX, y, z), 0.35, dust);
            }
        }
        for (double x : xs) {
            for (double z : zs) {
                LegendMagic.line(level, new Vec3(x, box.minY, z), new Vec3(x, box.maxY, z), 0.35, dust);
            }
        }
        for (double x : xs) {
            for (double y : ys) {
                LegendMagic.line(level, new Vec3(x, y, box.minZ), new Vec3(x, y, box.maxZ), 0.35, dust);
            }
        }
    }

    /**
     * The pocket-phoenix: arms a one-time rebirth on the aimed ally (or yourself) for the
     * spell's duration; {@link #death} consumes it.
     */
    static void phoenix(ServerPlayer caster, SpellDefinition spell, boolean self) {
        ServerLevel level = caster.level();
        LivingEntity aimed = self ? caster : LegendMagic.aimed(caster, 24.0);
        // Only an aimed ally takes the rebirth; a foe or a miss falls back to the caster.
        LivingEntity target = aimed != null && EffectGraph.ally(caster, aimed) ? aimed : caster;
        // Bounded to between 1 second and 10 minutes (20 to 12000 ticks), with a default of one
        // minute.
        int length = Math.clamp((int) spell.number("duration_ticks", 1200), 20, 12000);
        // Stores an absolute deadline rather than a duration. For example, cast at game time 1000
        // with 1200 ticks, the rebirth is armed until 2200. Recasting overwrites the deadline.
        target.getPersistentData().putLong(PHOENIX_TAG, level.getGameTime() + length);
        EffectGraph.entity(caster, target, spell, spell.effects(), caster.position(), false);
        Vec3 center = target.getBoundingBox().getCenter();
        LegendMagic.announce(caster, 24.0, "magicka.legend.phoenix");
        EpicMagic.fx(level, ParticleTypes.FLAME, center.x, center.y, center.z, 40, 0.4, 0.8, 0.4, 0.08);
        EpicMagic.fx(level, LegendMagic.dust(0xFF8A1F, 1.4f), center.x, center.y + 0.5, center.z, 20, 0.5, 0.8, 0.5, 0);
        LegendMagic.sound(level, center, SoundEvents.BLAZE_SHOOT, 1.0f, 1.4f);
        LegendMagic.sound(level, center, SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, 0.7f);
        SpellRuntime.repeat(caster, length, age -> {
            // The orbiting flame runs every half second, and stops once the target dies or death()
            // has removed the tag. The repeat itself still runs out its length.
            if (age % 10 != 0 || !target.isAlive() || !target.getPersistentData().contains(PHOENIX_TAG)) {
                return;
            }
            // The angle advances 0.3 radians per tick, about 3 radians between the half-second
            // draws.
            double a = age * 0.3;
            EpicMagic.fx(level, ParticleTypes.SMALL_FLAME, target.getX() + Math.cos(a) * 0.6, target.getY() + 1.2, target.getZ() + Math.sin(a) * 0.6, 1, 0.0, 0.0, 0.0, 0.0);
        });
    }

    /**
     * LivingDeathEvent hook: an armed phoenix cancels the death, restores half health, and
     * ignites and flings back every enemy within 5 blocks.
     */
    static void death(LivingDeathEvent event) {
        LivingEntity soul = event.getEntity();
        // A missing tag reads as 0, which never exceeds the game time, so unarmed entities return
        // here. An expired deadline returns the same way, even if the tag was never cleaned up.
        if (!(soul.level() instanceof ServerLevel level) || soul.getPersistentData().getLongOr(PHOENIX_TAG, 0L) <= level.getGameTime()) {
            return;
        }
        // The tag is removed before anything else, so the rebirth is spent once and a second death
        // in the same moment goes ahead.
        soul.getPersistentData().remove(PHOENIX_TAG);
        // Cancelling the event keeps the entity alive; the health reset below is what pulls it out
        // of the dying state.
        event.setCanceled(true);
        soul.setHealth(soul.getMaxHealth() * 0.5f);
        soul.clearFire();
        soul.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200));
        soul.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
        Vec3 center = soul.getBoundingBox().getCenter();
        // Only living entities implementing Enemy, other than the reborn one, are caught in the
        // 5-block inflated box.
        for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, soul.getBoundingBox().inflate(5.0),
                e -> e != soul && e instanceof Enemy && e.isAlive())) {
            nearby.igniteForSeconds(5.0f);
            // Away from the blaze: the flame burns outward, not inward.
            Vec3 away = LegendMagic.flat(nearby.position().subtract(soul.position()));
            // The push scales the flattened direction by 1.5 sideways with a fixed 0.5 upward, so
            // enemies are thrown in an arc away from the soul.
            nearby.push(away.x * 1.5, 0.5, away.z * 1.5);
            nearby.syncVelocity = true;
        }
        EpicMagic.fx(level, ParticleTypes.FLAME, center.x, center.y, center.z, 120, 1.2, 1.2, 1.2, 0.2);
        EpicMagic.fx(level, ParticleTypes.TOTEM_OF_UNDYING, center.x, center.y, center.z, 40, 0.6, 0.8, 0.6, 0.4);
        LegendMagic.sound(level, center, SoundEvents.TOTEM_USE, 1.0f, 1.2f);
        LegendMagic.sound(level, center, SoundEvents.BLAZE_SHOOT, 1.5f, 0.6f);
        if (soul instanceof ServerPlayer player) {
            player.sendOverlayMessage(Component.translatable("magicka.legend.phoenix_rebirth"));
        }
    }

    /**
     * THE KAIOKEN: Strength II, Jump Boost II and Haste II for the duration, paid for by one
     * health point per second, never below 2.
     */
    static void kaioken(ServerPlayer caster, SpellDefinition spell) {
        ServerLevel level = caster.level();
        // Bounded to between 1 second and 2 minutes (20 to 2400 ticks), with a default of 400
        // ticks.
        int ticks = Math.clamp((int) spell.number("duration_ticks", 400), 20, 2400);
        // This call passes true where every other EffectGraph.entity call in this class passes
        // false.
        EffectGraph.entity(caster, caster, spell, spell.effects(), caster.position(), true);
        // Amplifier 1 means level II. The three buffs share the clamped tick length, so they end
        // together with the health drain.
        caster.addEffect(new MobEffectInstance(MobEffects.STRENGTH, ticks, 1));
        caster.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, ticks, 1));
        caster.addEffect(new MobEffectInstance(MobEffects.HASTE, ticks, 1));
        LegendMagic.announce(caster, 24.0, "magicka.legend.kaioken");
        LegendMagic.sound(level, caster.position(), SoundEvents.RAVAGER_ROAR, 1.0f, 1.5f);
        LegendMagic.sound(level, caster.position(), SoundEvents.FIRECHARGE_USE, 1.0f, 0.6f);
        SpellRuntime.repeat(caster, ticks, age -> {
            if (age % 2 == 0) {
                for (int i = 0; i < 4; i++) {
                    double ang = level.getRandom().nextDouble() * Math.PI * 2;
                    // Alternating red and salmon dust rises from a 0.5-block ring, with random
                    // heights up to 2 blocks.
                    EpicMagic.fx(level, LegendMagic.dust(i % 2 == 0 ? 0xFF1E1E : 0xFF7A5A, 1.2f),
                            caster.getX() + Math.cos(ang) * 0.5, caster.getY() + level.getRandom().nextDouble() * 2, caster.getZ() + Math.sin(ang) * 0.5, 0, 0.0, 0.15, 0.0, 1.0);
                }
            }
            // The cost is taken on age%20==19, once a second. For example, health 2.5 drops to
            // max(2, 1.5) = 2, after which the guard stops further drain.
            if (age % 20 == 19 && caster.getHealth() > 2.0f) {
                caster.setHealth(Math.max(2.0f, caster.getHealth() - 1.0f)); // the technique eats you from inside
            }
        });
    }

    /**
     * A protective dome: allies inside gain brief resistance every second, foes near the shell
     * are thrown outward and take the spell's effects at most once a second, and projectiles
     * from non-allies hitting the shell from outside are reflected and change owner to the
     * caster. Self-cast follows you, aimed stays where it was cast.
     */
    static void protego(ServerPlayer caster, SpellDefinition spell, boolean self) {
        ServerLevel level = caster.level();
        // Self-cast uses a fixed 3.5 radius and ignores the spell's radius value. Aimed reads
        // radius, clamped to 3–12.
        double radius = self ? 3.5 : Math.clamp(spell.number("radius", 6.0), 3.0, 12.0);
        // Captured at cast time: an aimed dome stays anchored here even if the caster walks away.
        Vec3 origin = caster.position();
        // Maps each foe's UUID to the earliest age at which it may be bitten again. The map is
        // confined to this single cast, so separate domes keep separate cooldowns.
        Map<UUID, Integer> nextBite = new HashMap<>();
        LegendMagic.announce(caster, 24.0, "magicka.legend.protego");
        LegendMagic.sound(level, origin, SoundEvents.BEACON_ACTIVATE, 1.5f, 1.4f);
        SpellRuntime.repeat(caster, Math.max(20, (int) spell.number("duration_ticks", 200)), age -> {
            Vec3 c = self ? caster.position() : origin;
            RandomSource rng = level.getRandom();
            if (age % 2 == 0) {
                for (int i = 0; i < 30; i++) {
                    // Gaussian directions, normalised and scaled to the radius, scatter dust
                    // evenly over a sphere. The absolute y keeps them on the upper hemisphere,
                    // forming a dome.
                    Vec3 dir = new Vec3(rng.nextGaussian(), Math.abs(rng.nextGaussian()), rng.nextGaussian()).normalize().scale(radius);
                    EpicMagic.fx(level, LegendMagic.dust(0xFFE9A8, 0.9f), c.x + dir.x, c.y + dir.y, c.z + dir.z, 1, 0.0, 0.0, 0.0, 0);
                }
            }
            if (age % 20 == 0) {
                // Resistance lasts 30 ticks and is renewed every 20, so allies who stay inside
                // have no gaps.
                for (LivingEntity ally : LegendMagic.withCaster(caster, LegendMagic.near(caster, c, radius), c, radius)) {
                    if (EffectGraph.ally(caster, ally)) {
                        ally.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 30, 0));
                    }
                }
            }
            // The shove check reaches 0.5 past the radius, catching foes at the shell as well as
            // inside it.
            for (LivingEntity e : LegendMagic.near(caster, c, radius + 0.5)) {
                if (!LegendMagic.foe(caster, e)) {
                    continue;
                }
                Vec3 out = LegendMagic.flat(e.position().subtract(c));
                // Velocity is replaced outright, not added to, so a foe cannot push through by
                // running inward.
                e.setDeltaMovement(out.x * 0.6, 0.2, out.z * 0.6); // a real wall, not a suggestion
                e.syncVelocity = true;
                // The default of -99 lets a foe's first contact bite at once. For example, a bite
                // at age 35 stores 55, so the next bite comes a second later while contact
                // continues.
                if (nextBite.getOrDefault(e.getUUID(), -99) <= age) {
                    nextBite.put(e.getUUID(), age + 20);
                    EffectGraph.entity(caster, e, spell, spell.effects(), c, false); // the arcane bite
                }
            }
            // Projectiles meeting the shell from outside bounce off and find a new master.
            for (Projectile shot : level.getEntitiesOfClass(Projectile.class, new AABB(c, c).inflate(radius + 1.0))) {
                // Shots from the caster or an allied living owner pass through. An ownerless shot
                // is not skipped.
                if (shot.getOwner() == caster || shot.getOwner() instanceof LivingEntity o && EffectGraph.ally(caster, o)) {
                    continue;
                }
                Vec3 rel = shot.position().subtract(c);
                Vec3 vel = shot.getDeltaMovement();
                double d = rel.length();
                // The shell band runs from radius-1.5 to radius+1; for radius 6 that is 4.5 to 7.
                // A negative dot product with the outward offset means the shot is heading inward.
                if (d > radius + 1.0 || d < radius - 1.5 || vel.dot(rel) >= 0.0) {
                    continue; // outside, too deep to have met the wall, or already walking away
                }
                Vec3 n = rel.normalize();
                // Mirrors the velocity across the outward normal: v - 2(v·n)n. For example,
                // v=(-1,0,0) with n=(1,0,0) gives v·n=-1 and a result of (1,0,0), flipping only
                // the inward component.
                shot.setDeltaMovement(vel.subtract(n.scale(2 * vel.dot(n))));
                // With the owner changed to the caster, the dome's own check lets the shot through
                // on later ticks.
                shot.setOwner(caster);
                shot.syncVelocity = true;
                EpicMagic.fx(level, ParticleTypes.ENCHANTED_HIT, shot.getX(), shot.getY(), shot.getZ(), 8, 0.2, 0.2, 0.2, 0.2);
                LegendMagic.sound(level, shot.position(), SoundEvents.SHIELD_BLOCK.value(), 1.0f, 1.4f);
            }
        });
    }

    /**
     * THE ZOMBIE CURE: zombie villagers, zombified piglins, zoglins and zombie horses in the
     * radius turn back into their living kind; other undead foes take the spell's effects.
     * Self-cast centres on you, aimed on your focus point.
     */
    static void zombieCure(ServerPlayer caster, SpellDefinition spell, boolean self) {
        ServerLevel level = caster.level();
        Vec3 center = self ? caster.position() : EpicMagic.focus(caster);
        // Bounded to 2–10 blocks with a default of 4. The cure runs once at cast time with no
        // repeat.
        double radius = Math.clamp(spell.number("radius", 4.0), 2.0, 10.0);
        LegendMagic.sound(level, center, SoundEvents.ZOMBIE_VILLAGER_CURE, 1.2f, 1.2f);
        EpicMagic.fx(level, ParticleTypes.TOTEM_OF_UNDYING, center.x, center.y + 1.0, center.z, 60, radius * 0.4, 0.8, radius * 0.4, 0.3);
        for (int i = 0; i < 48; i++) {
            double a = i * Math.PI * 2 / 48;
            EpicMagic.fx(level, LegendMagic.dust(0xFFD84A, 1.2f), center.x + Math.cos(a) * radius, center.y + 0.2, center.z + Math.sin(a) * radius, 1, 0.0, 0.0, 0.0, 0);
        }
        for (LivingEntity e : LegendMagic.near(caster, center, radius)) {
            // The pattern switch maps each zombified type to its living counterpart. Any other
            // entity yields null and falls through to the undead check below.
            LivingEntity cured = switch (e) {
                case ZombieVillager zv -> {
                    var cure = zv.convertTo(
                            EntityTypes.VILLAGER,
                            ConversionParams.single(zv, false, false), v -> {});
                    // convertTo can return null, so every follow-up on the converted entity is
                    // guarded.
                    if (cure != null) {
                        cure.setVillagerData(zv.getVillagerData()); // they keep their face — and their job
                        cure.setVillagerXp(zv.getVillagerXp());
                        cure.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 200)); // the rite is not free to wake from
                    }
                    yield cure;
                }
                case ZombifiedPiglin zp -> {
                    var cure = zp.convertTo(
                            EntityTypes.PIGLIN,
                            ConversionParams.single(zp, true, false), p -> {});
                    if (cure != null) {
                        // Without this flag, a piglin freed in the Overworld would face
                        // zombification again.
                        cure.setImmuneToZombification(true); // no turning back into a zombie
                    }
                    yield cure;
                }
                case Zoglin zg -> {
                    var cure = zg.convertTo(
                            EntityTypes.HOGLIN,
                            ConversionParams.single(zg, true, false), h -> {});
                    if (cure != null) {
                        cure.setImmuneToZombification(true);
                    }
                    yield cure;
                }
                case ZombieHorse zh ->
                        zh.convertTo(EntityTypes.HORSE,
                                ConversionParams.single(zh, false, false), h -> {});
                default -> null;
            };
            if (cured != null) {
                // Fire the conversion event so other listeners see the cure.
                EventHooks.onLivingConvert(e, cured);
                EpicMagic.fx(level, ParticleTypes.HAPPY_VILLAGER, cured.getX(), cured.getY() + 1.0, cured.getZ(), 16, 0.4, 0.6, 0.4, 0);
            } else if (e.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD) && LegendMagic.foe(caster, e)) {
                EffectGraph.entity(caster, e, spell, spell.effects(), center, false); // undead that cannot be cured are harmed instead
            }
        }
    }

    /**
     * A healing fountain: every two seconds allies within the radius take the spell's
     * effects. Self-cast centres on you, aimed on your focus point.
     */
    static void wellspring(ServerPlayer caster, SpellDefinition spell, boolean self) {
        ServerLevel level = caster.level();
        Vec3 center = self ? caster.position() : EpicMagic.focus(caster);
        // Bounded to 2–10 blocks with a default of 4.
        double radius = Math.clamp(spell.number("radius", 4.0), 2.0, 10.0);
        LegendMagic.sound(level, center, SoundEvents.BUCKET_EMPTY, 1.2f, 0.8f);
        // The floor of 40 ticks guarantees at least the first heal pulse, which falls on age 0 if
        // ages start at zero.
        SpellRuntime.repeat(caster, Math.max(40, (int) spell.number("duration_ticks", 600)), age -> {
            RandomSource rng = level.getRandom();
            if (age % 2 == 0) {
                // Water motes arc up from the centre and fall back, reading as a fountain.
                for (int i = 0; i < 6; i++) {
                    double a = rng.nextDouble() * Math.PI * 2;
                    // t is both the horizontal spread (up to 1.6 blocks) and the progress along
                    // the arc. The height 10.4·t·(1−t) peaks at 2.6 when t=0.5, so the mote sits
                    // 2.8 above the centre and 0.8 out.
                    double t = rng.nextDouble();
                    EpicMagic.fx(level, LegendMagic.dust(0x5EC8FF, 1.0f), center.x + Math.cos(a) * t * 1.6, center.y + 0.2 + 10.4 * t * (1.0 - t), center.z + Math.sin(a) * t * 1.6, 1, 0.0, 0.0, 0.0, 0);
                }
                EpicMagic.fx(level, ParticleTypes.SPLASH, center.x, center.y + 0.3, center.z, 6, 0.3, 0.1, 0.3, 0.1);
                EpicMagic.fx(level, ParticleTypes.FALLING_WATER, center.x, center.y + 2.4, center.z, 2, 0.2, 0.1, 0.2, 0);
            }
            // Healing and its splash sound happen on ages divisible by 40 only, every two seconds;
            // particles continue between pulses.
            if (age % 40 != 0) {
                return;
            }
            LegendMagic.sound(level, center, SoundEvents.WATER_AMBIENT, 0.8f, 1.2f);
            for (LivingEntity ally : LegendMagic.withCaster(caster, LegendMagic.near(caster, center, radius), center, radius)) {
                if (EffectGraph.ally(caster, ally)) {
                    EffectGraph.entity(caster, ally, spell, spell.effects(), center, false);
                    EpicMagic.fx(level, ParticleTypes.HEART, ally.getX(), ally.getY() + ally.getBbHeight() + 0.3, ally.getZ(), 1, 0.2, 0.1, 0.2, 0);
                }
            }
        });
    }
}
