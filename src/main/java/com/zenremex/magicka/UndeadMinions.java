/*
 * Summons hostile mobs as temporary minions for a server player and runs them from NeoForge event
 * handlers. summon resolves an entity type and calls spawn once per minion; spawn picks a free
 * spot with place, equips and tags the mob, and records it in the static MINIONS map. That map is
 * shared by every handler: target, join and tick consult it, tick expires, retargets and leashes
 * minions every 10 server ticks, and vanish, logout and stop remove entries. After each spawn,
 * trim discards the owner's oldest minions above their cap.
 */
package com.zenremex.magicka;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class UndeadMinions {
	/**
	 * The drops, experience and join handlers read this tag on the entity itself, so they also
	 * catch tagged mobs that are missing from MINIONS.
	 */
	public static final String TAG = "magicka_minion";
	/**
	 * Minions keyed by mob UUID. Insertion order makes trim's list start with the oldest minion.
	 */
	private static final Map<UUID, Minion> MINIONS = new LinkedHashMap<>();

	public static int summon(
		ServerPlayer owner,
		Vec3 point,
		String type,
		int count,
		int ticks
	) {
		return summon(owner, point, type, count, ticks, 1.0);
	}

	public static int summon(
		ServerPlayer owner,
		Vec3 point,
		String type,
		int count,
		int ticks,
		double quality
	) {
		// An id that doesn't resolve in the entity registry falls back to a zombie.
		EntityType<?> entity = BuiltInRegistries.ENTITY_TYPE
			.getOptional(Identifier.tryParse(type))
			.orElse(EntityTypes.ZOMBIE);
		int made = 0;

		// count is clamped to 1..128, so 0 or a negative value still makes one attempt and 200
		// makes 128. The result counts only the spawns that succeeded.
		for (int i = 0; i < Math.clamp(count, 1, 128); i++) {
			if (spawn(owner, entity, point, i, ticks, quality)) {
				made++;
			}
		}

		return made;
	}

	public static boolean spawn(
		ServerPlayer owner,
		EntityType<?> type,
		Vec3 point,
		int ordinal,
		int ticks
	) {
		return spawn(owner, type, point, ordinal, ticks, 1.0);
	}

	public static boolean spawn(
		ServerPlayer owner,
		EntityType<?> type,
		Vec3 point,
		int ordinal,
		int ticks,
		double quality
	) {
		ServerLevel level = owner.level();
		Entity entity = type.create(level, EntitySpawnReason.MOB_SUMMONED);

		// Only hostile Mob types other than the wither, ender dragon and warden are accepted.
		// Anything else is discarded and retried once as a zombie, and a rejected zombie returns
		// false, which ends the recursion.
		if (!(entity instanceof Mob mob)
			|| !(entity instanceof Enemy)
			|| type == EntityTypes.WITHER
			|| type == EntityTypes.ENDER_DRAGON
			|| type == EntityTypes.WARDEN) {
			if (entity != null) {
				entity.discard();
			}

			return type == EntityTypes.ZOMBIE
				? false
				: spawn(owner, EntityTypes.ZOMBIE, point, ordinal, ticks, quality);
		}

		Vec3 at = place(level, mob, point, ordinal);

		// place returns null when none of its candidate spots is free, and the chosen block must
		// also pass WorldPlacement.allowed for the owner.
		if (at == null || !WorldPlacement.allowed(owner, BlockPos.containing(at))) {
			mob.discard();
			return false;
		}

		mob.snapTo(
			at.x,
			at.y,
			at.z,
			owner.getYRot() + ordinal * 45,
			0.0F
		);
		// finalizeSpawn can put the mob on a mount, so any vehicle is removed afterwards to leave
		// a lone minion.
		mob.finalizeSpawn(
			level,
			level.getCurrentDifficultyAt(mob.blockPosition()),
			EntitySpawnReason.MOB_SUMMONED,
			null
		);

		Entity mount = mob.getVehicle();

		if (mount != null) {
			mob.stopRiding();
			mount.discard();
		}

		if (mob instanceof Zombie zombie) {
			zombie.setBaby(false);
		}

		MagicGear.frail(mob, quality);

		// The skull goes on only when finalizeSpawn and MagicGear.frail left the head slot empty.
		if (mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
			mob.setItemSlot(
				EquipmentSlot.HEAD,
				new ItemStack(Items.SKELETON_SKULL)
			);
		}

		for (EquipmentSlot slot : EquipmentSlot.values()) {
			mob.setDropChance(slot, 0.0F);
		}

		// Persistence stops natural despawning. The minion's lifetime is enforced by tick instead.
		mob.setPersistenceRequired();
		mob.setCanPickUpLoot(false);
		mob.addTag(TAG);
		mob.addTag("magicka_object");
		mob.setCustomName(
			Component.translatable(
				"entity.magicka.minion",
				owner.getDisplayName()
			)
		);

		// until is an absolute game time. ticks is clamped to 20..72000, so ticks 10 gives now +
		// 20.
		long until = level.getGameTime()
			+ Math.clamp(ticks, 20, 72_000);

		// The entry must exist before addFreshEntity, because join cancels tagged entities that
		// are not in MINIONS. A refused add removes the entry again.
		MINIONS.put(mob.getUUID(), new Minion(mob, owner, until));

		if (!level.addFreshEntity(mob)) {
			MINIONS.remove(mob.getUUID());
			return false;
		}

		// trim runs after the add, so the new minion counts toward the cap and older ones are
		// removed first.
		trim(owner);
		level.sendParticles(
			ParticleTypes.SOUL,
			at.x,
			at.y + 0.5,
			at.z,
			16,
			0.35,
			0.6,
			0.35,
			0.02
		);
		level.sendParticles(
			ParticleTypes.LARGE_SMOKE,
			at.x,
			at.y + 0.1,
			at.z,
			8,
			0.4,
			0.1,
			0.4,
			0.01
		);
		level.playSound(
			null,
			at.x,
			at.y,
			at.z,
			SoundEvents.ZOMBIE_VILLAGER_CURE,
			SoundSource.HOSTILE,
			0.5F,
			0.6F
		);
		return true;
	}

	private static Vec3 place(
		ServerLevel level,
		Mob mob,
		Vec3 point,
		int ordinal
	) {
		// The ordinal term steps 2.39996 radians per minion so siblings fan out. Distance is 1.3
		// plus 0.45 per (ordinal mod 6) plus up to 0.9 of jitter, so ordinal 7 lands 1.75 to 2.65
		// blocks out.
		for (int attempt = 0; attempt < 16; attempt++) {
			double angle = ordinal * 2.39996
				+ attempt * 1.13
				+ level.getRandom().nextDouble() * 0.7;
			double distance = 1.3
				+ ordinal % 6 * 0.45
				+ level.getRandom().nextDouble() * 0.9;
			BlockPos column = BlockPos.containing(
				point.x + Math.cos(angle) * distance,
				point.y + 1.0,
				point.z + Math.sin(angle) * distance
			);

			// Scans five blocks down from one above point. A feet block needs its chunk loaded, a
			// colliding block beneath it, no live minion already standing in it, and room for the
			// mob's bounding box.
			for (int dy = 0; dy < 5; dy++) {
				BlockPos feet = column.below(dy);

				if (!level.hasChunkAt(feet)
					|| level.getBlockState(feet.below())
						.getCollisionShape(level, feet.below())
						.isEmpty()
				) {
					continue;
				}

				Vec3 at = new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);

				if (!taken(feet)
					&& level.noCollision(mob, mob.getType().getDimensions().makeBoundingBox(at))
				) {
					return at;
				}
			}
		}

		return null;
	}

	private static boolean taken(BlockPos feet) {
		return MINIONS.values().stream().anyMatch(
			minion -> minion.mob.isAlive()
				&& minion.mob.blockPosition().equals(feet)
		);
	}

	private static void trim(ServerPlayer owner) {
		List<Minion> owned = MINIONS.values()
			.stream()
			.filter(minion -> minion.owner == owner && minion.mob.isAlive())
			.toList();

		// Removes owned.size() minus the cap from the front. For example, 7 owned with a cap of 5
		// vanishes the first two; a cap at or above the size removes nothing.
		for (int i = 0; i < owned.size() - MagicStats.minionCap(owner); i++) {
			vanish(owned.get(i).mob);
		}
	}

	private static void vanish(Mob mob) {
		// The entry is dropped before the discard, and the particles show only for a mob still
		// alive.
		MINIONS.remove(mob.getUUID());

		if (mob.level() instanceof ServerLevel level && mob.isAlive()) {
			level.sendParticles(
				ParticleTypes.SOUL,
				mob.getX(),
				mob.getY() + 0.8,
				mob.getZ(),
				12,
				0.3,
				0.5,
				0.3,
				0.03
			);
		}

		mob.discard();
	}

	public static boolean ownedBy(Entity entity, ServerPlayer owner) {
		Minion minion = entity == null ? null : MINIONS.get(entity.getUUID());
		return minion != null && minion.owner == owner;
	}

	public static int count(ServerPlayer owner) {
		return (int) MINIONS.values()
			.stream()
			.filter(minion -> minion.owner == owner && minion.mob.isAlive())
			.count();
	}

	private static boolean enemyOf(ServerPlayer owner, LivingEntity target) {
		// && binds tighter than ||, so the player's last attacker always counts, while their last
		// victim counts only within 200 ticks of the hit.
		return owner.getLastHurtByMob() == target
			|| owner.getLastHurtMob() == target
				&& owner.tickCount - owner.getLastHurtMobTimestamp() < 200;
	}

	private static boolean allowed(Minion minion, LivingEntity target) {
		// A null target means clearing the target, which is always permitted. A fellow minion of
		// the same owner may be targeted only if it hit this one. A player needs to be a recent
		// enemy, harmable by the owner and not in creative mode.
		if (target == null) {
			return true;
		}
		if (!target.isAlive() || target == minion.owner) {
			return false;
		}
		if (ownedBy(target, minion.owner)) {
			return minion.mob.getLastHurtByMob() == target;
		}

		if (target instanceof Player player) {
			return enemyOf(minion.owner, player)
				&& minion.owner.canHarmPlayer(player)
				&& !player.isCreative();
		}

		return target instanceof Enemy || enemyOf(minion.owner, target);
	}

	@SubscribeEvent
	public void target(LivingChangeTargetEvent event) {
		Minion minion = MINIONS.get(event.getEntity().getUUID());

		if (minion != null
			&& !allowed(minion, event.getNewAboutToBeSetTarget())
		) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public void drops(LivingDropsEvent event) {
		if (event.getEntity().entityTags().contains(TAG)) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public void experience(LivingExperienceDropEvent event) {
		if (event.getEntity().entityTags().contains(TAG)) {
			event.setCanceled(true);
		}
	}

	// Tagged minions that are not tracked (e.g. loaded back from disk) are kept out of the world.
	@SubscribeEvent
	public void join(EntityJoinLevelEvent event) {
		if (!event.getLevel().isClientSide()
			&& event.getEntity().entityTags().contains(TAG)
			&& !MINIONS.containsKey(event.getEntity().getUUID())
		) {
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public void tick(ServerTickEvent.Post event) {
		// Runs every 10 server ticks. It iterates a copy because remove and vanish change MINIONS
		// during the loop.
		if (event.getServer().getTickCount() % 10 != 0 || MINIONS.isEmpty()) {
			return;
		}

		for (Minion minion : List.copyOf(MINIONS.values())) {
			Mob mob = minion.mob;
			ServerPlayer owner = minion.owner;

			if (!mob.isAlive() || mob.isRemoved()) {
				MINIONS.remove(mob.getUUID());
				continue;
			}

			// A minion vanishes if its owner was removed, is dead without the GRAVE_BELL trait, or
			// is in another level, or if its lifetime has passed.
			if (owner.isRemoved()
				|| !owner.isAlive()
					&& !MagicGear.has(owner, MagicGear.Trait.GRAVE_BELL)
				|| owner.level() != mob.level()
				|| mob.level().getGameTime() >= minion.until
			) {
				vanish(mob);
				continue;
			}

			if (mob.getTarget() != null && !allowed(minion, mob.getTarget())) {
				mob.setTarget(null);
			}

			// The search order is the owner's attacker, then the owner's last victim (each within
			// 32 blocks, which is 1024 squared), then the nearest visible Enemy in a box 14 blocks
			// around the mob.
			if (mob.getTarget() == null) {
				LivingEntity next = owner.getLastHurtByMob();

				if (next == null
					|| !allowed(minion, next)
					|| next.distanceToSqr(mob) > 1024.0
				) {
					next = owner.getLastHurtMob();
				}
				if (next == null
					|| !allowed(minion, next)
					|| next.distanceToSqr(mob) > 1024.0
				) {
					next = mob.level()
						.getEntitiesOfClass(
							LivingEntity.class,
							new AABB(mob.blockPosition()).inflate(14.0),
							entity -> entity instanceof Enemy
								&& allowed(minion, entity)
								&& mob.hasLineOfSight(entity)
						)
						.stream()
						.min(Comparator.comparingDouble(
							entity -> entity.distanceToSqr(mob)
						))
						.orElse(null);
				}
				if (next != null) {
					mob.setTarget(next);
				}
			}

			double distance = mob.distanceToSqr(owner);

			// Beyond 32 blocks from the owner the minion vanishes. An idle minion beyond 8 blocks
			// (64 squared) walks back at speed 1.2.
			if (distance > 1024.0) {
				vanish(mob);
			} else if (mob.getTarget() == null && distance > 64.0) {
				mob.getNavigation().moveTo(owner, 1.2);
			}
		}
	}

	@SubscribeEvent
	public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		for (Minion minion : List.copyOf(MINIONS.values())) {
			// Owners are matched here by UUID, not by object identity.
			if (minion.owner.getUUID().equals(event.getEntity().getUUID())) {
				vanish(minion.mob);
			}
		}
	}

	@SubscribeEvent
	public void stop(ServerStoppedEvent event) {
		// Clearing keeps stale mobs and players from carrying over to a later server in the same
		// process.
		MINIONS.clear();
	}

	/**
	 * owner is compared by reference everywhere except logout, and until is the game time at which
	 * tick removes the minion.
	 */
	private record Minion(Mob mob, ServerPlayer owner, long until) {
	}
}
