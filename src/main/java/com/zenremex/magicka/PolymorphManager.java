/*
 * Temporarily transforms mobs and players on the server. For a mob, apply saves the original into
 * the persistent data of a newly spawned shape mob, discards the original and records the shape in
 * ACTIVE; revert later loads that saved tag back in the shape's place. A player keeps its body:
 * the shape id and expiry game time go into its persistent data and PLAYERS, and a Shape packet
 * tells its own and tracking clients. Event handlers end transformations on damage, on expiry
 * checked every 10 server ticks and on server stop, and they cancel attacks and interactions by
 * disguised players and drops from shapes. Login, respawn, dimension change and chunk loading
 * rebuild the maps from persistent data.
 */
package com.zenremex.magicka;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server authority for temporary transformations. Mobs are swapped for a shape entity that carries the saved
 * original; players keep their body and only have their shape synced to clients.
 */
public final class PolymorphManager {
  /**
   * Entity tag that marks shape entities, so join can find them again when their chunk loads.
   */
  public static final String TAG = "magicka_polymorph";
  private static final String DATA = "magicka:polymorph";
  private static final String UNTIL = "magicka:polymorph_until";
  private static final String SHAPE = "magicka:polymorph_shape";
  private static final Set<EntityType<?>> DENIED = Set.of(EntityTypes.ENDER_DRAGON, EntityTypes.WITHER, EntityTypes.WARDEN, EntityTypes.ELDER_GUARDIAN);
  // Concurrent, since in singleplayer the client's interact events read these while the server writes them.
  private static final Map<UUID, LivingEntity> ACTIVE = new ConcurrentHashMap<>();
  /**
   * Disguised player UUID to shape type id, mirroring the SHAPE key in persistent data, which
   * outlives logout while this map does not.
   */
  private static final Map<UUID, String> PLAYERS = new ConcurrentHashMap<>();

