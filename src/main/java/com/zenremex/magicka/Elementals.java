package com.zenremex.magicka;

import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Elemental companions: entity registration, summoning and per-caster bookkeeping, the look and sound of each element,
 * the targeting rules, and the small spells the companions cast (bolt, strike, blast, beam).
 */
public final class Elementals {
    public static final DeferredRegister<EntityType<?>> TYPES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "magicka");

    public static final DeferredHolder<EntityType<?>, EntityType<Elemental>> COMPANION =
        TYPES.register("elemental", () -> EntityType.Builder.<Elemental>of(Elemental::new, MobCategory.MISC)
            .sized(0.8F, 1.6F).clientTrackingRange(10)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("magicka", "elemental"))));

    public static final DeferredHolder<EntityType<?>, EntityType<ElementalTitan>> TITAN =
        TYPES.register("elemental_titan", () -> EntityType.Builder.<ElementalTitan>of(ElementalTitan::new, MobCategory.MISC)
            .sized(4.0F, 6.0F).clientTrackingRange(16).updateInterval(1).fireImmune()
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("magicka", "elemental_titan"))));

    /** Companions a single caster may have at once; summoning another dismisses the oldest. */
    public static final int LIMIT = 2;
    /** Companions per caster, oldest first; cleared when the server stops. */
    private static final Map<UUID, Deque<Elemental>> OWNED = new HashMap<>();

    private Elementals() {}

    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(COMPANION.get(), Elemental.attributes().build());
    }

    public static void stop(ServerStoppedEvent event) {
        // The map is static and outlives any world, so it is emptied when the server stops.
        OWNED.clear();
    }

    /** The element a spell invokes, read from its delivery; a missing or unknown value reads as FIRE. */
    public static Element element(SpellDefinition s) {
        try {
            // A missing element string defaults to "fire". Case is ignored.
            return Element.valueOf(SpellDefinition.string(s.delivery(), "element", "fire").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return Element.FIRE; // an unknown element degrades, never throws
        }
    }

    /** An element-specific id: the element's lowercase name, an underscore, then the kind. */
    public static String id(Element e, String what) {
        return e.name().toLowerCase(Locale.ROOT) + "_" + what;
    }

    /**
     * Summons one companion of the spell's element near the given point, with a limited lifetime and health scaled by the spell.
     * The companion is discarded if no spot fits or the spot is not allowed for the caster.
     */
    static void companion(ServerPlayer p, SpellDefinition s, Vec3 point) {
        ServerLevel level = p.level();
        Elemental mob = COMPANION.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        // The create call can yield null, and then nothing is summoned.
        if (mob == null) return;
        Element e = element(s);
        // lifetime in ticks, clamped to 1 s .. 10 min
        mob.setup(p, s, e, level.getGameTime() + Math.clamp((int) s.number("duration_ticks", 20 * 60), 20, 12000));
        MagicGear.frail(mob, s.number("summon_health", 1));
        Vec3 at = place(level, mob, point);
        // Fallback spot near the caster, one block up, used when nothing around the requested
        // point fits.
        if (at == null) at = place(level, mob, p.position().add(0, 1.0, 0));
        // no fitting or allowed spot: discard the unplaced entity
        if (at == null || !WorldPlacement.allowed(p, BlockPos.containing(at))) { mob.discard(); return; }
        // Flyers spawn 0.8 above the found ground spot.
        mob.snapTo(at.x, at.y + (mob.flyer() ? 0.8 : 0), at.z, p.getYRot(), 0);
        // A companion the level refused is never recorded, so the owner's list only holds entities
        // that entered the world.
        if (!level.addFreshEntity(mob)) return;
        // over the limit, the oldest companion vanishes
        final Deque<Elemental> mine = OWNED.computeIfAbsent(p.getUUID(), k -> new ArrayDeque<>());
        // Dead companions are pruned first so they don't count toward LIMIT and push out a living
        // one.
        mine.removeIf(m -> !m.isAlive());
        mine.addLast(mob);
        while (mine.size() > LIMIT) mine.pollFirst().vanish();
        // formation slots handed out oldest-first
        int rank = 0;
        // Slots are renumbered 0..size-1 after every change, so the oldest surviving companion
        // always holds slot 0.
        for (final Elemental m : mine) m.slot = rank++;
        burst(level, e, at.add(0, 0.8, 0), 30, 0.5);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.8f, 1.4f);
        level.playSound(null, at.x, at.y, at.z, shot(e), SoundSource.PLAYERS, 1f, 0.7f);
    }

    /** Removes a companion from its owner's list. */
    static void forget(Elemental mob) {
        if (mob.owner == null) return;
        final Deque<Elemental> mine = OWNED.get(mob.owner.getUUID());
        if (mine != null) {
            mine.remove(mob);
            // An empty list is dropped so the map keeps no entries for casters with no companions.
            if (mine.isEmpty()) OWNED.remove(mob.owner.getUUID());
        }
    }

    /** Live companions a caster currently owns. */
    public static List<Elemental> companions(ServerPlayer p) {
        final Deque<Elemental> mine = OWNED.get(p.getUUID());
        if (mine == null) return List.of();
        return mine.stream().filter(LivingEntity::isAlive).toList();
    }

    /** A clear landing spot around the point: spiral outward until the elemental fits. */
    private static Vec3 place(ServerLevel level, Elemental mob, Vec3 point) {
        for (int i = 0; i < 12; i++) {
            // Golden-angle spiral with about 2.39996 rad between tries, so successive tries spread
            // evenly. Try 0 is the point itself. After that the radius grows as 0.8 + 0.25·i, from
            // 1.05 at i=1 to 3.55 at i=11.
            double a = i * 2.39996, r = i == 0 ? 0 : 0.8 + i * 0.25;
            Vec3 t = point.add(Math.cos(a) * r, 0, Math.sin(a) * r);
            // Each try drops from half a block above the candidate, searching at most 6 blocks
            // down. It is accepted only if the companion's full bounding box fits there.
            Vec3 standing = EpicMagic.drop(level, t.add(0, 0.5, 0), 6, mob);
            if (standing != null && level.noCollision(mob, mob.getType().getDimensions().makeBoundingBox(standing))) return standing;
        }
        return null;
    }

    /** Anything a companion's spell may affect: alive, not a spectator, not the owner, harmable by the owner and not an ally. */
    static boolean hostile(final ServerPlayer owner, final LivingEntity e) {
        // This is looser than foe: it is meant for area and path hits, so a neutral mob counts as
        // long as it can be harmed and is not an ally.
        return e.isAlive() && !e.isSpectator() && e != owner && EffectGraph.canHarm(owner, e) && !EffectGraph.ally(owner, e);
    }

    /**
     * What a companion may pick as a target: a player only while fighting the owner, otherwise a monster,
     * the owner's attacker, or something the owner struck within the last 200 ticks. Allies never.
     */
    static boolean foe(final ServerPlayer owner, final LivingEntity e) {
        if (!e.isAlive() || e == owner || e.isSpectator()) return false;
        if (e instanceof Player op) {
            // Players carry no time window. A player qualifies only while being the owner's last
            // attacker or last victim, harmable under the owner's PvP rules, and not in creative.
            return (owner.getLastHurtByMob() == op || owner.getLastHurtMob() == op)
                && owner.canHarmPlayer(op) && !op.isCreative();
        }
        if (EffectGraph.ally(owner, e)) return false;
        return e instanceof Enemy || owner.getLastHurtByMob() == e
            || owner.getLastHurtMob() == e && owner.tickCount - owner.getLastHurtMobTimestamp() < 200;
    }

    /** Picks a target in range: the owner's attacker, else what the owner last hurt, else the nearest foe. */
    static LivingEntity pick(final ServerPlayer owner, final Vec3 from, final double r, final double up) {
        LivingEntity threat = owner.getLastHurtByMob();
        // Squared distances are compared so no square root is needed. The attacker wins over what
        // the owner hurt, and both win over a nearer foe.
        if (threat != null && foe(owner, threat) && threat.distanceToSqr(from) < r * r) return threat;
        LivingEntity grievance = owner.getLastHurtMob();
        if (grievance != null && foe(owner, grievance) && grievance.distanceToSqr(from) < r * r) return grievance;
        // The search box reaches r sideways but only up vertically, so targets high above or below
        // are ignored even within r.
        return owner.level().getEntitiesOfClass(LivingEntity.class, new AABB(from, from).inflate(r, up, r),
                e -> foe(owner, e)).stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(from))).orElse(null);
    }

    static ParticleOptions trail(Element e) {
        return switch (e) {
            case FIRE -> ParticleTypes.FLAME;
            case WATER -> ParticleTypes.FALLING_WATER;
            case COLD -> ParticleTypes.SNOWFLAKE;
            case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
            case EARTH -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
            case LIFE -> ParticleTypes.HAPPY_VILLAGER;
            case ARCANE -> new DustParticleOptions(ARGB.colorFromFloat(1f, 1f, 0.45f, 0.85f), 1.5f);
            case DEATH -> ParticleTypes.SOUL_FIRE_FLAME;
        };
    }

    /** The secondary particle of an element. */
    static ParticleOptions spark(Element e) {
        return switch (e) {
            case WATER -> ParticleTypes.SPLASH;
            case COLD -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ICE.defaultBlockState());
            case LIGHTNING -> ParticleTypes.END_ROD;
            case EARTH -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState());
            case LIFE -> ParticleTypes.COMPOSTER;
            case ARCANE -> ParticleTypes.WITCH;
            case DEATH -> ParticleTypes.SOUL;
            default -> ParticleTypes.LAVA;
        };
    }

    static SoundEvent shot(Element e) {
        return switch (e) {
            case FIRE -> SoundEvents.BLAZE_SHOOT;
            case WATER -> SoundEvents.BUCKET_EMPTY;
            case COLD -> SoundEvents.SNOW_GOLEM_SHOOT;
            case LIGHTNING -> SoundEvents.LIGHTNING_BOLT_IMPACT;
            case EARTH -> SoundEvents.IRON_GOLEM_ATTACK;
            case LIFE -> SoundEvents.BONE_MEAL_USE;
            case ARCANE -> SoundEvents.EVOKER_CAST_SPELL;
            case DEATH -> SoundEvents.WITHER_SHOOT;
        };
    }

    static SoundEvent hit(Element e) {
        return switch (e) {
            case FIRE -> SoundEvents.FIRECHARGE_USE;
            case WATER -> SoundEvents.GENERIC_SPLASH;
            case COLD -> SoundEvents.GLASS_BREAK;
            case LIGHTNING -> SoundEvents.LIGHTNING_BOLT_IMPACT;
            case EARTH -> SoundEvents.STONE_BREAK;
            case LIFE -> SoundEvents.AZALEA_LEAVES_BREAK;
            case ARCANE -> SoundEvents.AMETHYST_BLOCK_BREAK;
            case DEATH -> SoundEvents.SOUL_ESCAPE.value();
        };
    }

    static void burst(ServerLevel level, Element e, Vec3 at, int count, double spread) {
        EpicMagic.fx(level, trail(e), at.x, at.y, at.z, count, spread, spread, spread, 0.06);
        // Integer division: a count of 14 gives 4 secondary particles.
        EpicMagic.fx(level, spark(e), at.x, at.y, at.z, count / 3, spread, spread, spread, 0.1);
    }

    /** A flat ring of 24 particles around a point, just above it. */
    static void ring(ServerLevel level, Element e, Vec3 at, double radius) {
        for (int i = 0; i < 24; i++) {
            // PI/12 is 15 degrees, so 24 points close the circle.
            double a = i * Math.PI / 12;
            EpicMagic.fx(level, trail(e), at.x + Math.cos(a) * radius, at.y + 0.15, at.z + Math.sin(a) * radius, 1, 0, 0.05, 0, 0.01);
        }
    }

    /** A line of particles between two points, each offset by random jitter. */
    static void line(ServerLevel level, Element e, Vec3 from, Vec3 to, double jitter) {
        Vec3 d = to.subtract(from);
        // About 3 points per block and never fewer than 2 steps. A 5-block line gives 15 steps and
        // 16 particles, because both ends are drawn.
        int steps = Math.max(2, (int) (d.length() * 3));
        RandomSource r = level.getRandom();
        for (int i = 0; i <= steps; i++) {
            Vec3 q = from.add(d.scale((double) i / steps));
            EpicMagic.fx(level, trail(e), q.x + r.nextGaussian() * jitter, q.y + r.nextGaussian() * jitter,
                    q.z + r.nextGaussian() * jitter, 1, 0, 0, 0, 0);
        }
    }

    /** Where a spell aims at a target: a little above half its height. */
    static Vec3 aim(final LivingEntity target) {
        return target.position().add(0, target.getBbHeight() * 0.55, 0);
    }

    /**
     * A homing bolt, advanced once per sustained tick: it steers toward the target while the target is alive in the same level,
     * stops at blocks and at the first hostile it touches, and strikes there. It gives up after 60 ticks or on leaving loaded chunks.
     */
    static void bolt(final ServerPlayer p, final SpellDefinition s, final Element e, final Vec3 from,
                     final LivingEntity target, final double speed, final double size, final double splash,
                     final List<JsonObject> graph) {
        final ServerLevel level = p.level();
        final Vec3[] pos = { from };
        // One-element arrays let the sustained lambda update position and velocity between ticks.
        final Vec3[] vel = { aim(target).subtract(from).normalize().scale(speed) };
        level.playSound(null, from.x, from.y, from.z, shot(e), SoundSource.PLAYERS, 0.7f + (float) size * 0.5f, 1.3f - (float) size * 0.6f);
        SpellRuntime.sustain(p, age -> {
            // Age is in sustained ticks, so the bolt gives up once past 60.
            if (age > 60) return true;
            final Vec3 f = pos[0];
            if (target.isAlive() && target.level() == level) {
                final Vec3 want = aim(target).subtract(f).normalize().scale(speed);
                // Blending a quarter toward the wanted heading, then renormalizing, keeps the
                // speed constant while turning gradually.
                vel[0] = vel[0].lerp(want, 0.25).normalize().scale(speed); // smooth steering rather than an instant snap
            }
            final Vec3 to = f.add(vel[0]);
            // Stopping at unloaded chunks keeps the bolt from querying or loading terrain there.
            if (!level.hasChunkAt(BlockPos.containing(to))) return true;
            final BlockHitResult wall = level.clip(new ClipContext(f, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            Vec3 end = wall.getLocation();
            boolean struck = wall.getType() != HitResult.Type.MISS;
            LivingEntity hit = null;
            for (final LivingEntity v : level.getEntitiesOfClass(LivingEntity.class, new AABB(f, end).inflate(size + 0.3), v -> hostile(p, v))) {
                // Hostiles are tested with their box grown by the bolt's size, so a larger bolt
                // hits from farther off the line.
                if (v.getBoundingBox().inflate(size).clip(f, end).isEmpty()) continue;
                hit = v; end = v.getBoundingBox().getCenter(); struck = true; break; // the first hostile on the path takes the hit
            }
            line(level, e, f, end, size * 0.35);
            if (size > 0.4) EpicMagic.fx(level, spark(e), f.x, f.y, f.z, 2, size * 0.3, size * 0.3, size * 0.3, 0.01);
            // Only an unobstructed step moves the bolt. A wall or hostile ends it at that point.
            if (!struck) { pos[0] = to; return false; }
            strike(p, s, e, end, hit, splash, graph);
            return true;
        });
    }

    /** Lands a hit at a point: on the victim if there is one, else on hostiles close by; a splash radius above 0 makes it a blast instead. */
    static void strike(final ServerPlayer p, final SpellDefinition s, final Element e, final Vec3 at, final LivingEntity victim,
                       final double splash, final List<JsonObject> graph) {
        final ServerLevel level = p.level();
        burst(level, e, at, splash > 0 ? 40 : 14, splash > 0 ? splash * 0.4 : 0.3);
        level.playSound(null, at.x, at.y, at.z, hit(e), SoundSource.PLAYERS, splash > 0 ? 1.4f : 0.8f, 0.8f + level.getRandom().nextFloat() * 0.3f);
        // A positive splash always turns into a blast, and any direct victim gets no separate hit.
        if (splash > 0) { blast(p, s, e, at, splash, graph, false); return; }
        if (victim != null) {
            EffectGraph.entity(p, victim, s, graph, at, false);
        } else {
            // With no victim, hostiles within 0.8 of the point are affected, for example after
            // hitting a wall.
            for (final LivingEntity v : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(0.8), v -> hostile(p, v))) {
                EffectGraph.entity(p, v, s, graph, at, false);
            }
        }
    }

    /** Applies the effects to every hostile within range, then the world effects at the point; optionally draws two rings. */
    static void blast(final ServerPlayer p, final SpellDefinition s, final Element e, final Vec3 at, final double range,
                      final List<JsonObject> graph, final boolean shockwave) {
        final ServerLevel level = p.level();
        if (shockwave) { ring(level, e, at, range * 0.5); ring(level, e, at, range); }
        // The box is only 0.8·range tall vertically, and the squared-distance filter trims it to a
        // sphere. Together they cover a sphere flattened at top and bottom.
        for (final LivingEntity v : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(range, range * 0.8, range),
                v -> hostile(p, v) && v.distanceToSqr(at) <= range * range)) {
            EffectGraph.entity(p, v, s, graph, at, false);
        }
        // World effects run once at the point, after all entity effects.
        EffectGraph.world(p, s, graph, at, false, false);
    }

    /** An instant beam: drawn from the source to the target, and its effects hit only that target. */
    static void beam(final ServerPlayer p, final SpellDefinition s, final Element e, final Vec3 from,
                     final LivingEntity target, final List<JsonObject> graph) {
        final ServerLevel level = p.level();
        final Vec3 to = aim(target);
        // Lightning beams are drawn with more jitter than others.
        line(level, e, from, to, e == Element.LIGHTNING ? 0.18 : 0.04);
        // Death beams draw a second, looser line back toward the source.
        if (e == Element.DEATH) line(level, e, to, from, 0.12);
        burst(level, e, to, 10, 0.25);
        level.playSound(null, from.x, from.y, from.z, shot(e), SoundSource.PLAYERS, 0.6f, 1.4f);
        // Effects are centred on the beam's source, not on the target point.
        EffectGraph.entity(p, target, s, graph, from, false);
    }

}
