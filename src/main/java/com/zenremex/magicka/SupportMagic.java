/*
 * Carries out the spell effects that don't deal damage: mob effects on a target, light and glow
 * blocks near an aimed point, glowing on nearby harmable entities, and putting out fire. All block
 * placement goes through place, which tries a start spot and the three blocks above it and chimes
 * on the first success. light, glowstone, path and ring differ only in how they choose start
 * spots. Harmful effects and reveal check EffectGraph.canHarm against the caster. extinguish
 * checks WorldPlacement.allowed and posts a BreakBlockEvent before removing each fire block.
 */
package com.zenremex.magicka;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/** Non-damage verbs: buff/harm effects, light blocks, revealing and extinguishing. */
public final class SupportMagic {
    public static void effect(ServerPlayer caster, LivingEntity target, String id, int ticks, int strength) {
        // An unparseable id or an unregistered effect returns without doing anything.
        var key = Identifier.tryParse(id);
        var type = key == null ? null : BuiltInRegistries.MOB_EFFECT.get(key).orElse(null);
        if (type == null) return;
        // Beneficial effects skip the harm check, so buffs can be applied to any target.
        if (!type.value().isBeneficial() && !EffectGraph.canHarm(caster, target)) return;
        // Duration is kept to 1–72000 ticks. Strength is counted from 1, so strength 1 gives
        // amplifier 0 and anything above 5 is held at amplifier 4.
        target.addEffect(new MobEffectInstance(type, Math.clamp(ticks, 1, 72000), Math.clamp(strength - 1, 0, 4)), caster);
    }

    private static BlockPos open(ServerPlayer caster, Vec3 point) {
        // Pulls the spot 0.45 blocks back toward the caster's eyes so the block lands on the near
        // side of a hit surface. When the point lies within 0.1 of the eyes, the direction can't
        // be normalized and the point is used as is.
        var toward = caster.getEyePosition().subtract(point);
        return BlockPos.containing(toward.lengthSqr() < .01 ? point : point.add(toward.normalize().scale(.45)));
    }

