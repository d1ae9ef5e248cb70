/*
 * Keeps timed magic statuses on living entities in a compound tag inside the entity's persistent
 * data, storing each as an expiry game time plus a strength that is kept at the highest value
 * applied. apply, remove, temperature and charge write that tag, and has reads it, also counting
 * water or rain as WET and vanilla fire as BURNING. The tick handler runs on the server for each
 * living entity that carries the tag. It drops expired entries, pins rooted entities in place, and
 * refreshes vanilla effects every 10 ticks. It also deals healing or damage on 20 and 40 tick
 * boundaries, and packs active statuses by ordinal into an int mask that is sent to tracking
 * players.
 */
package com.zenremex.magicka;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MagicStatuses {
    public enum Status {
        WET, BURNING, CHILLED, FROZEN, SHOCKED, STUNNED, BRITTLE, ROOTED, REGENERATING, ARCANE_UNSTABLE,
        STONE_SHELL, LEVITATING, SLOW_FALLING, HASTE, OBSCURED, WITHERING
    }

    /**
     * Inserts an empty status compound when the entity has none, then reads it back from the root.
     */
    private static CompoundTag data(LivingEntity e) {
        CompoundTag root = e.getPersistentData();
        if (!root.contains("magicka:statuses")) {
            root.put("magicka:statuses", new CompoundTag());
        }
        return root.getCompoundOrEmpty("magicka:statuses");
    }

    /**
     * WET and BURNING also count as active from world state with no stored entry; other statuses
     * are active only while the stored expiry is later than now, so a missing entry (0) reads as
     * inactive.
     */
    public static boolean has(LivingEntity e, Status s) {
        if (s == Status.WET && e.isInWaterOrRain()) {
            return true;
        }
        if (s == Status.BURNING && e.isOnFire()) {
            return true;
        }
        return data(e).getLongOr(s.name(), 0L) > e.level().getGameTime();
    }

    public static void apply(LivingEntity e, String s, int d, int strength) {
        // Status.valueOf throws IllegalArgumentException for a name that matches no constant.
        apply(e, Status.valueOf(s.toUpperCase(java.util.Locale.ROOT)), d, strength);
    }

    // Stores the expiry game time and the strongest strength seen for the status.
    public static void apply(LivingEntity e, Status s, int d, int strength) {
        CompoundTag c = data(e);
        // Expiry only ever extends: at time 1000 with a stored 1500, d=200 gives 1200, so 1500
        // stays; d is clamped to 1..72000 ticks first.
        c.putLong(s.name(), Math.max(c.getLongOr(s.name(), 0L), e.level().getGameTime() + Math.clamp(d, 1, 72000)));
        c.putInt(s.name() + "_strength",
                Math.max(c.getIntOr(s.name() + "_strength", 0), Math.clamp(strength, 1, 5)));
        // The side effects below use the raw d, not the clamped duration.
        switch (s) {
            case WET -> e.clearFire();
            case BURNING -> e.igniteForTicks(d);
            case FROZEN -> {
                // Pushes frozen ticks past the freeze threshold, and BRITTLE follows for the same
                // duration at strength 1.
                e.setTicksFrozen(e.getTicksRequiredToFreeze() + d);
                apply(e, Status.BRITTLE, d, 1);
            }
            default -> {
            }
        }
    }

    /**
     * Deletes both the expiry and strength entries; slowness is removed for CHILLED, FROZEN and
     * ROOTED whatever gave it.
     */
    public static void remove(LivingEntity e, Status s) {
        data(e).remove(s.name());
        data(e).remove(s.name() + "_strength");
        if (s == Status.BURNING) {
            e.clearFire();
        }
        if (s == Status.FROZEN) {
            e.setTicksFrozen(0);
        }
        if (s == Status.CHILLED || s == Status.FROZEN || s == Status.ROOTED) {
            e.removeEffect(net.minecraft.world.effect.MobEffects.SLOWNESS);
        }
    }

    // Positive amounts heat the target, negative amounts build up cold.
    public static void temperature(LivingEntity e, double d) {
        CompoundTag c = data(e);
        // A zero amount takes the cold branch. Heat lowers stored cold (floor 0) and ignites a dry
        // target for d*3 ticks; on a wet target it only removes WET.
        if (d > 0) {
            remove(e, Status.FROZEN);
            remove(e, Status.CHILLED);
            c.putDouble("cold", Math.max(0, c.getDoubleOr("cold", 0) - d));
            if (!has(e, Status.WET)) {
                apply(e, Status.BURNING, (int) (d * 3), 1);
            } else {
                remove(e, Status.WET);
            }
        } else {
            remove(e, Status.BURNING);
            // Wet targets build cold 2.5 times as fast: cold 40 with d=-30 while wet gives 115, so
            // CHILLED and then FROZEN apply. The check uses this uncapped value, while storage is
            // capped at 200.
            double cold = c.getDoubleOr("cold", 0) - d * (has(e, Status.WET) ? 2.5 : 1);
            c.putDouble("cold", Math.min(200, cold));
            apply(e, Status.CHILLED, 100, 1);
            if (cold >= 100) {
                apply(e, Status.FROZEN, 80, 1);
            }
        }
    }

    public static void charge(LivingEntity e, double d) {
        CompoundTag c = data(e);
        // Wet doubles the charge. Reaching 65 stuns for 20 ticks and subtracts 50 from the sum: 40
        // plus 15 doubled gives 70, so the target is stunned and 20 is stored.
        double charge = c.getDoubleOr("charge", 0) + d * (has(e, Status.WET) ? 2 : 1);
        c.putDouble("charge", Math.min(150, charge));
        apply(e, Status.SHOCKED, 80, 1);
        if (charge >= 65) {
            apply(e, Status.STUNNED, 20, 1);
            c.putDouble("charge", charge - 50);
        }
    }

    public static int mask(LivingEntity e) {
        int m = 0;
        // Bit positions follow Status declaration order; the 16 constants fit in an int.
        for (Status s : Status.values()) {
            if (has(e, s)) {
                m |= 1 << s.ordinal();
            }
        }
        return m;
    }

    @SubscribeEvent
    public void tick(EntityTickEvent.Post evt) {
        // Runs only on the server side, for living entities that are alive.
        if (!(evt.getEntity() instanceof LivingEntity e) || !e.isAlive() || e.level().isClientSide()) {
            return;
        }
        // Returns early here so that data() does not create a tag on entities that never had a
        // status.
        if (!e.getPersistentData().contains("magicka:statuses")) {
            return;
        }
        CompoundTag c = data(e);
        long now = e.level().getGameTime();
        for (Status s : Status.values()) {
            // has already treats these entries as inactive; removing them keeps the tag small.
            if (c.contains(s.name()) && c.getLongOr(s.name(), 0L) <= now) {
                c.remove(s.name());
                c.remove(s.name() + "_strength");
            }
        }
        boolean rooted = has(e, Status.STUNNED) || has(e, Status.ROOTED) || has(e, Status.FROZEN);
        if (rooted) {
            // Zeroes horizontal and upward velocity and puts x/z back to last tick's position.
            // Players who moved more than 0.01 are teleported through their connection instead.
            e.setDeltaMovement(0, Math.min(0, e.getDeltaMovement().y), 0);
            if (e instanceof net.minecraft.server.level.ServerPlayer p
                    && Math.abs(e.getX() - e.xo) + Math.abs(e.getZ() - e.zo) > 0.01) {
                p.connection.teleport(e.xo, e.getY(), e.zo, e.getYRot(), e.getXRot());
            } else {
                e.setPos(e.xo, e.getY(), e.zo);
            }
        }
        // Effects last 15 ticks and are refreshed every 10, so they overlap without gaps and lapse
        // soon after the status ends.
        if (now % 10 == 0) {
            if (has(e, Status.CHILLED) || rooted) {
                // The slowness amplifier is 5 when rooted; otherwise it is CHILLED strength minus
                // 1.
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.SLOWNESS, 15,
                        rooted ? 5 : Math.max(0, c.getIntOr("CHILLED_strength", 0) - 1), false, false));
            }
            if (has(e, Status.STONE_SHELL)) {
                // The resistance amplifier is strength minus 1, capped at 2.
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.RESISTANCE, 15,
                        Math.min(2, c.getIntOr("STONE_SHELL_strength", 0) - 1), false, false));
            }
            if (has(e, Status.SHOCKED)) {
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.WEAKNESS, 15, 0, false, false));
            }
            if (has(e, Status.LEVITATING)) {
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.LEVITATION, 15, 0, false, false));
            }
            if (has(e, Status.SLOW_FALLING)) {
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.SLOW_FALLING, 15, 0, false, false));
            }
            if (has(e, Status.HASTE)) {
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.SPEED, 15,
                        Math.clamp(c.getIntOr("HASTE_strength", 0), 1, 4), false, false));
            }
            if (has(e, Status.OBSCURED)) {
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.BLINDNESS, 15, 0, false, false));
            }
            if (has(e, Status.WET)) {
                e.clearFire();
            }
            // Cold decays by 2 and charge by 3 on each 10-tick pass.
            c.putDouble("cold", Math.max(0, c.getDoubleOr("cold", 0) - 2));
            c.putDouble("charge", Math.max(0, c.getDoubleOr("charge", 0) - 3));
            int mask = mask(e);
            // Sync on change, and periodically as a fallback.
            if (c.getIntOr("last_mask", 0) != mask || now % 40 == 0) {
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(e, new MagicNetwork.Statuses(e.getId(), mask));
                c.putInt("last_mask", mask);
            }
        }
        if (now % 40 == 0) {
            // Heals by REGENERATING strength, at least 1, and ARCANE_UNSTABLE deals 0.5 magic
            // damage per strength level.
            if (has(e, Status.REGENERATING)) {
                e.heal(Math.max(1, c.getIntOr("REGENERATING_strength", 0)));
            }
            if (has(e, Status.ARCANE_UNSTABLE)) {
                e.hurt(e.damageSources().magic(), 0.5f * c.getIntOr("ARCANE_UNSTABLE_strength", 0));
            }
        }
        if (now % 20 == 0 && has(e, Status.WITHERING)) {
            // Once a second deals 0.5 + 0.5*strength (strength 3 gives 2.0), skipping entities
            // with inverted heal and harm.
            if (!e.isInvertedHealAndHarm()) {
                e.hurt(e.damageSources().wither(), 0.5f + 0.5f * c.getIntOr("WITHERING_strength", 0));
                if (e.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                    sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                            e.getX(), e.getY() + e.getBbHeight() * 0.6, e.getZ(), 4, 0.25, 0.3, 0.25, 0.01);
                }
            }
        }
    }
}