  /**
   * Returns whether a transformation took hold. The duration is clamped, so 5 ticks becomes 20 and
   * 30000 becomes 24000, and an id missing from the registry falls back to sheep.
   */
  public static boolean apply(ServerPlayer caster, LivingEntity target, String id, int ticks) {
    if (!(target.level() instanceof ServerLevel level) || !EffectGraph.canHarm(caster, target)) return false;
    int duration = Math.clamp(ticks, 20, 24000);
    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(id)).orElse(EntityTypes.SHEEP);
    if (target instanceof Player player) {
      // A player is only disguised as a type whose created entity is living.
      return player instanceof ServerPlayer victim && living(type, level) && applyPlayer(victim, type, duration);
    }
    // Casting on an existing shape only restarts its expiry from now; the type argument is
    // ignored.
    if (ACTIVE.containsKey(target.getUUID())) {
      target.getPersistentData().putLong(UNTIL, level.getGameTime() + duration);
      return true;
    }
    if (!(target instanceof Mob mob) || DENIED.contains(mob.getType()) || mob.getMaxHealth() > 200.0F) return false;
    if (!(type.create(level, EntitySpawnReason.MOB_SUMMONED) instanceof Mob shape)) return false;
    // The original is saved with registry context so its registry-bound data can be loaded back in
    // revert.
    TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
    if (!mob.save(output)) {
      // The shape has not been added yet, so discarding it leaves the world unchanged.
      shape.discard();
      return false;
    }
    CompoundTag original = output.buildResult();
    // The shape takes the mob's position, rotation, max health, current health and name; a zombie
    // at 12 of 20 health becomes a sheep at 12 of 20.
    shape.snapTo(mob.getX(), mob.getY(), mob.getZ(), mob.getYRot(), mob.getXRot());
    AttributeInstance health = shape.getAttribute(Attributes.MAX_HEALTH);
    if (health != null) health.setBaseValue(mob.getMaxHealth());
    shape.setHealth(mob.getHealth());
    shape.setCustomName(mob.getCustomName());
    // Persistence keeps the shape, and the original stored inside it, from despawning; loot pickup
    // is off because anything the shape holds is lost when revert discards it.
    shape.setPersistenceRequired();
    shape.setCanPickUpLoot(false);
    shape.addTag(TAG);
    shape.getPersistentData().put(DATA, original);
    shape.getPersistentData().putLong(UNTIL, level.getGameTime() + duration);
    // The original mob is discarded only after the shape is in the world, so a failed spawn leaves
    // the mob as it was.
    if (!level.addFreshEntity(shape)) {
      shape.discard();
      return false;
    }
    ACTIVE.put(shape.getUUID(), shape);
    mob.discard();
    puff(level, shape.position());
    return true;
  }

  /** Creates and discards a probe entity to check whether the type is a living entity. */
  private static boolean living(EntityType<?> type, ServerLevel level) {
    Entity probe = type.create(level, EntitySpawnReason.MOB_SUMMONED);
    if (probe != null) probe.discard();
    return probe instanceof LivingEntity;
  }

  /**
   * Always rewrites SHAPE and UNTIL, so recasting extends a disguise from the current game time.
   */
  private static boolean applyPlayer(ServerPlayer victim, EntityType<?> type, int ticks) {
    if (victim.isSpectator() || !victim.isAlive()) return false;
    String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
    victim.getPersistentData().putString(SHAPE, id);
    victim.getPersistentData().putLong(UNTIL, victim.level().getGameTime() + ticks);
    // put returns the previous id, so packets and effects are sent only when the shape actually
    // changes; recasting the same shape only extends the time.
    if (!id.equals(PLAYERS.put(victim.getUUID(), id))) {
      sync(victim, id);
      puff(victim.level(), victim.position());
    }
    return true;
  }
  private static void revertPlayer(ServerPlayer victim) {
    PLAYERS.remove(victim.getUUID());
    victim.getPersistentData().remove(SHAPE);
    victim.getPersistentData().remove(UNTIL);
    // An empty id tells clients to drop the shape.
    sync(victim, "");
    if (victim.level() instanceof ServerLevel level) puff(level, victim.position());
  }
  private static void sync(ServerPlayer victim, String id) {
    PacketDistributor.sendToPlayersTrackingEntityAndSelf(victim, new MagicNetwork.Shape(victim.getId(), id));
  }
  /**
   * Rebuilds PLAYERS from persistent data: no saved shape clears a stale entry, an expired one is
   * reverted, otherwise the entry is restored and clients are told again.
   */
  private static void resync(Player player) {
    if (!(player instanceof ServerPlayer victim)) return;
    String id = victim.getPersistentData().getStringOr(SHAPE, "");
    if (id.isEmpty()) {
      PLAYERS.remove(victim.getUUID());
      return;
    }
    if (victim.level().getGameTime() >= victim.getPersistentData().getLongOr(UNTIL, 0L)) {
      revertPlayer(victim);
      return;
    }
    PLAYERS.put(victim.getUUID(), id);
    sync(victim, id);
  }

  /**
   * Removes the shape from ACTIVE first, then loads the saved original at the shape's position.
   * Returns null when nothing living could be restored; outside a server level it returns before
   * discarding the shape.
   */
  private static LivingEntity revert(LivingEntity shape) {
    ACTIVE.remove(shape.getUUID());
    if (!(shape.level() instanceof ServerLevel level)) return null;
    CompoundTag original = shape.getPersistentData().getCompoundOrEmpty(DATA);
    shape.getPersistentData().remove(DATA);
    // The identity function keeps each loaded entity as it is; an empty tag means there is no
    // original to load.
    Entity restored = original.isEmpty() ? null : EntityType.loadEntityRecursive(original, level, new EntitySpawnRequest(EntitySpawnReason.LOAD, false), entity -> entity);
    if (restored != null) {
      restored.snapTo(shape.getX(), shape.getY(), shape.getZ(), shape.getYRot(), shape.getXRot());
      // Health carries over, kept within 1 and the original's max: a shape at 0.5 gives 1, and a
      // shape at 30 with a max of 20 gives 20.
      if (restored instanceof LivingEntity living) living.setHealth(Math.clamp(shape.getHealth(), 1.0F, living.getMaxHealth()));
      if (!level.addFreshEntity(restored)) restored = null;
    }
    puff(level, shape.position());
    shape.discard();
    return restored instanceof LivingEntity living ? living : null;
  }

  private static void puff(ServerLevel level, Vec3 at) {
    level.sendParticles(ParticleTypes.POOF, at.x, at.y + 0.5, at.z, 18, 0.35, 0.4, 0.35, 0.02);
    level.sendParticles(ParticleTypes.WITCH, at.x, at.y + 0.6, at.z, 10, 0.3, 0.4, 0.3, 0.01);
    level.playSound(null, at.x, at.y, at.z, SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.HOSTILE, 0.7F, 1.2F);
  }

  /**
   * Returns whether the entity is a swapped shape or a player in an active disguise. An expired player disguise
   * is reverted here instead of waiting for the next expiry tick.
   */
  public static boolean polymorphed(Entity entity) {
    if (entity == null) return false;
    if (ACTIVE.containsKey(entity.getUUID())) return true;
    if (!PLAYERS.containsKey(entity.getUUID())) return false;
    // A player that is not a server player, such as the client copy in singleplayer, counts as
    // disguised by map entry alone; expiry is only checked for server players.
    if (!(entity instanceof ServerPlayer victim)) return true;
    // With UNTIL at 1000, game time 999 still counts as disguised, while 1000 reverts.
    if (victim.level().getGameTime() < victim.getPersistentData().getLongOr(UNTIL, 0L)) return true;
    revertPlayer(victim);
    return false;
  }
  private static boolean swapped(Entity entity) { return entity != null && ACTIVE.containsKey(entity.getUUID()); }

  @SubscribeEvent
  public void damaged(LivingIncomingDamageEvent event) {
    // Any incoming damage ends a player's disguise, and the damage itself still goes through.
    if (event.getEntity() instanceof ServerPlayer victim && PLAYERS.containsKey(victim.getUUID())) {
      revertPlayer(victim);
      return;
    }
    if (!ACTIVE.containsKey(event.getEntity().getUUID())) return;
    // The shape takes no damage; instead it is reverted and the same hit is dealt to the restored
    // original.
    event.setCanceled(true);
    LivingEntity restored = revert(event.getEntity());
    if (restored == null) return;
    restored.hurtTime = 0;
    restored.hurt(event.getSource(), event.getAmount());
  }
  /**
   * Shapes drop neither loot nor experience.
   */
  @SubscribeEvent public void drops(LivingDropsEvent event) { if (swapped(event.getEntity())) event.setCanceled(true); }
  @SubscribeEvent public void experience(LivingExperienceDropEvent event) { if (swapped(event.getEntity())) event.setCanceled(true); }

  /**
   * Disguised players can't attack, break or use blocks, use items or interact with entities.
   */
  @SubscribeEvent public void attack(AttackEntityEvent event) { if (polymorphed(event.getEntity())) event.setCanceled(true); }
  @SubscribeEvent public void mine(PlayerInteractEvent.LeftClickBlock event) { if (polymorphed(event.getEntity())) event.setCanceled(true); }
  @SubscribeEvent public void place(PlayerInteractEvent.RightClickBlock event) { if (polymorphed(event.getEntity())) event.setCanceled(true); }
  @SubscribeEvent public void use(PlayerInteractEvent.RightClickItem event) { if (polymorphed(event.getEntity())) event.setCanceled(true); }
  @SubscribeEvent public void touch(PlayerInteractEvent.EntityInteract event) { if (polymorphed(event.getEntity())) event.setCanceled(true); }
  /**
   * Each of these reloads a player's disguise state from persistent data.
   */
  @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent event) { resync(event.getEntity()); }
  @SubscribeEvent public void respawn(PlayerEvent.PlayerRespawnEvent event) { resync(event.getEntity()); }
  @SubscribeEvent public void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { resync(event.getEntity()); }

  @SubscribeEvent
  public void track(PlayerEvent.StartTracking event) {
    // A player that starts tracking a disguised player gets that shape too, since the earlier sync
    // only reached existing trackers.
    String id = event.getTarget() instanceof ServerPlayer target ? PLAYERS.get(target.getUUID()) : null;
    if (id != null && event.getEntity() instanceof ServerPlayer watcher) {
      PacketDistributor.sendToPlayer(watcher, new MagicNetwork.Shape(event.getTarget().getId(), id));
    }
  }

  @SubscribeEvent
  public void join(EntityJoinLevelEvent event) {
    if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity shape)) return;
    if (!shape.entityTags().contains(TAG)) return;
    // A tagged entity without DATA has already given up its original, so only its stale tag is
    // removed.
    if (shape.getPersistentData().contains(DATA)) ACTIVE.put(shape.getUUID(), shape);
    else shape.removeTag(TAG);
  }

  @SubscribeEvent
  public void tick(ServerTickEvent.Post event) {
    // Runs every 10 server ticks, and only while some transformation is tracked.
    if ((ACTIVE.isEmpty() && PLAYERS.isEmpty()) || event.getServer().getTickCount() % 10 != 0) return;
    // Iterates over copies, since entries are removed during the loop.
    for (UUID id : List.copyOf(PLAYERS.keySet())) {
      ServerPlayer victim = event.getServer().getPlayerList().getPlayer(id);
      // A player who is offline loses only the map entry; the persistent data keeps the disguise
      // for resync at login.
      if (victim == null) { PLAYERS.remove(id); continue; }
      if (!victim.isAlive() || victim.level().getGameTime() >= victim.getPersistentData().getLongOr(UNTIL, 0L)) {
        revertPlayer(victim);
        continue;
      }
      SoundEvent voice = voice(PLAYERS.get(id));
      // One chance in 8 per check, so a disguised player makes a sound about every 80 ticks on
      // average.
      if (voice != null && victim.getRandom().nextInt(8) == 0)
        victim.level().playSound(null, victim.getX(), victim.getY(), victim.getZ(), voice, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }
    for (LivingEntity shape : List.copyOf(ACTIVE.values())) {
      // A shape unloaded with its chunk stays saved there with its original, so it is only
      // forgotten here; join tracks it again when it loads.
      if (shape.isRemoved() && shape.getRemovalReason().shouldSave()) ACTIVE.remove(shape.getUUID());
      else if (shape.isRemoved() || !shape.isAlive() || shape.level().getGameTime() >= shape.getPersistentData().getLongOr(UNTIL, 0L)) revert(shape);
    }
  }

  /** Ambient sound for a disguised player's shape, or null when the shape has none. */
  private static SoundEvent voice(String id) {
    // Matched against the full registry id strings that applyPlayer stores.
    return switch (id) {
      case "minecraft:chicken" -> SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("entity.chicken.ambient"));
      case "minecraft:frog" -> SoundEvents.FROG_AMBIENT;
      case "minecraft:pig" -> SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("entity.pig.ambient"));
      case "minecraft:sheep" -> SoundEvents.SHEEP_AMBIENT;
      default -> null;
    };
  }

  @SubscribeEvent
  public void stop(ServerStoppedEvent event) {
    // Every remaining shape is restored and both static maps are emptied, so nothing carries over
    // to another server start in the same process.
    for (LivingEntity shape : List.copyOf(ACTIVE.values())) revert(shape);
    ACTIVE.clear();
    PLAYERS.clear();
  }
}
