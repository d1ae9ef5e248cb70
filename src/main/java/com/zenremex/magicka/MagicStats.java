package com.zenremex.magicka;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The player's casting attributes, persisted as one compound tag and applied as
 * multipliers at cast time. 100 is the neutral baseline.
 *
 * <p>Everything funnels through one scaler: {@link #apply} returns a scaled
 * copy of a resolved {@link SpellDefinition}, so a spell compiles normally and
 * the stats stretch it afterwards.
 */
public final class MagicStats {

    /** Index-stable: the array position is what the network packet carries. */
    public enum Stat {
        // 0-7: one per primary element.
        FIRE(0, 2000), WATER(0, 2000), COLD(0, 2000), LIGHTNING(0, 2000),
        EARTH(0, 2000), LIFE(0, 2000), ARCANE(0, 2000), DEATH(0, 2000),
        // 8-9: generic scalers, usable across any school.
        DAMAGE(0, 5000), HEALING(0, 5000),
        // 10-12: area (radius), effect durations and terrain destruction.
        AREA(10, 1000), DURATION(10, 2000), DESTRUCTION(0, 5000),
        // 13-15: minions, construction budgets and chain jumps.
        SUMMONS(0, 5000), CONSTRUCTION(10, 2000), CHAINS(0, 5000),
        // 16-17: force magnitude and cast tempo.
        FORCE(0, 2000), CAST_SPEED(10, 2000);

        public final int min;
        public final int max;

        Stat(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public String key() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        public int clamp(int value) {
            return Math.clamp(value, min, max);
        }
    }

    public static final int COUNT = Stat.values().length;
    public static final int DEFAULT = 100;
    private static final String TAG = "magicka_stats";

    public static int[] defaults() {
        int[] v = new int[COUNT];
        Arrays.fill(v, DEFAULT);
        return v;
    }

    /** The player's own (saved) attribute values, clamped; 100 where unset. */
    public static int[] get(Player player) {
        int[] values = defaults();
        CompoundTag tag = player.getPersistentData().getCompoundOrEmpty(TAG);
        for (Stat stat : Stat.values()) {
            if (tag.contains(stat.key())) {
                // A stored value outside the stat's range is clamped on read, so a hand-edited tag
                // cannot exceed min..max.
                values[stat.ordinal()] = stat.clamp(tag.getIntOr(stat.key(), 0));
            }
        }
        return values;
    }

    /** Set one attribute on the player's own sheet; worn gear layers on top. */
    public static void set(ServerPlayer player, int index, int value) {
        // Out-of-range indices are ignored silently, since the index arrives as a raw number.
        if (index < 0 || index >= COUNT) return;
        Stat stat = Stat.values()[index];
        CompoundTag data = player.getPersistentData();
        CompoundTag tag = data.getCompoundOrEmpty(TAG);
        tag.putInt(stat.key(), stat.clamp(value));
        data.put(TAG, tag);
        // Stats feed every cached scaled definition, so the player's whole cache is dropped before
        // the sync.
        CACHE.remove(player.getUUID());
        sync(player);
    }

    /** The total (gear-included) stat as a multiplier: 1.0 at the baseline. */
    public static double power(Player player, Stat stat) {
        return MagicGear.total(player)[stat.ordinal()] / 100.0;
    }

    /** Back to neutral. */
    public static void reset(ServerPlayer player) {
        player.getPersistentData().remove(TAG);
        CACHE.remove(player.getUUID());
        sync(player);
    }

    public static void invalidate(ServerPlayer player) {
        CACHE.remove(player.getUUID());
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new MagicNetwork.Stats(get(player), MagicGear.deltas(player)));
    }

    // Minions. --------------------------------------------------------------

    /**
     * The caster's live-minion ceiling: the config cap scaled by Summons * Death,
     * never below the cap itself, clamped to 1..512.
     */
    public static int minionCap(ServerPlayer owner) {
        int[] v = MagicGear.total(owner);
        // Summons and death multiply: 200 and 150 give 2.0 * 1.5 = 3.0, so a cap of 10 becomes 30.
        // Below 1.0 the product is raised to 1.0, so low stats never shrink the cap.
        double stats = Math.max(1.0, v[Stat.SUMMONS.ordinal()] / 100.0
                * v[Stat.DEATH.ordinal()] / 100.0);
        long cap = Math.round(MagicConfig.MAX_MINIONS.get() * stats);
        return Math.clamp(cap, 1, 512);
    }

    // Scaling. --------------------------------------------------------------

    // Scaled definitions are cached per player, keyed by spell id and formula.
    // The record pins the base definition it was built from, so a different
    // base under the same key is rebuilt instead of served stale.
    private record Cached(SpellDefinition base, SpellDefinition scaled) {
    }

    /**
     * Keyed by player UUID and spell id plus formula; entries live until set, reset, invalidate,
     * logout or clone removes them.
     */
    private static final Map<UUID, Map<String, Cached>> CACHE = new HashMap<>();

    /** All of a player's cast paths scale identically: transmute, resolve, then apply. */
    public static SpellDefinition resolve(ServerPlayer player, SpellFormula key) {
        return apply(player, SpellScrolls.resolve(player, RecipeRegistry.resolve(MagicGear.transmute(player, key))));
    }

    /** A scaled copy of the definition; null when `base` is null, `base` itself when nothing changes it. */
    public static SpellDefinition apply(ServerPlayer player, SpellDefinition base) {
        if (base == null) {
            return null;
        }
        Map<String, Cached> cache = CACHE.computeIfAbsent(player.getUUID(), id -> new HashMap<>());
        String key = base.id().toString() + "|" + base.formula();
        Cached hit = cache.get(key);
        // The cache is checked by identity, not equals: an equal but newly built base still misses
        // and is rebuilt, so a stale scaled copy is never served for a replaced definition.
        if (hit != null && hit.base == base) {
            return hit.scaled;
        }
        int[] v = MagicGear.total(player);
        double bias = MagicGear.castBias(player, base.formula().size());
        SpellDefinition patched = MagicGear.patch(player, base);
        SpellDefinition scaled;
        // All stats at 100, no bias and no gear patch means nothing would change, so the base
        // itself is cached and returned and no JSON round trip or parse happens.
        if (patched == base && bias == 1.0 && Arrays.stream(v).allMatch(x -> x == DEFAULT)) {
            scaled = base;
        } else {
            try {
                scaled = scale(patched, v, bias);
            } catch (RuntimeException ex) {
                // A scaled definition that fails to parse leaves the spell
                // unscaled rather than breaking the whole cast.
                scaled = patched;
            }
        }
        // Failed scales are cached too, so a definition that throws is not retried on every cast
        // until the entry is removed.
        cache.put(key, new Cached(base, scaled));
        return scaled;
    }

    /** Scales with no cast bias. */
    static SpellDefinition scale(SpellDefinition base, int[] v) {
        return scale(base, v, 1.0);
    }

    static SpellDefinition scale(SpellDefinition base, int[] v, double bias) {
        java.util.function.ToDoubleFunction<Stat> m = s -> v[s.ordinal()] / 100.0;
        // Area moves with the mean element power behind the spell.
        SpellFormula f = base.formula();
        double power = 0.0;
        int total = 0;
        for (Element e : f.elements()) {
            power += element(v, e.name());
            total++;
        }
        // A formula with no elements gets power 1.0 instead of dividing by zero.
        power = total == 0 ? 1.0 : power / total;

        // Area grows with the square root of element power: area 150 and mean power 4.0 give 1.5 *
        // 2 = 3.0.
        double area = m.applyAsDouble(Stat.AREA) * Math.sqrt(power);

        double duration = m.applyAsDouble(Stat.DURATION);
        JsonObject json = base.source().deepCopy();

        // Tempo: cast_ticks is multiplied by the cast bias and divided by the
        // cast speed, clamped to 1..200.
        json.addProperty("cast_ticks", Math.clamp(
                Math.round(base.castTicks() * bias / m.applyAsDouble(Stat.CAST_SPEED)), 1, 200));

        // Delivery geometry: missing radii (and zone/mine durations) get
        // defaults so the stats have something to scale.
        JsonObject d = json.has("delivery") ? json.getAsJsonObject("delivery") : new JsonObject();
        json.add("delivery", d);
        // Defaults are written before scaling because mul skips absent keys; without them an area
        // stat would have nothing to stretch.
        if (!d.has("radius")) {
            d.addProperty("radius", 3.0);
        }
        if (!d.has("burst_radius")) {
            d.addProperty("burst_radius", 2.0);
        }
        if (!d.has("duration_ticks")
                && (base.shape() == SpellShape.TARGETED_ZONE || base.shape() == SpellShape.MINE
                        || base.selfMode().equals("zone"))) {
            d.addProperty("duration_ticks", base.shape() == SpellShape.MINE ? 200 : 160);
        }
        for (String k : List.of("radius", "burst_radius", "end_burst")) {
            mul(d, k, area, 0.2, 64.0);
        }
        mul(d, "duration_ticks", duration, 1.0, 72000.0);
        mul(d, "lift_ticks", duration, 1.0, 72000.0);
        mul(d, "targets", m.applyAsDouble(Stat.CHAINS) * m.applyAsDouble(Stat.LIGHTNING), 1.0, 64.0);

        // A constructive recipe scales its budget by the construction stat and
        // its lifetime by duration.
        JsonObject c = json.has("construction") ? json.getAsJsonObject("construction") : new JsonObject();
        if (base.shape().construction() || base.selfMode().equals("construct") || c.size() > 0) {
            double cm = m.applyAsDouble(Stat.CONSTRUCTION);
            // At neutral construction the budget is left as authored and no uncapped flag is set,
            // though lifetime still follows duration.
            if (cm != 1.0) {
                c.addProperty("budget", Math.clamp(Math.round(base.budget() * cm), 1, 4096));
                // Flag the scaled budget as uncapped.
                c.addProperty("uncapped", true);
                json.add("construction", c);
            }
            // When construction was absent and the multiplier is 1.0, c is never attached to json,
            // so this write is lost.
            mul(c, "lifetime_ticks", duration, 1.0, 72000.0);
        }

        // Payload graph: per-element stats on their elements, wherever the
        // effect sits -- nested effects included.
        scaleGraph(json.getAsJsonArray("effects"), v, area, duration);

        // The self graph (self: { mode, effects }) is the second place effects
        // live. A spell declaring none gets a copy of its resolved self
        // effects, so those scale too.
        JsonObject self = json.has("self") ? json.getAsJsonObject("self") : new JsonObject();
        json.add("self", self);
        // Without the copy, self effects that come only from the resolved definition would bypass
        // scaling.
        if (!self.has("effects")) {
            JsonArray array = new JsonArray();
            for (JsonObject n : base.selfEffects()) {
                array.add(n.deepCopy());
            }
            self.add("effects", array);
        }
        scaleGraph(self.getAsJsonArray("effects"), v, area, duration);
        return SpellDefinition.parse(base.id(), json);
    }

    private static void scaleGraph(JsonArray graph, int[] v, double area, double duration) {
        if (graph == null) {
            return;
        }
        java.util.function.ToDoubleFunction<Stat> m = s -> v[s.ordinal()] / 100.0;
        for (JsonElement el : graph) {
            // Every graph entry must be a JSON object; anything else throws, which apply catches
            // and turns into an unscaled spell.
            JsonObject n = el.getAsJsonObject();
            String type = EffectGraph.text(n, "type", "");
            switch (type) {
                case "deal_damage" -> mul(n, "amount",
                        m.applyAsDouble(Stat.DAMAGE) * element(v, EffectGraph.text(n, "element", "arcane")),
                        0.0, 72000.0);
                case "drain_life" -> mul(n, "amount",
                        m.applyAsDouble(Stat.DAMAGE) * m.applyAsDouble(Stat.DEATH), 0.0, 72000.0);
                case "heal" -> mul(n, "amount",
                        m.applyAsDouble(Stat.HEALING) * m.applyAsDouble(Stat.LIFE), 0.0, 72000.0);
                case "modify_temperature" -> mul(n, "amount",
                        EffectGraph.number(n, "amount", 0.0) > 0.0 ? m.applyAsDouble(Stat.FIRE) : m.applyAsDouble(Stat.COLD),
                        -72000.0, 72000.0);
                case "add_charge" -> mul(n, "amount", m.applyAsDouble(Stat.LIGHTNING), 0.0, 72000.0);
                case "apply_force" -> {
                    mul(n, "amount", m.applyAsDouble(Stat.FORCE), -72000.0, 72000.0);
                    mul(n, "lift", m.applyAsDouble(Stat.FORCE), -72000.0, 72000.0);
                }
                case "set_wet" -> mul(n, "duration_ticks", duration * m.applyAsDouble(Stat.WATER), 1.0, 72000.0);
                case "apply_status" -> mul(n, "duration_ticks", duration, 1.0, 72000.0);
                // apply_effect follows the duration stat exactly like apply_status.
                case "apply_effect" -> mul(n, "duration_ticks", duration, 1.0, 72000.0);
                case "destroy_blocks" -> {
                    // Budget grows with destruction * earth over the area; radius
                    // with area and the cube root of that power.
                    double destruction = m.applyAsDouble(Stat.DESTRUCTION) * m.applyAsDouble(Stat.EARTH);
                    if (!n.has("budget")) n.addProperty("budget", 1);
                    if (!n.has("radius")) n.addProperty("radius", 1);
                    // Budget scales with area squared: area 2.0 and destruction 1.0 quadruple it.
                    mul(n, "budget", destruction * area * area, 0.0, 4096.0);
                    // The floor of 0.001 keeps a zero destruction stat from collapsing the radius
                    // to zero through the cube root.
                    mul(n, "radius", area * Math.cbrt(Math.max(destruction, 0.001)), 0.0, 16.0);
                }
                case "heave_blocks" -> {
                    // Budget follows earth's power and the area, reach the area;
                    // defaults seed nodes that declare neither.
                    if (!n.has("budget")) n.addProperty("budget", 8);
                    if (!n.has("radius")) n.addProperty("radius", 3);
                    mul(n, "budget", m.applyAsDouble(Stat.EARTH) * area, 0.0, 256.0);
                    mul(n, "radius", area, 0.0, 16.0);
                }
                case "brittle_terrain" -> mul(n, "radius", area, 0.0, 16.0);
                case "grow_plants" -> mul(n, "budget", m.applyAsDouble(Stat.LIFE) * area * area, 0.0, 4096.0);
                case "summon_undead" -> {
                    if (!n.has("count")) n.addProperty("count", 1);
                    mul(n, "count", m.applyAsDouble(Stat.SUMMONS) * m.applyAsDouble(Stat.DEATH), 0.0, 128.0);
                    mul(n, "duration_ticks", duration, 20.0, 72000.0);
                    mul(n, "radius", area, 0.0, 64.0);
                }
                case "raise_dead" -> {
                    if (!n.has("count")) n.addProperty("count", 3);
                    mul(n, "count", m.applyAsDouble(Stat.SUMMONS) * m.applyAsDouble(Stat.DEATH), 0.0, 128.0);
                    mul(n, "duration_ticks", duration, 20.0, 72000.0);
                    mul(n, "radius", area, 0.0, 64.0);
                }
                case "chain_targets" -> {
                    // Jumps follow chains, reach follows area, and the damage
                    // per jump follows damage * lightning.
                    if (!n.has("count")) n.addProperty("count", 4);
                    if (!n.has("range")) n.addProperty("range", 4);
                    if (!n.has("amount")) n.addProperty("amount", 2);
                    mul(n, "count", m.applyAsDouble(Stat.CHAINS), 0.0, 128.0);
                    // Range uses the raw area stat, not the element-weighted area used elsewhere.
                    mul(n, "range", m.applyAsDouble(Stat.AREA), 0.0, 48.0);
                    mul(n, "amount", m.applyAsDouble(Stat.DAMAGE) * m.applyAsDouble(Stat.LIGHTNING), 0.0, 72000.0);
                }
                case "spawn_zone" -> {
                    // The zone's life and footprint here; its nested effects
                    // are scaled by the recursion below.
                    mul(n, "duration_ticks", duration, 1.0, 72000.0);
                    mul(n, "radius", area, 0.0, 64.0);
                }
                case "reveal" -> {
                    mul(n, "radius", area, 1.0, 128.0);
                    mul(n, "duration_ticks", duration, 20.0, 72000.0);
                }
                case "extinguish", "light_ring" -> mul(n, "radius", area, 1.0, 64.0);
                case "revive" -> mul(n, "health_fraction",
                        m.applyAsDouble(Stat.HEALING) * m.applyAsDouble(Stat.LIFE), 0.05, 1.0);
                default -> {
                }
            }
            // Nested effects are scaled after the parent node, with the same area and duration, to
            // any depth.
            if (n.has("effects")) {
                scaleGraph(n.getAsJsonArray("effects"), v, area, duration);
            }
        }
    }

    /** An element's stat as a multiplier; unknown names fall back to arcane. */
    private static double element(int[] v, String name) {
        String key = name.toLowerCase(java.util.Locale.ROOT);
        // Thermal is the mean of fire and cold.
        if (key.equals("thermal")) return (v[Stat.FIRE.ordinal()] + v[Stat.COLD.ordinal()]) / 200.0;
        for (Stat s : Stat.values()) {
            // Only the first eight stats are elements, so names like damage or area fall through
            // to arcane.
            if (s.ordinal() < 8 && s.key().equals(key)) return v[s.ordinal()] / 100.0;
        }
        return v[Stat.ARCANE.ordinal()] / 100.0;
    }

    private static void mul(JsonObject o, String key, double factor, double min, double max) {
        // Absent, non-primitive or non-numeric fields are left untouched.
        if (!o.has(key) || !o.get(key).isJsonPrimitive() || !o.getAsJsonPrimitive(key).isNumber()) {
            return;
        }
        double base = o.get(key).getAsDouble();
        double value = Math.clamp(base * factor, min, max);
        // Whole authored fields rescale as whole values; radii, ranges,
        // amounts, lift and fractions keep three decimals.
        boolean integer = base == Math.floor(base) && !key.equals("radius") && !key.equals("range")
                && !key.equals("amount") && !key.endsWith("_radius") && !key.equals("end_burst")
                && !key.equals("lift") && !key.equals("health_fraction");
        if (integer) {
            o.addProperty(key, Math.round(value));
        } else {
            o.addProperty(key, round(value));
        }
    }

    private static double round(double value) {
        // Three-decimal rounding: 1.23456 becomes 1.235.
        return Math.round(value * 1000.0) / 1000.0;
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    // Drop the cache entry on logout too -- otherwise players who've ever cast
    // leave their map behind until the next server stop.
    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        CACHE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void clone(PlayerEvent.Clone event) {
        // Stats survive death and dimension return by copying the tag to the new player entity; an
        // empty tag is not copied.
        CompoundTag tag = event.getOriginal().getPersistentData().getCompoundOrEmpty(TAG);
        if (!tag.isEmpty()) {
            event.getEntity().getPersistentData().put(TAG, tag.copy());
        }
        // The new entity keeps the same UUID, so cached entries built for the old one are dropped
        // here.
        CACHE.remove(event.getEntity().getUUID());
    }
}
