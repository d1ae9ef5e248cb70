/*
 * Runs the legend spells. cast routes the delivery's legend name to a handler here or in
 * LegendLife or LegendArts. Each handler here schedules its per-tick work through
 * SpellRuntime.repeat, sustain or timed, draws particles and sound, and applies the spell's
 * effects through EffectGraph to entities chosen with the shared near, segment and foe helpers.
 * Per-cast state such as hit sets, cooldown maps and captured projectiles lives inside each
 * handler's closures. The static maps are read by the targeting event handler, and the stopped set
 * by the join event handler.
 */
package com.zenremex.magicka;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Legend spells, dispatched by the delivery's "legend" key.
 *
 * <p>Time stop keeps the only shared mutable state here: a set of frozen mob UUIDs plus a persistent
 * tag, so a freeze left behind is undone when the mob rejoins the world.
 */
public final class LegendMagic {
	/** Persistent-data key marking a mob frozen by time stop. */
	static final String STOPPED_TAG = "magicka:time_stop";

	/** Mobs frozen right now. */
	private static final Set<UUID> STOPPED = new HashSet<>();

	/** Victim -> owner for every charmed mob, read on targeting. */
	static final Map<UUID, UUID> CHARMED = new HashMap<>();
	/** Victim -> owner for confused mobs, which are kept from targeting players. */
	static final Map<UUID, UUID> CONFUSED = new HashMap<>();

	/** Flowers planted by the flowers spell. */
	private static final BlockState[] FLOWERS = {
			Blocks.POPPY.defaultBlockState(), Blocks.DANDELION.defaultBlockState(),
			Blocks.CORNFLOWER.defaultBlockState(), Blocks.OXEYE_DAISY.defaultBlockState(),
			Blocks.AZURE_BLUET.defaultBlockState(), Blocks.ALLIUM.defaultBlockState(),
			Blocks.LILY_OF_THE_VALLEY.defaultBlockState(), Blocks.PINK_TULIP.defaultBlockState(),
			Blocks.WHITE_TULIP.defaultBlockState(), Blocks.BLUE_ORCHID.defaultBlockState()
	};

	/**
	 * True when the delivery names a legend; a self-cast also needs the spell's self mode to be
	 * "legend", so a legend delivery with another self mode is left to other handlers.
	 */
	static boolean handles(SpellDefinition s, boolean self) {
		return s.delivery().has("legend") && (!self || s.selfMode().equals("legend"));
	}

	/**
	 * A missing legend key reads as the empty string, which matches no case and lands in the
	 * default branch, so an unnamed legend throws just like an unknown one.
	 */
	static void cast(ServerPlayer p, SpellDefinition s, boolean self) {
		switch (SpellDefinition.string(s.delivery(), "legend", "")) {
			case "flowers" -> flowers(p, s, self);
			case "zoltraak" -> zoltraak(p, s);
			case "kamehameha" -> kamehameha(p, s, self);
			case "rasengan" -> rasengan(p, s);
			case "chidori" -> chidori(p, s);
			case "expelliarmus" -> expelliarmus(p, s);
			case "patronus" -> patronus(p, s, self);
			case "shout" -> shout(p, s, self);
			case "explosion" -> explosion(p, s, self);
			case "time_stop" -> timeStop(p, s);
			case "shall_not_pass" -> shallNotPass(p, s, self);
			case "defibrillator" -> LegendLife.defibrillator(p, s, self);
			case "life_drain" -> LegendLife.lifeDrain(p, s, self);
			case "purifying_flame" -> LegendLife.purifyingFlame(p, s, self);
			case "cryosleep" -> LegendLife.cryosleep(p, s, self);
			case "phoenix" -> LegendLife.phoenix(p, s, self);
			case "kaioken" -> LegendLife.kaioken(p, s);
			case "protego" -> LegendLife.protego(p, s, self);
			case "zombie_cure" -> LegendLife.zombieCure(p, s, self);
			case "wellspring" -> LegendLife.wellspring(p, s, self);
			case "amaterasu" -> LegendArts.amaterasu(p, s, self);
			case "mjolnir" -> LegendArts.mjolnir(p, s, self);
			case "accio" -> LegendArts.accio(p, s, self);
			case "infinity" -> LegendArts.infinity(p, s, self);
			case "aura_scale" -> LegendArts.auraScale(p, s);
			case "judradjim" -> LegendArts.judradjim(p, s, self);
			case "igni" -> LegendArts.igni(p, s, self);
			case "aard" -> LegendArts.aard(p, s, self);
			case "quen" -> LegendArts.quen(p, s);
			case "axii" -> LegendArts.axii(p, s);
			case "yrden" -> LegendArts.yrden(p, s, self);
			case "portal" -> LegendArts.portal(p, s, self);
			default -> throw new IllegalStateException("Unknown legend " + SpellDefinition.string(s.delivery(), "legend", ""));
		}
	}

	// flowers

