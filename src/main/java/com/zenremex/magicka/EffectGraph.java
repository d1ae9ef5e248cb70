/*
 * Checks and runs JSON effect graphs, which are trees of nodes with a "type" and an optional
 * "effects" array of child nodes. validate walks a tree before it is run and checks type names,
 * status names, effect ids, numeric bounds, branch width and depth. entity runs a node list
 * against one living target: damage-dealing nodes add to a total that is applied once at the end
 * through MagicEnemies.hurt, while other nodes act at once. world runs a node list against a
 * point, for terrain, light, summoning and chaining nodes. Conditional and delay nodes recurse
 * into their children, and delays are scheduled through SpellRuntime.
 */
package com.zenremex.magicka;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenremex.magicka.enemy.MagicEnemies;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class EffectGraph {
    /**
     * Any type outside this set fails validation, and each type in it is handled by the entity
     * switch, the world switch or both; types a switch does not handle fall to its empty default.
     */
    private static final Set<String> TYPES = Set.of("deal_damage", "heal", "apply_status",
            "remove_status", "apply_force", "set_wet", "modify_temperature", "add_charge",
            "spawn_projectile", "spawn_zone", "create_construction", "destroy_blocks", "heave_blocks", "chain_targets",
            "delay", "conditional", "revive", "grow_plants", "brittle_terrain", "drain_life",
            "summon_undead", "raise_dead", "apply_effect", "polymorph",
            "place_light", "light_path", "light_ring", "place_glowstone", "reveal",
            "extinguish");

    /**
     * Callers pass the starting depth, and each child level adds one, so from depth 0 a node
     * nested seven levels down fails; a node without "type" fails as well, since it is read as an
     * empty name.
     */
    public static void validate(JsonObject node, int depth) {
        String type = text(node, "type", "");
        if (!TYPES.contains(type) || depth > 6) {
            throw new IllegalArgumentException("Invalid effect graph node " + type);
        }
        // Status names are upper-cased before the lookup, so "wet" and "WET" both pass; valueOf
        // throws on any other name, and on the empty name of a status node that has none.
        if (node.has("status") || type.endsWith("_status")) {
            MagicStatuses.Status.valueOf(text(node, "status", "").toUpperCase(Locale.ROOT));
        }
        // Only checks that the text parses as an identifier, not that such an effect exists.
        if (type.equals("apply_effect") && Identifier.tryParse(text(node, "effect", "")) == null) {
            throw new IllegalArgumentException("Invalid mob effect " + text(node, "effect", ""));
        }
        // Every numeric field on this node, whatever its key, must be finite and at most 72,000 in
        // size, so a duration_ticks of 72000 passes and 72001 fails; nested objects are checked
        // only through the recursion below.
        for (Map.Entry<String, JsonElement> field : node.entrySet()) {
            if (field.getValue().isJsonPrimitive() && field.getValue().getAsJsonPrimitive().isNumber()) {
                double value = field.getValue().getAsDouble();
                if (!Double.isFinite(value) || Math.abs(value) > 72_000) {
                    throw new IllegalArgumentException("Invalid effect number " + field.getKey());
                }
            }
        }
        if (node.has("effects")) {
            // Each array may hold at most 64 children; together with the depth limit this bounds
            // the size of the tree.
            if (node.getAsJsonArray("effects").size() > 64) {
                throw new IllegalArgumentException("Effect graph too large");
            }
            for (JsonElement child : node.getAsJsonArray("effects")) {
                // Each child must be a JSON object; getAsJsonObject throws on anything else.
                validate(child.getAsJsonObject(), depth + 1);
            }
        }
    }

    /**
     * The fallback is used only when the key is absent; a present number is returned in its text
     * form by Gson.
     */
    public static String text(JsonObject n, String key, String fallback) {
        return n.has(key) ? n.get(key).getAsString() : fallback;
    }

    /**
     * Gson's getAsDouble also parses numeric strings and throws on text that is not a number.
     */
    public static double number(JsonObject n, String key, double fallback) {
        return n.has(key) ? n.get(key).getAsDouble() : fallback;
    }

    /**
     * Returns an unmodifiable list, which is empty when the node has no "effects".
     */
    public static List<JsonObject> children(JsonObject node) {
        return node.has("effects") ? node.getAsJsonArray("effects").asList().stream().map(JsonElement::getAsJsonObject).toList() : List.of();
    }

    /**
     * With friendly fire off, the && group means only non-player targets that are not allied in
     * either direction can be harmed, so any other player returns false; players are first
     * filtered by the caster's canHarmPlayer rule even when friendly fire is on.
     */
    public static boolean canHarm(ServerPlayer caster, LivingEntity target) {
        if (caster == target) {
            return true;
        }
        if (target instanceof Player other && !caster.canHarmPlayer(other)) {
            return false;
        }
        return MagicConfig.FRIENDLY_FIRE.get() || !(target instanceof Player)
                && !caster.isAlliedTo(target) && !target.isAlliedTo(caster);
    }

    /** The caster, owned undead, charmed mobs, team allies and all players count as allies. */
    public static boolean ally(ServerPlayer caster, LivingEntity target) {
        return target == caster || UndeadMinions.ownedBy(target, caster)
                || LegendMagic.charmedBy(target, caster) || target.isAlliedTo(caster)
                || caster.isAlliedTo(target) || target instanceof Player;
    }

    /**
     * Dead or spectating targets are skipped whole, so none of their nodes run.
     */
    public static void entity(ServerPlayer caster, LivingEntity target, SpellDefinition spell,
            List<JsonObject> graph, Vec3 origin, boolean self) {
        if (!target.isAlive() || target.isSpectator()) return;
        // Taken once before the graph runs, so a node that removes FROZEN or BRITTLE still leaves
        // earth damage doubled and the frozen flag set for the rest of this pass.
        boolean frozen = MagicStatuses.has(target, MagicStatuses.Status.FROZEN)
                || MagicStatuses.has(target, MagicStatuses.Status.BRITTLE);
        float damage = executeEntity(caster, target, spell, graph, origin, self, frozen);
        // canHarm is checked again here, so damage from nested conditional branches is also
        // dropped for targets that may not be harmed.
        if (damage > 0 && canHarm(caster, target)) {
            // Scaling applies only to other players; a spell hurting its own caster keeps the full
            // amount.
            if (target instanceof Player && target != caster) damage *= MagicConfig.PLAYER_DAMAGE.get().floatValue();
            MagicEnemies.hurt(target, target == caster ? caster.damageSources().magic()
                    : caster.damageSources().indirectMagic(caster, caster), damage, caster, spell, frozen);
        }
    }

    /**
     * Returns the damage summed over all nodes; amount, duration_ticks and strength are read for
     * every node with their defaults (1, 100, 1), and the int casts truncate, so 2.9 becomes 2.
     */
    private static float executeEntity(ServerPlayer caster, LivingEntity target, SpellDefinition spell,
            List<JsonObject> graph, Vec3 origin, boolean self, boolean frozen) {
        float damage = 0;
        for (JsonObject node : graph) {
            String type = text(node, "type", "");
            double amount = number(node, "amount", 1);
            int ticks = (int) number(node, "duration_ticks", 100);
            int strength = (int) number(node, "strength", 1);
            switch (type) {
                case "deal_damage" -> {
                    // continue skips only this node and moves on to the next one in the list.
                    if (!canHarm(caster, target)) continue;
                    String element = text(node, "element", "arcane");
                    // Wet targets take double lightning and half fire damage; frozen ones take double earth damage.
                    double multiplier = element.equals("lightning") && MagicStatuses.has(target, MagicStatuses.Status.WET) ? 2
                            : element.equals("earth") && frozen ? 2
                            : element.equals("fire") && MagicStatuses.has(target, MagicStatuses.Status.WET) ? 0.5 : 1;
                    // Example: amount 4 lightning on a wet target adds 8; the same amount as fire
                    // adds 2.
                    damage += (float) (amount * multiplier);
                }
                // No canHarm check, so heals reach any target after MagicGear.heal adjusts the
                // amount.
                case "heal" -> target.heal(MagicGear.heal(caster, target, (float) amount));
                case "drain_life" -> {
                    // The caster is healed at once by amount times fraction (default 0.5), so
                    // amount 6 heals 3, while the 6 is only added to the pending damage.
                    if (!canHarm(caster, target) || target == caster) continue;
                    damage += (float) amount;
                    caster.heal((float) (amount * number(node, "fraction", 0.5)));
                }
                // WET is always applied at level 1, whatever the node's strength.
                case "set_wet" -> MagicStatuses.apply(target, MagicStatuses.Status.WET, ticks, 1);
                case "modify_temperature" -> {
                    // Temperature and charge changes need both a harmable target and no block from
                    // MagicGear.blocked, which receives the node type and amount.
                    if (canHarm(caster, target) && !MagicGear.blocked(caster, target, type, amount)) MagicStatuses.temperature(target, amount);
                }
                case "add_charge" -> {
                    if (canHarm(caster, target) && !MagicGear.blocked(caster, target, type, amount)) MagicStatuses.charge(target, amount);
                }
                case "apply_status" -> {
                    // Lower-cased here, where validate upper-cases; the four names in the set
                    // below may be applied even to targets that canHarm rejects.
                    String status = text(node, "status", "").toLowerCase(Locale.ROOT);
                    boolean beneficial = Set.of("regenerating", "stone_shell", "slow_falling", "haste").contains(status);
                    if (!beneficial && !canHarm(caster, target)) continue;
                    MagicStatuses.apply(target, status, ticks, strength);
                    MagicGear.status(caster, target, status);
                }
                case "apply_effect" -> SupportMagic.effect(caster, target, text(node, "effect", ""), ticks, strength);
                case "polymorph" -> PolymorphManager.apply(caster, target, text(node, "entity", "minecraft:sheep"), ticks);
                // valueOf throws on an unknown name; validate rejects such nodes before the graph
                // runs.
                case "remove_status" -> MagicStatuses.remove(target, MagicStatuses.Status.valueOf(text(node, "status", "").toUpperCase(Locale.ROOT)));
                case "apply_force" -> {
                    if (!canHarm(caster, target)) continue;
                    // Vec3.normalize gives a zero vector when the target stands on the origin, so
                    // the caster's look direction is used instead.
                    Vec3 direction = target.position().subtract(origin).normalize();
                    if (direction.lengthSqr() < 0.001) direction = caster.getLookAngle();
                    // Only x and z are scaled by amount, and the vertical push comes from "lift";
                    // a target 3 blocks east of the origin with amount 2 is pushed (2, lift, 0).
                    target.push(direction.x * amount, number(node, "lift", 0), direction.z * amount);
                    // Flags the velocity change so that it is sent to clients.
                    target.syncVelocity = true;
                }
                case "conditional" -> {
                    // An unknown condition counts as false, so its children are skipped.
                    boolean pass = switch (text(node, "condition", "")) {
                        case "wet" -> MagicStatuses.has(target, MagicStatuses.Status.WET);
                        case "was_frozen", "brittle" -> frozen;
                        case "self" -> self;
                        default -> false;
                    };
                    // Child damage is added to this total and is dealt in the same single hurt
                    // call.
                    if (pass) damage += executeEntity(caster, target, spell, children(node), origin, self, frozen);
                }
                // Ticks are clamped, so 0 becomes 1 and 5000 becomes 1200; the delayed branch goes
                // through entity, so it is a separate hurt with the frozen state read again, and
                // it is dropped if the target died or is no longer in the caster's level.
                case "delay" -> SpellRuntime.delay(caster, Math.clamp((int) number(node, "ticks", 20), 1, 1200),
                        () -> { if (target.isAlive() && target.level() == caster.level()) entity(caster, target, spell, children(node), origin, self); });
                default -> {}
            }
        }
        return damage;
    }

    /**
     * allowSpawn gates only the nodes that create zones, projectiles, constructions or undead.
     */
    public static void world(ServerPlayer caster, SpellDefinition spell, List<JsonObject> graph, Vec3 point, boolean self, boolean allowSpawn) {
        for (JsonObject node : graph) switch (text(node, "type", "")) {
            case "modify_temperature" -> WorldMagic.temperature(caster, point, number(node, "amount", 0), spell);
            case "set_wet" -> {
                // Extinguish uses the spell radius clamped to 2..4 and the wet zone uses at most
                // 2; a spell radius of 3 gives 3 and 2.
                SupportMagic.extinguish(caster, point, Math.clamp(spell.number("radius", 2), 2, 4));
                if (allowSpawn) SpellRuntime.wetZone(caster, point, Math.min(2, spell.number("radius", 1)), (int) number(node, "duration_ticks", 160));
            }
            case "destroy_blocks" -> WorldMagic.destroy(caster, point, (int) number(node, "budget", 1), number(node, "radius", 1), spell.ultimate());
            case "heave_blocks" -> WorldMagic.heave(caster, point, (int) number(node, "budget", 8), number(node, "radius", 3), number(node, "lift", 0.6));
            case "brittle_terrain" -> WorldMagic.brittle(caster, point, number(node, "radius", 2));
            case "grow_plants" -> WorldMagic.grow(caster, point, (int) number(node, "budget", 1));
            // Undead appear at the caster, not at the point; the count is node count plus spell
            // summon_extra, each truncated, so 1.7 and 2.5 give 3.
            case "summon_undead" -> { if (allowSpawn) UndeadMinions.summon(caster, caster.position(), text(node, "entity", "minecraft:zombie"), (int) number(node, "count", 1) + (int) spell.number("summon_extra", 0), (int) number(node, "duration_ticks", 600), spell.number("summon_health", 1)); }
            // The radius falls back from the node to the spell's radius, then to 6.
            case "raise_dead" -> { if (allowSpawn) RevivalManager.raise(caster, caster.position(), number(node, "radius", spell.number("radius", 6)), (int) number(node, "count", 3) + (int) spell.number("summon_extra", 0), (int) number(node, "duration_ticks", 900), spell.number("summon_health", 1)); }
            // Support effects run whether or not spawning is allowed.
            case "place_light" -> SupportMagic.light(caster, point, number(node, "offset_y", 0));
            case "light_path" -> SupportMagic.path(caster, point, number(node, "spacing", 6), (int) number(node, "count", 8));
            case "light_ring" -> SupportMagic.ring(caster, point, number(node, "radius", 5), (int) number(node, "count", 6));
            case "place_glowstone" -> SupportMagic.glowstone(caster, point, number(node, "offset_y", 0));
            case "reveal" -> SupportMagic.reveal(caster, point, number(node, "radius", 24), (int) number(node, "duration_ticks", 600));
            case "extinguish" -> SupportMagic.extinguish(caster, point, number(node, "radius", 5));
            // Uses the spell's radius, not the node's.
            case "revive" -> RevivalManager.revive(caster, point, spell.number("radius", 3), (float) number(node, "health_fraction", 0.3));
            case "create_construction" -> { if (allowSpawn) MagicConstructionManager.start(caster, spell, self, point); }
            case "spawn_zone" -> { if (allowSpawn) SpellRuntime.zone(caster, spell, point, (int) number(node, "duration_ticks", 100), number(node, "radius", 2), false, false); }
            // Fires from the point along the caster's current look direction.
            case "spawn_projectile" -> { if (allowSpawn) SpellRuntime.projectile(caster, spell, point, caster.getLookAngle(), false); }
            // Runs even when allowSpawn is false.
            case "chain_targets" -> SpellRuntime.chain(caster, spell, point, (int) number(node, "count", 4), number(node, "range", 4), (float) number(node, "amount", 2));
            // The delayed branch is replayed with allowSpawn false, so spawning effects in delays
            // never fire. This delay is not clamped.
            case "delay" -> { SpellRuntime.delay(caster, (int) number(node, "ticks", 20), () -> world(caster, spell, children(node), point, self, false)); }
            default -> {}
        }
    }

    private EffectGraph() {
    }
}
