/*
 * Records where living entities died, keyed by UUID, so spells can later raise them as minions or
 * revive them within a configured number of ticks. Death events add entries. Respawn, logout,
 * expiry on tick and server stop remove them, and the tick also shows soul particles at loaded
 * spots every 20 game ticks. raise turns the nearest non-player remains into minions through
 * UndeadMinions. revive restores the single nearest remains, either respawning a dead player at
 * that spot or spawning a fresh entity of the recorded type.
 */
package com.zenremex.magicka;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class RevivalManager {
	/**
	 * until is an absolute game time in the recorded level, not a duration.
	 */
	private record Remains(UUID id,ServerLevel level,Vec3 point,EntityType<?> type,boolean player,long until){}
	/**
	 * Keyed by UUID, so a second death of the same entity replaces its earlier entry.
	 */
	private static final Map<UUID,Remains> SOULS = new HashMap<>();

	/**
	 * Lowest priority lets other listeners cancel the death first, and canceled deaths are
	 * skipped.
	 */
	@SubscribeEvent(priority=EventPriority.LOWEST)public void death(LivingDeathEvent event){
		if (!(event.getEntity().level() instanceof ServerLevel world) || event.isCanceled()) return;
		var e = event.getEntity();
		// The magicka_revived tag keeps a creature that was already revived from being recorded
		// again.
		if (e.getType() == EntityTypes.ENDER_DRAGON || e.getType() == EntityTypes.WITHER || e.entityTags().contains("magicka_object") || e.entityTags().contains("magicka_revived")) return;
		// Once 256 entries exist, new deaths are not recorded, even for a UUID already present.
		if (SOULS.size() >= 256) return;
		// For example, dying at game time 1000 with REVIVE_TICKS at 600 gives until = 1600.
		SOULS.put(e.getUUID(), new Remains(e.getUUID(),world,e.position(),e.getType(),e instanceof ServerPlayer,world.getGameTime()+MagicConfig.REVIVE_TICKS.get()));
	}

	@SubscribeEvent public void respawn(PlayerEvent.PlayerRespawnEvent event){ SOULS.remove(event.getEntity().getUUID()); }
	@SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent event){ SOULS.remove(event.getEntity().getUUID()); }
	@SubscribeEvent public void stop(ServerStoppedEvent event){ SOULS.clear(); }

	@SubscribeEvent
	public void tick(ServerTickEvent.Post event){
		// Each entry expires against its own level's clock.
		SOULS.values().removeIf(r->r.level.getGameTime() >= r.until);
		// Particles appear only every 20 ticks of that level, and only if the chunk is loaded.
		for(var r:SOULS.values()) if (r.level.getGameTime()%20 == 0 && r.level.hasChunkAt(BlockPos.containing(r.point)))
			r.level.sendParticles(ParticleTypes.SOUL,r.point.x,r.point.y+0.8,r.point.z,2,0.2,0.3,0.2,0.01);
	}

	public static int raise(ServerPlayer caster, Vec3 point, double radius, int count, int ticks){
		return raise(caster, point, radius, count, ticks, 1);
	}

	public static int raise(ServerPlayer caster, Vec3 point, double radius, int count, int ticks, double health){
		var level = caster.level();
		// Compares squared distances against radius squared. count is clamped to 1..128, so a
		// count of 0 still raises one.
		var found = SOULS.values().stream().filter(r->!r.player && r.level == level && r.until > level.getGameTime() && r.point.distanceToSqr(point) <= radius*radius)
			.sorted(Comparator.comparingDouble(r->r.point.distanceToSqr(point))).limit(Math.clamp(count,1,128)).toList();
		int raised = 0;
		// Skips UUIDs still present in the level. Only successful spawns remove the entry and
		// advance raised, which is passed on as the minion's index.
		for(var r:found) if (level.getEntity(r.id) == null && UndeadMinions.spawn(caster,r.type,r.point,raised,ticks,health)){ SOULS.remove(r.id); raised++; }
		return raised;
	}

	public static boolean revive(ServerPlayer caster, Vec3 point, double radius, float health){
		// Unlike raise, this includes player remains and picks only the nearest one.
		var remains = SOULS.values().stream().filter(r->r.level == caster.level() && r.until > r.level.getGameTime() && r.point.distanceToSqr(point) <= radius*radius)
			.min(Comparator.comparingDouble(r->r.point.distanceToSqr(point))).orElse(null);
		if (remains == null || !WorldPlacement.allowed(caster, BlockPos.containing(remains.point))) return false;
		var level = caster.level();
		// Needs an empty 0.8 by 2 by 0.8 box at the spot.
		if (!level.noCollision(new AABB(remains.point.x-0.4,remains.point.y,remains.point.z-0.4,remains.point.x+0.4,remains.point.y+2,remains.point.z+0.4))) return false;
		if (remains.player){
			var player = level.getServer().getPlayerList().getPlayer(remains.id);
			// The player must be online, still dead, and not on a hardcore server.
			if (player == null || player.isAlive() || level.getServer().isHardcore()) return false;
			SOULS.remove(remains.id);
			var restored = level.getServer().getPlayerList().respawn(player,false,Entity.RemovalReason.KILLED);
			restored.connection.player = restored;
			restored.teleportTo(level,remains.point.x,remains.point.y,remains.point.z,Set.of(),restored.getYRot(),restored.getXRot(),false);
			// Health is a fraction of max, never below 1. For example, a max of 20 with health
			// 0.25 gives 5.
			restored.setHealth(Math.max(1,restored.getMaxHealth()*health));
		}else{
			if (level.getEntity(remains.id) != null) return false;
			var entity = remains.type.create(level, EntitySpawnReason.MOB_SUMMONED);
			if (!(entity instanceof LivingEntity living)) return false;
			living.setPos(remains.point);
			living.setHealth(Math.max(1,living.getMaxHealth()*health));
			// The tag stops this entity's next death from being recorded.
			living.addTag("magicka_revived");
			// If the spawn fails, the remains stay available.
			if (!level.addFreshEntity(living)) return false;
			SOULS.remove(remains.id);
		}
		level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,remains.point.x,remains.point.y+1,remains.point.z,30,0.5,0.8,0.5,0.1);
		return true;
	}
}