	private static void flowers(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		Vec3 center = self ? p.position() : EpicMagic.focus(p);
		// The radius comes from the spell's "radius" (default 7) clamped to 2..16 and rounded;
		// with 7, every column with dx² + dz² ≤ 49 is scanned, a disc rather than a square.
		int radius = (int) Math.round(Math.clamp(s.number("radius", 7), 2, 16));
		BlockPos base = BlockPos.containing(center);

		List<BlockPos> ground = new ArrayList<>();
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				if (dx * dx + dz * dz > radius * radius) {
					continue;
				}
				// Scan down to the first soil with open space above, so slopes count too.
				for (int dy = 3; dy >= -4; dy--) {
					BlockPos at = base.offset(dx, dy, dz);
					BlockState above = level.getBlockState(at.above());
					if ((level.getBlockState(at).is(BlockTags.DIRT) || level.getBlockState(at).is(BlockTags.GRASS_BLOCKS))
							&& (above.isAir() || above.is(Blocks.SHORT_GRASS))) {
						ground.add(at);
						break;
					}
				}
			}
		}
		// Inside out, so the wave spreads from the center.
		ground.sort(Comparator.comparingDouble(b -> b.distSqr(base)));

		RandomSource random = level.getRandom();
		sound(level, center, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.2F, 1.4F);
		// The run lasts at least 24 ticks, longer than the 20-tick bloom phase, with 200 ticks as
		// the default.
		SpellRuntime.repeat(p, Math.max(24, (int) s.number("duration_ticks", 200)), age -> {
			if (age < 20) {
				// Bloom outward over the first second, then leave it standing.
				for (int i = ground.size() * age / 20; i < ground.size() * (age + 1) / 20; i++) {
					bloom(p, ground.get(i), random);
				}
				if (age % 4 == 0) {
					// Chimes every fourth tick with rising pitch, from 1.2 at age 0 to 1.84 at age
					// 16.
					sound(level, center, SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, 1.2F + age * 0.04F);
				}
			}
			if (age % 3 == 0) {
				EpicMagic.fx(level, ParticleTypes.CHERRY_LEAVES, center.x, center.y + 2.5, center.z,
						10, radius * 0.6, 1, radius * 0.6, 0);
			}
			// Once a second, allies in the circle, the caster included, get the spell's effects
			// and a few hearts.
			if (age % 20 == 0) {
				for (LivingEntity e : withCaster(p, near(p, center, radius), center, radius)) {
					if (EffectGraph.ally(p, e)) {
						EffectGraph.entity(p, e, s, s.effects(), center, false);
						EpicMagic.fx(level, ParticleTypes.HEART, e.getX(), e.getY() + e.getBbHeight() + 0.3, e.getZ(),
								2, 0.3, 0.2, 0.3, 0);
					}
				}
			}
		});
	}

	private static void bloom(ServerPlayer p, BlockPos soil, RandomSource random) {
		ServerLevel level = p.level();
		// Only about 55% of spots get a flower, so the field comes out patchy.
		if (random.nextFloat() > 0.55F) {
			return;
		}
		// Bare dirt becomes grass first.
		if (level.getBlockState(soil).is(Blocks.DIRT)) {
			WorldMagic.replace(p, soil, Blocks.GRASS_BLOCK.defaultBlockState());
		}
		BlockState flower = FLOWERS[random.nextInt(FLOWERS.length)];
		// The survival check runs after any dirt-to-grass swap, against the soil as it is now; if
		// placement is refused by replace, no sparkle is shown.
		if (!flower.canSurvive(level, soil.above()) || !WorldMagic.replace(p, soil.above(), flower)) {
			return;
		}
		EpicMagic.fx(level, ParticleTypes.HAPPY_VILLAGER, soil.getX() + 0.5, soil.getY() + 1.3,
				soil.getZ() + 0.5, 3, 0.25, 0.2, 0.25, 0);
	}

	// zoltraak

	private static void zoltraak(ServerPlayer p, SpellDefinition s) {
		ServerLevel level = p.level();
		// Five rays are fired three ticks apart over fifteen ticks, at ages 0, 3, 6, 9 and 12, so
		// age / 3 gives the ray index 0..4.
		int rays = 5;
		double range = 40;
		announce(p, 24, "magicka.legend.zoltraak");
		SpellRuntime.repeat(p, rays * 3, age -> {
			if (age % 3 != 0) {
				return;
			}
			Vec3 eye = p.getEyePosition();
			Vec3 look = p.getLookAngle();
			Vec3 side = side(look);
			Vec3 up = side.cross(look).normalize();
			// Ray k starts on a circle of radius 0.9 around the line of sight at angle k·72° + 0.4
			// rad. The look and side vectors are read fresh each shot, so the circle turns with
			// the caster.
			double a = (age / 3) * Math.PI * 2 / rays + 0.4;
			Vec3 from = eye.add(look.scale(0.8)).add(side.scale(Math.cos(a) * 0.9)).add(up.scale(Math.sin(a) * 0.9));

			Vec3 aim = SpellAim.hit(p).getLocation();
			// An aim point beyond 40 blocks or within one block of the eye is replaced by the
			// point 40 blocks straight ahead, so the rays never converge on a spot at or behind
			// the caster's face.
			if (aim.distanceToSqr(eye) > range * range || aim.distanceToSqr(eye) < 1) {
				aim = eye.add(look.scale(range));
			}
			// Each ray points from its own offset source toward the shared aim point, so the five
			// beams converge there and stop at the first block.
			Vec3 dir = aim.subtract(from).normalize();
			Vec3 to = reach(p, from, dir, range);

			// A corona at the source and the beam behind it.
			for (int i = 0; i < 12; i++) {
				double t = i * Math.PI * 2 / 12;
				Vec3 ring = from.add(side.scale(Math.cos(t) * 0.35)).add(up.scale(Math.sin(t) * 0.35));
				EpicMagic.fx(level, dust(0xC9A7FF, 0.7F), ring.x, ring.y, ring.z, 1, 0, 0, 0, 0);
			}
			line(level, from, to, 0.5, dust(0xF4EEFF, 0.8F));
			SpellVfx.cue(p, s, SpellVfx.BEAM, from, to, 0.08, 6);

			for (LivingEntity e : segment(p, from, to, 0.35)) {
				// Every ray applies the effects on its own, so a foe caught by all five gets them
				// five times.
				if (foe(p, e)) {
					EffectGraph.entity(p, e, s, s.effects(), from, false);
				}
			}
			sound(level, from, SoundEvents.AMETHYST_BLOCK_RESONATE, 0.9F, 1.9F);
			sound(level, from, SoundEvents.ILLUSIONER_CAST_SPELL, 0.6F, 1.6F);
		});
	}

	// kamehameha

	private static void kamehameha(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		// Thirty ticks of charge, then twenty-four of beam, fifty-four in all.
		int charge = 30;
		int fire = 24;
		announce(p, 32, "magicka.legend.kamehameha_charge");
		SpellRuntime.repeat(p, charge + fire, age -> {
			// Self-cast fires straight down; otherwise along the look.
			Vec3 dir = self ? new Vec3(0, -1, 0) : p.getLookAngle();
			Vec3 hand = self ? p.position().add(0, 0.1, 0)
					: p.getEyePosition().add(dir.scale(0.9)).add(0, -0.3, 0);
			if (self) {
				// A self-cast fires straight down from the feet, and clearing fall distance every
				// tick keeps the caster from taking fall damage from the launch.
				p.fallDistance = 0;
			}

			if (age < charge) {
				// Gathering at the hands, growing bigger.
				RandomSource r = level.getRandom();
				for (int i = 0; i < 4; i++) {
					Vec3 off = new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).normalize().scale(1.6);
					// Sparks start 1.6 blocks out in a random direction and are handed the negated
					// offset, which points back toward the hand.
					EpicMagic.fx(level, ParticleTypes.ELECTRIC_SPARK, hand.x + off.x, hand.y + off.y, hand.z + off.z,
							0, -off.x, -off.y, -off.z, 0.12);
				}
				// The gathering orb grows with age: size 0.4 at age 0 up to 1.85 at age 29.
				EpicMagic.fx(level, dust(0x7FE8FF, 0.4F + age * 0.05F), hand.x, hand.y, hand.z,
						2, 0.08, 0.08, 0.08, 0);
				if (age % 4 == 0) {
					sound(level, hand, SoundEvents.AMETHYST_BLOCK_CHIME, 1, 0.5F + age * 0.05F);
				}
				return;
			}

			int t = age - charge;
			if (t == 0) {
				announce(p, 32, "magicka.legend.kamehameha");
				sound(level, hand, SoundEvents.WARDEN_SONIC_BOOM, 2, 1.3F);
				sound(level, hand, SoundEvents.BEACON_ACTIVATE, 1.5F, 1.6F);
				if (self) {
					// The recoil launches the caster upward.
					p.setDeltaMovement(0, 1.7, 0);
					p.syncVelocity = true;
					MagicStatuses.apply(p, MagicStatuses.Status.SLOW_FALLING, 100, 1);
				}
			}

			// The beam reaches 14 blocks when self-cast, 32 otherwise, and is cut short at the
			// first block.
			Vec3 to = reach(p, hand, dir, self ? 14 : 32);
			line(level, hand, to, 0.6, dust(0x6FD8FF, 2.4F));
			line(level, hand, to, 1.2, ParticleTypes.END_ROD);
			EpicMagic.fx(level, ParticleTypes.EXPLOSION, to.x, to.y, to.z, 1, 0.3, 0.3, 0.3, 0);
			if (t % 2 == 0) {
				SpellVfx.cue(p, s, SpellVfx.BEAM, hand, to, 0.6, 3);
			}
			if (t % 4 == 0) {
				// Hits land every fourth beam tick (t = 0, 4, …, 20), six times over the 24 ticks.
				// When self-cast the direction has no horizontal part, so the push only lifts by
				// 0.15.
				for (LivingEntity e : segment(p, hand, to, 1.3)) {
					if (foe(p, e)) {
						EffectGraph.entity(p, e, s, s.effects(), hand, false);
						e.push(dir.x * 0.6, 0.15, dir.z * 0.6);
						e.syncVelocity = true;
					}
				}
			}
			if (t % 6 == 0) {
				sound(level, hand, SoundEvents.FIRECHARGE_USE, 1, 0.6F);
			}
		});
	}

	// rasengan

	private static void rasengan(ServerPlayer p, SpellDefinition s) {
		ServerLevel level = p.level();
		announce(p, 24, "magicka.legend.rasengan");
		sound(level, p.position(), SoundEvents.ELYTRA_FLYING, 0.5F, 2);

		// Runs each tick until the callback returns true, either on a hit or once it fizzles.
		SpellRuntime.sustain(p, age -> {
			Vec3 look = p.getLookAngle();
			Vec3 hand = p.getEyePosition().add(look.scale(0.9)).add(0, -0.35, 0);
			p.fallDistance = 0;

			// Dashes on ages 0, 2, 4, 6 and 8. Vertical speed keeps whichever is higher, the
			// current speed or the look's share, so the dash never pulls the caster down faster
			// than they are already falling.
			if (age < 10 && age % 2 == 0) {
				// A short forward dash over the first ten ticks.
				p.setDeltaMovement(look.x * 1.1, Math.max(p.getDeltaMovement().y, look.y * 0.6 + 0.05), look.z * 1.1);
				p.syncVelocity = true;
			}
			for (int i = 0; i < 6; i++) {
				double a = age * 0.9 + i * Math.PI / 3;
				EpicMagic.fx(level, dust(0x9AD4FF, 0.8F), hand.x + Math.cos(a) * 0.35, hand.y + Math.sin(a * 1.3) * 0.2,
						hand.z + Math.sin(a) * 0.35, 1, 0, 0, 0, 0);
			}
			EpicMagic.fx(level, ParticleTypes.END_ROD, hand.x, hand.y, hand.z, 1, 0.05, 0.05, 0.05, 0);

			// Only the single nearest foe within 1.6 blocks of the hand is struck, and striking
			// ends the spell.
			LivingEntity target = near(p, hand, 1.6).stream().filter(e -> foe(p, e))
					.min(Comparator.comparingDouble(e -> e.distanceToSqr(hand))).orElse(null);
			if (target != null) {
				EffectGraph.entity(p, target, s, s.effects(), hand, false);
				Vec3 push = flat(look);
				target.push(push.x * 2.2, 0.35, push.z * 2.2);
				target.syncVelocity = true;
				// Integer division i / 12 splits the 36 puffs into three rings of twelve
				// directions, with vertical speeds −0.3, 0 and 0.3 and speeds 0.35, 0.45 and 0.55.
				for (int i = 0; i < 36; i++) {
					double a = i * Math.PI * 2 / 12;
					EpicMagic.fx(level, ParticleTypes.CLOUD, hand.x, hand.y, hand.z, 0,
							Math.cos(a), (i / 12 - 1) * 0.3, Math.sin(a), 0.35 + i / 12 * 0.1);
				}
				sound(level, hand, SoundEvents.GENERIC_EXPLODE.value(), 1.2F, 1.5F);
				return true;
			}
			// Fizzles out after 14 ticks without a target.
			if (age >= 14) {
				EpicMagic.fx(level, ParticleTypes.POOF, hand.x, hand.y, hand.z, 8, 0.2, 0.2, 0.2, 0.02);
				return true;
			}
			return false;
		});
	}

	// chidori

	private static void chidori(ServerPlayer p, SpellDefinition s) {
		ServerLevel level = p.level();
		Vec3 look = p.getLookAngle();
		// The lunge direction is fixed at cast time, with pitch limited to ±0.3 before
		// normalising, so the dash stays close to level.
		Vec3 dir = new Vec3(look.x, Math.clamp(look.y, -0.3, 0.3), look.z).normalize();
		// UUIDs already struck this cast, so each foe is hit at most once however many ticks it
		// stays in reach.
		Set<UUID> struck = new HashSet<>();
		int windup = 6;
		announce(p, 24, "magicka.legend.chidori");

		SpellRuntime.sustain(p, age -> {
			Vec3 hand = p.position().add(0, 0.9, 0).add(dir.scale(0.6));
			// Bird song and sparks from the first tick.
			EpicMagic.fx(level, ParticleTypes.ELECTRIC_SPARK, hand.x, hand.y, hand.z, 8, 0.25, 0.25, 0.25, 0.15);
			if (age % 2 == 0) {
				sound(level, hand, SoundEvents.PARROT_AMBIENT, 1, 1.6F + level.getRandom().nextFloat() * 0.4F);
			}
			if (age < windup) {
				return false;
			}

			p.fallDistance = 0;
			// Velocity is set every lunge tick rather than added, which holds a constant 1.5
			// blocks per tick.
			p.setDeltaMovement(dir.scale(1.5));
			p.syncVelocity = true;
			EpicMagic.fx(level, dust(0xCFE8FF, 1.2F), p.getX(), p.getY() + 1, p.getZ(), 4, 0.3, 0.4, 0.3, 0);
			for (LivingEntity e : near(p, p.position().add(0, 1, 0), 1.8)) {
				if (foe(p, e) && struck.add(e.getUUID())) {
					EffectGraph.entity(p, e, s, s.effects(), p.position(), false);
					SpellVfx.cue(p, s, SpellVfx.ARC, hand, e.getBoundingBox().getCenter(), 0.15, 10);
					sound(level, e.position(), SoundEvents.LIGHTNING_BOLT_IMPACT, 1, 1.4F);
				}
			}
			// The lunge ends after eight ticks or on running into a wall.
			if (age < windup + 8 && !(age > windup && p.horizontalCollision)) {
				return false;
			}
			// Leaving only a fifth of the speed stops the caster from sliding on after the strike.
			p.setDeltaMovement(p.getDeltaMovement().scale(0.2));
			p.syncVelocity = true;
			return true;
		});
	}

	// expelliarmus

	private static void expelliarmus(ServerPlayer p, SpellDefinition s) {
		ServerLevel level = p.level();
		// bolt[0] is the current head of the bolt and bolt[1] is a fixed step of 2.2 blocks along
		// the look at cast time. An array is used so the lambda can move the head.
		Vec3[] bolt = {p.getEyePosition().add(p.getLookAngle().scale(0.8)), p.getLookAngle().scale(2.2)};
		announce(p, 24, "magicka.legend.expelliarmus");
		sound(level, bolt[0], SoundEvents.ILLUSIONER_CAST_SPELL, 1, 1.4F);

		SpellRuntime.sustain(p, age -> {
			Vec3 from = bolt[0];
			Vec3 to = from.add(bolt[1]);
			BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, p));
			// A block hit shortens this tick's segment to the wall, and the bolt then ends there.
			if (block.getType() != HitResult.Type.MISS) {
				to = block.getLocation();
			}

			Vec3 end = to;
			line(level, from, end, 0.3, dust(0xFF2A2A, 1.3F));
			// Nearest first, so a mob standing behind another is never hit.
			LivingEntity victim = segment(p, from, end, 0.4).stream()
					.min(Comparator.comparingDouble(e -> e.distanceToSqr(from))).orElse(null);
			if (victim != null) {
				disarm(p, s, victim, from);
				return true;
			}
			// With no block in the way the head moves forward one step per tick while age is below
			// 20; after that the bolt ends in a burst of crits.
			if (block.getType() == HitResult.Type.MISS && age < 20) {
				bolt[0] = end;
				return false;
			}
			EpicMagic.fx(level, ParticleTypes.CRIT, end.x, end.y, end.z, 10, 0.2, 0.2, 0.2, 0.2);
			return true;
		});
	}

	private static void disarm(ServerPlayer p, SpellDefinition s, LivingEntity victim, Vec3 from) {
		ServerLevel level = p.level();
		// Effects land on whatever the bolt struck, but only a foe holding something in its main
		// hand loses the item.
		EffectGraph.entity(p, victim, s, s.effects(), from, false);

		Vec3 at = victim.getBoundingBox().getCenter();
		EpicMagic.fx(level, dust(0xFF2A2A, 1.5F), at.x, at.y, at.z, 20, 0.4, 0.5, 0.4, 0);
		sound(level, at, SoundEvents.ANVIL_LAND, 0.5F, 2);

		ItemStack held = victim.getMainHandItem();
		if (!foe(p, victim) || held.isEmpty()) {
			return;
		}
		victim.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
		// The slot is emptied first, and the dropped entity carries a copy of the removed stack.
		ItemEntity item = new ItemEntity(level, victim.getX(), victim.getEyeY() - 0.3, victim.getZ(), held.copy());
		// A little hop toward the caster so the prize is easy to collect.
		Vec3 d = p.position().subtract(item.position());
		// Horizontal speed is a tenth of the offset to the caster, and the lift grows with the
		// square root of the distance. Example: 16 blocks away gives 1.6 toward the caster and
		// 0.08·√16 = 0.32 upward.
		item.setDeltaMovement(d.x * 0.1, d.y * 0.1 + Math.sqrt(Math.sqrt(d.lengthSqr())) * 0.08, d.z * 0.1);
		item.setPickUpDelay(10);
		level.addFreshEntity(item);
	}

	// patronus

	private static void patronus(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		Vec3 heading = flat(p.getLookAngle());
		Vec3 start = p.position().add(heading.scale(1.5));
		// One-element array holding the last ground height found, so the charging stag keeps that
		// height whenever drop returns null.
		double[] y = {start.y};
		// Per-foe tick before which it cannot be hit again. The −99 default lets the first contact
		// through.
		Map<UUID, Integer> cooldown = new HashMap<>();
		announce(p, 32, "magicka.legend.patronus");
		sound(level, start, SoundEvents.BEACON_ACTIVATE, 1.2F, 1.5F);

		// Runs for the spell's duration_ticks (default 60), at least 20.
		SpellRuntime.repeat(p, Math.max(20, (int) s.number("duration_ticks", 60)), age -> {
			Vec3 pos;
			Vec3 forward;
			if (self) {
				// A guardian circling the caster.
				double a = age * 0.14;
				// When self-cast the stag circles at radius 3 at 0.14 rad per tick, about 45 ticks
				// per lap, with forward set to the tangent of the circle.
				pos = p.position().add(Math.cos(a) * 3, 0, Math.sin(a) * 3);
				forward = new Vec3(-Math.sin(a), 0, Math.cos(a));
			} else {
				// A charge out across the field, following the ground.
				Vec3 flatPos = start.add(heading.scale(age * 0.7));
				Vec3 ground = EpicMagic.drop(level, new Vec3(flatPos.x, y[0] + 2.5, flatPos.z), 6, p);
				if (ground != null) {
					y[0] = ground.y;
				}
				pos = new Vec3(flatPos.x, y[0], flatPos.z);
				forward = heading;
			}

			if (age % 2 == 0) {
				stag(level, pos, forward, age);
			}
			if (age % 8 == 0) {
				sound(level, pos, SoundEvents.AMETHYST_BLOCK_CHIME, 1, 1.6F);
			}

			for (LivingEntity e : near(p, pos.add(0, 1, 0), 2.4)) {
				if (EffectGraph.ally(p, e)) {
					// Dispels instead of harms.
					MagicStatuses.remove(e, MagicStatuses.Status.WITHERING);
					MagicStatuses.remove(e, MagicStatuses.Status.OBSCURED);
					continue;
				}
				// A foe is struck at most once every 10 ticks while it stays near the stag.
				if (!foe(p, e) || cooldown.getOrDefault(e.getUUID(), -99) > age) {
					continue;
				}
				cooldown.put(e.getUUID(), age + 10);
				EffectGraph.entity(p, e, s, s.effects(), pos, false);
				if (e.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)) {
					// Undead take the effects twice.
					EffectGraph.entity(p, e, s, s.effects(), pos, false);
				}
				Vec3 away = flat(e.position().subtract(pos));
				e.push(away.x * 1.2, 0.35, away.z * 1.2);
				e.syncVelocity = true;
			}
		});
	}

	/**
	 * A stag drawn in lines of dust, facing along its travel, with legs animated by age.
	 */
	private static void stag(ServerLevel level, Vec3 pos, Vec3 forward, int age) {
		// Horizontal vector at right angles to forward, used as the stag's sideways axis.
		Vec3 side = new Vec3(-forward.z, 0, forward.x);
		ParticleOptions glow = dust(0xCFE6FF, 0.6F);
		BiConsumer<double[], double[]> bone = (a, b) ->
				line(level, local(pos, forward, side, a), local(pos, forward, side, b), 0.14, glow);

		for (double s : new double[]{-0.18, 0, 0.18}) {
			bone.accept(new double[]{-0.6, 1.05, s}, new double[]{0.6, 1.15, s});
		}
		bone.accept(new double[]{-0.5, 1.3, 0}, new double[]{0.5, 1.35, 0});

		// Neck runs up from the front of the body, then the head juts forward.
		bone.accept(new double[]{0.6, 1.2, 0}, new double[]{0.9, 1.7, 0});
		bone.accept(new double[]{0.9, 1.7, 0}, new double[]{1.25, 1.6, 0});

		// s = −1 and 1 mirror the antler tines onto each side of the head.
		for (double s : new double[]{-1, 1}) {
			bone.accept(new double[]{0.9, 1.85, 0.08 * s}, new double[]{0.75, 2.45, 0.35 * s});
			bone.accept(new double[]{0.8, 2.15, 0.2 * s}, new double[]{1.05, 2.35, 0.3 * s});
			bone.accept(new double[]{0.75, 2.45, 0.35 * s}, new double[]{0.6, 2.6, 0.5 * s});
			bone.accept(new double[]{0.75, 2.45, 0.35 * s}, new double[]{0.95, 2.7, 0.4 * s});
		}
		bone.accept(new double[]{-0.6, 1.2, 0}, new double[]{-0.78, 1.0, 0});

		// Legs swing in diagonal pairs.
		for (int leg = 0; leg < 4; leg++) {
			// Legs 0 and 1 are the front pair, legs 2 and 3 the back. Even legs go on one side and
			// odd legs on the other.
			double f = leg < 2 ? 0.45 : -0.45;
			double s = leg % 2 == 0 ? 0.16 : -0.16;
			double phase = age * 0.8 + (leg != 0 && leg != 3 ? Math.PI : 0);
			// Each hoof swings up to 0.3 forward and back and only lifts, up to 0.2, while the
			// cosine of its phase is positive, so it rests on the ground for the other half of the
			// cycle.
			bone.accept(new double[]{f, 1, s}, new double[]{f + Math.sin(phase) * 0.3, Math.max(0, Math.cos(phase)) * 0.2, s});
		}
		Vec3 heart = local(pos, forward, side, new double[]{0.2, 1.2, 0});
		EpicMagic.fx(level, ParticleTypes.END_ROD, heart.x, heart.y, heart.z, 2, 0.5, 0.3, 0.5, 0.01);
	}

	/**
	 * Maps a [forward, up, side] offset in the stag's own frame onto world space around pos.
	 */
	private static Vec3 local(Vec3 pos, Vec3 forward, Vec3 side, double[] v) {
		return pos.add(forward.scale(v[0])).add(0, v[1], 0).add(side.scale(v[2]));
	}

	// shout

	private static void shout(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		Vec3 origin = p.getEyePosition().add(0, -0.3, 0);
		Vec3 dir = p.getLookAngle();
		// Reach is the spell's "radius" (default 10) clamped to 3..24. cone holds cos 35° (about
		// 0.82), the minimum dot product with the look for a target to count as inside the cone.
		double range = Math.clamp(s.number("radius", 10), 3, 24);
		double cone = Math.cos(Math.toRadians(35));
		Set<UUID> hit = new HashSet<>();
		announce(p, 32, "magicka.legend.shout");
		sound(level, origin, SoundEvents.RAVAGER_ROAR, 2, 0.7F);
		sound(level, origin, SoundEvents.ENDER_DRAGON_GROWL, 1, 1.6F);

		SpellRuntime.repeat(p, 8, age -> {
			// The wavefront grows linearly over eight ticks: with reach 10 it sits at 1.25, 2.5, …
			// up to 10.
			double r = range * (age + 1) / 8.0;
			RandomSource random = level.getRandom();
			for (int i = 0; i < 28; i++) {
				// Self-cast flattens the vertical spread to a ring around the caster. Otherwise
				// the random vector is blended toward the look and discarded if it still falls
				// outside the cone.
				Vec3 v = new Vec3(random.nextGaussian(), self ? random.nextGaussian() * 0.3 : random.nextGaussian(),
						random.nextGaussian()).normalize();
				if (!self) {
					v = dir.add(v.scale(0.55)).normalize();
					if (v.dot(dir) < cone) {
						continue;
					}
				}
				Vec3 at = origin.add(v.scale(r));
				EpicMagic.fx(level, ParticleTypes.CLOUD, at.x, at.y, at.z, 0, v.x, v.y, v.z, 0.35);
				if (i % 4 == 0) {
					EpicMagic.fx(level, ParticleTypes.SWEEP_ATTACK, at.x, at.y, at.z, 1, 0, 0, 0, 0);
				}
			}

			for (LivingEntity e : near(p, origin, r)) {
				if (e == p || hit.contains(e.getUUID())) {
					continue;
				}
				Vec3 to = e.getBoundingBox().getCenter().subtract(origin);
				// Entities within one block count as inside the cone whatever their direction, so
				// something pressed against the caster is not skipped.
				if (!self && to.normalize().dot(dir) < cone && to.lengthSqr() > 1) {
					continue;
				}
				hit.add(e.getUUID());
				// Effects reach everything in the cone; only the push needs canHarm.
				EffectGraph.entity(p, e, s, s.effects(), origin, false);
				if (!EffectGraph.canHarm(p, e)) {
					continue;
				}
				Vec3 v = to.lengthSqr() < 0.01 ? dir : to.normalize();
				// Push strength falls off with distance: 2.4 at the caster, 1.2 at full reach; at
				// 5 of 10 blocks it is 2.4 × 0.75 = 1.8.
				double power = 2.4 * (1 - to.length() / range * 0.5);
				e.push(v.x * power, 0.45 + Math.max(0, v.y) * power * 0.5, v.z * power);
				e.syncVelocity = true;
			}

			for (Projectile shot : level.getEntitiesOfClass(Projectile.class,
					new AABB(origin, origin).inflate(r))) {
				Vec3 to = shot.position().subtract(origin);
				// Any projectile not fired by the caster, inside the cone or anywhere when
				// self-cast, is turned to fly straight away from the shout at 1.5. The search box
				// is a cube, so corners beyond r are included.
				if (shot.getOwner() != p && (self || to.normalize().dot(dir) >= cone)) {
					shot.setDeltaMovement(to.normalize().scale(1.5));
					shot.syncVelocity = true;
				}
			}
		});
	}

	// explosion

	private static void explosion(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		Vec3 target = self ? p.position() : EpicMagic.focus(p);
		// Radius is the spell's "radius" (default 8) clamped to 3..16; the telegraph stays up ten
		// ticks past the 40-tick charge.
		double radius = Math.clamp(s.number("radius", 8), 3, 16);
		int charge = 40;
		announce(p, 32, "magicka.legend.explosion_chant");
		SpellVfx.cue(p, s, SpellVfx.TELEGRAPH, target, target, radius, charge + 10);
		sound(level, target, SoundEvents.BEACON_POWER_SELECT, 2, 0.6F);

		SpellRuntime.repeat(p, charge + 30, age -> {
			if (age < charge) {
				if (age % 2 == 0) {
					// Three stacked rings at heights 2, 5.5 and 9 shrink to 100%, 75% and 50% of
					// the radius, spin in alternating directions, and the middle one is orange.
					for (int ring = 0; ring < 3; ring++) {
						circle(level, target.add(0, 2 + ring * 3.5, 0), radius * (1 - ring * 0.25),
								age * 0.06 * (ring % 2 == 0 ? 1 : -1), ring == 1 ? 0xFFA229 : 0xFF3A1F);
					}
				}
				if (age % 5 == 0) {
					sound(level, target, SoundEvents.AMETHYST_BLOCK_CHIME, 2, 0.5F + age * 0.03F);
				}
				return;
			}

			int t = age - charge;
			// Detonation happens exactly once, on the first tick after the charge; the remaining
			// 29 ticks only draw smoke.
			if (t == 0) {
				detonate(p, s, target, radius, self);
			}
			// The smoke column climbs to twelve blocks under a widening cap.
			double stem = Math.min(t * 0.6, 12);
			EpicMagic.fx(level, ParticleTypes.CAMPFIRE_COSY_SMOKE, target.x, target.y + stem * 0.5,
					target.z, 6, 0.6, stem * 0.25, 0.6, 0.01);
			if (t > 6) {
				double cap = 1.5 + t * 0.12;
				EpicMagic.fx(level, ParticleTypes.LARGE_SMOKE, target.x, target.y + stem + 1, target.z,
						14, cap, 0.6, cap, 0.02);
				EpicMagic.fx(level, ParticleTypes.FLAME, target.x, target.y + stem, target.z,
						4, cap * 0.5, 0.4, cap * 0.5, 0.02);
			}
		});
	}

	private static void detonate(ServerPlayer p, SpellDefinition s, Vec3 target, double radius, boolean self) {
		ServerLevel level = p.level();
		// A tall pillar of light at the blast point.
		for (int i = 0; i < 48; i++) {
			// Forty-eight points half a block apart make a column 24 blocks tall.
			EpicMagic.fx(level, dust(0xFFF2D0, 3), target.x, target.y + i * 0.5, target.z, 3, 0.4, 0.2, 0.4, 0);
		}
		EpicMagic.fx(level, ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF), target.x, target.y + 1, target.z, 3, 0.5, 0.5, 0.5, 0);
		EpicMagic.fx(level, ParticleTypes.EXPLOSION_EMITTER, target.x, target.y + 1, target.z, 4, radius / 3, 1, radius / 3, 0);
		EpicMagic.fx(level, ParticleTypes.LAVA, target.x, target.y + 1, target.z, 40, radius / 2, 1, radius / 2, 0);
		sound(level, target, SoundEvents.GENERIC_EXPLODE.value(), 6, 0.5F);
		sound(level, target, SoundEvents.LIGHTNING_BOLT_THUNDER, 4, 0.6F);

		if (self) {
			p.setDeltaMovement(0, 2.2, 0);
			p.syncVelocity = true;
			MagicStatuses.apply(p, MagicStatuses.Status.SLOW_FALLING, 160, 1);
		}

		SpellRuntime.impact(p, s, target, radius, false, true);

		announce(p, 64, "magicka.legend.explosion");
		// The caster pays for the blast: Slowness IV and Weakness II for 160 ticks, with element
		// use locked for the same 160 ticks.
		p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 160, 3));
		p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 1));
		// The caster's elements stay locked while they recover.
		ElementLocks.lock(p, 0xFF, 160);
		p.sendOverlayMessage(Component.translatable("magicka.legend.explosion_spent"));
	}

	private static void circle(ServerLevel level, Vec3 center, double radius, double spin, int color) {
		ParticleOptions glow = dust(color, 1.4F);
		// Ten points per block of radius: a radius of 8 gives 80 points.
		int points = (int) (radius * 10);
		for (int i = 0; i < points; i++) {
			double a = spin + i * Math.PI * 2 / points;
			EpicMagic.fx(level, glow, center.x + Math.cos(a) * radius, center.y, center.z + Math.sin(a) * radius,
					1, 0, 0, 0, 0);
		}
		// A pentagram so it never reads as a plain target ring.
		for (int i = 0; i < 5; i++) {
			double a = spin + i * Math.PI * 2 / 5;
			// Joining each vertex to the one two steps on around the five points traces the star.
			double b = spin + (i + 2) * Math.PI * 2 / 5;
			line(level, center.add(Math.cos(a) * radius, 0, Math.sin(a) * radius),
					center.add(Math.cos(b) * radius, 0, Math.sin(b) * radius), 0.3, glow);
		}
	}

	// time stop

	private record Paused(Vec3 motion, boolean noGravity) {}

	private static void timeStop(ServerPlayer p, SpellDefinition s) {
		ServerLevel level = p.level();
		Vec3 center = p.position();
		// Radius is the spell's "radius" (default 16) clamped to 4..32; the duration is
		// duration_ticks (default 100) clamped to 20..400.
		double radius = Math.clamp(s.number("radius", 16), 4, 32);
		// Every mob this cast froze, thawed and hit by the effects at the end.
		List<UUID> held = new ArrayList<>();
		// Projectiles are frozen where they are and get their motion back on release.
		Map<Projectile, Paused> shots = new IdentityHashMap<>();
		announce(p, 48, "magicka.legend.time_stop");
		sound(level, center, SoundEvents.BELL_BLOCK, 3, 0.5F);
		sound(level, center, SoundEvents.BEACON_DEACTIVATE, 2, 0.5F);

		SpellRuntime.timed(p, Math.clamp((int) s.number("duration_ticks", 100), 20, 400), age -> {
			if (age < 10) {
				// A grey sphere expanding over the first ten ticks.
				double r = radius * (age + 1) / 10.0;
				RandomSource random = level.getRandom();
				for (int i = 0; i < 60; i++) {
					Vec3 v = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).normalize().scale(r);
					EpicMagic.fx(level, dust(0x8C8FA8, 1.6F), center.x + v.x, center.y + 1 + v.y, center.z + v.z,
							1, 0, 0, 0, 0);
				}
			}
			if (age % 20 == 10) {
				sound(level, center, SoundEvents.NOTE_BLOCK_HAT.value(), 1.5F, 0.5F);
			}

			AABB box = new AABB(center, center).inflate(radius);
			for (Mob mob : level.getEntitiesOfClass(Mob.class, box,
					m -> m.isAlive() && !m.isNoAi() && m.distanceToSqr(center) <= radius * radius && !EffectGraph.ally(p, m))) {
				mob.setNoAi(true);
				// The persistent tag lets release and join undo the freeze even if this cast's end
				// callback never reaches the mob.
				mob.getPersistentData().putBoolean(STOPPED_TAG, true);
				mob.setDeltaMovement(Vec3.ZERO);
				mob.syncVelocity = true;
				STOPPED.add(mob.getUUID());
				held.add(mob.getUUID());
				EpicMagic.fx(level, ParticleTypes.REVERSE_PORTAL, mob.getX(), mob.getY() + mob.getBbHeight() / 2, mob.getZ(),
						12, 0.3, 0.4, 0.3, 0.02);
			}

			for (Projectile shot : level.getEntitiesOfClass(Projectile.class, box,
					e -> e.isAlive() && e.distanceToSqr(center) <= radius * radius)) {
				if (!shots.containsKey(shot)) {
					shots.put(shot, new Paused(shot.getDeltaMovement(), shot.isNoGravity()));
				}
			}
			// Hold every captured projectile in place each tick.
			for (Projectile shot : shots.keySet()) {
				shot.setDeltaMovement(Vec3.ZERO);
				shot.setNoGravity(true);
				shot.syncVelocity = true;
			}
		}, () -> {
			// Skip effects and messages while the server is shutting down.
			boolean running = p.level().getServer().isRunning();
			// A mob not found in this level at the end keeps its tag, and join frees it when it
			// comes back.
			for (UUID id : held) {
				STOPPED.remove(id);
				Entity entity = level.getEntity(id);
				if (entity instanceof Mob mob) {
					release(mob);
					// The spell's effects land on the thaw.
					if (running && mob.isAlive()) {
						EffectGraph.entity(p, mob, s, s.effects(), center, false);
					}
				}
			}
			shots.forEach((shot, paused) -> {
				if (shot.isAlive()) {
					shot.setNoGravity(paused.noGravity());
					shot.setDeltaMovement(paused.motion());
					shot.syncVelocity = true;
				}
			});
			if (running) {
				announce(p, 48, "magicka.legend.time_resume");
				sound(level, center, SoundEvents.BELL_BLOCK, 2, 1);
			}
		});
	}

	/** Unfreezes a mob tagged by time stop. */
	private static void release(Mob mob) {
		// Only mobs carrying the time-stop tag get their AI back, so a mob set without AI by other
		// means stays as it is.
		if (!mob.getPersistentData().getBooleanOr(STOPPED_TAG, false)) {
			return;
		}
		mob.getPersistentData().remove(STOPPED_TAG);
		mob.setNoAi(false);
	}

	/** Frees tagged mobs that join the world without an active time stop holding them. */
	static void join(EntityJoinLevelEvent event) {
		// Server side only. A tagged mob that still belongs to a running time stop stays frozen.
		if (!event.getLevel().isClientSide() && event.getEntity() instanceof Mob mob
				&& !STOPPED.contains(mob.getUUID())) {
			release(mob);
		}
	}

	// shall not pass

	private static void shallNotPass(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		Vec3 forward = flat(p.getLookAngle());
		Vec3 side = new Vec3(-forward.z, 0, forward.x);
		// The wall goes three blocks ahead, or around the caster when self-cast, dropped onto the
		// ground found below when there is any.
		Vec3 center = self ? p.position() : p.position().add(forward.scale(3));
		Vec3 ground = EpicMagic.drop(level, center.add(0, 1.5, 0), 5, p);
		if (ground != null) {
			center = ground;
		}
		// Effectively final copy of the center for the lambdas below.
		Vec3 c = center;
		// A nine-block line across the path, or a ring of radius four around the caster.
		double half = 4.5;
		double ring = 4.0;
		Map<UUID, Integer> cooldown = new HashMap<>();

		for (ServerPlayer viewer : level.players()) {
			// 1024 is 32 squared, so players within 32 blocks see the call with the caster's name.
			if (viewer.distanceToSqr(p) < 1024) {
				viewer.sendOverlayMessage(Component.translatable("magicka.legend.shall_not_pass", p.getDisplayName()));
			}
		}
		sound(level, c, SoundEvents.ANVIL_LAND, 1.5F, 0.5F);
		sound(level, c, SoundEvents.BEACON_ACTIVATE, 1.5F, 1.2F);
		EpicMagic.fx(level, ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF), c.x, c.y + 1, c.z, 1, 0, 0, 0, 0);

		SpellRuntime.repeat(p, Math.max(20, (int) s.number("duration_ticks", 160)), age -> {
			RandomSource random = level.getRandom();
			if (age % 2 == 0) {
				// Rising licks of light make the wall visible.
				for (int i = 0; i < 26; i++) {
					double h = random.nextDouble() * 2.8;
					Vec3 at = self
							? c.add(Math.cos(i * Math.PI * 2 / 26) * ring, h, Math.sin(i * Math.PI * 2 / 26) * ring)
							: c.add(side.scale(-half + half * 2 * i / 25)).add(0, h, 0);
					EpicMagic.fx(level, dust(i % 3 == 0 ? 0xFFD76A : 0xFFFBEF, 1), at.x, at.y, at.z, 1, 0, 0, 0, 0);
					if (i % 6 == 0) {
						EpicMagic.fx(level, ParticleTypes.END_ROD, at.x, at.y, at.z, 0, 0, 0.04, 0, 1);
					}
				}
			}

			for (LivingEntity e : near(p, c, self ? ring + 1.5 : half + 2)) {
				if (!foe(p, e)) {
					continue;
				}
				Vec3 rel = e.position().subtract(c);
				Vec3 push;
				if (self) {
					double d = Math.sqrt(rel.x * rel.x + rel.z * rel.z);
					// Ring: foes more than 5.2 blocks out horizontally are ignored, and the rest
					// are pushed outward from the center.
					if (d > ring + 1.2) {
						continue;
					}
					push = flat(rel);
				} else {
					// Line: only foes within 5 blocks along the wall and 1.2 across it are pushed,
					// always forward, away from the caster.
					if (Math.abs(rel.dot(side)) > half + 0.5 || Math.abs(rel.dot(forward)) > 1.2) {
						continue;
					}
					push = forward;
				}
				// Velocity is set, not added, so foes are moved out rather than thrown.
				e.setDeltaMovement(push.x * 0.9, 0.3, push.z * 0.9);
				e.syncVelocity = true;
				// Effects land at most once per 20 ticks per foe, while the push repeats every
				// tick.
				if (cooldown.getOrDefault(e.getUUID(), -99) <= age) {
					cooldown.put(e.getUUID(), age + 20);
					EffectGraph.entity(p, e, s, s.effects(), c, false);
				}
			}

			// Hostile projectiles crossing the wall are destroyed.
			for (Projectile shot : level.getEntitiesOfClass(Projectile.class,
					new AABB(c, c).inflate(self ? ring + 1 : half + 1, 3, self ? ring + 1 : half + 1))) {
				// Shots from the caster or from an allied living owner pass through.
				if (shot.getOwner() == p || shot.getOwner() instanceof LivingEntity owner && EffectGraph.ally(p, owner)) {
					continue;
				}
				Vec3 rel = shot.position().subtract(c);
				// Ring: a shot counts when its horizontal distance is within one block of radius
				// 4, a band from 3 to 5. Line: it must be inside the wall's length and less than a
				// block across.
				boolean inside = self ? Math.abs(Math.sqrt(rel.x * rel.x + rel.z * rel.z) - ring) < 1.0
						: Math.abs(rel.dot(side)) <= half && Math.abs(rel.dot(forward)) < 1;
				if (inside) {
					EpicMagic.fx(level, ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF), shot.getX(), shot.getY(), shot.getZ(), 1, 0, 0, 0, 0);
					shot.discard();
				}
			}
		});
	}

	/** Whether this mob is charmed by the given player. */
	static boolean charmedBy(LivingEntity e, ServerPlayer p) {
		// An unmapped mob gives null, which never equals the player's UUID, so the answer is
		// false.
		return p.getUUID().equals(CHARMED.get(e.getUUID()));
	}

	/**
	 * Keeps charmed mobs from targeting players or mobs charmed by the same owner, and confused mobs
	 * from targeting players. Other mobs' targeting is never touched.
	 */
	static void target(LivingChangeTargetEvent event) {
		UUID id = event.getEntity().getUUID();
		UUID owner = CHARMED.get(id);
		LivingEntity next = event.getNewAboutToBeSetTarget();
		// Clearing a target (null) is never blocked.
		if (next == null) {
			return;
		}

		// A charmed mob may not target any player or a mob charmed by the same owner; a confused
		// mob is only kept off players.
		if (owner != null && (next instanceof Player || owner.equals(CHARMED.get(next.getUUID())))) {
			event.setCanceled(true);
		} else if (CONFUSED.containsKey(id) && next instanceof Player) {
			event.setCanceled(true);
		}
	}

	// helpers shared by every legend

	static List<JsonObject> graph(SpellDefinition s, String key) {
		// Each element of the array must be a JSON object or Gson throws; an absent key gives an
		// empty list.
		return s.delivery().has(key)
				? s.delivery().getAsJsonArray(key).asList().stream().map(JsonElement::getAsJsonObject).toList()
				: List.of();
	}

	/** The caster's target if it is within range, or null. */
	static LivingEntity aimed(ServerPlayer p, double range) {
		LivingEntity e = SpellRuntime.target(p);
		// Compared as squared distances; a missing target or one out of range gives null.
		return e != null && e.distanceToSqr(p) <= range * range ? e : null;
	}

	static boolean foe(ServerPlayer p, LivingEntity e) {
		// Excludes the caster, dead or spectating entities, anything EffectGraph will not let the
		// caster harm, and allies.
		return e != p && e.isAlive() && !e.isSpectator() && EffectGraph.canHarm(p, e) && !EffectGraph.ally(p, e);
	}

	static List<LivingEntity> near(ServerPlayer p, Vec3 center, double radius) {
		// The box finds candidates and the exact test measures from the center to the nearest
		// point of each bounding box, so large mobs count once their edge is in reach. The caster
		// is not excluded.
		return p.level().getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius),
				e -> e.isAlive() && !e.isSpectator() && e.getBoundingBox().distanceToSqr(center) <= radius * radius);
	}

	/**
	 * Things near a cast point, plus the caster if they are within reach of it.
	 */
	static List<LivingEntity> withCaster(ServerPlayer p, List<LivingEntity> near, Vec3 center, double radius) {
		// Returns the given list unchanged when the caster is already in it or out of reach;
		// otherwise returns a new list with the caster appended.
		if (near.contains(p) || p.getBoundingBox().distanceToSqr(center) > radius * radius) {
			return near;
		}
		ArrayList<LivingEntity> all = new ArrayList<>(near);
		all.add(p);
		return all;
	}

	static List<LivingEntity> segment(ServerPlayer p, Vec3 from, Vec3 to, double width) {
		return p.level().getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(width),
				e -> {
					if (e == p || !e.isAlive() || e.isSpectator()) {
						return false;
					}
					AABB box = e.getBoundingBox().inflate(width);
					// A candidate counts if its box, grown by width, holds the start point or is
					// crossed by the segment. The caster is always excluded.
					return box.contains(from) || box.clip(from, to).isPresent();
				});
	}

	/** Where a line actually ends: the wall it struck, or its full reach. */
	static Vec3 reach(ServerPlayer p, Vec3 from, Vec3 dir, double range) {
		BlockHitResult hit = p.level().clip(new ClipContext(from, from.add(dir.scale(range)),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
		// On a miss the clip result's location is the segment's far end.
		return hit.getLocation();
	}

	static Vec3 flat(Vec3 v) {
		Vec3 f = new Vec3(v.x, 0, v.z);
		// Horizontal unit vector. A nearly vertical input, with horizontal length under 0.01,
		// falls back to +X.
		return f.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : f.normalize();
	}

	static Vec3 side(Vec3 look) {
		// Look crossed with world up gives a horizontal sideways axis; looking straight up or down
		// falls back to +X.
		Vec3 s = look.cross(new Vec3(0, 1, 0));
		return s.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : s.normalize();
	}

	static void line(ServerLevel level, Vec3 from, Vec3 to, double step, ParticleOptions dot) {
		// Point count is distance over step, capped at 200, and both ends are drawn: 10 blocks at
		// step 0.5 gives 21 points. A zero-length line draws a single point.
		int count = (int) Math.min(200, from.distanceTo(to) / step);
		for (int i = 0; i <= count; i++) {
			Vec3 at = count == 0 ? from : from.lerp(to, (double) i / count);
			EpicMagic.fx(level, dot, at.x, at.y, at.z, 1, 0, 0, 0, 0);
		}
	}

	static DustParticleOptions dust(int rgb, float size) {
		// Splits 0xRRGGBB into channels with alpha 1: 0xFF2A2A gives red 1.0 and green and blue
		// 42/255 ≈ 0.16. Size is clamped to 0.01..4.
		return new DustParticleOptions(ARGB.colorFromFloat(1, (rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f, (rgb & 255) / 255f),
				Math.clamp(size, 0.01F, 4));
	}

	static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
		// A null player sends the sound to everyone in range, the caster included, under the
		// players category.
		level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
	}

	static void announce(ServerPlayer p, double radius, String key) {
		for (ServerPlayer viewer : p.level().players()) {
			// Squared comparison against a strictly smaller radius, so a viewer exactly at the
			// radius is left out.
			if (viewer.distanceToSqr(p) < radius * radius) {
				viewer.sendOverlayMessage(Component.translatable(key));
			}
		}
	}

	private LegendMagic() {}
}
