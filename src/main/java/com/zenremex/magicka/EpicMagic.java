package com.zenremex.magicka;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Channeled epic spells: storms, meteor showers, tornados, blizzards and the elemental
 *  titan, all running on the {@link SpellRuntime#sustain} clock. Each system is raised at
 *  the player's look point and keeps going until its {@link Channel} is no longer live. */
public final class EpicMagic {
    /** How far out the look point may sit before the spell settles along the gaze instead. */
    static final double RANGE = 48.0;
    static final int SKY = 10;

    /** One live system; its sustain loops stop or fade once {@code live} turns false. */
    public static final class Channel {
        boolean live = true;
        Vec3 focus;
    }

    /** Raise the system selected by the spell's {@code delivery.epic} and return its handle. */
    static Channel start(ServerPlayer p, SpellDefinition s) {
        Channel ch = new Channel();
        ch.focus = focus(p);
        // The system name comes from delivery.epic, and any unknown value falls back to the storm.
        switch (SpellDefinition.string(s.delivery(), "epic", "storm")) {
            case "meteors" -> meteors(p, s, ch);
            case "tornado" -> tornado(p, s, ch);
            case "blizzard" -> blizzard(p, s, ch);
            case "titan" -> ElementalTitan.rise(p, s, ch);
            default -> storm(p, s, ch);
        }
        ServerLevel level = p.level();
        level.playSound(null, p.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.7f, 1.3f);
        level.playSound(null, ch.focus.x, ch.focus.y, ch.focus.z, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 2.0f, 0.6f);
        p.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
        return ch;
    }

    /** Where the system is raised: the look point when it sits within {@link #RANGE},
     *  otherwise a point {@link #RANGE} out along the gaze, dropped to the ground beneath
     *  when there is ground within 32 blocks. */
    static Vec3 focus(ServerPlayer p) {
        Vec3 eye = p.getEyePosition();
        Vec3 hit = SpellAim.hit(p).getLocation();
        // The comparison is squared on both sides to skip a sqrt. Any hit farther than 48 blocks
        // is replaced by a point exactly 48 out along the look direction.
        if (hit.distanceToSqr(eye) > RANGE * RANGE) {
            hit = eye.add(p.getLookAngle().scale(RANGE));
        }
        // The probe starts half a block above the point, so a hit lying on a surface still finds
        // that surface instead of starting inside it.
        Vec3 ground = drop(p.level(), hit.add(0, 0.5, 0), 32, p);
        return ground != null ? ground : hit;
    }

    /** Whether fewer than three of five probes (the focus and four points 4 blocks around
     *  it) have ten open blocks above them. */
    static boolean cramped(ServerPlayer p) {
        Vec3 f = focus(p);
        int open = 0;
        for (int i = 0; i < 5; i++) {
            // Probe i=0 is the focus itself. Probes 1 and 2 sit at ±4 on x, and 3 and 4 at ±4 on
            // z.
            Vec3 probe = f.add(i == 1 ? 4 : i == 2 ? -4 : 0, 0, i == 3 ? 4 : i == 4 ? -4 : 0);
            if (clearance(p.level(), probe, SKY) >= SKY) open++;
        }
        return open < 3;
    }

    /** First solid collider or fluid below `from`, up to `depth`, or null when nothing is
     *  hit or the chunk isn't loaded. */
    static Vec3 drop(ServerLevel level, Vec3 from, double depth, Entity source) {
        // Clipping through an unloaded chunk would give nothing useful, so the spell returns null
        // and callers fall back or skip.
        if (!level.hasChunkAt(BlockPos.containing(from))) return null;
        BlockHitResult hit = level.clip(new ClipContext(from, from.add(0, -depth, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, source));
        return hit.getType() == HitResult.Type.MISS ? null : hit.getLocation();
    }

    /** How many open blocks lie above `at`, up to {@code max}. Barriers count as open. */
    static int clearance(ServerLevel level, Vec3 at, int max) {
        BlockPos base = BlockPos.containing(at);
        for (int dy = 1; dy <= max; dy++) {
            BlockState state = level.getBlockState(base.above(dy));
            // A barrier is treated as open so invisible barriers don't lower the cloud decks. For
            // example, a solid block at dy=3 gives a clearance of 2.
            if (!state.is(Blocks.BARRIER) && !state.getCollisionShape(level, base.above(dy)).isEmpty()) {
                return dy - 1;
            }
        }
        return max;
    }

    /**
     * The box cuts height from below and above the centre. The predicate then trims the square
     * footprint down to a circle, measured horizontally only. The caster, the dead and spectators
     * are always left out.
     */
    static List<LivingEntity> area(ServerPlayer p, Vec3 center, double r, double below, double above) {
        return p.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(center.x - r, center.y - below, center.z - r, center.x + r, center.y + above, center.z + r),
                e -> e != p && e.isAlive() && !e.isSpectator()
                        && sqr(e.getX() - center.x) + sqr(e.getZ() - center.z) <= r * r);
    }

    private static double sqr(double v) { return v * v; }

    private static Vec3 scatter(RandomSource r, Vec3 center, double radius, double y) {
        double angle = r.nextDouble() * Math.PI * 2;
        // For example, with radius 10 and nextDouble 0.25 the distance is 5. Half the points fall
        // inside radius 7.07, so they spread evenly over the disc instead of bunching at the
        // centre.
        double d = Math.sqrt(r.nextDouble()) * radius;   // sqrt keeps the area uniform
        return new Vec3(center.x + Math.cos(angle) * d, y, center.z + Math.sin(angle) * d);
    }

    /**
     * Hostile creatures are preferred. Only when none can be harmed does any harmable non-ally
     * qualify, the caster's allies excluded. An empty list yields null.
     */
    private static LivingEntity prey(ServerPlayer p, List<LivingEntity> in, RandomSource r) {
        List<LivingEntity> foes = in.stream().filter(e -> e instanceof Enemy && EffectGraph.canHarm(p, e)).toList();
        if (foes.isEmpty()) foes = in.stream().filter(e -> EffectGraph.canHarm(p, e) && !EffectGraph.ally(p, e)).toList();
        return foes.isEmpty() ? null : foes.get(r.nextInt(foes.size()));
    }

    private static Vec3 flat(Vec3 look) {
        Vec3 v = new Vec3(look.x, 0, look.z);
        // For a look that is straight up or down, the horizontal part is near zero and normalize
        // would be unreliable, so +X is used as a fixed fallback direction.
        return v.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : v.normalize();
    }

    /** Sends particles with the limiter overridden to every player within 128 blocks. */
    static void fx(ServerLevel level, ParticleOptions type, double x, double y, double z,
                   int count, double dx, double dy, double dz, double speed) {
        // Each viewer gets their own send with the force flag set, so distant players within 128
        // blocks still see the effects. The range check compares squared distances, 16384.
        for (ServerPlayer viewer : level.players()) {
            if (viewer.distanceToSqr(x, y, z) < 128 * 128) {
                level.sendParticles(viewer, type, true, false, x, y, z, count, dx, dy, dz, speed);
            }
        }
    }

    private static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
    }

    /** Places fire on top of the ground block, when terrain damage is enabled and fire fits. */
    static void ignite(ServerPlayer p, BlockPos ground) {
        ServerLevel level = p.level();
        if (!MagicConfig.TERRAIN_DAMAGE.get()) return;
        // If the ground position is itself air, fire goes there. Otherwise it goes one block up.
        BlockPos up = level.getBlockState(ground).isAir() ? ground : ground.above();
        if (level.isEmptyBlock(up) && BaseFireBlock.canBePlacedAt(level, up, Direction.UP)) {
            WorldMagic.replace(p, up, BaseFireBlock.getState(level, up));
        }
    }

    // ---- stormcall --------------------------------------------------------------------

    private static void storm(ServerPlayer p, SpellDefinition s, Channel ch) {
        ServerLevel level = p.level();
        RandomSource r = level.getRandom();
        double radius = Math.clamp(s.number("radius", 12), 4, 24);
        // The cloud deck sits under the first ceiling above the focus, between 4 and 16 blocks up.
        double cloud = ch.focus.y + Math.max(4, clearance(level, ch.focus, 16));
        double height = cloud - ch.focus.y;
        DustParticleOptions dark = new DustParticleOptions(ARGB.colorFromFloat(1, 0.22f, 0.23f, 0.27f), 4.0f);
        // These are single-element arrays because the sustain lambda can't reassign captured
        // locals. The first bolt comes at tick 12, and after that every 6 to 14 ticks.
        int[] next = {12};
        int[] fade = {0};
        SpellRuntime.sustain(p, age -> {
            // Once the channel ends, the fade counter runs for 30 more ticks before the loop
            // stops, so the deck thins out rather than vanishing in a single tick.
            if (!ch.live && ++fade[0] > 30) return true;   // the deck drifts away over ~1.5s
            int puffs = ch.live ? 14 : 5;
            for (int i = 0; i < puffs; i++) {
                Vec3 q = scatter(r, ch.focus, radius * 1.1, cloud + r.nextGaussian() * 0.6);
                fx(level, i % 4 == 0 ? ParticleTypes.CLOUD
                        : (i % 2 == 0 ? dark : ParticleTypes.LARGE_SMOKE),
                        q.x, q.y, q.z, 0, r.nextGaussian() * 0.02, 0, r.nextGaussian() * 0.02, 1.0);
            }
            if (!ch.live) return false;   // still drifting out, but nothing new falls from it
            for (int i = 0; i < 10; i++) {   // rain
                Vec3 q = scatter(r, ch.focus, radius, cloud - 1.0);
                fx(level, ParticleTypes.FALLING_WATER, q.x, q.y, q.z, 1, 0, 0, 0, 0);
            }
            if (age % 20 == 0) {
                sound(level, ch.focus, SoundEvents.WEATHER_RAIN, 1.2f, 0.8f);
                for (LivingEntity e : area(p, ch.focus, radius, 4, height + 2)) {
                    MagicStatuses.apply(e, MagicStatuses.Status.WET, 60, 1);
                }
            }
            // Each strike schedules the next one from the current age. With nextInt(9) the gap
            // runs from 6 to 14 ticks.
            if (age >= next[0]) {
                next[0] = age + 6 + r.nextInt(9);
                strike(p, s, ch.focus, cloud, radius);
            }
            return false;
        });
    }

    /** One lightning bolt inside the storm: usually aimed at a creature, otherwise at random ground. */
    static void strike(ServerPlayer p, SpellDefinition s, Vec3 focus, double cloud, double radius) {
        ServerLevel level = p.level();
        RandomSource r = level.getRandom();
        // About 65% of bolts look for prey first. If no creature qualifies, prey returns null and
        // the bolt falls back to random ground.
        LivingEntity target = r.nextFloat() < 0.65f
                ? prey(p, area(p, focus, radius, 6, cloud - focus.y + 2), r) : null;
        Vec3 at = target != null ? target.position()
                : drop(level, scatter(r, focus, radius, cloud - 1.0), cloud - focus.y + 12.0, p);
        if (at == null) return;   // no ground below the chosen spot
        // The bolt is created only as a visual. A null from create is skipped, but the sound,
        // sparks and effects still play at the spot.
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (bolt != null) {
            bolt.snapTo(at.x, at.y, at.z);
            bolt.setVisualOnly(true);   // damage comes from the spell's effects instead
            level.addFreshEntity(bolt);
        }
        sound(level, at, SoundEvents.LIGHTNING_BOLT_IMPACT, 2.0f, 0.9f + r.nextFloat() * 0.3f);
        fx(level, ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 0.3, at.z, 24, 0.6, 0.4, 0.6, 0.15);
        for (LivingEntity e : area(p, at, 2.5, 1.5, 3.0)) {
            EffectGraph.entity(p, e, s, s.effects(), at, false);
            // a soaked target won't take the fire
            if (!MagicStatuses.has(e, MagicStatuses.Status.WET) && EffectGraph.canHarm(p, e) && r.nextFloat() < 0.5f) e.igniteForSeconds(3);
        }
        // Sometimes shatters weak blocks where the bolt lands, and now and then a neighbour too.
        BlockPos bp = BlockPos.containing(at.x, at.y - 0.2, at.z);
        if (r.nextFloat() < 0.35f) {
            WorldMagic.shatterWeak(p, bp, 0.8f);
            if (r.nextBoolean()) WorldMagic.shatterWeak(p, bp.relative(Direction.Plane.HORIZONTAL.getRandomDirection(r)), 0.8f);
        }
        if (r.nextFloat() < 0.4f) ignite(p, bp);
    }

    // ---- meteor channel ---------------------------------------------------------------

    private static void meteors(ServerPlayer p, SpellDefinition s, Channel ch) {
        ServerLevel level = p.level();
        RandomSource r = level.getRandom();
        double radius = Math.clamp(s.number("radius", 10), 3, 24);
        Vec3 slant = flat(p.getLookAngle());
        DustParticleOptions ember = new DustParticleOptions(ARGB.colorFromFloat(1, 0.9f, 0.35f, 0.1f), 3.0f);
        int[] next = {0};
        SpellRuntime.sustain(p, age -> {
            if (!ch.live) return true;
            for (int i = 0; i < 3; i++) {   // scorch the sky over the area
                // The ember height is recomputed every tick, so a ceiling placed mid-channel
                // lowers the sky glow at once. It is never less than 6 blocks above the focus.
                Vec3 q = scatter(r, ch.focus, radius, ch.focus.y + Math.max(6, clearance(level, ch.focus, 22)));
                fx(level, i == 0 ? ember : ParticleTypes.LARGE_SMOKE, q.x, q.y, q.z, 0, 0, -0.02, 0, 1.0);
            }
            if (age < next[0]) return false;
            // Meteors launch every 5 to 7 ticks. The first one goes out on tick 0.
            next[0] = age + 5 + r.nextInt(3);
            LivingEntity target = r.nextFloat() < 0.35f
                    ? prey(p, area(p, ch.focus, radius, 6, 20), r) : null;
            Vec3 at = target != null ? target.position()
                    : drop(level, scatter(r, ch.focus, radius, ch.focus.y + 6), 20.0, p);
            if (at == null) return false;   // no ground to fall toward
            // Start above the target under its ceiling, set back against the caster's gaze
            // so the meteor falls at a slant.
            double h = Math.max(6, clearance(level, at, 26));
            // For example, with h=20 the start is 9 blocks back along the caster's horizontal gaze
            // and 20 blocks up, giving a slope of about 65°.
            meteor(p, s, at.add(slant.scale(-h * 0.45)).add(0, h, 0), at);
            return false;
        });
    }

    /** One fireball: moves forward each tick colliding with terrain and entities, trailing
     *  flame, until something is hit, 80 ticks pass or it reaches an unloaded chunk. */
    static void meteor(ServerPlayer p, SpellDefinition s, Vec3 start, Vec3 target) {
        ServerLevel level = p.level();
        // The speed is a fixed 1.4 blocks per tick, so 80 ticks cover at most 112 blocks.
        Vec3 velocity = target.subtract(start).normalize().scale(1.4);
        Vec3[] position = {start};
        sound(level, start, SoundEvents.FIRECHARGE_USE, 1.5f, 0.6f);
        SpellRuntime.sustain(p, age -> {
            Vec3 from = position[0];
            Vec3 to = from.add(velocity);
            // The chunk check is made on the next position before moving, so the meteor is never
            // stepped into an unloaded chunk.
            if (age > 80 || !level.hasChunkAt(BlockPos.containing(to))) return true;
            // Blocks first; entities are only checked when the segment is clear of terrain.
            BlockHitResult block = level.clip(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, p));
            Vec3 hitPoint = block.getLocation();
            boolean struck = block.getType() != HitResult.Type.MISS;
            if (!struck) {
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        new AABB(from, to).inflate(0.8),
                        other -> other != p && other.isAlive() && !other.isSpectator())) {
                    // The padded box clip gives the 0.5-block hit margin. The first entity found
                    // wins, which is not necessarily the nearest one.
                    if (e.getBoundingBox().inflate(0.5).clip(from, to).isPresent()) {
                        struck = true;
                        hitPoint = e.position();
                        break;
                    }
                }
            }
            fx(level, ParticleTypes.FLAME, from.x, from.y, from.z, 8, 0.25, 0.25, 0.25, 0.02);
            fx(level, ParticleTypes.LARGE_SMOKE, from.x, from.y, from.z, 3, 0.2, 0.2, 0.2, 0.01);
            if (age % 3 == 0) fx(level, ParticleTypes.LAVA, from.x, from.y, from.z, 1, 0.1, 0.1, 0.1, 0);
            SpellVfx.cue(p, s, SpellVfx.ORB, from, hitPoint, 0.9, 2);
            // Trail effects draw at the current position before any advance, so the final frame is
            // drawn where the impact happens.
            if (!struck) { position[0] = to; return false; }
            SpellRuntime.impact(p, s, hitPoint, s.number("burst_radius", 3), false, true);
            fx(level, ParticleTypes.EXPLOSION, hitPoint.x, hitPoint.y + 0.5, hitPoint.z, 3, 0.8, 0.4, 0.8, 0);
            fx(level, ParticleTypes.LAVA, hitPoint.x, hitPoint.y + 0.3, hitPoint.z, 10, 0.6, 0.2, 0.6, 0);
            sound(level, hitPoint, SoundEvents.GENERIC_EXPLODE.value(), 1.4f, 0.7f + level.getRandom().nextFloat() * 0.3f);
            if (level.getRandom().nextFloat() < 0.3f) ignite(p, BlockPos.containing(hitPoint.x, hitPoint.y - 0.2, hitPoint.z));
            return true;
        });
    }

    // ---- tornado ----------------------------------------------------------------------

    private static void tornado(ServerPlayer p, SpellDefinition s, Channel ch) {
        ServerLevel level = p.level();
        RandomSource r = level.getRandom();
        double pull = Math.clamp(s.number("radius", 9), 3, 16);
        Vec3[] base = {ch.focus};
        int[] fade = {0};
        SpellRuntime.sustain(p, age -> {
            double scale = 1.0;   // shrinking column for the fade-out
            if (!ch.live) {
                // The fade runs 20 ticks, and the scale drops linearly from 0.95 to 0.
                if (++fade[0] > 20) return true;
                scale = 1.0 - fade[0] / 20.0;
            } else {
                // Drift toward the live look point, at most 0.2 blocks per tick.
                Vec3 aim = focus(p);
                Vec3 toward = new Vec3(aim.x - base[0].x, 0, aim.z - base[0].z);
                double gap = toward.length();
                if (gap > 0.05) {
                    // The step is the smaller of 0.2 and the remaining gap, so the base never
                    // overshoots. The 0.05 deadband stops it jittering in place.
                    base[0] = base[0].add(toward.scale(Math.min(0.2, gap) / gap));
                }
                // The probe starts 3 above and reaches 8 down. If no ground is found, the base
                // keeps its old height.
                Vec3 ground = drop(level, base[0].add(0, 3, 0), 8.0, p);   // follow the terrain
                if (ground != null) base[0] = ground;
            }
            funnel(level, base[0], age, scale);
            if (!ch.live) return false;   // a fading funnel no longer pulls anything
            Vec3 center = base[0];
            for (LivingEntity e : area(p, center, pull, 2, 14)) {
                if (!EffectGraph.canHarm(p, e)) continue;
                boolean core = whirl(e, center, pull);
                // everything in range is pulled, but effects only apply in the core
                if (core && age % 10 == 0) EffectGraph.entity(p, e, s, s.effects(), center, false);
            }
            // Items are pulled with no harm check and are never given spell effects.
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(center, center).inflate(pull, 6, pull))) {
                whirl(item, center, pull);
            }
            if (age % 3 == 0) {   // shatter weak blocks near the funnel's foot
                BlockPos column = BlockPos.containing(scatter(r, center, 2.5, center.y + 2));
                for (int dy = 0; dy < 5; dy++) {   // the first non-air block going down
                    BlockPos pos = column.below(dy);
                    if (!level.getBlockState(pos).isAir()) {
                        WorldMagic.shatterWeak(p, pos, 0.25f);
                        break;
                    }
                }
            }
            if (age % 30 == 0) sound(level, center, SoundEvents.ELYTRA_FLYING, 1.5f, 0.5f);
            return false;
        });
    }

    private static boolean whirl(Entity e, Vec3 center, double pull) {
        double dx = center.x - e.getX();
        double dz = center.z - e.getZ();
        // The distance is floored at 0.3 so the inward unit vector can't blow up at the exact
        // centre.
        double dist = Math.max(0.3, Math.sqrt(dx * dx + dz * dz));
        Vec3 in = new Vec3(dx / dist, 0, dz / dist);
        Vec3 spin = new Vec3(-in.z, 0, in.x);   // tangential push
        // For example, with pull 9 at distance 4.5, k=0.5, so the inward push is 0.09 and the spin
        // is 0.06 per tick.
        double k = Math.max(0, 1 - dist / pull);   // stronger near the core
        Vec3 v = e.getDeltaMovement().add(in.scale(0.04 + 0.1 * k)).add(spin.scale(0.12 * k));
        boolean core = dist < 2.2;
        if (core) {
            // Upward speed builds by 0.14 per tick and is capped at 0.55.
            v = new Vec3(v.x, Math.min(0.55, v.y + 0.14), v.z);   // lift inside the core
            // Fall distance is cleared each tick in the core so a lifted creature isn't hurt by
            // the height the tornado gave it.
            e.fallDistance = 0;
            if (e.getY() - center.y > 11) v = v.add(in.scale(-1.1)).add(0, 0.2, 0);   // fling out anyone carried too high
        }
        e.setDeltaMovement(v);
        // This forces the new motion to be sent to clients. Without it, players and items might
        // not visibly move.
        e.syncVelocity = true;
        return core;
    }

    /** Swirling column particles: radius grows with height, two spiralling arms, block dust
     *  at the foot. `scale` < 1 during the fade. */
    private static void funnel(ServerLevel level, Vec3 base, int age, double scale) {
        double height = 13 * scale;
        BlockState floor = level.getBlockState(BlockPos.containing(base.x, base.y - 0.2, base.z));
        BlockParticleOption dust = new BlockParticleOption(ParticleTypes.BLOCK,
                floor.isAir() ? Blocks.DIRT.defaultBlockState() : floor);
        for (double y = 0; y < height; y += 0.8) {
            // The funnel radius grows 0.3 per block of height. At full scale, y=12 gives a radius
            // of 4.
            double radius = (0.4 + y * 0.3) * scale;
            for (int k = 0; k < 2; k++) {
                double a = age * 0.45 + y * 0.55 + k * Math.PI;
                double tx = -Math.sin(a), tz = Math.cos(a);   // moving tangent, for the drift
                fx(level, y < 1.6 ? dust : ParticleTypes.CLOUD,
                        base.x + Math.cos(a) * radius, base.y + y, base.z + Math.sin(a) * radius,
                        0, tx * 0.15, 0.05, tz * 0.15, 1.0);
            }
        }
        if (age % 4 == 0) {   // the debris ring up top
            fx(level, ParticleTypes.POOF, base.x, base.y + height, base.z, 4, height * 0.25, 0.3, height * 0.25, 0.02);
        }
    }

    // ---- blizzard ---------------------------------------------------------------------

    private static void blizzard(ServerPlayer p, SpellDefinition s, Channel ch) {
        ServerLevel level = p.level();
        RandomSource r = level.getRandom();
        double radius = Math.clamp(s.number("radius", 11), 3, 24);
        // The deck hangs under the first ceiling above the focus, between 4 and 10 blocks up,
        // and the snow falls from it.
        double top = ch.focus.y + Math.max(4, clearance(level, ch.focus, 10));
        double height = top - ch.focus.y;
        List<JsonObject> shard = SpellDefinition.graph(s.delivery(), "shard");
        // The wind is fixed from the look direction at cast time and doesn't turn with the caster.
        Vec3 wind = flat(p.getLookAngle()).scale(0.25);
        BlockParticleOption ice = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ICE.defaultBlockState());
        // Freeze the surface around the focus before the first flake.
        SpellRuntime.freezeSurface(p, ch.focus, radius);
        SpellRuntime.sustain(p, age -> {
            if (!ch.live) return true;   // the flurry stops where the caster does
            for (int i = 0; i < 16; i++) {   // falling snow
                Vec3 q = scatter(r, ch.focus, radius, top - r.nextDouble() * height);
                fx(level, ParticleTypes.SNOWFLAKE, q.x, q.y, q.z, 0, wind.x, -0.3, wind.z, 1.0);
            }
            for (int i = 0; i < 4; i++) {   // the cloud deck
                Vec3 q = scatter(r, ch.focus, radius, top + r.nextGaussian() * 0.4);
                fx(level, ParticleTypes.CLOUD, q.x, q.y, q.z, 0, wind.x * 0.2, 0, wind.z * 0.2, 1.0);
            }
            if (age % 20 == 0) {
                sound(level, ch.focus, SoundEvents.ELYTRA_FLYING, 1.0f, 1.4f);
                for (LivingEntity e : area(p, ch.focus, radius, 4, height + 2)) {
                    EffectGraph.entity(p, e, s, s.effects(), ch.focus, false);
                }
            }
            if (age % 4 == 0) {   // an ice shard lands at a random spot
                Vec3 at = drop(level, scatter(r, ch.focus, radius, top - 0.5), height + 8, p);
                // This return ends only the current tick, not the spell. Shards are tried again 4
                // ticks later.
                if (at == null) return false;   // no ground below the chosen spot
                for (double y = 1; y < 7; y += 0.7) {
                    fx(level, ParticleTypes.SNOWFLAKE, at.x, at.y + y, at.z, 0, 0, -0.9, 0, 1.0);
                }
                fx(level, ice, at.x, at.y + 0.2, at.z, 14, 0.3, 0.2, 0.3, 0.1);
                sound(level, at, SoundEvents.GLASS_BREAK, 0.6f, 1.4f + r.nextFloat() * 0.3f);
                for (LivingEntity e : area(p, at, 1.5, 1, 2.5)) {
                    // Shards run the delivery's own shard graph, not the spell's main effects.
                    EffectGraph.entity(p, e, s, shard, at, false);
                }
            }
            return false;
        });
    }

    private EpicMagic() {}
}
