/*
 * Holds the spells that each have their own shape. Each handler announces itself, plays sounds,
 * and then schedules per-tick work through SpellRuntime.repeat, timed or sustain. Lambdas that
 * must keep state between ticks capture local maps, sets or one-element arrays. Foes are picked
 * with LegendMagic.foe, and harm or other outcomes come from EffectGraph.entity applying the
 * spell's effects. Most handlers take a self flag that switches between a form centred on the
 * caster and an aimed form. Among the shared helpers, wave drives igni, aard and axii, charm
 * records mobs in the LegendMagic maps, and portal uses ring and travel on every tick.
 */
package com.zenremex.magicka;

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
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Spells with a shape of their own.
 */
final class LegendArts {

	/**
	 * Only static spell handlers live here, so no instance is ever built.
	 */
	private LegendArts() {
	}

	// -------------------------------------------------------------------------- Fire and thunder

	static void amaterasu(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		// The (int) cast truncates the configured value, and the clamp keeps the burn between 1
		// and 30 seconds: 1000 becomes 600 and 5 becomes 20.
		int ticks = Math.clamp((int) s.number("duration_ticks", 200.0D), 20, 600);
		LegendMagic.announce(p, 24.0D, "magicka.legend.amaterasu");
		LegendMagic.sound(level, p.position(), SoundEvents.FIRECHARGE_USE, 1.0F, 0.4F);

		if (self) {
			// A ring of black fire around the caster scorches whatever crowds it.
			Map<UUID, Integer> scorch = new HashMap<>();
			// The ring runs for half the duration, so the default of 200 gives 100 calls.
			SpellRuntime.repeat(p, ticks / 2, age -> {
				Vec3 c = p.position();
				for (int i = 0; i < 10; i++) { // ring of dark fire drifting around the caster
					// Ten points sit 36 degrees apart on a circle of radius 3, and the whole ring
					// turns 0.2 radians per age.
					double a = age * 0.2D + i * Math.PI * 2.0D / 10.0D;
					EpicMagic.fx(level, LegendMagic.dust(0x0A0A0A, 1.6F),
							c.x + Math.cos(a) * 3.0D, c.y + 0.3D, c.z + Math.sin(a) * 3.0D,
							1, 0.05D, 0.2D, 0.05D, 0.0D);
					if (i % 3 == 0) {
						EpicMagic.fx(level, ParticleTypes.SOUL_FIRE_FLAME,
								c.x + Math.cos(a) * 3.0D, c.y + 0.3D, c.z + Math.sin(a) * 3.0D,
								0, 0, 0.04D, 0, 1.0D);
					}
				}
				for (LivingEntity e : LegendMagic.near(p, c.add(0, 1, 0), 3.0D)) {
					// The scorch map stores the first age at which each foe may be hit again. A
					// missing entry reads as -99, so a first contact always passes. After a hit
					// the foe waits 20 ages, so anyone standing in the ring is ignited and takes
					// the effects once per 20 calls rather than on every call.
					if (LegendMagic.foe(p, e) && scorch.getOrDefault(e.getUUID(), -99) <= age) {
						scorch.put(e.getUUID(), age + 20);
						e.igniteForTicks(40);
						EffectGraph.entity(p, e, s, s.effects(), c, false);
					}
				}
			});
			return;
		}

		// Direct: black fire clings to the first thing seen and leaps on when it falls.
		LivingEntity first = LegendMagic.aimed(p, 32.0D);
		// With nobody aimed at, only a puff of dark dust marks the point the aim struck, and
		// nothing is scheduled.
		if (first == null) {
			Vec3 at = SpellAim.hit(p).getLocation();
			EpicMagic.fx(level, LegendMagic.dust(0x0A0A0A, 1.6F), at.x, at.y + 0.3D, at.z,
					20, 0.3D, 0.3D, 0.3D, 0.0D);
			return;
		}
		// A one-element array lets the repeating lambda swap the burning target for a new one.
		LivingEntity[] burning = {first};
		SpellRuntime.repeat(p, ticks, age -> {
			LivingEntity e = burning[0];
			// Once a leap finds no foe, the slot stays null and the remaining calls do nothing.
			if (e == null) {
				return;
			}
			if (!e.isAlive()) {
				// Leaping on to the nearest foe.
				LivingEntity next = LegendMagic.near(p, e.position(), 4.0D).stream()
						.filter(o -> o != e && LegendMagic.foe(p, o))
						.min(Comparator.comparingDouble(o -> o.distanceToSqr(e)))
						.orElse(null);
				if (next != null) {
					LegendMagic.line(level, e.position().add(0, 1, 0),
							next.getBoundingBox().getCenter(), 0.3D, LegendMagic.dust(0x0A0A0A, 1.4F));
				}
				burning[0] = next;
				return;
			}
			e.igniteForTicks(20); // keep them burning while it lasts
			AABB b = e.getBoundingBox();
			EpicMagic.fx(level, LegendMagic.dust(0x0A0A0A, 1.6F),
					b.getCenter().x, b.minY + b.getYsize() * 0.5D, b.getCenter().z, 6,
					b.getXsize() * 0.4D, b.getYsize() * 0.4D, b.getZsize() * 0.4D, 0.0D);
			EpicMagic.fx(level, ParticleTypes.SOUL_FIRE_FLAME, b.getCenter().x, b.minY + 0.2D,
					b.getCenter().z, 2, b.getXsize() * 0.3D, b.getYsize() * 0.3D,
					b.getZsize() * 0.3D, 0.01D);
			EpicMagic.fx(level, ParticleTypes.LARGE_SMOKE, b.getCenter().x, b.maxY, b.getCenter().z,
					1, 0.2D, 0.1D, 0.2D, 0.01D);
			// The effects land only on ages that are multiples of 20, with the caster's position
			// as their source. Between those ages the target is only kept alight.
			if (age % 20 == 0) {
				EffectGraph.entity(p, e, s, s.effects(), p.position(), false);
			}
		});
	}

