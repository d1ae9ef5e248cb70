/*
 * Registers this mod's entity types, spawn eggs, attribute sets and spawn-placement rules, and
 * also runs three server-side features: spell-aware damage, timed flood zones and prearranged
 * squad spawns. Each mob() call runs while the static fields initialize; it registers the type,
 * adds its spawn egg to EGGS and records its attribute supplier in ATTRIBUTES, which attributes()
 * and placements() later walk. The static bySpell/hurting pair and the static FLOODS list are
 * state shared across calls; tick() expires and applies floods, and stopped() empties them. The
 * @SubscribeEvent methods are instance methods, so they only receive events through a registered
 * instance.
 */
package com.zenremex.magicka.enemy;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.MagicItems;
import com.zenremex.magicka.MagicStatuses;
import com.zenremex.magicka.SpellDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registration of magicka's special enemies, their spawn eggs, attributes and spawn rules.
 *
 * <p>{@link #hurt} routes spell damage through the target's spell sensitivity and through
 * nearby countermages, which can reduce it and observe the spell.
 *
 * <p>Floods are wet patches left by casters; anything standing in one gets the Wet status.
 *
 * <p>Encounters: /spellweaver encounter a..h spawns prearranged squads.
 */
public final class MagicEnemies {
    /**
     * Every entity type of the mod goes through this register, including enemy_bolt and
     * goblin_bomb, which skip mob() and so get no egg, attributes or placement rule.
     */
    public static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "magicka");
    /**
     * Holds one spawn egg per mob() call, in declaration order.
     */
    public static final List<DeferredItem<Item>> EGGS = new ArrayList<>();
    /**
     * Keyed by the type holder; insertion order is kept, so attributes and placements are
     * registered in declaration order. Only types created through mob() appear here.
     */
    private static final Map<DeferredHolder<EntityType<?>, ? extends EntityType<? extends SpecialEnemy>>, Supplier<AttributeSupplier.Builder>>
            ATTRIBUTES = new LinkedHashMap<>();

    /**
     * A non-mob type in MISC with a 0.3125-block box on each side, registered directly rather than
     * through mob().
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EnemyBolt>> BOLT = TYPES.register("enemy_bolt",
            () -> EntityType.Builder.<EnemyBolt>of(EnemyBolt::new, MobCategory.MISC).sized(0.3125F, 0.3125F)
                    .clientTrackingRange(4).updateInterval(10).build(key("enemy_bolt")));

    /**
     * Every enemy below goes through mob(), so adding one here also gives it a spawn egg,
     * attributes and the shared placement rule.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CaveSkitter>> CAVE_SKITTER =
            mob("cave_skitter", CaveSkitter::new, 0.9F, 0.5F, 0x4A4038, 0x8E8270, CaveSkitter::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<ShieldBeetle>> SHIELD_BEETLE =
            mob("shield_beetle", ShieldBeetle::new, 1.3F, 1.1F, 0x4A5238, 0x8C6E44, ShieldBeetle::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<StoneCrawler>> STONE_CRAWLER =
            mob("stone_crawler", StoneCrawler::new, 1.4F, 1.5F, 0x7D7F83, 0x4F6A32, StoneCrawler::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<MushroomNurse>> MUSHROOM_NURSE =
            mob("mushroom_nurse", MushroomNurse::new, 0.8F, 1.7F, 0x8A3F2A, 0xE8DCC4, MushroomNurse::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<ElementBinder>> ELEMENT_BINDER =
            mob("element_binder", ElementBinder::new, 0.6F, 1.4F, 0x6E8B3D, 0x4E3A5E, ElementBinder::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<Burrower>> BURROWER =
            mob("burrower", Burrower::new, 1.0F, 0.6F, 0x3A3438, 0xD89A8E, Burrower::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<CaveWisp>> CAVE_WISP =
            mob("cave_wisp", CaveWisp::new, 0.9F, 0.6F, 0x9A8A70, 0x6E6250, CaveWisp::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<StoneEater>> STONE_EATER =
            mob("stone_eater", StoneEater::new, 1.2F, 1.2F, 0x6E6A64, 0x7E6A9A, StoneEater::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<FloodCaster>> FLOOD_CASTER =
            mob("flood_caster", FloodCaster::new, 0.9F, 0.9F, 0x5A6E3A, 0xC8C090, FloodCaster::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<Countermage>> COUNTERMAGE =
            mob("countermage", Countermage::new, 0.6F, 1.45F, 0x6A7A48, 0x9A3A2A, Countermage::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<SparkImp>> SPARK_IMP =
            mob("spark_imp", SparkImp::new, 0.7F, 0.8F, 0x4A4048, 0x5A4A50, SparkImp::attributes);

    public static final DeferredHolder<EntityType<?>, EntityType<GoblinWarrior>> GOBLIN_WARRIOR =
            mob("goblin_warrior", GoblinWarrior::new, 0.6F, 1.4F, 0x6E8B3D, 0x6B4A2E, GoblinWarrior::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinArcher>> GOBLIN_ARCHER =
            mob("goblin_archer", GoblinArcher::new, 0.6F, 1.4F, 0x6E8B3D, 0x4F6B3A, GoblinArcher::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinMage>> GOBLIN_MAGE =
            mob("goblin_mage", GoblinMage::new, 0.6F, 1.4F, 0x6E8B3D, 0x7A2E2A, GoblinMage::attributes);
    /**
     * The frost and storm variants reuse GoblinMage::attributes, so all three mages share one
     * attribute set.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinMage.Frost>> GOBLIN_FROST_MAGE =
            mob("goblin_frost_mage", GoblinMage.Frost::new, 0.6F, 1.4F, 0x6E8B3D, 0x9CC4D8, GoblinMage::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinMage.Storm>> GOBLIN_STORM_MAGE =
            mob("goblin_storm_mage", GoblinMage.Storm::new, 0.6F, 1.4F, 0x6E8B3D, 0x3A4868, GoblinMage::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinBomber>> GOBLIN_BOMBER =
            mob("goblin_bomber", GoblinBomber::new, 0.6F, 1.4F, 0x6E8B3D, 0x9A7A4A, GoblinBomber::attributes);
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinShaman>> GOBLIN_SHAMAN =
            mob("goblin_shaman", GoblinShaman::new, 0.6F, 1.4F, 0x6E8B3D, 0xDDD3BC, GoblinShaman::attributes);
    /**
     * Like BOLT, it is registered directly in MISC, so it is absent from ATTRIBUTES and from the
     * placement loop.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GoblinBomb>> GOBLIN_BOMB = TYPES.register(
            "goblin_bomb", () -> EntityType.Builder.<GoblinBomb>of(GoblinBomb::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F).clientTrackingRange(6).updateInterval(5).build(key("goblin_bomb")));

    /**
     * Registers one MONSTER-category type with tracking range 10, its spawn egg and its attribute
     * supplier, and returns the holder for the static field.
     */
    private static <T extends SpecialEnemy> DeferredHolder<EntityType<?>, EntityType<T>> mob(
            String name, EntityType.EntityFactory<T> factory, float width, float height,
            int egg, int spot, Supplier<AttributeSupplier.Builder> attributes) {
        // The builder lambda runs only when the register fires, so factory, width and height are
        // captured here and used then.
        DeferredHolder<EntityType<?>, EntityType<T>> holder = TYPES.register(name,
                () -> EntityType.Builder.of(factory, MobCategory.MONSTER).sized(width, height).clientTrackingRange(10)
                        .build(key(name)));
        // The egg's properties read the type through holder.get(), which ties each egg to the type
        // registered just above; the item id is the name plus "_spawn_egg".
        EGGS.add(MagicItems.ITEMS.registerItem(name + "_spawn_egg", SpawnEggItem::new,
                properties -> properties.spawnEgg(holder.get())));
        // The holder is stored rather than the type because the type does not exist yet at this
        // point; attributes() resolves it later.
        ATTRIBUTES.put(holder, attributes);
        return holder;
    }

    /**
     * Builds the magicka:name key that each EntityType.Builder.build call needs; it has to match
     * the name passed to TYPES.register.
     */
    private static ResourceKey<EntityType<?>> key(String name) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("magicka", name));
    }

    /**
     * Builds a fresh attribute map from each recorded supplier and hands it to the event for the
     * resolved type.
     */
    public static void attributes(EntityAttributeCreationEvent event) {
        ATTRIBUTES.forEach((type, builder) -> event.put(type.get(), builder.get().build()));
    }

    /**
     * Walks the ATTRIBUTES keys, so every mob() type, and only those, gets the same placement
     * rule.
     */
    public static void placements(RegisterSpawnPlacementsEvent event) {
        for (DeferredHolder<EntityType<?>, ? extends EntityType<? extends SpecialEnemy>> holder : ATTRIBUTES.keySet())
            register(event, (EntityType) holder.get());
    }

    /**
     * Replaces any existing placement for the type with ground placement on the
     * MOTION_BLOCKING_NO_LEAVES heightmap; the predicate gates only NATURAL and CHUNK_GENERATION
     * spawns, and every other reason goes straight to checkMonsterSpawnRules.
     */
    private static <T extends Monster> void register(
            RegisterSpawnPlacementsEvent event, EntityType<T> type) {
        // Example: a natural spawn at Y 30 with the config on goes on to the monster checks; the
        // same spawn at Y 48, or at Y 30 with the config off, is rejected outright.
        event.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                // Natural spawns only below Y 48, and only when special spawns are enabled.
                (t, level, reason, pos, random) -> ((reason == EntitySpawnReason.NATURAL
                        || reason == EntitySpawnReason.CHUNK_GENERATION)
                        && (pos.getY() >= 48 || !MagicConfig.SPECIAL_SPAWNS.get()))
                        ? false : Monster
                                .checkMonsterSpawnRules(t, level, reason, pos, random),
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    // =================================================================================
    // SPELL SENSITIVITY — bySpell/hurting are set only for the duration of one hurt call.
    // =================================================================================

    public static boolean bySpell;
    /**
     * Code reached from target.hurt inside hurt() reads these; outside such a call bySpell is
     * false and hurting is null.
     */
    public static SpellDefinition hurting;

    /** Deals damage, adjusted by the target's spell sensitivity and nearby countermages when a spell is given. */
    public static void hurt(LivingEntity target, DamageSource source, float amount,
            ServerPlayer attacker, SpellDefinition spell, boolean bodily) {
        // Without a spell the amount passes through unchanged and bySpell stays false.
        if (spell != null) {
            // SpecialEnemy targets adjust the amount first; the countermage factor below
            // multiplies whatever spellDamage returns.
            if (target instanceof SpecialEnemy enemy) amount = enemy.spellDamage(attacker, spell, amount, bodily);
            // Countermages within 16 blocks may reduce the damage; they observe spells
            // aimed at themselves or at their allies.
            if (!(target instanceof ServerPlayer)) {
                // Players are left out of this reduction. The factor starts at full damage and
                // keeps the lowest one any countermage offers, so factors do not stack:
                // countermages offering 0.6 and 0.8 turn 10 damage into 6, not 4.8.
                float shield = 1F;
                for (Countermage countermage : target.level().getEntitiesOfClass(Countermage.class,
                        target.getBoundingBox().inflate(Countermage.WATCH), LivingEntity::isAlive)) {
                    shield = Math.min(shield, countermage.shield(target, spell));
                    // Observation happens for each countermage in range, whichever of them gave
                    // the lowest factor.
                    if (countermage == target || SpecialEnemy.ally(target)) countermage.observe(spell);
                }
                amount *= shield;
            }
        }
        // Returning here also leaves the static flags untouched.
        if (amount <= 0F) return; // nothing left to deal
        // Set just before target.hurt so overrides and listeners reached from that call can tell
        // spell damage apart and see which spell caused it.
        bySpell = spell != null;
        hurting = spell;
        // The finally resets both flags even if hurt throws, so later non-spell damage is never
        // seen as spell damage.
        try {
            target.hurt(source, amount);
        } finally {
            bySpell = false;
            hurting = null;
        }
    }

    // =================================================================================
    // FLOODS — wet patches that apply the Wet status to anyone standing in them.
    // Server-side registry, ticked here.
    // =================================================================================

    private record Flood(ResourceKey<Level> level,
                         Vec3 center, double radius, long until) {}

    /**
     * Shared across all dimensions; each entry carries its dimension key, and until is an absolute
     * game time.
     */
    private static final List<Flood> FLOODS = new ArrayList<>();

    /**
     * Example: at game time 1000 with duration 200 the flood lasts until tick 1200, when tick()
     * removes it. The flood is recorded on whichever side calls this, but particles are sent only
     * from a server level.
     */
    public static void flood(LivingEntity origin, Vec3 center, double radius, int duration) {
        FLOODS.add(new Flood(origin.level().dimension(), center, radius,
                origin.level().getGameTime() + duration));
        if (origin.level() instanceof ServerLevel level)
            level.sendParticles(ParticleTypes.SPLASH, center.x, center.y + 0.2, center.z,
                    80, radius * 0.5, 0.2, radius * 0.5, 0.3);
    }

    /** Whether a point is inside any standing flood. */
    public static boolean flooded(Level level, Vec3 point) {
        // Uses squared distance with a strict less-than, so a point exactly on the radius is not
        // flooded; floods in other dimensions are ignored.
        return FLOODS.stream().anyMatch(flood -> flood.level == level.dimension()
                && flood.center.distanceToSqr(point) < flood.radius * flood.radius);
    }

    @SubscribeEvent
    public void tick(LevelTickEvent.Post event) {
        // Runs after every level's tick; the empty check skips all work when no flood exists.
        if (!(event.getLevel() instanceof ServerLevel level) || FLOODS.isEmpty()) return;
        long now = level.getGameTime();
        // Only this level's expired floods are dropped, each judged against this level's own game
        // time, so other dimensions expire theirs on their own ticks.
        FLOODS.removeIf(flood -> flood.level == level.dimension() && flood.until <= now);
        for (Flood flood : FLOODS) {
            if (flood.level != level.dimension()) continue;
            // Particles come every 4th tick and the status every 10th, both keyed to absolute game
            // time, so all floods in a dimension pulse together.
            if (now % 4 == 0) {
                level.sendParticles(ParticleTypes.FALLING_WATER, flood.center.x,
                        flood.center.y + 0.1, flood.center.z, 10, flood.radius * 0.5,
                        0.05, flood.radius * 0.5, 0.0);
                level.sendParticles(ParticleTypes.BUBBLE_POP, flood.center.x, flood.center.y + 0.1,
                        flood.center.z, 4, flood.radius * 0.5, 0.05, flood.radius * 0.5, 0.0);
            }
            if (now % 10 != 0) continue;
            // The box is a coarse query reaching the radius sideways and 1.5 up and down; the
            // filter then keeps only entities whose position lies within the sphere of that
            // radius.
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(flood.center, flood.center).inflate(flood.radius, 1.5, flood.radius),
                    target -> target.position().distanceToSqr(flood.center)
                            < flood.radius * flood.radius)) {
                // Applied again every 10 ticks for as long as the entity stays inside.
                MagicStatuses.apply(entity, MagicStatuses.Status.WET, 60, 1);
            }
        }
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        // FLOODS is static, so without this clear a flood could outlive its server and keep acting
        // in the next one started in the same process.
        FLOODS.clear();
    }

    // =================================================================================
    // ENCOUNTERS — prearranged squads (/spellweaver encounter a-h). Specs are "id*count"
    // or "fodder*count" (zombies/skeletons/spiders).
    // =================================================================================

    private static boolean open(ServerLevel level, BlockPos pos) {
        // Air and plants without collision count as open; any block with a collision box, even a
        // partial one, does not.
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Moves a position up out of solid blocks (at most three steps) and then down onto the
     *  floor (at most six steps). Returns the fallback when buried or still in midair. */
    private static Vec3 floor(ServerLevel level, Vec3 wanted, Vec3 fallback) {
        // The search works on block positions; only the final Y comes from the block, while x and
        // z keep the wanted values.
        BlockPos at = BlockPos.containing(wanted);
        for (int up = 0; up <= 2 && !open(level, at); up++) at = at.above();
        // Two open blocks, at and above, are required so a mob's body fits.
        if (!open(level, at) || !open(level, at.above())) return fallback; // buried
        int down = 0;
        // Example: wanted at Y 70 over solid ground at Y 65; the search steps down through 69, 68,
        // 67 and 66, stops because 65 is solid, and gives Y 66 after four steps.
        while (down < 6 && open(level, at.below())) { at = at.below(); down++; }
        // If six steps still end over open space the spot counts as midair; the fallback is
        // returned as is, with no floor check of its own.
        return open(level, at.below()) ? fallback : new Vec3(wanted.x, at.getY(), wanted.z);
    }

    /**
     * Keys are the lowercase ids the command accepts; each list is in spawn order, which is also
     * the order along the spiral.
     */
    public static final Map<String, List<String>> ENCOUNTERS = new LinkedHashMap<>();
    static {
        ENCOUNTERS.put("a", List.of("cave_skitter*8", "mushroom_nurse"));
        // A spec name has to be a path registered in TYPES or "fodder"; any other name makes
        // encounter() throw when that squad is spawned.
        ENCOUNTERS.put("b", List.of("shield_beetle*2", "element_binder", "fodder*4"));
        ENCOUNTERS.put("c", List.of("flood_caster", "spark_imp*3", "fodder*6"));
        ENCOUNTERS.put("d", List.of("stone_crawler*2", "burrower"));
        ENCOUNTERS.put("e", List.of("stone_eater*2", "shield_beetle", "fodder*3"));
        ENCOUNTERS.put("f", List.of("countermage", "element_binder", "mushroom_nurse",
                "shield_beetle*2", "fodder*4"));
        ENCOUNTERS.put("g", List.of("goblin_warrior*3", "goblin_archer*2", "goblin_mage", "countermage"));
        ENCOUNTERS.put("h", List.of("goblin_warrior*2", "goblin_bomber*2", "goblin_shaman",
                "goblin_frost_mage", "goblin_storm_mage", "element_binder"));
    }

    /**
     * Returns only the entities actually spawned; an unknown id yields an empty list.
     */
    public static List<Mob> encounter(ServerLevel level, Vec3 center, String id) {
        List<Mob> spawned = new ArrayList<>();
        // Fodder cycles by the index within its own spec: fodder*4 gives zombie, skeleton, spider,
        // zombie.
        List<EntityType<? extends Monster>> fodder =
                List.of(EntityTypes.ZOMBIE, EntityTypes.SKELETON, EntityTypes.SPIDER);
        int slot = 0;
        for (String spec : ENCOUNTERS.getOrDefault(id, List.of())) {
            String[] parts = spec.split("\\*");
            // A spec without '*' means one member; a non-numeric count makes parseInt throw.
            int count = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            for (int i = 0; i < count; i++) {
                // Mod types are looked up by registry path, scanning TYPES for each member;
                // orElseThrow fails for a name not registered there.
                EntityType<?> type = parts[0].equals("fodder")
                        ? fodder.get(i % fodder.size())
                        : TYPES.getEntries().stream().filter(holder -> holder.getId().getPath()
                                .equals(parts[0])).findFirst().orElseThrow().get();
                // Spiral outward so the squad members don't spawn inside each other.
                double angle = slot * 2.4;
                // slot counts across all specs, so the whole squad shares one spiral. For
                // example, the 5th member (slot 4) sits at an angle of 9.6 rad and a radius of
                // 3.4.
                double radius = 2.0 + slot * 0.35;
                // A 2.4 rad step is close to the golden angle, so successive members fan out
                // instead of lining up, while the radius grows by 0.35 per slot; Y starts at the
                // center's Y and floor() corrects it.
                Vec3 at = center.add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
                // A type whose new instance is not a Mob is skipped but still uses up its slot.
                if (type.create(level, EntitySpawnReason.MOB_SUMMONED) instanceof Mob mob) {
                    // Snap to the floor so nothing spawns inside a wall or in midair.
                    Vec3 floor = floor(level, at, center);
                    // Random yaw, level pitch.
                    mob.snapTo(floor.x, floor.y, floor.z, level.getRandom().nextFloat() * 360F, 0);
                    // finalizeSpawn runs before addFreshEntity, so its setup is in place when the
                    // mob enters the world.
                    mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()),
                            EntitySpawnReason.COMMAND, null);
                    level.addFreshEntity(mob);
                    spawned.add(mob);
                }
                // slot advances once per member, not once per spec.
                slot++;
            }
        }
        return spawned;
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        // Requires gamemaster permission or higher; the id argument is a single word.
        event.getDispatcher().register(Commands.literal("spellweaver").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("encounter")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Suggests every encounter id in table order.
                                    ENCOUNTERS.keySet().forEach(builder::suggest);
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    // Lowercasing lets "A" match key "a".
                                    String id = StringArgumentType.getString(context, "id")
                                            .toLowerCase(Locale.ROOT);
                                    if (!ENCOUNTERS.containsKey(id)) {
                                        context.getSource().sendFailure(Component.translatable(
                                                "command.magicka.encounter.unknown", id));
                                        // Returning 0 makes the command count as failed.
                                        return 0;
                                    }
                                    CommandSourceStack source = context.getSource();
                                    // Spawn 12 blocks ahead in the direction the source faces.
                                    Vec3 look = source.getRotation() == null ? Vec3.ZERO
                                            : Vec3.directionFromRotation(0, source.getRotation().y);
                                    // Pitch is forced to 0, so the 12 blocks stay horizontal
                                    // whatever the source looks at; with no rotation the squad
                                    // centers on the source itself.
                                    int count = encounter(source.getLevel(),
                                            source.getPosition().add(look.scale(12)), id).size();
                                    // The true flag also sends the message to other operators.
                                    source.sendSuccess(() -> Component.translatable(
                                            "command.magicka.encounter.spawned", id.toUpperCase(Locale.ROOT),
                                            count), true);
                                    // The command result is the number of mobs spawned, which can
                                    // be 0 even though the id was valid.
                                    return count;
                                }))));
    }
}
