/*
 * Runs the server side of spell casting: cast picks a delivery from the spell's self mode or
 * shape, clamps the aim point to a reach, and then either applies effects at once (impact, beam,
 * lightning) or registers a ticking Active runtime such as a projectile, zone, delay or tesla
 * coil. Every runtime enters through add, which caps the total and the per-caster count, records
 * the caster in OWNERS and the level in LEVELS, and queues the runtime in PENDING. The level tick
 * handler moves PENDING into ACTIVE before stepping, so a runtime created during a pass first
 * steps on a later tick event. That handler disposes and removes each runtime whose tick returns
 * true or whose caster is gone or has changed level. Logout and server stop dispose the affected
 * runtimes and clear the shared static maps.
 */
package com.zenremex.magicka;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class SpellRuntime {
	/**
	 * A unit of ongoing work owned by a caster: tick returns true when it is finished, dispose
	 * runs when it leaves the lists (finished, caster lost, logout, server stop, or refused by
	 * add), and charge lets a chain mark it.
	 */
	private interface Active {
		ServerPlayer caster();

		/**
		 * Called at most once per level tick, only while the caster is alive, not removed and in
		 * the runtime's level; returning true ends the runtime.
		 */
		boolean tick();

		default void dispose() {
		}

		/**
		 * Receives a chain's start point and range so that nearby runtimes can react; here only
		 * projectiles override it.
		 */
		default void charge(Vec3 point, double radius) {
		}
	}

	/**
	 * ACTIVE is stepped by the level tick, while PENDING collects runtimes added in the meantime,
	 * including from inside a tick, so ACTIVE is never changed while its iterator is in use.
	 */
	private static final List<Active> ACTIVE = new ArrayList<>(), PENDING = new ArrayList<>();
	/**
	 * Last known ServerPlayer for each caster UUID, filled by add and cast so owner can resolve a
	 * caster missing from the player list; entries drop when the player is removed or logs out.
	 */
	private static final Map<UUID, ServerPlayer> OWNERS = new HashMap<>();
	/**
	 * Level each runtime was created in, keyed by object identity; the tick handler steps a
	 * runtime only during its own level's tick.
	 */
	private static final Map<Active, ServerLevel> LEVELS = new IdentityHashMap<>();

	/**
	 * Reach returned for spells not limited by fire; cast still clamps the aim point to it.
	 */
	private static final double UNLIMITED = 4096;

	/**
	 * Refused runtimes are disposed at once, so a timed end action or a stand discard still
	 * happens; 2048 caps every caster together, MAX_RUNTIME a single caster.
	 */
	private static boolean add(Active value) {
		// Example: with MAX_RUNTIME at 8 and a caster already owning 8 runtimes across both lists,
		// a ninth is disposed and false is returned.
		if (ACTIVE.size() + PENDING.size() >= 2048 || Stream.concat(ACTIVE.stream(), PENDING.stream())
				.filter(a -> a.caster().getUUID().equals(value.caster().getUUID())).count() >= MagicConfig.MAX_RUNTIME
						.get()) {
			value.dispose();
			return false;
		}

		// The level is read from the caster now, so the runtime belongs to the level the caster
		// stood in when it was added.
		OWNERS.put(value.caster().getUUID(), value.caster());
		LEVELS.put(value, value.caster().level());
		return PENDING.add(value);
	}

	/**
	 * Prefers the live player from the server list and falls back to the cached instance; returns
	 * null unless that player is in the given level and not removed.
	 */
	public static ServerPlayer owner(ServerLevel level, UUID id) {
		var player = level.getServer().getPlayerList().getPlayer(id);
		if (player == null)
			player = OWNERS.get(id);
		return player == null || player.level() != level || player.isRemoved() ? null : player;
	}

	/**
	 * CASTER and CASTER_FEET both give the feet position, CASTER_FRONT a point 0.7 blocks ahead of
	 * the eyes, and any other mode the point SpellAim reports as hit.
	 */
	public static Vec3 origin(Player caster, OriginMode mode) {
		var eye = caster.getEyePosition();
		var look = caster.getLookAngle();

		return switch (mode) {
		case CASTER, CASTER_FEET ->
			caster.position();
		case CASTER_FRONT -> eye.add(look.scale(0.7));
		default -> SpellAim.hit(caster).getLocation();
		};
	}

	/**
	 * True when the element is present and no other element has a strictly higher count; ties
	 * lead, so a formula with fire 2 and earth 2 is led by both.
	 */
	private static boolean leads(SpellDefinition s, Element element) {
		var f = s.formula();
		var count = f.count(element);
		if (count == 0)
			return false;

		for (var other : Element.values())
			if (other != element && f.count(other) > count)
				return false;

		return true;
	}

	/**
	 * Only fire-led spells without meteor or lobbed delivery are limited. Example: fire count 2 on
	 * a projectile with fire power 1 gives (3 + 6) * 2 * 1 = 18 blocks; the result stays between 4
	 * and 64.
	 */
	static double reach(ServerPlayer p, SpellDefinition s) {
		if (!leads(s, Element.FIRE) || s.delivery().has("meteor") || s.delivery().has("lobbed"))
			return UNLIMITED;

		boolean thrown = s.shape() == SpellShape.PROJECTILE || s.shape() == SpellShape.BURST_PROJECTILE;
		return Math.clamp((3 + 3 * s.formula().fire()) * (thrown ? 2 : 1)
				* MagicStats.power(p, MagicStats.Stat.FIRE), 4D, 64D);
	}

	/**
	 * Projectile blocks per tick: the spell's speed (default 0.8), doubled when earth leads and
	 * kept within 0.1 to 4, so an earth-led spell with the default speed moves 1.6.
	 */
	private static double speed(SpellDefinition s) {
		return Math.clamp(s.number("speed", 0.8) * (leads(s, Element.EARTH) ? 2 : 1), 0.1, 4);
	}

	/**
	 * Downward change in velocity per tick; earth-led spells fall at a quarter of the configured
	 * gravity.
	 */
	private static double gravity(SpellDefinition s) {
		return s.number("gravity", 0) * (leads(s, Element.EARTH) ? 0.25 : 1);
	}

	/**
	 * The box query finds candidates in a cube; the filter keeps bodies whose bounding box lies
	 * within the radius, which drops the cube's corners and counts large bodies whose edge is
	 * close.
	 */
	private static List<LivingEntity> near(ServerPlayer p, Vec3 point, double radius) {
		return p.level().getEntitiesOfClass(LivingEntity.class, new AABB(point, point).inflate(radius),
				e -> e.isAlive() && !e.isSpectator() && e.getBoundingBox().distanceToSqr(point) <= radius * radius);
	}

	/**
	 * Asks SpellAim for an entity at the aimed hit location; callers handle a null result.
	 */
	static LivingEntity target(ServerPlayer p) {
		return SpellAim.entity(p, SpellAim.hit(p).getLocation());
	}

	/**
	 * Sets the construction manager's instantBuilds flag for this cast only; the finally resets it
	 * even if the cast throws, so later casts do not inherit it.
	 */
	public static void cast(ServerPlayer p, SpellDefinition s, boolean self, boolean instant) {
		MagicConstructionManager.instantBuilds = instant;
		try {
			cast(p, s, self);
		} finally {
			MagicConstructionManager.instantBuilds = false;
		}
	}

	/**
	 * Repeated pulses of beam, spray and chain go straight to their effects and skip the sounds,
	 * swing and aim handling of a full cast; other shapes fall back to a full non-self cast.
	 */
	static void pulse(ServerPlayer p, SpellDefinition s) {
		switch (s.shape()) {
		case BEAM ->
			beam(p, s, false);
		case SPRAY ->
			beam(p, s, true);
		case CHAIN ->
			lightning(p, s);
		default ->
			cast(p, s, false);
		}
	}

	/**
	 * Full cast path: records the caster, plays sounds and the swing, resolves the aim point, lets
	 * LegendMagic take the spell, handles self casts by selfMode, and otherwise dispatches on
	 * shape with the point clamped to reach.
	 */
	public static void cast(ServerPlayer p, SpellDefinition s, boolean self) {
		OWNERS.put(p.getUUID(), p);
		p.level().playSound(null, p.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.6F, 1.1F);
		// Formulas of five or more elements get two extra sounds.
		if (s.formula().size() >= 5) {
			p.level().playSound(null, p.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.7F,
					1.3F);
			p.level().playSound(null, p.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.8F,
					0.7F);
		}
		p.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
		var point = origin(p, s.origin());
		// For aimed origins, an entity under the crosshair replaces the hit point with its feet
		// position.
		if (s.origin() != OriginMode.CASTER && s.origin() != OriginMode.CASTER_FEET
				&& s.origin() != OriginMode.CASTER_FRONT) {
			var aimed = target(p);
			if (aimed != null)
				point = aimed.position();
		}

		// Spells handled by LegendMagic still get the sounds and swing above but skip all handling
		// below.
		if (LegendMagic.handles(s, self)) {
			LegendMagic.cast(p, s, self);
			return;
		}

		// Self casts skip the reach clamp and the shape switch and center on the caster's
		// position; unknown self modes apply the self effects to the caster and to the world.
		if (self) {
			switch (s.selfMode()) {
			case "nova":
				impact(p, s, p.position(), s.number("radius", 3), true, true);
				break;
			case "zone":
				zone(p, s, p.position(), (int) s.number("duration_ticks", 160), s.number("radius", 3), true, false);
				break;
			case "construct":
				EffectGraph.entity(p, p, s, s.selfEffects(), p.position(), true);
				MagicConstructionManager.start(p, s, true, p.position());
				break;
			case "summon":
				summon(p, s, p.position(), true);
				break;
			case "dash":
				dash(p, s);
				break;
			case "meteor":
				meteor(p, s, p.position(), true);
				break;
			default: {
				EffectGraph.entity(p, p, s, s.selfEffects(), p.position(), true);
				EffectGraph.world(p, s, s.selfEffects(), p.position(), true, true);
				break;
			}
			}

			return;
		}

		// An aim point farther than reach from the eyes is moved onto the look line at exactly
		// reach; with reach 18 and a hit 30 blocks away, the point lands 18 blocks ahead.
		var reach = reach(p, s);
		if (point.distanceToSqr(p.getEyePosition()) > reach * reach)
			point = p.getEyePosition().add(p.getLookAngle().scale(reach));

		// Construction shapes and meteor delivery are checked before the shape switch, so they
		// override it.
		if (s.shape().construction()) {
			MagicConstructionManager.start(p, s, false, point);
			return;
		}

		if (s.delivery().has("meteor")) {
			meteor(p, s, point, false);
			return;
		}

		switch (s.shape()) {
		case BEAM ->
			beam(p, s, false);
		case SPRAY ->
			beam(p, s, true);
		case CHAIN ->
			lightning(p, s);
		case PROJECTILE, BURST_PROJECTILE ->
			fan(p, s);
		case TARGETED_EXPLOSION ->
			impact(p, s, point, s.number("radius", 3), false, true);
		case TARGETED_ZONE ->
			zone(p, s, point, (int) s.number("duration_ticks", 160), s.number("radius", 3), false, false);
		case NOVA ->
			impact(p, s, p.position(), s.number("radius", 3), false, true);
		// The victim is checked against reach separately because target uses the unclamped aim;
		// world effects still land at the clamped point when no victim qualifies.
		case DIRECT_TARGET -> {
			var victim = target(p);
			if (victim != null && victim.distanceToSqr(p.getEyePosition()) <= reach * reach) {
				point = victim.position();
				EffectGraph.entity(p, victim, s, s.effects(), p.position(), false);
			}

			EffectGraph.world(p, s, s.effects(), point, false, true);
		}
		case DASH ->
			dash(p, s);
		case SUMMON_OBJECT ->
			summon(p, s, point, false);
		case MINE ->
			zone(p, s, point, (int) s.number("duration_ticks", 200), s.number("radius", 3), false, true);
		// Every shape needs a branch here; an unlisted one throws rather than doing nothing.
		default ->
			throw new IllegalStateException("Unhandled shape " + s.shape());
		}
	}

	/**
	 * Unloaded positions are skipped. The dust color comes from the formula's first element, split
	 * from a packed red-green-blue int into channels; SpellVfx then receives half the count, at
	 * least 3.
	 */
	static void particles(ServerPlayer p, SpellDefinition s, Vec3 point, int count, double spread) {
		if (!p.level().hasChunkAt(BlockPos.containing(point)))
			return;

		var dust = s.formula().elements().getFirst().color;
		p.level().sendParticles(new DustParticleOptions(ARGB.colorFromFloat(1, (dust >> 16 & 255) / 255F,
				(dust >> 8 & 255) / 255F, (dust & 255) / 255F), 1.1F), point.x, point.y, point.z, count,
				spread, spread, spread, 0.02);

		SpellVfx.particles(p, s, point, Math.max(3, count / 2), spread);
	}

	/**
	 * Radius is kept within 0.4 to 32. Entity effects run for each body in range, skipping the
	 * caster unless self, followed by world effects, particles scaled to the radius, an impact cue
	 * and a sound; spawn passes through to the world effects.
	 */
	public static void impact(ServerPlayer p, SpellDefinition s, Vec3 point, double radius, boolean self,
			boolean spawn) {
		radius = Math.clamp(radius, 0.4, 32);
		var graph = self ? s.selfEffects() : s.effects();
		for (var e : near(p, point, radius)) {
			if (e == p && !self)
				continue;
			EffectGraph.entity(p, e, s, graph, point, self);
		}

		EffectGraph.world(p, s, graph, point, self, spawn);
		particles(p, s, point, 18, radius / 3);
		SpellVfx.cue(p, s, SpellVfx.IMPACT, point, point, radius, 12);
		SpellVfx.sound(p, s, point, true);
	}

	/**
	 * The beam stops at the nearer of reach and the aimed hit distance, then is clipped against
	 * block colliders along the look line, so it ends at the first solid block.
	 */
	private static Vec3 beamEnd(ServerPlayer p, double reach) {
		var from = p.getEyePosition();
		var range = Math.min(reach, from.distanceTo(SpellAim.hit(p).getLocation()));

		return p.level().clip(new ClipContext(from, from.add(p.getLookAngle().scale(range)),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).getLocation();
	}

	private static List<LivingEntity> along(ServerPlayer p, Vec3 from, Vec3 end, boolean spray) {
		var look = end.subtract(from).normalize();
		var length = from.distanceTo(end);
		// Gather candidates in 8-block boxes along the line.
		var candidates = new HashSet<LivingEntity>();
		for (var d = 0D; d < length + 0.5; d += 8)
			candidates.addAll(p.level().getEntitiesOfClass(LivingEntity.class, new AABB(from.add(look.scale(d)),
					from.add(look.scale(Math.min(length + 0.5, d + 8)))).inflate(spray ? 4 : 1)));

		// A body counts when its projected distance along the line lies between the start and just
		// past the end, its side offset is within the grace width, and a block clip to its center
		// misses, so walls shield bodies.
		var hits = new ArrayList<LivingEntity>();
		for (var e : candidates) {
			if (e == p || !e.isAlive() || e.isSpectator())
				continue;

			var to = e.getBoundingBox().getCenter().subtract(from);
			var at = to.dot(look);
			if (at < 0 || at > length + 0.4)
				continue;

			// Spray widens with distance, 0.5 plus 0.3 per block and capped at 3, so at 5 blocks a
			// body may sit 2 blocks off the line; a beam allows 0.65 plus half the body width.
			var grace = spray ? Math.min(3D, 0.5 + at * 0.3) : 0.65 + e.getBbWidth() * 0.5;
			if (to.subtract(look.scale(at)).length() > grace)
				continue;

			if (p.level().clip(new ClipContext(from, e.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, p)).getType() == HitResult.Type.MISS)
				hits.add(e);
		}

		// Nearest first, so callers taking the first element get the closest body.
		hits.sort(java.util.Comparator.comparingDouble((LivingEntity e) -> e.distanceToSqr(from)));
		return hits;
	}

	/**
	 * Runs the first segment from the eyes, then bounces off blocks while ricochets and leftover
	 * reach remain; the shared struck set limits each body to one dose of entity effects per cast
	 * across all segments.
	 */
	private static void beam(ServerPlayer p, SpellDefinition s, boolean spray) {
		var from = p.getEyePosition();
		var look = p.getLookAngle();
		var end = beamEnd(p, reach(p, s));
		var struck = new HashSet<LivingEntity>();

		segment(p, s, spray, from, end, struck);

		// Ricochet. A fixed cap keeps a single cast bounded.
		var left = reach(p, s) - from.distanceTo(end);
		// Ricochet is kept within 0 to 3, and bouncing also stops once a block or less of reach is
		// left. Example: reach 18 with a 10-block first segment leaves 8 blocks for the next.
		for (var bounce = Math.clamp((int) s.number("ricochet", 0), 0, 3); bounce > 0 && left > 1; bounce--) {
			// A short probe straddling the end finds the face that was hit; if it reports no
			// block, as when the beam ended in open air at reach, bouncing stops.
			var hit = p.level().clip(new ClipContext(end.subtract(look.scale(0.05)), end.add(look.scale(0.3)),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
			if (hit.getType() != HitResult.Type.BLOCK)
				break;

			look = reflect(look, hit.getDirection());
			// Starting 0.05 off the face keeps the next clip from hitting the same block at once.
			from = hit.getLocation().add(look.scale(0.05));
			end = p.level()
					.clip(new ClipContext(from, from.add(look.scale(left)), ClipContext.Block.COLLIDER,
							ClipContext.Fluid.NONE, p))
					.getLocation();
			left -= from.distanceTo(end);
			segment(p, s, spray, from, end, struck);
		}
	}

	private static void segment(ServerPlayer p, SpellDefinition s, boolean spray, Vec3 from, Vec3 end,
			Set<LivingEntity> struck) {
		var look = end.subtract(from).normalize();
		SpellVfx.cue(p, s, spray ? SpellVfx.SPRAY : SpellVfx.BEAM, from, end, spray ? 1.5 : s.number("beam_width", 0.15), 10);
		// Particle steps are at least 0.8 blocks and grow with length, so one segment emits at
		// most about 64 points.
		for (var d = 0.5; d < from.distanceTo(end); d += Math.max(0.8, from.distanceTo(end) / 64))
			particles(p, s, from.add(look.scale(d)), spray ? 3 : 1, spray ? d * 0.12 : 0.04);

		var burst = s.number("end_burst", 0);
		for (var e : along(p, from, end, spray)) {
			// Bodies struck earlier in this cast are skipped; with an end burst, any body within
			// burst radius of the end is left to the burst's own impact so it is not affected
			// twice.
			if (!struck.add(e) || burst > 0 && e.getBoundingBox().distanceToSqr(end) <= burst * burst)
				continue;
			EffectGraph.entity(p, e, s, s.effects(), from, false);
		}

		// Burst lands where this segment ends.
		if (burst > 0)
			impact(p, s, end, burst, false, true);
		else
			EffectGraph.world(p, s, s.effects(), end, false, true);
	}

	/** Reflects a direction off a face, the geometry a bounce needs. */
	static Vec3 reflect(Vec3 v, Direction face) {
		// Mirrors across the face normal by subtracting twice the normal component. Example: (1,
		// -1, 0) off an UP face becomes (1, 1, 0).
		var n = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
		return v.subtract(n.scale(2 * v.dot(n)));
	}

	/**
	 * Nearest harmable living entity for a homing shot, with a
	 * forward bias so it does not snap onto something directly behind.
	 */
	static LivingEntity seek(ServerPlayer p, Vec3 position, Vec3 velocity, double range) {
		var heading = velocity.normalize();
		// Only bodies whose direction from the shot has a dot product above 0.3 with the heading
		// qualify, about 72 degrees either side of straight ahead; the closest of those wins.
		return near(p, position, range).stream().filter(e -> e != p && EffectGraph.canHarm(p, e))
				.filter(e -> e.getBoundingBox().getCenter().subtract(position).normalize().dot(heading) > 0.3)
				.min(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(position)))
				.orElse(null);
	}

	/** Entities the current bolt already struck, skipped by the chain it starts. */
	private static Set<UUID> chainSkip = Set.of();

	/**
	 * Without pierce the bolt strikes only the aimed entity, or else the first body along the
	 * line; with pierce it strikes every body along the line and is drawn to the full end.
	 */
	private static void lightning(ServerPlayer p, SpellDefinition s) {
		var eye = p.getEyePosition();
		// The arc is drawn from a point near the hand, 0.6 ahead of the eyes and 0.3 below them.
		var hand = eye.add(p.getLookAngle().scale(0.6)).add(0, -0.3, 0);
		var end = beamEnd(p, reach(p, s));
		var pierce = s.delivery().has("pierce");
		var struck = along(p, eye, end, false);
		var aimed = target(p);
		if (!pierce)
			struck = aimed != null && aimed != p ? List.of(aimed) : struck.stream().limit(1).toList();

		var tip = struck.isEmpty() || pierce ? end : struck.getFirst().getBoundingBox().getCenter();

		var width = s.number("beam_width", 0.14);
		var length = hand.distanceTo(tip);
		SpellVfx.cue(p, s, SpellVfx.ARC, hand, tip, width, 10);
		SpellVfx.cue(p, s, SpellVfx.ARC, hand, tip, width * 0.6, 6);
		for (var d = 0.5; d < length; d += 1.2) {
			var at = hand.add(tip.subtract(hand).scale(d / length));
			p.level().sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 2, 0.08, 0.08, 0.08, 0.02);
		}

		for (var e : struck)
			EffectGraph.entity(p, e, s, s.effects(), hand, false);

		// The arc chains from the last body struck, or from the bolt's
		// tip when it found nothing.
		var chainFrom = struck.isEmpty() ? tip : struck.getLast().getBoundingBox().getCenter();
		// Any chain run while the world effects execute sees these UUIDs through chainSkip; the
		// finally restores the empty set, so later chains start fresh even if the effects throw.
		chainSkip = struck.stream().map(Entity::getUUID).collect(Collectors.toSet());
		try {
			EffectGraph.world(p, s, s.effects(), chainFrom, false, true);
		} finally {
			chainSkip = Set.of();
		}
		p.level().playSound(null, tip.x, tip.y, tip.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS,
				0.7F, 1.5F);
	}

	/**
	 * A tesla coil: every interval an arc leaves the construction's top block
	 * for the nearest harmable things within range, until the duration ends
	 * or the construction is gone.
	 */
	static void tesla(ServerPlayer p, SpellDefinition s, java.util.UUID construction) {
		add(new Active() {
			int age;

			@Override
			public ServerPlayer caster() {
				return p;
			}

			@Override
			public boolean tick() {
				// Duration is kept within 20 to 72000 ticks (default 600), and the interval has a
				// floor of 10, so with defaults the coil fires on ages 20, 40 and so on up to 600.
				if (++age > Math.clamp((int) s.number("duration_ticks", 600), 20, 72000))
					return true;

				if (age % Math.max(10, (int) s.number("interval_ticks", 20)) != 0)
					return false;

				var level = p.level();
				// The structure is looked up at every firing; once the manager no longer knows it,
				// the coil ends.
				var c = com.zenremex.magicka.MagicConstructionManager.get(level).structure(construction);
				if (c == null)
					return true;

				// Fire from the highest loaded block of this construction.
				var top = c.blocks.stream().filter(b -> level.hasChunkAt(b)
						&& level.getBlockEntity(b) instanceof com.zenremex.magicka.MagicBlocks.MagicBlockEntity d
						&& d.construction.equals(construction))
						.max(java.util.Comparator.comparingInt(net.minecraft.core.Vec3i::getY));
				// If no block of the construction is loaded and still carries its entity, the coil
				// ends.
				if (top.isEmpty())
					return true;

				// Arcs start 0.6 above the center of the top block.
				var from = net.minecraft.world.phys.Vec3.atCenterOf(top.get()).add(0, 0.6, 0);
				// Targets must be harmable and in clear line of sight; they are taken nearest
				// first, at most targets of them (1 to 64, default 3).
				var victims = near(p, from, s.number("radius", 8)).stream()
						.filter(e -> e != p && EffectGraph.canHarm(p, e))
						.filter(e -> level.clip(new ClipContext(from, e.getBoundingBox().getCenter(),
								ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p))
								.getType() == HitResult.Type.MISS)
						.sorted(java.util.Comparator.comparingDouble(e -> e.distanceToSqr(from)))
						.limit(Math.clamp((int) s.number("targets", 3), 1, 64)).toList();
				level.sendParticles(ParticleTypes.ELECTRIC_SPARK, from.x, from.y, from.z, 6, 0.25, 0.25, 0.25, 0.05);
				for (var e : victims) {
					SpellVfx.cue(p, s, SpellVfx.ARC, from, e.getBoundingBox().getCenter(), 0.14, 10);
					EffectGraph.entity(p, e, s, s.effects(), from, false);
				}

				if (!victims.isEmpty())
					level.playSound(null, from.x, from.y, from.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.5F, 1.8F);

				return false;
			}
		});
	}

	/**
	 * Spreads between 1 and 7 projectiles 12 degrees apart about the vertical axis around the look
	 * direction; with fan 3 the angles are -12, 0 and 12.
	 */
	private static void fan(ServerPlayer p, SpellDefinition s) {
		var count = Math.clamp((int) s.number("fan", 1), 1, 7);
		var look = p.getLookAngle();
		var start = p.getEyePosition().add(look.scale(0.7));
		for (var i = 0; i < count; i++) {
			var angle = (i - (count - 1) / 2D) * 12;
			projectile(p, s, start, look.yRot((float) Math.toRadians(angle)), false);
		}
	}

	/**
	 * A server-side spell projectile, stepped each tick until it hits
	 * something, leaves loaded chunks or runs out of reach.
	 */
	public static void projectile(ServerPlayer p, SpellDefinition s, Vec3 start, Vec3 direction, boolean self) {
		add(new Active() {
			// Velocity is the normalized direction scaled to speed, so the shot moves speed blocks
			// per tick.
			Vec3 position = start, velocity = direction.normalize().scale(speed(s));
			// Bounces are kept within 0 to 4.
			int age, bounces = Math.clamp((int) s.number("bounce", 0), 0, 4);
			boolean charged;

			@Override
			public ServerPlayer caster() {
				return p;
			}

			@Override
			public void charge(Vec3 point, double radius) {
				if (s.delivery().has("volatile") && position.distanceToSqr(point) < radius * radius)
					charged = true;
			}

			// Reach and fall are computed once, when the shot is created.
			final double reach = reach(p, s), fall = gravity(s);
			final boolean homing = s.delivery().has("homing");
			double travelled;

			@Override
			public boolean tick() {
				// After 12000 ticks, in an unloaded chunk or outside build height, the shot simply
				// ends without a burst.
				if (++age > 12000 || !p.level().hasChunkAt(BlockPos.containing(position))
						|| p.level().isOutsideBuildHeight(BlockPos.containing(position)))
					return true;

				// Turn the heading a quarter of the way toward the prey.
				if (homing && age > 3) {
					var prey = seek(p, position, velocity, 12);
					if (prey != null) {
						var speed = velocity.length();
						velocity = velocity.normalize().scale(0.75).add(
								prey.getBoundingBox().getCenter().subtract(position).normalize().scale(0.25))
								.normalize().scale(speed);
					}
				}

				var next = position.add(velocity);
				// An unloaded next position also ends the shot without a burst.
				if (!p.level().hasChunkAt(BlockPos.containing(next)))
					return true;

				var hit = p.level().clip(new ClipContext(position, next, ClipContext.Block.COLLIDER,
						ClipContext.Fluid.NONE, p));
				var end = hit.getLocation();
				LivingEntity victim = null;
				// Swept through the whole step; the nearest hit, body or block, wins.
				var distance = position.distanceToSqr(end);
				for (var e : p.level().getEntitiesOfClass(LivingEntity.class,
						new AABB(position, end).inflate(0.5),
						e -> e != p && e.isAlive() && !e.isSpectator())) {
					// Bodies are hit with 0.3 blocks of padding, and the <= comparison lets a body
					// win a tie with the block.
					var intercept = e.getBoundingBox().inflate(0.3).clip(position, end);
					if (intercept.isPresent() && position.distanceToSqr(intercept.get()) <= distance) {
						distance = position.distanceToSqr(intercept.get());
						end = intercept.get();
						victim = e;
					}
				}

				// The orb cue is sent every other tick and spans this step plus one more velocity;
				// its width grows with earth count, or else with formula size, so earth 2 gives
				// 0.35 + 0.34 = 0.69.
				if (age % 2 == 1)
					SpellVfx.cue(p, s, SpellVfx.ORB, position, end.add(velocity),
							s.formula().earth() > 0 ? 0.35 + s.formula().earth() * 0.17 : 0.22 + s.formula().size() * 0.07,
							2);
				SpellRuntime.particles(p, s, end, 5, 0.12);
				// Volatile shots burst once 80 ticks old or once charged, even in mid-air.
				var volatileBurst = s.delivery().has("volatile") && (age >= 80 || charged);

				// travelled counts distance up to the hit or step end, so reach is measured along
				// the real path, bounces included.
				travelled += position.distanceTo(end);

				// Block first: check bounce
				if (victim == null && bounces > 0 && hit.getType() == HitResult.Type.BLOCK
						&& travelled < reach && !volatileBurst) {
					// A bounce spends a charge, keeps 85% of speed, restarts just off the face and
					// skips the burst.
					bounces--;
					velocity = reflect(velocity, hit.getDirection()).scale(0.85);
					position = end.add(velocity.normalize().scale(0.05));
					SpellRuntime.particles(p, s, end, 8, 0.2);
					return false;
				}

				// A free step moves to next, adds gravity, and scales velocity by 0.8 for each
				// slow zone in ACTIVE containing the new position, so overlapping zones compound.
				if (victim == null && hit.getType() == HitResult.Type.MISS && !volatileBurst
						&& travelled < reach) {
					position = next;
					velocity = velocity.add(0, -fall, 0);
					for (var a : ACTIVE)
						if (a instanceof Zone z && z.slow && z.point.distanceToSqr(position) < z.radius * z.radius)
							velocity = velocity.scale(0.8);
					return false;
				}

				// The burst waits delay_ticks when the spell sets it.
				var impactPoint = end;
				// The burst uses burst_radius (default 2) for burst projectiles, meteor, shards or
				// a volatile burst, otherwise a 0.8 contact impact; hot_zone adds an 80-tick zone
				// of radius 2, and shards add up to 6 small impacts on a 1.7-block ring 0.4 up.
				java.lang.Runnable explode = () -> {
					SpellRuntime.impact(p, s, impactPoint,
							s.shape() == SpellShape.BURST_PROJECTILE || s.delivery().has("meteor")
									|| s.delivery().has("shards") || volatileBurst ? s.number("burst_radius", 2) : 0.8,
							self, true);
					if (s.delivery().has("hot_zone"))
						SpellRuntime.zone(p, s, impactPoint, 80, 2, self, false);
					var shards = Math.min(6, (int) s.number("shards", 0));
					for (var i = 0; i < shards; i++) {
						var a = Math.PI * 2 * i / shards;
						SpellRuntime.impact(p, s, impactPoint.add(Math.cos(a) * 1.7, 0.4, Math.sin(a) * 1.7), 0.6,
								self, false);
					}
				};
				// A delayed burst runs as a separate delay runtime lasting 1 to 1200 ticks, which
				// counts against the caster's runtime limit; the shot itself ends here either way.
				var wait = (int) s.number("delay_ticks", 0);
				if (wait > 0)
					SpellRuntime.delay(p, wait, explode);
				else
					explode.run();

				return true;
			}
		});
	}

	/**
	 * A field at a point that lives for remaining ticks; it can follow the caster, slow
	 * projectiles, act as a mine, wet bodies or apply the spell's effects on an interval. A null
	 * spell marks a plain wet zone, and stand names a summoned body the field must not affect.
	 */
	private static final class Zone implements Active {
		final ServerPlayer p;
		final SpellDefinition s;
		Vec3 point;
		final double radius;
		final boolean self, mine, wet, slow;
		int remaining, age;
		LivingEntity stand;

		Zone(ServerPlayer p, SpellDefinition s, Vec3 point, int ticks, double radius, boolean self, boolean mine,
				boolean wet) {
			this.p = p;
			this.s = s;
			this.point = point;
			// Lifetime is kept within 1 to 72000 ticks and radius within 0.5 to 32.
			this.remaining = Math.clamp(ticks, 1, 72000);
			this.radius = Math.clamp(radius, 0.5, 32);
			this.self = self;
			this.mine = mine;
			this.wet = wet;
			// slow needs a spell, so wet zones, which have none, never slow projectiles.
			this.slow = s != null && s.delivery().has("slow_projectiles");
		}

		@Override
		public ServerPlayer caster() {
			return p;
		}

		@Override
		public boolean tick() {
			// remaining drops below zero only after its count of ticks, so setting it to 0
			// elsewhere ends the zone on its next tick.
			if (--remaining < 0 || !p.level().hasChunkAt(BlockPos.containing(point)))
				return true;

			// Following fields drift toward the caster rather than snapping.
			if (s != null && !mine && s.delivery().has("follow") && point.distanceToSqr(p.position()) > 2.25)
				point = point.add(p.position().subtract(point).normalize().scale(0.08));

			// Drag applies every tick.
			if (slow)
				for (var projectile : p.level().getEntitiesOfClass(Projectile.class,
						new AABB(point, point).inflate(radius)))
					projectile.setDeltaMovement(projectile.getDeltaMovement().scale(0.8));

			// Everything below runs on ages 0, 10, 20 and so on, since age is tested before it is
			// incremented.
			if (age++ % 10 != 0)
				return false;

			SpellVfx.cue(p, s, mine ? SpellVfx.MINE : SpellVfx.ZONE, point, point, radius, Math.min(12, remaining + 1));
			if (s != null)
				SpellRuntime.particles(p, s, point, 6, radius * 0.5);
			else
				p.level().sendParticles(ParticleTypes.SPLASH, point.x, point.y + 0.05, point.z, 8, radius * 0.5, 0.02,
						radius * 0.5, 0);

			// A stand's field leaves its own stand alone.
			var victims = SpellRuntime.near(p, point, radius).stream().filter(e -> e != stand).toList();
			// A mine arms from its third pulse, 20 ticks after placement, and detonates once on
			// any harmable body other than the caster, ending the zone.
			if (mine) {
				if (age > 20 && victims.stream().anyMatch(e -> e != p && EffectGraph.canHarm(p, e))) {
					SpellRuntime.impact(p, s, point, radius, self, true);
					return true;
				}

				return false;
			}

			// Wet zones refresh WET for 60 ticks on everything inside every 10 ticks and never
			// apply spell effects.
			if (wet) {
				for (var e : victims)
					MagicStatuses.apply(e, MagicStatuses.Status.WET, 60, 1);

				return false;
			}

			// Effects apply every interval_ticks, at most every 10 ticks.
			var interval = Math.max(10, (int) s.number("interval_ticks", 20));
			// age is one past the pulse tick here, so with interval 20 effects land on ticks 0, 20
			// and 40, and with 15 only on ticks that are multiples of both 10 and 15, i.e. 0, 30
			// and 60.
			if ((age - 1) % interval != 0)
				return false;

			// heal_weakest narrows the victims to the single ally with the lowest health fraction.
			var weakest = s.delivery().has("heal_weakest");
			if (weakest)
				victims = victims.stream().filter(e -> EffectGraph.ally(p, e))
						.sorted(java.util.Comparator.comparingDouble(e -> e.getHealth() / e.getMaxHealth()))
						.limit(1).toList();

			for (var e : victims) {
				// Outward effects skip the caster unless the formula has life.
				if (e == p && !self && s.formula().life() <= 0)
					continue;
				EffectGraph.entity(p, e, s, self ? s.selfEffects() : s.effects(), point, self);
			}

			EffectGraph.world(p, s, self ? s.selfEffects() : s.effects(), point, self, false);
			return false;
		}
	}

	/**
	 * ice_surface freezes the ground first; the zone then starts as a normal spell zone.
	 */
	public static void zone(ServerPlayer p, SpellDefinition s, Vec3 point, int ticks, double radius, boolean self,
			boolean mine) {
		if (s.delivery().has("ice_surface"))
			freezeSurface(p, point, radius);
		add(new Zone(p, s, point, ticks, radius, self, mine, false));
	}

	/** Wets the ground at a point, or extends this caster's wet zone already there. */
	public static void wetZone(ServerPlayer p, Vec3 point, double radius, int ticks) {
		for (var a : java.util.stream.Stream.concat(ACTIVE.stream(), PENDING.stream()).toList())
			if (a instanceof Zone z && z.wet && z.p == p && z.point.distanceToSqr(point) < 1) {
				z.remaining = Math.max(z.remaining, ticks);
				return;
			}
		add(new Zone(p, null, point, ticks, radius, false, false, true));
	}

	/** Ends wet zones touching the area and freezes their surface into ice. */
	public static void freezeWetZones(ServerPlayer p, Vec3 point, double radius) {
		for (var a : java.util.stream.Stream.concat(ACTIVE.stream(), PENDING.stream()).toList())
			if (a instanceof Zone z && z.wet && z.p.level() == p.level()
					&& z.point.distanceToSqr(point) < Math.pow(radius + z.radius, 2)) {
				// Setting remaining to 0 makes the zone end on its next tick.
				z.remaining = 0;
				freezeSurface(p, z.point, z.radius);
			}
	}

	/** Turns water inside the radius into magic ice and places ice where it can elsewhere. */
	static void freezeSurface(ServerPlayer p, Vec3 point, double radius) {
		var center = BlockPos.containing(point);
		// One id groups all ice placed by this call.
		var id = java.util.UUID.randomUUID();
		var budget = 0;
		// Cost tracks what is actually frozen, not what is scanned.
		var r = (int) Math.ceil(radius);
		// The limit is about 1.5 times the disc area, at most 2048; radius 3 gives (int)(28.27 *
		// 1.5) = 42 blocks.
		var limit = Math.min(2048, (int) (Math.PI * radius * radius * 1.5));
		// Scans a square from one block below to one above, and the squared-distance test keeps
		// only cells within a sphere of the radius around the center.
		for (var pos : BlockPos.betweenClosed(center.offset(-r, -1, -r), center.offset(r, 1, r))) {
			if (pos.distSqr(center) > radius * radius || budget >= limit)
				continue;

			var cell = pos.immutable();
			var state = p.level().getBlockState(cell);
			// Water is swapped for magic ice that records the caster, the group id and an expiry
			// of game time plus ICE_LIFE; other cells go through the placement rules.
			if (state.is(net.minecraft.world.level.block.Blocks.WATER)
					&& WorldMagic.replace(p, cell, MagicBlocks.ICE.get().defaultBlockState())) {
				if (p.level().getBlockEntity(cell) instanceof MagicBlocks.MagicBlockEntity data)
					data.initialize(p.getUUID(), id, cell, p.level().getGameTime() + MagicConfig.ICE_LIFE.get(), true);
				budget++;
			} else if (WorldPlacement.placeBlock(p, cell, MagicBlocks.ICE.get().defaultBlockState(), id, cell,
					false, false, null))
				budget++;
		}
	}

	/**
	 * Each jump picks the nearest unseen harmable body from the current point, favoring WET bodies
	 * by halving their squared distance, then continues from that body's center; count is kept
	 * within 0 to 128.
	 */
	public static void chain(ServerPlayer p, SpellDefinition s, Vec3 point, int count, double range, float amount) {
		// Charge every runtime in this level near the chain's start.
		java.util.stream.Stream.concat(ACTIVE.stream(), PENDING.stream())
				.filter(a -> LEVELS.get(a) == p.level())
				.forEach(a -> a.charge(point, range));
		// seen starts with the bodies the triggering bolt struck and the caster, so the chain
		// never jumps to either.
		var seen = new java.util.HashSet<>(chainSkip);
		seen.add(p.getUUID());
		var current = point;
		for (var i = 0; i < Math.clamp(count, 0, 128); i++) {
			var from = current;
			// A jump from within a wet or conductive zone of this level, inside its radius plus
			// one, gets 1.5 times range; range stays within 1 to 48.
			var conductive = java.util.stream.Stream.concat(ACTIVE.stream(), PENDING.stream())
					.anyMatch(a -> a instanceof Zone z && LEVELS.get(z) == p.level() && (
							(z.wet || z.s != null && z.s.delivery().has("conductive"))
							&& z.point.distanceToSqr(from) < Math.pow(z.radius + 1, 2)));
			var jumpRange = Math.clamp(range * (conductive ? 1.5 : 1), 1, 48);
			// WET bodies get another 1.5 times range. Example: range 8 near a wet zone gives 12,
			// and a WET body qualifies up to 18, which the search box of 1.5 times jumpRange
			// (capped at 72) covers.
			var victim = near(p, from, Math.min(72D, jumpRange * 1.5)).stream()
					.filter(e -> !seen.contains(e.getUUID()) && EffectGraph.canHarm(p, e))
					.filter(e -> e.distanceToSqr(from) <= Math.pow(
							jumpRange * (MagicStatuses.has(e, MagicStatuses.Status.WET) ? 1.5 : 1), 2))
					.min(java.util.Comparator
							.comparingDouble((LivingEntity e) -> e.distanceToSqr(from)
									/ (MagicStatuses.has(e, MagicStatuses.Status.WET) ? 2 : 1)))
					.orElse(null);
			if (victim == null)
				break;

			current = victim.getBoundingBox().getCenter();
			seen.add(victim.getUUID());
			SpellVfx.cue(p, s, SpellVfx.ARC, from, current, 0.12, 10);
			// WET doubles damage, and players take the PLAYER_DAMAGE factor on top.
			var damage = amount * (MagicStatuses.has(victim, MagicStatuses.Status.WET) ? 2 : 1);
			if (victim instanceof Player)
				damage *= MagicConfig.PLAYER_DAMAGE.get().floatValue();
			com.zenremex.magicka.enemy.MagicEnemies.hurt(victim,
					p.damageSources().indirectMagic(p, p), damage, p, s, false);
			com.zenremex.magicka.MagicStatuses.charge(victim, 40);
		}
	}

	/** Runs a step every tick until it returns true. */
	static void sustain(ServerPlayer p, IntPredicate step) {
		add(new Active() {
			int age;

			@Override
			public ServerPlayer caster() {
				return p;
			}

			@Override
			public boolean tick() {
				// The step receives the age starting from 0.
				return step.test(age++);
			}
		});
	}

	/** Runs a step once per tick for the given number of ticks. */
	static void repeat(ServerPlayer p, int ticks, IntConsumer step) {
		add(new Active() {
			int age;

			@Override
			public ServerPlayer caster() {
				return p;
			}

			@Override
			public boolean tick() {
				// With ticks 3 the step sees 0, 1 and 2; ticks of 0 or less still run it once.
				step.accept(age);
				return ++age >= ticks;
			}
		});
	}

	/** Repeats over a span, then runs the end action once when disposed. */
	static void timed(ServerPlayer p, int ticks, IntConsumer step, java.lang.Runnable end) {
		add(new Active() {
			int age;
			boolean done;

			@Override
			public ServerPlayer caster() {
				return p;
			}

			@Override
			public boolean tick() {
				step.accept(age);
				return ++age >= ticks;
			}

			@Override
			public void dispose() {
				// done stops a second run if dispose is called again; end also runs when the
				// caster is lost or add refuses the runtime.
				if (!done) {
					done = true;
					end.run();
				}
			}
		});
	}

	public static void delay(ServerPlayer p, int ticks, java.lang.Runnable action) {
		add(new Active() {
			// Waits 1 to 1200 ticks; with ticks 1 the action runs on the first tick.
			int remaining = Math.clamp(ticks, 1, 1200);

			@Override
			public ServerPlayer caster() {
				return p;
			}

			@Override
			public boolean tick() {
				if (--remaining <= 0) {
					action.run();
					return true;
				}
				return false;
			}
		});
	}

	private static void meteor(ServerPlayer p, SpellDefinition s, Vec3 point, boolean self) {
		// The telegraph lasts the delay plus 12 ticks; the projectile then drops from 10 blocks
		// above the point straight down at the spell's speed.
		SpellVfx.cue(p, s, SpellVfx.TELEGRAPH, point, point, s.number("radius", 3), (int) s.number("delay_ticks", 12) + 12);
		particles(p, s, point, 24, 1.3);
		delay(p, (int) s.number("delay_ticks", 12),
				() -> projectile(p, s, point.add(0, 10, 0), new Vec3(0, -1, 0), self));
	}

	private static void dash(ServerPlayer p, SpellDefinition s) {
		EffectGraph.entity(p, p, s, s.selfEffects(), p.position(), true);
		var velocity = p.getLookAngle().scale(Math.clamp(s.number("dash_speed", 1.1), 0.2, 2));
		p.setDeltaMovement(velocity.add(0, 0.3, 0));
		p.syncVelocity = true;
		// For 10 ticks after the push, particles trail the caster and every third tick drops a
		// 40-tick zone of radius 1 at the caster's feet.
		add(new Active() {
			int age;

			@Override
			public ServerPlayer caster() {
				return p;
			}

			@Override
			public boolean tick() {
				if (++age > 10)
					return true;

				particles(p, s, p.position(), 4, 0.2);
				if (age % 3 == 0)
					zone(p, s, p.position(), 40, 1, false, false);
				return false;
			}
		});
	}

	private static void summon(ServerPlayer p, SpellDefinition s, Vec3 point, boolean self) {
		// Branches on object_kind: anchor starts a construction, elemental spawns summon_extra + 1
		// companions (at most 4), undead applies effects in an area, bubble levitates, and any
		// other kind places a stand with a field.
		var kind = SpellDefinition.string(s.delivery(), "object_kind", "anchor");
		if (kind.equals("anchor")) {
			MagicConstructionManager.start(p, s, self, point);
			return;
		}

		if (kind.equals("elemental")) {
			for (var i = 0; i <= Math.min(3, (int) s.number("summon_extra", 0)); i++)
				Elementals.companion(p, s, self ? p.position() : point);

			return;
		}

		if (kind.equals("undead")) {
			var graph = self ? s.selfEffects() : s.effects();
			for (var e : near(p, point, s.number("radius", 2)))
				if (e != p || self)
					EffectGraph.entity(p, e, s, graph, point, self);
			EffectGraph.world(p, s, graph, point, self, true);
			particles(p, s, point, 20, 0.8);
			return;
		}

		// Lift the target, or everything in the area, in a bubble.
		if (kind.equals("bubble")) {
			var lift = (int) s.number("lift_ticks", 100);
			// With area, everything in radius except the caster is lifted, plus the caster on a
			// self cast; without it, the caster on a self cast or the aimed target, or nobody when
			// none is aimed.
			var lifted = s.delivery().has("area")
					? java.util.stream.Stream.concat(self ? java.util.stream.Stream.of(p) : java.util.stream.Stream.empty(),
						near(p, point, s.number("radius", 3)).stream().filter(e -> e != p)).toList()
					: java.util.Optional.ofNullable(self ? p : target(p)).stream().toList();
			for (var e : lifted) {
				EffectGraph.entity(p, e, s, self ? s.selfEffects() : s.effects(), point, self);
				MagicStatuses.apply(e, MagicStatuses.Status.LEVITATING, lift, 1);
				SpellVfx.cue(p, s, SpellVfx.IMPACT, e.getBoundingBox().getCenter(), e.getBoundingBox().getCenter(), 1, 12);
			}

			if (s.delivery().has("area"))
				SpellVfx.cue(p, s, SpellVfx.ZONE, point, point, s.number("radius", 3), 12);

			return;
		}

		// Anything else places a stand with its own health and a field
		// around it that lasts while the stand lives.
		if (!WorldPlacement.allowed(p, BlockPos.containing(point)))
			return;

		// Stand health is object_health times summon_health, 12 by default.
		var stand = new MagicSummon(p.level(), point,
				(float) (s.number("object_health", 12) * s.number("summon_health", 1)));
		stand.setItemSlot(EquipmentSlot.HEAD,
				new ItemStack(kind.equals("healer") ? Items.SEA_LANTERN : Items.AMETHYST_BLOCK));
		stand.setCustomName(s.displayName());
		stand.setCustomNameVisible(true);
		// If the world refuses the stand, no field starts.
		if (!p.level().addFreshEntity(stand))
			return;

		// The field is never added itself; the wrapper ticks it, ends when the stand dies or the
		// field expires, and its dispose discards the stand whenever the wrapper ends or is
		// refused.
		var field = new Zone(p, s, point, (int) s.number("duration_ticks", 200), s.number("radius", 3), self, false,
				false);
		field.stand = stand;
		add(new Active() {
			@Override
			public ServerPlayer caster() {
				return p;
			}

			@Override
			public boolean tick() {
				return !stand.isAlive() || field.tick();
			}

			@Override
			public void dispose() {
				stand.discard();
			}
		});
	}

	@net.neoforged.bus.api.SubscribeEvent
	public void tick(LevelTickEvent.Post event) {
		// Runs per level each tick with PENDING merged first; runtimes of other levels are left
		// untouched, and one whose caster is dead, removed or elsewhere is disposed without
		// ticking.
		if (!(event.getLevel() instanceof ServerLevel level))
			return;

		ACTIVE.addAll(PENDING);
		PENDING.clear();
		var it = ACTIVE.iterator();
		while (it.hasNext()) {
			var a = it.next();
			if (LEVELS.get(a) != level || a.caster().level() == level && a.caster().isAlive()
					&& !a.caster().isRemoved() && !a.tick())
				continue;

			a.dispose();
			it.remove();
			LEVELS.remove(a);
		}

		// OWNERS entries for removed players are dropped only after every runtime has stepped.
		OWNERS.entrySet().removeIf(e -> e.getValue().isRemoved());
	}

	@net.neoforged.bus.api.SubscribeEvent
	public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Disposes and drops every runtime the leaving player cast, in both lists, and forgets
		// their level entries.
		var id = event.getEntity().getUUID();
		OWNERS.remove(id);
		for (var list : List.of(ACTIVE, PENDING))
			list.removeIf(a -> {
				if (!a.caster().getUUID().equals(id))
					return false;
				a.dispose();
				LEVELS.remove(a);
				return true;
			});
	}

	@net.neoforged.bus.api.SubscribeEvent
	public void stop(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
		// Disposes everything so end actions and stand discards still run, then clears all static
		// state, which would otherwise persist into the next server started in the same process.
		ACTIVE.forEach(Active::dispose);
		PENDING.forEach(Active::dispose);
		ACTIVE.clear();
		PENDING.clear();
		OWNERS.clear();
		LEVELS.clear();
	}
}