	static void mjolnir(ServerPlayer p, SpellDefinition s, boolean self) {
		LegendMagic.announce(p, 24.0D, "magicka.legend.mjolnir");
		if (self) {
			// The hammer falls where the caster stands.
			hammer(p, s, p.position());
			return;
		}
		// The hammer itself: leap at the bidding, and the ground gives the thunder.
		Vec3 look = LegendMagic.flat(p.getLookAngle());
		// The jump uses the flattened look direction scaled by 1.1 across the ground and a fixed
		// upward speed of 1.25. syncVelocity then makes the new motion reach the player's client.
		p.setDeltaMovement(look.x * 1.1D, 1.25D, look.z * 1.1D);
		p.syncVelocity = true;
		LegendMagic.sound(p.level(), p.position(), SoundEvents.TRIDENT_RIPTIDE_3.value(), 1.0F, 0.8F);
		SpellRuntime.sustain(p, age -> {
			p.fallDistance = 0.0D; // no fall damage from the leap
			EpicMagic.fx(p.level(), ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 1.0D,
					p.getZ(), 4, 0.3D, 0.5D, 0.3D, 0.05D);
			// The age > 5 guard stops the hammer from falling on the launch tick, when the caster
			// may still count as on the ground. After 60 ages it falls wherever the caster is.
			if ((age > 5 && (p.onGround() || p.isInWater())) || age > 60) {
				hammer(p, s, p.position());
				return true;
			}
			return false;
		});
	}