    private static boolean place(ServerPlayer caster, BlockPos start, BlockState state) {
        // Tries the start spot and then up to three blocks above it, stopping at the first
        // placement that succeeds.
        for (int i = 0; i < 4; i++) {
            var pos = start.above(i);
            if (WorldPlacement.placeBlock(caster, pos, state, java.util.UUID.randomUUID(), pos, true, false, null)) {
                caster.level().playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, .8f, 1.4f);
                return true;
            }
        }
        return false;
    }

    private static BlockPos at(ServerPlayer caster, Vec3 point, double offsetY) {
        // A nonzero offset places straight above or below the point, with no pull toward the
        // caster.
        return offsetY != 0 ? BlockPos.containing(point.add(0, offsetY, 0)) : open(caster, point);
    }

    public static boolean light(ServerPlayer caster, Vec3 point, double offsetY) {
        return place(caster, at(caster, point, offsetY), MagicBlocks.LIGHT.get().defaultBlockState());
    }

    public static int path(ServerPlayer caster, Vec3 point, double spacing, int count) {
        Vec3 from = caster.getEyePosition();
        var delta = point.subtract(from);
        var length = delta.length();
        // An aim closer than one block gives a single light one block above the point.
        if (length < 1) return light(caster, point, 1) ? 1 : 0;
        delta = delta.scale(1 / length);
        // Spacing is kept to 2–16 blocks; at most 16 lights are placed.
        spacing = Math.clamp(spacing, 2, 16);
        int lit = 0;
        int maximum = Math.clamp(count, 1, 16);
        // The first light goes half a spacing out. For example, length 10 and spacing 4 give spots
        // at 2 and 6, and then distance reaches 10 and the last light goes at the pulled-back
        // aimed point.
        double distance = Math.min(length, spacing * .5);
        while (lit < maximum) {
            boolean last = distance >= length - .5; // The final light goes just short of the aimed point.
            var spot = last ? open(caster, point) : BlockPos.containing(from.add(delta.scale(distance)));
            // Only successful placements count toward the limit, but distance still advances after
            // a failure, so the walk always ends at the last spot.
            if (place(caster, spot, MagicBlocks.LIGHT.get().defaultBlockState())) lit++;
            if (last) break;
            distance = Math.min(length, distance + spacing);
        }
        return lit;
    }

    public static int ring(ServerPlayer caster, Vec3 point, double radius, int count) {
        var level = caster.level();
        int lit = 0;
        count = Math.clamp(count, 1, 16);
        radius = Math.clamp(radius, 1, 32);
        for (int i = 0; i < count; i++) {
            // Angles are evenly spaced; count 4 gives 0°, 90°, 180° and 270°.
            double angle = Math.TAU * i / count;
            // The search starts two blocks above the point's height and scans five blocks down for
            // the first air block with a non-air block beneath; if none is found, that angle gets
            // no light.
            var start = BlockPos.containing(point.x + Math.cos(angle) * radius, point.y + 2, point.z + Math.sin(angle) * radius);
            for (int drop = 0; drop < 5; drop++) {
                var spot = start.below(drop);
                if (level.getBlockState(spot).isAir() && !level.getBlockState(spot.below()).isAir()) {
                    if (place(caster, spot, MagicBlocks.LIGHT.get().defaultBlockState())) lit++;
                    // Only the first suitable spot is tried per angle, even when its placement
                    // fails.
                    break;
                }
            }
        }
        return lit;
    }

    public static boolean glowstone(ServerPlayer caster, Vec3 point, double offsetY) {
        return place(caster, at(caster, point, offsetY), MagicBlocks.GLOW.get().defaultBlockState());
    }

    public static int reveal(ServerPlayer caster, Vec3 point, double radius, int ticks) {
        // Radius is kept to 1–128; the box is a cheap first filter, and the squared-distance check
        // narrows the hits to a sphere.
        double range = Math.clamp(radius, 1, 128);
        var found = caster.level().getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(point, point).inflate(range),
                e -> e != caster && e.isAlive() && !e.isSpectator() && e.distanceToSqr(point) <= range * range && EffectGraph.canHarm(caster, e));
        // Glowing lasts 20–6000 ticks, with the ambient and visible flags both off. The return
        // value counts every entity found.
        for (var e : found) e.addEffect(new MobEffectInstance(MobEffects.GLOWING, Math.clamp(ticks, 20, 6000), 0, false, false), caster);
        caster.level().sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF), point.x, point.y + 1, point.z, 1, 0, 0, 0, 0);
        caster.level().playSound(null, BlockPos.containing(point), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, .6f, 1.8f);
        return found.size();
    }

    public static int extinguish(ServerPlayer caster, Vec3 point, double radius) {
        var level = caster.level();
        // Half-width of the scanned cube, between 1 and 32 blocks, while the sphere test below
        // uses the unclamped radius.
        int range = Math.clamp((int) Math.ceil(radius), 1, 32);
        int count = 0;
        var center = BlockPos.containing(point);
        for (var pos : BlockPos.betweenClosed(center.offset(-range, -range, -range), center.offset(range, range, range))) {
            // Skips block centers outside the sphere and positions in unloaded chunks.
            if (pos.distToCenterSqr(point) > radius * radius || !level.hasChunkAt(pos)) continue;
            // betweenClosed reuses one mutable position, so a fixed copy is taken before it is
            // used.
            var target = pos.immutable();
            var state = level.getBlockState(target);
            if (state.is(BlockTags.FIRE) && WorldPlacement.allowed(caster, target)
                    && !NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, target, state, caster)).isCanceled() && level.removeBlock(target, false)) {
                count++;
                level.sendParticles(ParticleTypes.CLOUD, target.getX() + .5, target.getY() + .3, target.getZ() + .5, 3, .2, .1, .2, .01);
            }
        }
        // Uses the raw radius. Every living entity in the box is cleared of fire and burning, but
        // only those that were burning add to the count, which also includes the fire blocks
        // removed above.
        for (var entity : level.getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(point, point).inflate(radius), LivingEntity::isAlive)) {
            if (entity.isOnFire() || MagicStatuses.has(entity, MagicStatuses.Status.BURNING)) count++;
            MagicStatuses.remove(entity, MagicStatuses.Status.BURNING);
            entity.clearFire();
        }
        if (count > 0) level.playSound(null, center, SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, .7f, 1.2f);
        return count;
    }

    private SupportMagic() {}
}