	private static void hammer(ServerPlayer p, SpellDefinition s, Vec3 at) {
		ServerLevel level = p.level();
		// The bolt may fail to be created, and it is made visual-only, so all harm comes from the
		// effects applied below.
		LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.MOB_SUMMONED);
		if (bolt != null) {
			bolt.snapTo(at.x, at.y, at.z);
			bolt.setVisualOnly(true);
			level.addFreshEntity(bolt);
		}
		LegendMagic.sound(level, at, SoundEvents.LIGHTNING_BOLT_THUNDER, 2.0F, 1.0F);
		LegendMagic.sound(level, at, SoundEvents.ANVIL_LAND, 1.2F, 0.5F);
		EpicMagic.fx(level, ParticleTypes.EXPLOSION, at.x, at.y + 0.5D, at.z, 3, 1.0D, 0.2D, 1.0D, 0.0D);
		for (int i = 0; i < 40; i++) {
			double a = i * Math.PI * 2.0D / 40.0D;
			EpicMagic.fx(level, ParticleTypes.ELECTRIC_SPARK, at.x + Math.cos(a) * 1.5D, at.y + 0.2D,
					at.z + Math.sin(a) * 1.5D, 0, Math.cos(a), 0.05D, Math.sin(a), 0.5D);
		}
		// Foes are searched around a point one block above the impact, within the configured
		// radius clamped to between 2 and 8 blocks.
		for (LivingEntity e : LegendMagic.near(p, at.add(0, 1, 0), Math.clamp(s.number("radius", 4.0D), 2.0D, 8.0D))) {
			if (LegendMagic.foe(p, e)) {
				EffectGraph.entity(p, e, s, s.effects(), at, false); // the spell's effects carry the blow
			}
		}
	}

	// -------------------------------------------------------------------------- Pulling and holding
	// Things called to the caster, things stopped in the air.

	static void accio(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		LegendMagic.announce(p, 24.0D, "magicka.legend.accio");
		LegendMagic.sound(level, p.position(), SoundEvents.ILLUSIONER_CAST_SPELL, 1.0F, 1.8F);

		// Dropped items and experience orbs count as loot, both for the self sweep and for the
		// extra pickup at the end point.
		Predicate<Entity> loot = e -> e instanceof ItemEntity || e instanceof ExperienceOrb;
		if (self) {
			// Everything loose within reach comes to you at once.
			for (Entity e : level.getEntities(p, p.getBoundingBox().inflate(16.0D), loot)) {
				LegendMagic.line(level, e.position(), p.position().add(0, 1, 0), 0.6D,
						LegendMagic.dust(0xFFD24A, 0.7F));
				fly(p, e);
			}
			return;
		}

		// Otherwise the nearest thing along the line of sight is pulled in.
		Vec3 from = p.getEyePosition();
		Vec3 look = p.getLookAngle();
		Vec3 to = LegendMagic.reach(p, from, look, 40.0D);
		// The candidates come from a box that spans the sight ray, grown by 1. A candidate counts
		// only if the ray actually clips its box grown by 0.3, and the one closest to the eye
		// wins.
		Entity hit = level.getEntities(p, new AABB(from, to).inflate(1.0D),
				e -> e.isAlive() && !e.isSpectator()
						&& (e instanceof LivingEntity || loot.test(e) || e instanceof Projectile)
						&& e.getBoundingBox().inflate(0.3D).clip(from, to).isPresent())
				.stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(from))).orElse(null);

		// The beam ends at the hit entity's centre, or at the end of the reach when nothing was
		// struck.
		Vec3 end = hit != null ? hit.getBoundingBox().getCenter() : to;
		LegendMagic.line(level, from.add(look.scale(0.8D)), end, 0.3D, LegendMagic.dust(0xFFD24A, 1.0F));
		if (hit != null) {
			fly(p, hit);
			if (hit instanceof LivingEntity living && LegendMagic.foe(p, living)) {
				EffectGraph.entity(p, living, s, s.effects(), from, false);
			}
		}
		// And whatever loot lay at the same point comes along for the ride.
		for (Entity e : level.getEntities(p, new AABB(end, end).inflate(2.5D), loot)) {
			if (e != hit) {
				fly(p, e);
			}
		}
	}

	private static void fly(ServerPlayer p, Entity e) {
		// The offset d runs from the entity to the point one block above the caster's feet.
		Vec3 d = p.position().add(0, 1, 0).subtract(e.position());
		// Living things get a firmer lift; loose things follow a gentler arc.
		Vec3 v = e instanceof LivingEntity
				? new Vec3(d.x * 0.18D, Math.clamp(d.y * 0.1D + 0.35D, 0.2D, 1.2D), d.z * 0.18D)
				: new Vec3(d.x * 0.1D, d.y * 0.1D + Math.sqrt(Math.sqrt(d.lengthSqr())) * 0.08D, d.z * 0.1D);
		// The speed is capped at 2.5. A living entity 20 blocks away would get about 3.6, which is
		// scaled back down to 2.5 in the same direction.
		if (v.length() > 2.5D) {
			v = v.normalize().scale(2.5D);
		}
		e.setDeltaMovement(v);
		e.syncVelocity = true;
		if (e instanceof Projectile shot) {
			// Gravity is turned back on for projectiles, so a shot that was held in the air still
			// falls along its arc.
			shot.setNoGravity(false);
		}
		EpicMagic.fx(p.level(), ParticleTypes.ENCHANT, e.getX(), e.getY() + 0.5D, e.getZ(),
				10, 0.3D, 0.3D, 0.3D, 0.5D);
	}

	/**
	 * Holds a projectile's own no-gravity flag from before it was frozen, so that the flag can be
	 * put back later.
	 */
	private record Paused(boolean noGravity) {
	}

	static void infinity(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		// The bubble stands two to six blocks from its maker.
		double radius = Math.clamp(s.number("radius", 3.0D), 2.0D, 6.0D);
		// The projectile map is keyed by object identity, and the flag it keeps is restored when
		// the spell ends.
		Map<Projectile, Paused> held = new IdentityHashMap<>();
		Map<UUID, Integer> pressure = new HashMap<>();
		LegendMagic.announce(p, 24.0D, "magicka.legend.infinity");
		LegendMagic.sound(level, p.position(), SoundEvents.AMETHYST_BLOCK_RESONATE, 1.5F, 0.5F);

		// The bubble lasts between 20 and 400 ticks, with 100 as the default.
		SpellRuntime.timed(p, Math.clamp((int) s.number("duration_ticks", 100.0D), 20, 400), age -> {
			Vec3 c = p.position().add(0, 1, 0);
			RandomSource r = level.getRandom();
			if (age % 3 == 0) { // the membrane
				for (int i = 0; i < 16; i++) {
					// A normalised Gaussian vector points in a random direction, so the 16 dots
					// land spread over the surface of the sphere.
					Vec3 v = new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).normalize().scale(radius);
					EpicMagic.fx(level, LegendMagic.dust(0xB8D8FF, 0.5F),
							c.x + v.x, c.y + v.y, c.z + v.z, 1, 0, 0, 0, 0);
				}
			}
			// The box is one block wider than the radius so that it encloses the sphere, and the
			// distance filter then keeps only shots strictly inside it.
			for (Projectile shot : level.getEntitiesOfClass(Projectile.class,
					new AABB(c, c).inflate(radius + 1.0D),
					e -> e.isAlive() && e.position().distanceToSqr(c) < radius * radius)) {
				// A shot is skipped if it is already held, if the caster fired it, or if a living
				// ally of the caster fired it. Because && binds tighter than ||, the ally test
				// applies only when the owner is living.
				if (held.containsKey(shot) || shot.getOwner() == p
						|| shot.getOwner() instanceof LivingEntity owner && EffectGraph.ally(p, owner)) {
					continue;
				}
				held.put(shot, new Paused(shot.isNoGravity()));
				EpicMagic.fx(level, ParticleTypes.REVERSE_PORTAL, shot.getX(), shot.getY(), shot.getZ(),
						6, 0.1D, 0.1D, 0.1D, 0.02D);
			}
			// Every held shot is stopped again on each call, so a held shot cannot drift away even
			// after it leaves the sphere.
			for (Projectile shot : held.keySet()) { // held, not merely checked
				shot.setDeltaMovement(Vec3.ZERO);
				shot.setNoGravity(true);
				shot.syncVelocity = true;
			}
			// The push-back zone is a fixed 2.2 blocks, however large the bubble radius is.
			for (LivingEntity e : LegendMagic.near(p, c, 2.2D)) { // foes close in are pushed back out
				if (LegendMagic.foe(p, e)) {
					Vec3 out = LegendMagic.flat(e.position().subtract(p.position()));
					e.setDeltaMovement(out.x * 0.5D, 0.05D, out.z * 0.5D);
					e.syncVelocity = true;
					// This follows the same once-per-20-ages gate as the scorch map in amaterasu.
					if (pressure.getOrDefault(e.getUUID(), -99) <= age) {
						pressure.put(e.getUUID(), age + 20);
						EffectGraph.entity(p, e, s, s.effects(), c, false); // the crush costs, every second
					}
				}
			}
		}, () -> held.forEach((shot, paused) -> {
			if (shot.isAlive()) {
				shot.setNoGravity(paused.noGravity());
				shot.syncVelocity = true;
			}
		}));
	}

	// -------------------------------------------------------------------------- Mental
	// Two wills laid against each other, measured in health.

	static void auraScale(ServerPlayer p, SpellDefinition s) {
		ServerLevel level = p.level();
		LivingEntity aimed = LegendMagic.aimed(p, 24.0D);
		// A null or non-mob target fails the pattern test, and so do bosses and non-foes. All of
		// these end with the aura_none message.
		if (!(aimed instanceof Mob mob) || mob.getType().builtInRegistryHolder()
				.is(Tags.EntityTypes.BOSSES) || !LegendMagic.foe(p, mob)) {
			p.sendOverlayMessage(Component.translatable("magicka.legend.aura_none"));
			return;
		}
		// The duel is drawn as a pair of scales overhead.
		Vec3 top = p.position().lerp(mob.position(), 0.5D)
				.add(0, Math.max(p.getBbHeight(), mob.getBbHeight()) + 1.2D, 0);
		Vec3 across = LegendMagic.side(mob.position().subtract(p.position()));
		// Ties go to the caster: a caster with 20 health against a mob with 20 health makes the
		// mob obey.
		boolean obey = mob.getHealth() <= p.getHealth(); // the weaker side yields
		// The heavier pan hangs lower, so the caster's side drops by 0.3 when the mob obeys and
		// rises by 0.3 when it resists.
		Vec3 mine = top.add(across.scale(-0.8D)).add(0, obey ? -0.3D : 0.3D, 0);
		Vec3 theirs = top.add(across.scale(0.8D)).add(0, obey ? 0.3D : -0.3D, 0);
		LegendMagic.line(level, top.add(0, 0.8D, 0), top, 0.15D, LegendMagic.dust(0xFFD24A, 0.8F));
		LegendMagic.line(level, mine, theirs, 0.12D, LegendMagic.dust(0xFFD24A, 0.8F));
		EpicMagic.fx(level, LegendMagic.dust(0xFFE9A8, 1.5F), mine.x, mine.y - 0.2D, mine.z, 8, 0.2D, 0.05D, 0.2D, 0);
		EpicMagic.fx(level, LegendMagic.dust(0x7A4AFF, 1.5F), theirs.x, theirs.y - 0.2D, theirs.z, 8, 0.2D, 0.05D, 0.2D, 0);
		LegendMagic.sound(level, top, SoundEvents.BELL_BLOCK, 1.5F, obey ? 0.8F : 1.4F);
		if (!obey) {
			EffectGraph.entity(p, mob, s, s.effects(), p.position(), false); // a failed attempt still lands the spell
			p.sendOverlayMessage(Component.translatable("magicka.legend.aura_fail"));
			return;
		}
		LegendMagic.announce(p, 24.0D, "magicka.legend.aura_obey");
		// The servant charm lasts between 20 and 6000 ticks, with 600 as the default.
		charm(p, mob, Math.clamp((int) s.number("duration_ticks", 600.0D), 20, 6000), true);
	}

	private static void charm(ServerPlayer p, Mob mob, int ticks, boolean servant) {
		ServerLevel level = p.level();
		UUID id = mob.getUUID();
		// Servants go in the CHARMED map, and mobs confused by axii go in the CONFUSED map.
		Map<UUID, UUID> registry = servant ? LegendMagic.CHARMED : LegendMagic.CONFUSED;
		// A copy of the caster's id marks this charm, so only the newest charm's end clears the entry.
		UUID mark = new UUID(p.getUUID().getMostSignificantBits(), p.getUUID().getLeastSignificantBits());
		registry.put(id, mark);
		// Clearing the current target lets the first retarget pass below pick a new one.
		mob.setTarget(null);
		SpellRuntime.timed(p, ticks, age -> {
			if (!mob.isAlive()) {
				return;
			}
			// Every fifth age the target is checked and replaced if it is missing, dead, the mob
			// itself, a player, or, for a servant, not a foe of the caster. The replacement is the
			// nearest living non-player Enemy within 14 blocks. A servant is further limited to
			// the caster's foes, while a confused mob may pick any Enemy.
			if (age % 5 == 0) {
				LivingEntity t = mob.getTarget();
				if (t == null || !t.isAlive() || t == mob || t instanceof Player || servant && !LegendMagic.foe(p, t)) {
					t = level.getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(14.0D),
							e -> e != mob && e.isAlive() && e instanceof Enemy && !(e instanceof Player)
									&& (!servant || LegendMagic.foe(p, e))).stream()
							.min(Comparator.comparingDouble(e -> e.distanceToSqr(mob))).orElse(null);
					mob.setTarget(t);
				}
				// A servant with no foe to face comes home instead of freezing in place.
				if (servant && t == null && mob.distanceToSqr(p) > 25.0D) {
					mob.getNavigation().moveTo(p, 1.2D);
				}
			}
			if (age % 10 == 0) {
				EpicMagic.fx(level, LegendMagic.dust(servant ? 0xFFD24A : 0x9FFFE0, 0.9F),
						mob.getX(), mob.getY() + mob.getBbHeight() + 0.4D, mob.getZ(), 4, 0.25D, 0.1D, 0.25D, 0);
			}
		}, () -> {
			// Removed only if this charm still owns the entry, so a newer charm, by this caster or
			// someone else, survives this one ending.
			if (registry.get(id) == mark) {
				registry.remove(id);
			}
			if (mob.isAlive()) {
				mob.setTarget(null); // let go, let fight as before
			}
		});
	}

	// -------------------------------------------------------------------------- Storms and waves

	static void judradjim(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		Vec3 at = self ? p.position() : EpicMagic.focus(p);
		double radius = Math.clamp(s.number("radius", 4.0D), 2.0D, 8.0D);
		// The repeat runs for charge + 10 ages. Ages below 30 build up the storm, age 30 strikes,
		// and the remaining ages return at once.
		int charge = 30; // the storm gathers for a moment before it falls
		LegendMagic.announce(p, 32.0D, "magicka.legend.judradjim");
		SpellRuntime.repeat(p, charge + 10, age -> {
			RandomSource r = level.getRandom();
			if (age < charge) {
				// Storm clouds gather overhead.
				for (int i = 0; i < 10; i++) {
					double a = age * 0.15D + i * Math.PI * 2.0D / 10.0D;
					// Cloud puffs fall between 1 and 1 + radius blocks from the centre, 11 blocks
					// up.
					double d = 1.0D + r.nextDouble() * radius;
					EpicMagic.fx(level, ParticleTypes.LARGE_SMOKE,
							at.x + Math.cos(a) * d, at.y + 11.0D, at.z + Math.sin(a) * d, 1, 0.2D, 0.2D, 0.2D, 0.0D);
				}
				if (age % 3 == 0) {
					EpicMagic.fx(level, ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 10.5D, at.z,
							6, radius * 0.6D, 0.3D, radius * 0.6D, 0.1D);
				}
				if (age % 2 == 0) { // the circle marks where it will fall
					for (int i = 0; i < 24; i++) {
						double a = i * Math.PI * 2.0D / 24.0D;
						EpicMagic.fx(level, LegendMagic.dust(0xAFC8FF, 1.0F),
								at.x + Math.cos(a) * radius, at.y + 0.15D, at.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
					}
				}
				if (age % 10 == 0) {
					LegendMagic.sound(level, at, SoundEvents.LIGHTNING_BOLT_THUNDER, 1.0F, 1.6F);
				}
				return;
			}
			if (age != charge) {
				return; // nothing more after the strike
			}
			// Bolt 0 lands at the centre, and bolts 1 and 2 land 1.5 blocks out at 120 and 240
			// degrees.
			for (int i = 0; i < 3; i++) { // one bolt at the centre, two beside it
				LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.MOB_SUMMONED);
				if (bolt != null) {
					double a = i * Math.PI * 2.0D / 3.0D;
					bolt.snapTo(at.x + (i == 0 ? 0 : Math.cos(a) * 1.5D), at.y,
							at.z + (i == 0 ? 0 : Math.sin(a) * 1.5D));
					bolt.setVisualOnly(true);
					level.addFreshEntity(bolt);
				}
			}
			LegendMagic.sound(level, at, SoundEvents.LIGHTNING_BOLT_THUNDER, 4.0F, 0.7F);
			LegendMagic.sound(level, at, SoundEvents.LIGHTNING_BOLT_IMPACT, 2.0F, 0.8F);
			EpicMagic.fx(level, ColorParticleOption.create(ParticleTypes.FLASH, -1),
					at.x, at.y + 1.0D, at.z, 2, 0, 0, 0, 0);
			EpicMagic.fx(level, ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 0.5D, at.z,
					80, radius * 0.5D, 0.5D, radius * 0.5D, 0.4D);
			for (LivingEntity e : LegendMagic.near(p, at.add(0, 1, 0), radius)) {
				if (LegendMagic.foe(p, e)) {
					EffectGraph.entity(p, e, s, s.effects(), at, false);
				}
			}
		});
	}

	private static boolean inCone(Vec3 o, Vec3 dir, Vec3 point, double cos, boolean everywhere) {
		Vec3 to = point.subtract(o);
		// A point within one block of the origin counts as inside, because its direction is too
		// short to normalise reliably. Otherwise it is inside when the cosine between its
		// direction and dir is at least cos; for a 30 degree half-angle that cosine is 0.866.
		return everywhere || to.lengthSqr() < 1.0D || to.normalize().dot(dir) >= cos;
	}

	/**
	 * Shared front for the short-range gouts of fire, wind and sign: a cone that grows, sweeps
	 * whatever stands before it, and asks the caller what each touch means.
	 */
	private static void wave(ServerPlayer p, SpellDefinition s, boolean touchAll, double degrees,
			BiConsumer<Vec3, Double> fx, BiConsumer<LivingEntity, Vec3> hit) {
		// The cone starts 0.3 blocks below the eyes.
		Vec3 o = p.getEyePosition().add(0, -0.3D, 0);
		Vec3 dir = p.getLookAngle();
		// The reach is clamped to between 3 and 16 blocks, with 7 as the default.
		double length = Math.clamp(s.number("radius", 7.0D), 3.0D, 16.0D);
		double cos = Math.cos(Math.toRadians(degrees));
		Set<UUID> touched = new HashSet<>();
		SpellRuntime.repeat(p, 6, age -> {
			// For ages 0 to 5 and a reach of 7, the front grows to 1.17, 2.33, 3.5, 4.67, 5.83 and
			// then 7 blocks.
			double r = length * (age + 1) / 6.0D;
			RandomSource random = p.level().getRandom();
			for (int i = 0; i < 24; i++) { // the front itself, matter of the spell's own kind
				// In the all-round form the vertical part is squashed to 0.3, which flattens the
				// front into a disc around the caster.
				Vec3 v = new Vec3(random.nextGaussian(), random.nextGaussian() * (touchAll ? 0.3D : 1.0D),
						random.nextGaussian()).normalize();
				if (!touchAll) {
					// Otherwise the random direction is bent towards the look, and any point that
					// falls outside the cone is dropped, so fewer than 24 points may be drawn.
					v = dir.add(v.scale(0.6D)).normalize();
					if (v.dot(dir) < cos) {
						continue;
					}
				}
				fx.accept(o.add(v.scale(r)), r);
			}
			for (LivingEntity e : LegendMagic.near(p, o, r)) {
				Vec3 c = e.getBoundingBox().getCenter();
				// The touched set lets each foe be hit at most once per cast, even though the
				// growing front sweeps over it on several calls.
				if (LegendMagic.foe(p, e) && !touched.contains(e.getUUID()) && inCone(o, dir, c, cos, touchAll)) {
					touched.add(e.getUUID());
					// The push direction runs from the origin to the foe's centre, and falls back
					// to the look direction when the two nearly coincide.
					hit.accept(e, c.subtract(o).lengthSqr() < 0.01D ? dir : c.subtract(o).normalize());
				}
			}
		});
	}

	static void igni(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		LegendMagic.announce(p, 24.0D, "magicka.legend.igni");
		LegendMagic.sound(level, p.position(), SoundEvents.BLAZE_SHOOT, 1.2F, 0.8F);
		LegendMagic.sound(level, p.position(), SoundEvents.FIRECHARGE_USE, 1.0F, 0.7F);
		// Igni uses a 30 degree half-angle, and with self set the fire spreads all round the
		// caster.
		wave(p, s, self, 30.0D, (at, r) -> EpicMagic.fx(level, ParticleTypes.FLAME,
				at.x, at.y, at.z, 1, 0.1D, 0.1D, 0.1D, 0.02D), (e, dir) -> {
			EffectGraph.entity(p, e, s, s.effects(), p.position(), false);
			e.igniteForSeconds(4.0F);
		});
	}

	static void aard(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		// The budget allows at most 24 successful shatters for the whole cast, spread over the up
		// to 144 front points.
		int[] budget = {24};
		LegendMagic.announce(p, 24.0D, "magicka.legend.aard");
		LegendMagic.sound(level, p.position(), SoundEvents.ENDER_DRAGON_FLAP, 1.5F, 1.4F);
		LegendMagic.sound(level, p.position(), SoundEvents.PLAYER_ATTACK_SWEEP, 1.5F, 0.6F);
		wave(p, s, self, 35.0D, (at, r) -> {
			EpicMagic.fx(level, ParticleTypes.CLOUD, at.x, at.y, at.z, 0, 0, 0, 0, 0);
			// Brittle things give way along its edge; the budget keeps it an effect, not a demolition.
			if (budget[0] > 0 && WorldMagic.shatterWeak(p, BlockPos.containing(at), 0.6F)) {
				budget[0]--;
			}
		}, (e, dir) -> {
			EffectGraph.entity(p, e, s, s.effects(), p.position(), false); // the spell's effects, then a shove
			// The shove is 1.5 across the ground along the hit direction, plus 0.4 upward.
			e.push(dir.x * 1.5D, 0.4D, dir.z * 1.5D);
			e.syncVelocity = true;
		});
	}

	// -------------------------------------------------------------------------- Self
	// A shield of absorption that strikes back at whoever breaks into it.

	static void quen(ServerPlayer p, SpellDefinition s) {
		ServerLevel level = p.level();
		// The shield lasts between 20 and 2400 ticks, with 400 as the default.
		int ticks = Math.clamp((int) s.number("duration_ticks", 400.0D), 20, 2400);
		// Amplifier 1 is Absorption II.
		p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, ticks, 1)); // the shield itself
		// The absorption value from the previous call is kept here, so that each call can detect a
		// drop in it.
		float[] last = {p.getAbsorptionAmount()};
		int[] ready = {0}; // retaliation cooldown
		LegendMagic.announce(p, 24.0D, "magicka.legend.quen");
		LegendMagic.sound(level, p.position(), SoundEvents.ARMOR_EQUIP_GOLD.value(), 1.5F, 0.8F);
		SpellRuntime.sustain(p, age -> {
			float now = p.getAbsorptionAmount();
			// A drop of more than 0.01 since the previous call counts as a blow. Once a strike
			// back has fired, ready holds further retaliation off for 10 ages.
			if (now < last[0] - 0.01F && age >= ready[0]) { // the shield just took a blow
				LivingEntity attacker = p.getLastHurtByMob();
				// 64 is 8 blocks squared, so only a foe that hurt the caster and stands within 8
				// blocks is struck back.
				if (attacker != null && attacker.distanceToSqr(p) < 64.0D && LegendMagic.foe(p, attacker)) {
					ready[0] = age + 10;
					SpellVfx.cue(p, s, SpellVfx.ARC, p.position().add(0, 1, 0), attacker.getBoundingBox().getCenter(), 0.15D, 8);
					EffectGraph.entity(p, attacker, s, s.effects(), p.position(), false);
					LegendMagic.sound(level, attacker.position(), SoundEvents.LIGHTNING_BOLT_IMPACT, 0.8F, 1.6F);
				}
			}
			// This update runs on every call, whether or not anything was struck back, so each
			// comparison looks at one call's change only.
			last[0] = now;
			if (age % 3 == 0) { // the shield hums around its wearer
				for (int i = 0; i < 10; i++) {
					double a = age * 0.1D + i * Math.PI * 2.0D / 10.0D;
					EpicMagic.fx(level, LegendMagic.dust(0xFFB547, 0.8F),
							p.getX() + Math.cos(a) * 1.1D, p.getY() + 0.3D + (i % 3) * 0.7D, p.getZ() + Math.sin(a) * 1.1D,
							1, 0, 0, 0, 0);
				}
			}
			// The shield holds while some absorption remains and the effect is still present.
			if (now > 0.0F && p.hasEffect(MobEffects.ABSORPTION)) {
				return false;
			}
			p.removeEffect(MobEffects.ABSORPTION); // the shield breaks once absorption or the effect runs out
			EpicMagic.fx(level, LegendMagic.dust(0xFFB547, 1.2F), p.getX(), p.getY() + 1.0D, p.getZ(),
					30, 0.6D, 0.8D, 0.6D, 0.0D);
			LegendMagic.sound(level, p.position(), SoundEvents.SHIELD_BREAK.value(), 1.0F, 1.2F);
			return true;
		});
	}

	// -------------------------------------------------------------------------- Axii
	// A sweep that turns struck enemies against their own kind for a while.

	static void axii(ServerPlayer p, SpellDefinition s) {
		ServerLevel level = p.level();
		// The confusion lasts between 20 and 1200 ticks, with 160 as the default.
		int ticks = Math.clamp((int) s.number("duration_ticks", 160.0D), 20, 1200);
		LegendMagic.announce(p, 24.0D, "magicka.legend.axii");
		LegendMagic.sound(level, p.position(), SoundEvents.ILLUSIONER_PREPARE_MIRROR, 1.2F, 1.2F);
		// Axii has no all-round form: the cone is fixed at 25 degrees.
		wave(p, s, false, 25.0D, (at, r) -> EpicMagic.fx(level, LegendMagic.dust(0x9FFFE0, 0.8F),
				at.x, at.y, at.z, 1, 0, 0, 0, 0), (e, dir) -> {
			EffectGraph.entity(p, e, s, s.effects(), p.position(), false);
			// Every foe hit by the wave takes the effects, but only non-boss mobs that are also
			// Enemy get confused.
			if (e instanceof Mob mob && e instanceof Enemy
					&& !mob.getType().builtInRegistryHolder()
							.is(Tags.EntityTypes.BOSSES)) {
				charm(p, mob, ticks, false);
			}
		});
	}

	// -------------------------------------------------------------------------- Yrden
	// A circle on the ground: it slows foes inside it and the projectiles they fire.

	static void yrden(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		Vec3 center = self ? p.position() : EpicMagic.focus(p);
		double radius = Math.clamp(s.number("radius", 4.0D), 2.0D, 10.0D);
		LegendMagic.announce(p, 24.0D, "magicka.legend.yrden");
		LegendMagic.sound(level, center, SoundEvents.ENCHANTMENT_TABLE_USE, 1.5F, 0.6F);
		// The circle lasts at least 20 ticks, with 240 as the default.
		SpellRuntime.repeat(p, Math.max(20, (int) s.number("duration_ticks", 240.0D)), age -> {
			if (age % 2 == 0) {
				for (int i = 0; i < 32; i++) {
					double a = i * Math.PI * 2.0D / 32.0D;
					EpicMagic.fx(level, LegendMagic.dust(0xB57BFF, 1.0F),
							center.x + Math.cos(a) * radius, center.y + 0.15D, center.z + Math.sin(a) * radius, 1, 0, 0, 0, 0);
				}
				for (int k = 0; k < 3; k++) { // the rune ribs
					double a = age * 0.05D + k * Math.PI * 2.0D / 3.0D;
					Vec3 rune = center.add(Math.cos(a) * radius, 0.15D, Math.sin(a) * radius);
					LegendMagic.line(level, rune, rune.add(0, 1.2D, 0), 0.2D, LegendMagic.dust(0xD9B8FF, 0.8F));
				}
			}
			// The circle is drawn on every other age, but the foes and projectiles are handled
			// only on every fifth age.
			if (age % 5 != 0) {
				return;
			}
			for (LivingEntity e : LegendMagic.near(p, center, radius)) {
				if (LegendMagic.foe(p, e)) {
					// The 15-tick Slowness III and glowing outlast the 5-age gap between
					// refreshes, so a foe stays slowed and lit for as long as it stays inside.
					e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 15, 2));
					e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 15, 0));
					if (age % 20 == 0) {
						EffectGraph.entity(p, e, s, s.effects(), center, false);
					}
				}
			}
			// The box covers the radius across the ground and 3 blocks up and down. Each pass
			// halves the speed of shots fired by foes.
			for (Projectile shot : level.getEntitiesOfClass(Projectile.class, new AABB(center, center).inflate(radius, 3, radius))) {
				if (shot.getOwner() instanceof LivingEntity owner && LegendMagic.foe(p, owner)) {
					shot.setDeltaMovement(shot.getDeltaMovement().scale(0.5D));
					shot.syncVelocity = true;
				}
			}
		});
	}

	// -------------------------------------------------------------------------- Portal
	// Two rings of fire: what steps into one comes out of the other.

	static void portal(ServerPlayer p, SpellDefinition s, boolean self) {
		ServerLevel level = p.level();
		Vec3 fwd = LegendMagic.flat(p.getLookAngle());
		// This vector lies along the ground at right angles to the facing, and the rings are drawn
		// in the upright plane it spans.
		Vec3 across = new Vec3(-fwd.z, 0, fwd.x);
		// The entry ring stands 2.5 blocks ahead of the caster, with its centre 1.1 blocks above
		// the ground.
		Vec3 a = p.position().add(fwd.scale(2.5D)).add(0, 1.1D, 0);
		// With self set, the far ring leads home. Otherwise it opens at the point the caster aims
		// at.
		Vec3 b = (self ? home(p) : destination(p)).add(0, 1.1D, 0);
		Map<UUID, Integer> cooldown = new HashMap<>();
		// The caster's entry blocks them until age 10, since travel skips any entity whose stored
		// age is still ahead.
		cooldown.put(p.getUUID(), 10); // the caster doesn't pass through the moment the ring opens
		LegendMagic.sound(level, a, SoundEvents.BEACON_ACTIVATE, 1.2F, 1.6F);
		LegendMagic.sound(level, a, SoundEvents.FIRECHARGE_USE, 1.0F, 1.2F);
		SpellRuntime.repeat(p, Math.max(20, (int) s.number("duration_ticks", 240.0D)), age -> {
			ring(level, a, fwd, across, age);
			ring(level, b, fwd, across, age);
			// Each exit sits 1.3 blocks past its ring, and 1.3 squared is 1.69, which is outside
			// the 1.44 pickup range. Arrivals therefore do not stand in the other gate, and the
			// shared cooldown also guards against bouncing back.
			travel(p, s, a, b.add(fwd.scale(1.3D)), cooldown, age);
			travel(p, s, b, a.subtract(fwd.scale(1.3D)), cooldown, age);
		});
	}

	private static Vec3 destination(ServerPlayer p) {
		BlockHitResult hit = SpellAim.hit(p);
		Vec3 at = hit.getLocation();
		// After a hit on a wall or an underside, the point steps 1.2 blocks out along the face
		// normal, so the search below starts in open space.
		if (hit.getType() != HitResult.Type.MISS && hit.getDirection() != Direction.UP) {
			at = at.add(Vec3.atLowerCornerOf(hit.getDirection().getUnitVec3i()).scale(1.2D));
		}
		// The ground search reaches 320 blocks when the aim hit nothing and 64 when it hit a
		// block. If no ground is found, the raw point is used.
		Vec3 ground = EpicMagic.drop(p.level(), at.add(0, 0.5D, 0), hit.getType() == HitResult.Type.MISS ? 320.0D : 64.0D, p);
		return ground != null ? ground : at;
	}

	private static Vec3 home(ServerPlayer p) {
		ServerLevel level = p.level();
		ServerPlayer.RespawnConfig respawn = p.getRespawnConfig();
		BlockPos bed = respawn == null ? null : respawn.respawnData().pos();
		// The bed position is used only when it is in the caster's current dimension. Otherwise
		// the destination is the top surface at the level's spawn point.
		if (bed != null && respawn.respawnData().dimension() == level.dimension()) {
			return Vec3.atBottomCenterOf(bed).add(0, 0.6D, 0);
		}
		return Vec3.atBottomCenterOf(level.getHeightmapPos(
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, level.getRespawnData().pos()));
	}

	private static void ring(ServerLevel level, Vec3 c, Vec3 fwd, Vec3 across, int age) {
		// The ring is drawn only on even ages.
		if (age % 2 != 0) {
			return;
		}
		for (int i = 0; i < 24; i++) { // gold and flame around the rim
			double t = age * 0.12D + i * Math.PI * 2.0D / 24.0D;
			// The rim is an ellipse 1.2 blocks wide and 1.4 blocks tall that turns 0.12 radians
			// per age.
			Vec3 at = c.add(across.scale(Math.cos(t) * 1.2D)).add(0, Math.sin(t) * 1.4D, 0);
			EpicMagic.fx(level, LegendMagic.dust(i % 4 == 0 ? 0xFFE28A : 0xFF9A2E, 1.0F),
					at.x, at.y, at.z, 1, 0, 0, 0, 0);
			if (i % 6 == 0) {
				// The motion arguments follow the derivative of the rim point, so the flames move
				// along the rim.
				EpicMagic.fx(level, ParticleTypes.SMALL_FLAME, at.x, at.y, at.z, 0,
						-Math.sin(t) * across.x * 0.1D, Math.cos(t) * 0.1D, -Math.sin(t) * across.z * 0.1D, 1.0D);
			}
		}
		EpicMagic.fx(level, LegendMagic.dust(0xFFD28A, 0.5F), c.x, c.y, c.z,
				4, across.x * 0.6D + fwd.x * 0.05D, 0.7D, across.z * 0.6D + fwd.z * 0.05D, 0);
	}

	private static void travel(ServerPlayer p, SpellDefinition s, Vec3 gate, Vec3 exit, Map<UUID, Integer> cooldown, int age) {
		ServerLevel level = p.level();
		// Everything near the gate's centre passes; the caster is added if the search missed them.
		List<Entity> passing = new ArrayList<>(level.getEntities((Entity) null, new AABB(gate, gate).inflate(1.5D),
				e -> e.isAlive() && !e.isSpectator() && !e.isPassenger()
						&& e.getBoundingBox().getCenter().distanceToSqr(gate) < 1.44D));
		if (!passing.contains(p) && p.isAlive() && p.getBoundingBox().getCenter().distanceToSqr(gate) < 1.44D) {
			passing.add(p);
		}
		for (Entity e : passing) {
			// One map serves both gates, and each pass blocks that entity from either gate for 30
			// ages.
			if (cooldown.getOrDefault(e.getUUID(), -99) > age) {
				continue;
			}
			cooldown.put(e.getUUID(), age + 30);
			// Lowering the point by half the entity's height puts the centre of its box at the
			// exit point.
			Vec3 to = exit.add(0, -e.getBbHeight() / 2.0F, 0);
			if (e instanceof ServerPlayer player) {
				// Players go through ServerPlayer.teleportTo with an empty relative set and their
				// current rotation. Other entities use the plain teleport.
				player.teleportTo(level, to.x, to.y, to.z, Set.<net.minecraft.world.entity.Relative>of(), player.getYRot(), player.getXRot(), false);
			} else {
				e.teleportTo(to.x, to.y, to.z);
			}
			e.fallDistance = 0.0D;
			e.syncVelocity = true;
			if (e instanceof LivingEntity living) {
				// Every living traveller, the caster and allies included, receives the spell's
				// effects with the entry gate as their source.
				EffectGraph.entity(p, living, s, s.effects(), gate, false);
			}
			LegendMagic.sound(level, to, SoundEvents.ENDERMAN_TELEPORT, 0.8F, 1.2F);
			EpicMagic.fx(level, ParticleTypes.FLAME, to.x, to.y + e.getBbHeight() / 2.0F, to.z, 12, 0.3D, 0.5D, 0.3D, 0.05D);
		}
	}
}
