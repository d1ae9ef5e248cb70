/*
 * Keeps each player's magic gear loadout in persistent data and turns it into a cached profile of
 * stat deltas, traits, recipe patches, rules, cast-time bias, element swaps and infusions. The
 * Loadout menu and setBelt write storage. Loadout writes go through store, which calls invalidate:
 * that bumps a per-player revision, drops the cached profile and reapplies the managed attribute
 * modifiers. Every query rebuilds the profile lazily when its stamped revision is stale.
 * Spell-runtime hooks and event handlers read the profile and keep short-lived per-player state in
 * static maps keyed by UUID, which logout clears.
 */
package com.zenremex.magicka;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenremex.magicka.enemy.MagicEnemies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.GrindstoneEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** The gear loadout: profile aggregation, menu storage and event hooks. */
public final class MagicGear {
    /**
     * Passive effects a profile can carry; they come from gear items' own traits and from the
     * bonuses gathered by GearBonus.collect, and are tested with has or directly on the profile's
     * trait set.
     */
    public enum Trait {
        SHOCK_WARD, FROST_WARD, LIVING_REGEN, FIRE_FRAIL, STONEHEART, GLASS_HEART, BLOOD_FOCUS,
        GRAVE_BELL, MIRROR_PRISM, SECOND_TONGUE, CHAOS_LENS, SELF_CONDUCTIVE, QUICKENING, DESPERATE_MENDING,
        SHARED_BLESSING, RESONANCE, ADAPTATION
    }

    /**
     * Loadout slots. The ordinal is the container index in the menu and the key is the NBT key in
     * storage, so reordering constants moves items between menu positions but not between stored
     * entries.
     */
    public enum Slot {
        FOCUS(GearItem.Kind.FOCUS), ROBE(GearItem.Kind.ROBE), RING_1(GearItem.Kind.RING), RING_2(GearItem.Kind.RING),
        TRINKET_1(GearItem.Kind.TRINKET), TRINKET_2(GearItem.Kind.TRINKET), TRINKET_3(GearItem.Kind.TRINKET),
        TOOL(GearItem.Kind.TOOL);

        /**
         * The gear kind this slot accepts.
         */
        public final GearItem.Kind kind;

        Slot(GearItem.Kind kind) {
            this.kind = kind;
        }

        /**
         * Lowercased constant name, e.g. RING_1 becomes "ring_1", used as the tag key for the
         * stored item.
         */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Only GearItem stacks can go into a loadout slot; anything else is refused.
         */
        public boolean accepts(ItemStack stack) {
            if (!(stack.getItem() instanceof GearItem gear)) {
                return false;
            }
            // Exact kind match, with one exception: trinket slots also accept rings, so a ring can
            // occupy TRINKET_1 to TRINKET_3 as well as RING_1 and RING_2.
            return gear.kind == kind || kind == GearItem.Kind.TRINKET && gear.kind == GearItem.Kind.RING;
        }
    }

    /**
     * Eight slots, occupying container indices 0 to 7.
     */
    public static final int SLOTS = Slot.values().length;
    /**
     * Potion belt slots follow the gear slots at indices SLOTS to SLOTS + BELT - 1, i.e. 8 to 13.
     */
    public static final int BELT = 6;
    /**
     * Fourteen container slots in total.
     */
    public static final int MENU_SIZE = SLOTS + BELT;

    /**
     * Compound in the player's persistent data holding one entry per non-empty slot or belt index.
     */
    private static final String KEY = "magicka_gear";
    /** Attributes managed by gear. Missing attribute instances are skipped. */
    private static final List<Holder<Attribute>> MANAGED = List.of(Attributes.MAX_HEALTH, Attributes.ARMOR,
            Attributes.ARMOR_TOUGHNESS, Attributes.KNOCKBACK_RESISTANCE, Attributes.MOVEMENT_SPEED);

    /**
     * Immutable snapshot of everything the loadout grants, stamped with the revision it was built
     * at. The arrays inside are shared with the cache, so callers that hand them out clone first,
     * as deltas does.
     */
    private record Profile(int revision, List<GearItem> items, int[] deltas, Set<Trait> traits,
                           Map<SpellFormula, JsonObject> patches, List<GearRule> rules,
                           double[] bias, Map<Element, Element> swaps, Set<Element> infusions) {}

    /** How long an adaptation lasts, in ticks. */
    public static final int ADAPT_TICKS = 160; // 8s
    /**
     * Added to the stat whose name matches the adapted element while the adaptation lasts.
     */
    public static final int ADAPT_BONUS = 30; // Stat bonus for the adapted element.
    /**
     * Cached profiles by player; removed on invalidate, clone and logout, and rebuilt by profile.
     */
    private static final Map<UUID, Profile> PROFILES = new HashMap<>();
    /**
     * Per-player change counter. A cached profile is valid only while its revision equals this
     * value; a missing entry counts as 0.
     */
    private static final Map<UUID, Integer> REVISIONS = new HashMap<>();
    /**
     * Game time of the last Mirror Prism echo, for its cooldown.
     */
    private static final Map<UUID, Long> ECHOES = new HashMap<>();
    /**
     * Players whose next cast is quickened after a kill with the Quickening trait.
     */
    private static final Set<UUID> QUICKENED = new HashSet<>();
    /**
     * Running count of echo-eligible casts for the Resonance trait.
     */
    private static final Map<UUID, Integer> RESONANCE = new HashMap<>();
    /**
     * The element adapted to and the game time at which the adaptation ends.
     */
    private record Adaptation(Element element, long until) {}
    private static final Map<UUID, Adaptation> ADAPTED = new HashMap<>();

    /** Menu container backed by the player's persistent data; every change is written back. */
    public static final class Loadout extends SimpleContainer {
        /**
         * Player whose persistent data this container mirrors.
         */
        private final Player owner;
        /**
         * True while the constructor fills the slots, so those setItem calls do not write back.
         */
        private boolean loading = true;

        /**
         * Loads every stored slot and belt entry into its container index; missing keys stay
         * empty, and entries that fail to parse become empty stacks.
         */
        public Loadout(Player owner) {
            super(MENU_SIZE);
            this.owner = owner;
            CompoundTag tag = owner.getPersistentData().getCompoundOrEmpty(KEY);
            for (Slot slot : Slot.values()) {
                if (tag.contains(slot.key())) {
                    setItem(slot.ordinal(), parse(owner, tag.getCompoundOrEmpty(slot.key())));
                }
            }
            for (int i = 0; i < BELT; i++) {
                if (tag.contains(beltKey(i))) {
                    setItem(SLOTS + i, parse(owner, tag.getCompoundOrEmpty(beltKey(i))));
                }
            }
            // Saving starts only once the load is finished. Otherwise the first setItem, which
            // calls setChanged, would store a tag with the later slots still empty and overwrite
            // their saved entries.
            loading = false;
        }

        /**
         * Every menu edit rewrites the whole stored loadout and, on the server, invalidates the
         * profile.
         */
        @Override
        public void setChanged() {
            super.setChanged();
            if (!loading) {
                store(owner, this);
            }
        }
    }

    /**
     * Builds a fresh Loadout from storage each time the menu opens, so the menu always starts from
     * the saved state.
     */
    public static void open(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider((id, inventory, holder) -> new GearMenu(id, inventory,
                new Loadout(holder)), Component.translatable("screen.magicka.loadout")));
    }

    /**
     * Rebuilds the stored compound from scratch: empty slots get no key, so clearing a slot
     * deletes its entry.
     */
    private static void store(Player player, Container loadout) {
        CompoundTag tag = new CompoundTag();
        for (Slot slot : Slot.values()) {
            ItemStack stack = loadout.getItem(slot.ordinal());
            if (!stack.isEmpty()) {
                tag.put(slot.key(), encode(player, stack));
            }
        }
        for (int i = 0; i < BELT; i++) {
            ItemStack stack = loadout.getItem(SLOTS + i);
            if (!stack.isEmpty()) {
                tag.put(beltKey(i), encode(player, stack));
            }
        }
        // Replaces the previous compound entirely, including belt entries.
        player.getPersistentData().put(KEY, tag);
        // Invalidation and belt sync only run for server players; a client-side container only
        // writes data.
        if (player instanceof ServerPlayer server) {
            invalidate(server);
            PotionBelt.sync(server); // The belt changes without the equipment event.
        }
    }

    /**
     * Tag key for belt index i, e.g. "belt_2".
     */
    private static String beltKey(int index) {
        return "belt_" + index;
    }

    /**
     * Serializes with registry access so component data survives. getOrThrow means an encoding
     * failure throws instead of silently dropping the item.
     */
    private static Tag encode(Player player, ItemStack stack) {
        return ItemStack.OPTIONAL_CODEC.encodeStart(player.registryAccess().createSerializationContext(
                NbtOps.INSTANCE), stack).getOrThrow();
    }

    /** A belt slot read directly from storage; the menu does not have to be open. */
    public static ItemStack belt(Player player, int index) {
        // Out-of-range indices and absent keys both yield an empty stack, so callers can probe any
        // index.
        CompoundTag tag = player.getPersistentData().getCompoundOrEmpty(KEY);
        return index >= 0 && index < BELT && tag.contains(beltKey(index))
                ? parse(player, tag.getCompoundOrEmpty(beltKey(index))) : ItemStack.EMPTY;
    }

    /** Unlike {@link #store}, does not invalidate the profile. */
    public static void setBelt(ServerPlayer player, int index, ItemStack stack) {
        // No range check on index here. An empty stack removes the key, matching how store omits
        // empty slots.
        CompoundTag tag = player.getPersistentData().getCompoundOrEmpty(KEY);
        if (stack.isEmpty()) {
            tag.remove(beltKey(index));
        } else {
            tag.put(beltKey(index), encode(player, stack));
        }
        // Put back under KEY because getCompoundOrEmpty may return a new empty tag when the key is
        // missing.
        player.getPersistentData().put(KEY, tag);
        PotionBelt.sync(player);
    }

    /**
     * Tolerant counterpart of encode: any parse error yields an empty stack instead of throwing.
     */
    private static ItemStack parse(Player player, CompoundTag tag) {
        return ItemStack.OPTIONAL_CODEC.parse(player.registryAccess().createSerializationContext(
                NbtOps.INSTANCE), tag).result().orElse(ItemStack.EMPTY);
    }

    /**
     * Parses from storage on each call, so profile rebuilds read the saved loadout, not an open
     * menu.
     */
    public static ItemStack item(Player player, Slot slot) {
        CompoundTag tag = player.getPersistentData().getCompoundOrEmpty(KEY);
        return tag.contains(slot.key()) ? parse(player, tag.getCompoundOrEmpty(slot.key())) : ItemStack.EMPTY;
    }

    /**
     * Callers can compare this value between calls to tell whether the gear changed.
     */
    public static int revision(Player player) {
        return REVISIONS.getOrDefault(player.getUUID(), 0);
    }

    /**
     * Order matters: the revision is bumped and the cache dropped first, so the profile rebuilt
     * inside attributes reflects the new gear.
     */
    public static void invalidate(ServerPlayer player) {
        REVISIONS.merge(player.getUUID(), 1, Integer::sum);
        // Drop the cached profile.
        PROFILES.remove(player.getUUID());
        attributes(player);
        MagicStats.invalidate(player);
    }

    /**
     * Returns the cached profile when its revision matches; otherwise aggregates the eight loadout
     * slots and all equipment slots, caches the result and returns it.
     */
    private static Profile profile(Player player) {
        Profile cached = PROFILES.get(player.getUUID());
        int revision = revision(player);
        // A cache hit needs both a cached profile and an unchanged revision.
        if (cached != null && cached.revision == revision) {
            return cached;
        }
        List<GearItem> items = new ArrayList<>();
        int[] deltas = new int[MagicStats.COUNT];
        Set<Trait> traits = EnumSet.noneOf(Trait.class);
        List<GearRule> rules = new ArrayList<>();
        // Loadout gear contributes the item itself, its rules and its socketed bonuses.
        for (Slot slot : Slot.values()) {
            ItemStack stack = item(player, slot);
            if (stack.getItem() instanceof GearItem gear) {
                items.add(gear);
                rules.addAll(gear.rules());
                GearBonus.of(stack).collect(deltas, traits, rules);
            }
        }
        // Bonuses socketed into worn equipment count too; gear items only count from the loadout.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Gear items in equipment slots are skipped, so they grant nothing unless placed in
            // the loadout; their charm bonuses are gathered only from the loadout copy.
            ItemStack stack = player.getItemBySlot(slot);
            if (!(stack.getItem() instanceof GearItem)) {
                GearBonus.of(stack).collect(deltas, traits, rules);
            }
        }
        // The remaining fields come only from loadout gear, in slot order.
        Map<SpellFormula, JsonObject> patches = new HashMap<>();
        // One multiplier per spell size 1 to 5, starting neutral and multiplied by each item's
        // factor, e.g. 0.9 and 0.8 give 0.72.
        double[] bias = {1, 1, 1, 1, 1};
        Map<Element, Element> swaps = new EnumMap<>(Element.class);
        Set<Element> infusions = EnumSet.noneOf(Element.class);
        for (GearItem gear : items) {
            // For the same source element a later slot's swap replaces an earlier one.
            swaps.putAll(gear.swaps());
            infusions.addAll(gear.infusions());
            // Gear stat deltas add on top of the bonus deltas collected above.
            gear.stats().forEach((stat, delta) -> deltas[stat.ordinal()] += delta);
            traits.addAll(gear.traits());
            gear.patches().forEach((formula, patch) ->
                    merge(patches.computeIfAbsent(formula, f -> new JsonObject()), patch));
            // Overlapping patches for one formula are merged in slot order, so later items win on
            // conflicting fields.
            for (int size = 1; size <= 5; size++) {
                bias[size - 1] *= gear.castBias(size);
            }
        }
        // items and rules are frozen with List.copyOf; the arrays, sets and maps are referenced
        // directly.
        Profile built = new Profile(revision, List.copyOf(items), deltas, traits, patches,
                List.copyOf(rules), bias, swaps, infusions);
        PROFILES.put(player.getUUID(), built);
        return built;
    }

    public static List<GearItem> equipped(Player player) {
        return profile(player).items;
    }

    public static int[] deltas(Player player) {
        // Cloned so the adaptation and potion bonuses never accumulate in the cached array.
        int[] deltas = profile(player).deltas.clone();
        // The temporarily adapted element adds its bonus.
        Element adapted = adapted(player);
        // Maps the element to the stat of the same name, e.g. FIRE adds 30 to the FIRE stat.
        if (adapted != null) {
            deltas[MagicStats.Stat.valueOf(adapted.name()).ordinal()] += ADAPT_BONUS;
        }
        // Active potions add their own bonuses.
        MagicPotions.bonus(player, deltas);
        return deltas;
    }

    /** The element the player is currently adapted to, or null once the adaptation has expired. */
    public static Element adapted(Player player) {
        // Expiry is checked against game time on each call, so this is exact even before tick
        // removes the entry.
        Adaptation adaptation = ADAPTED.get(player.getUUID());
        return adaptation != null && adaptation.until > player.level().getGameTime()
                ? adaptation.element : null;
    }

    public static boolean has(Player player, Trait trait) {
        return profile(player).traits.contains(trait);
    }

    /** Multiplier for the cast time of a spell of this size; 1 when there is no bonus. */
    public static double castBias(Player player, int size) {
        // Quickening cuts the cast time to 15%, e.g. a gear bias of 0.9 for size 3 becomes 0.135.
        double quick = QUICKENED.contains(player.getUUID()) ? 0.15 : 1;
        // Sizes outside 1 to 5 get only the quickening factor.
        return size < 1 || size > 5 ? quick : profile(player).bias[size - 1] * quick;
    }

    /** Whether the next cast is quickened. */
    public static boolean quickened(Player player) {
        return QUICKENED.contains(player.getUUID());
    }

    /** Effective stats: base values plus gear deltas, clamped. */
    public static int[] total(Player player) {
        // Base values plus deltas, clamped per stat; the base array is modified and returned.
        int[] values = MagicStats.get(player);
        int[] deltas = deltas(player);
        for (MagicStats.Stat stat : MagicStats.Stat.values()) {
            values[stat.ordinal()] = stat.clamp(values[stat.ordinal()] + deltas[stat.ordinal()]);
        }
        return values;
    }

    /// Applies the gear's element swaps and infusions to a known, non-ultimate formula.
    public static SpellFormula transmute(Player player, SpellFormula formula) {
        // Swaps and infusions come from loadout gear only, via the profile.
        Profile profile = profile(player);
        // Skips the recipe lookup when there is nothing to apply or the formula is empty.
        if ((profile.swaps.isEmpty() && profile.infusions.isEmpty()) || formula.size() == 0) {
            return formula;
        }
        // The check uses the original formula; the transmuted result is returned without another
        // lookup.
        SpellDefinition base = RecipeRegistry.resolve(formula);
        if (base == null || base.ultimate()) {
            return formula; // Unknown and ultimate formulas stay unchanged.
        }
        // One count per Element ordinal.
        int[] counts = new int[Element.values().length];
        for (Element element : Element.values()) {
            // Each element's count moves to its swap target. Example: a FIRE to COLD swap turns 2
            // fire and 1 water into 2 cold and 1 water.
            counts[profile.swaps.getOrDefault(element, element).ordinal()] += formula.count(element);
        }
        // Continuing the example, an ARCANE infusion adds 1 arcane because arcane is absent and
        // the total, 3, is below 5. The EnumSet iterates in ordinal order, so lower-ordinal
        // infusions take the last free places first.
        for (Element element : profile.infusions) {
            if (counts[element.ordinal()] == 0 && Arrays.stream(counts).sum() < 5) {
                counts[element.ordinal()]++;
            }
        }
        return new SpellFormula(counts[0], counts[1], counts[2], counts[3], counts[4],
                counts[5], counts[6], counts[7]);
    }

    /** Scales a summon's max health by the given factor and refills it. */
    public static void frail(LivingEntity mob, double factor) {
        // A factor of exactly 1 leaves the mob untouched, with no modifier added and no refill.
        if (factor == 1) {
            return;
        }
        AttributeInstance max = mob.getAttribute(Attributes.MAX_HEALTH);
        if (max == null) {
            return;
        }
        // Factor clamped to 0.1 to 10 and applied as factor - 1 on the total, e.g. 0.5 gives -0.5
        // and halves max health. The fixed id means another call replaces the modifier instead of
        // stacking.
        max.addOrReplacePermanentModifier(new AttributeModifier(Identifier.fromNamespaceAndPath("magicka",
                "gear/summon_health"), Math.clamp(factor, 0.1, 10) - 1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // Refills to the new maximum, so a shrunken summon is never above it and a boosted one
        // starts full.
        mob.setHealth(mob.getMaxHealth());
    }

    /** The recipe as it eventually resolves, with gear patches and matching rules applied on top. */
    public static SpellDefinition patch(Player player, SpellDefinition base) {
        // Looks up the patch by the exact formula and keeps every rule that matches the base
        // recipe.
        Profile profile = profile(player);
        JsonObject patch = profile.patches.get(base.formula());
        List<GearRule> rules = profile.rules.stream().filter(rule -> rule.matches(base)).toList();
        // With nothing to apply, the same instance is returned without reparsing.
        if (patch == null && rules.isEmpty()) {
            return base;
        }
        try {
            // Works on a deep copy, so the registered source JSON is never modified.
            JsonObject json = base.source().deepCopy();
            if (patch != null) {
                merge(json, patch);
            }
            // Rules run after the formula patch, in profile order, each seeing the previous
            // result.
            for (GearRule rule : rules) {
                rule.apply(json, base);
            }
            return SpellDefinition.parse(base.id(), json);
        } catch (RuntimeException e) {
            return base; // A broken customization never breaks casting.
        }
    }

    /** Recursive overlay. Objects are merged, everything else is overwritten, null deletes. */
    static void merge(JsonObject target, JsonObject patch) {
        // Example: target {a:{x:1,y:2}, b:3} with patch {a:{y:5}, b:null, c:[1]} gives
        // {a:{x:1,y:5}, c:[1]}.
        for (Map.Entry<String, JsonElement> field : patch.entrySet()) {
            JsonElement value = field.getValue();
            if (value.isJsonNull()) {
                target.remove(field.getKey());
            } else if (value.isJsonObject() && target.has(field.getKey())
                    && target.get(field.getKey()).isJsonObject()) {
                merge(target.getAsJsonObject(field.getKey()), value.getAsJsonObject());
            } else {
                // Deep-copied so later edits to the target never reach the patch stored in a
                // profile.
                target.add(field.getKey(), value.deepCopy());
            }
        }
    }

    /// Hooks called from the spell runtime.

    /** Called on each cast; consumes the quickened state and triggers cast traits. */
    public static void cast(ServerPlayer player, SpellDefinition recipe, boolean self) {
        // A null recipe skips everything, including consuming the quickened state.
        if (recipe == null) {
            return;
        }
        // Quickening is consumed by any non-null cast, even when the cast is not echoed.
        if (QUICKENED.remove(player.getUUID())) {
            MagicStats.invalidate(player);
        }
        Profile profile = profile(player);
        // Charge grows by 0.12 per lightning element, e.g. 3 lightning gives 0.36.
        if (profile.traits.contains(Trait.SELF_CONDUCTIVE) && recipe.formula().lightning() > 0) {
            MagicStatuses.charge(player, 0.12 * recipe.formula().lightning());
        }
        // A 25% chance per cast of size 4 or more.
        if (profile.traits.contains(Trait.CHAOS_LENS) && recipe.formula().size() >= 4
                && player.getRandom().nextFloat() < 0.25F) {
            MagicStatuses.apply(player, MagicStatuses.Status.ARCANE_UNSTABLE, 100, 1);
        }
        // Sharing happens before the construction and ultimate check, so those casts share too.
        if (self && profile.traits.contains(Trait.SHARED_BLESSING)) {
            share(player, recipe);
        }
        // Echoes only repeat plain spells, not constructions or ultimates.
        if (recipe.shape().construction() || recipe.ultimate()) {
            return;
        }
        // Resonance: every fifth cast is echoed.
        if (profile.traits.contains(Trait.RESONANCE)
                && RESONANCE.merge(player.getUUID(), 1, Integer::sum) % 5 == 0) {
            // Resonance is tested first: the counter only advances for eligible casts while the
            // trait is held, fires on counts 5, 10, 15 and so on, and returns without touching the
            // Mirror Prism cooldown.
            echo(player, recipe, self);
            return;
        }
        // Mirror Prism echoes every eligible cast that is outside its cooldown.
        if (!profile.traits.contains(Trait.MIRROR_PRISM)) {
            return;
        }
        long now = player.level().getGameTime();
        // 100 ticks. The default of -1000 lets the first cast pass.
        if (now - ECHOES.getOrDefault(player.getUUID(), -1000L) < 100) { // 5s cooldown.
            return;
        }
        // The cooldown starts from this cast, not from when the echo fires.
        ECHOES.put(player.getUUID(), now);
        echo(player, recipe, self);
    }

    private static void echo(ServerPlayer player, SpellDefinition recipe, boolean self) {
        // Weakened now, before the delay, so the echo uses the recipe as it was at cast time.
        SpellDefinition echo = weaken(recipe);
        // The weakened copy fires 25 ticks later, but only if the caster is still alive then.
        SpellRuntime.delay(player, 25, () -> {
            if (player.isAlive()) {
                SpellRuntime.cast(player, echo, self);
            }
        });
    }

    /// Shares the self effects of a spell with nearby allies; returns how many were affected.

    public static int share(ServerPlayer player, SpellDefinition recipe) {
        // Spells without self effects share nothing and return 0.
        if (recipe.selfEffects().isEmpty()) {
            return 0;
        }
        int shared = 0;
        // Living allies within 3 blocks of the caster's bounding box, excluding the caster and
        // dead entities, as judged by EffectGraph.ally.
        for (LivingEntity ally : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(3), e -> e != player && e.isAlive()
                        && EffectGraph.ally(player, e))) {
            // Each ally receives the self effects as if centred on the caster's position.
            EffectGraph.entity(player, ally, recipe, recipe.selfEffects(), player.position(), true);
            shared++;
        }
        return shared;
    }

    /// A weaker copy of the recipe for echoes: damage, healing, summons and force at 50.

    private static SpellDefinition weaken(SpellDefinition recipe) {
        // Starts from default stats and lowers only these four to 50; the rest keep their
        // defaults.
        int[] values = MagicStats.defaults();
        for (MagicStats.Stat stat : List.of(MagicStats.Stat.DAMAGE, MagicStats.Stat.HEALING,
                MagicStats.Stat.SUMMONS, MagicStats.Stat.FORCE)) {
            values[stat.ordinal()] = 50;
        }
        try {
            return MagicStats.scale(recipe, values);
        } catch (RuntimeException e) {
            // A scaling error still echoes, at full strength.
            return recipe; // Fall back to the unweakened recipe.
        }
    }

    /** Adjusts healing by the caster's traits; returns the amount to heal. */
    public static float heal(ServerPlayer caster, LivingEntity target, float amount) {
        Profile profile = profile(caster);
        // Desperate Mending doubles healing below 40% health, e.g. 7 of 20 is under 8, so 10
        // becomes 20. It applies to self and others.
        if (profile.traits.contains(Trait.DESPERATE_MENDING) && caster.getHealth() < caster.getMaxHealth() * 0.4F) {
            amount *= 2;
        }
        if (target == caster) {
            // Self healing never triggers Blood Focus; Glass Heart raises it by half.
            return profile.traits.contains(Trait.GLASS_HEART) ? amount * 1.5F : amount;
        }
        if (!profile.traits.contains(Trait.BLOOD_FOCUS)) {
            return amount;
        }
        // Blood Focus costs the caster 30% of the amount as magic damage and heals the other
        // target for 160%, e.g. 20 becomes 6 self-damage and 32 healing.
        caster.hurt(caster.damageSources().magic(), amount * 0.3F);
        return amount * 1.6F;
    }

    /** Stoneheart: a stone shell on oneself also grants absorption. */
    public static void status(ServerPlayer caster, LivingEntity target, String status) {
        // Only a stone shell the caster puts on itself counts.
        if (target == caster && status.equals("stone_shell") && has(caster, Trait.STONEHEART)) {
            // Adds 4 absorption, capped at 20; the maximum absorption is raised to 20 so the amount
            // holds.
            caster.getAttribute(Attributes.MAX_ABSORPTION).addOrUpdateTransientModifier(new AttributeModifier(
                    Identifier.fromNamespaceAndPath("magicka", "stoneheart"), 20, AttributeModifier.Operation.ADD_VALUE));
            // Adds 4 absorption capped at 20, e.g. 18 becomes 20.
            caster.setAbsorptionAmount(Math.min(20, caster.getAbsorptionAmount() + 4));
        }
    }

    /// Effect-level hooks.

    /** Whether an effect on oneself is blocked by a ward trait: charge by shock ward,
     cooling by frost ward. */
    public static boolean blocked(ServerPlayer caster, LivingEntity target, String type, double amount) {
        // Wards only block effects a caster puts on itself.
        if (target != caster) {
            return false;
        }
        return switch (type) {
            // Only negative temperature changes, i.e. cooling, are blocked; heating always passes.
            case "modify_temperature" -> amount < 0 && has(caster, Trait.FROST_WARD);
            case "add_charge" -> has(caster, Trait.SHOCK_WARD);
            default -> false;
        };
    }

    /// Attributes

    private static void attributes(ServerPlayer player) {
        // Per attribute, per operation: the summed amounts over all loadout gear.
        Map<Holder<Attribute>, Map<AttributeModifier.Operation, Double>> sums = new HashMap<>();
        for (GearItem gear : profile(player).items) {
            for (GearItem.Attr attr : gear.attributes()) {
                sums.computeIfAbsent(attr.attribute(), a -> new EnumMap<>(AttributeModifier.Operation.class))
                        .merge(attr.operation(), attr.amount(), Double::sum);
            }
        }
        // Only managed attributes are applied; gear amounts for any other attribute are ignored
        // here.
        for (Holder<Attribute> holder : MANAGED) {
            AttributeInstance instance = player.getAttribute(holder);
            if (instance == null) {
                continue;
            }
            // Every operation's modifier is removed first, so gear that was taken off leaves
            // nothing behind, and re-running never stacks.
            for (AttributeModifier.Operation operation : AttributeModifier.Operation.values()) {
                Identifier id = modifier(holder, operation);
                instance.removeModifier(id);
                double amount = sums.getOrDefault(holder, Map.of()).getOrDefault(operation, 0.0);
                // Zero sums add no modifier.
                if (amount != 0) {
                    instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
                }
            }
        }
        // Clamp health to the new maximum without refilling it.
        player.setHealth(Math.min(player.getHealth(), player.getMaxHealth()));
    }

    /**
     * Stable id per attribute and operation, e.g. magicka:gear/<attribute path>/add_value, which
     * lets attributes find and replace its own modifiers.
     */
    private static Identifier modifier(Holder<Attribute> holder, AttributeModifier.Operation operation) {
        // Unregistered attributes fall back to the path "unknown".
        Identifier key = BuiltInRegistries.ATTRIBUTE.getKey(holder.value());
        return Identifier.fromNamespaceAndPath("magicka",
                "gear/" + (key == null ? "unknown" : key.getPath()) + "/"
                        + operation.name().toLowerCase(Locale.ROOT));
    }

    /// Events

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        // Runs every 60 ticks on the server only, so expiry is noticed up to 3 seconds late;
        // adapted itself is already exact.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 60 != 0) {
            return;
        }
        Adaptation adaptation = ADAPTED.get(player.getUUID());
        if (adaptation != null && adaptation.until <= player.level().getGameTime()) {
            ADAPTED.remove(player.getUUID()); // Adaptation expired.
            MagicStats.invalidate(player);
        }
        // 80 ticks of regeneration each 60-tick pass keeps the status running without gaps.
        if (player.isAlive() && has(player, Trait.LIVING_REGEN)) {
            MagicStatuses.apply(player, MagicStatuses.Status.REGENERATING, 80, 1);
        }
    }

    /**
     * Potion wards apply to every living entity; the gear traits below apply only to server
     * players.
     */
    @SubscribeEvent
    public void hurt(LivingIncomingDamageEvent event) {
        // Potion wards apply before gear traits.
        event.setAmount(MagicPotions.ward(event.getEntity(), element(event.getSource()), event.getAmount()));
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Example: 10 fire damage after wards becomes 15 with Fire Frail, and 10.5 if already
        // adapted to fire.
        if (event.getSource().is(DamageTypeTags.IS_FIRE) && has(player, Trait.FIRE_FRAIL)) {
            event.setAmount(event.getAmount() * 1.5F);
        }
        // The element is derived again here, from the same source and spell field.
        event.setAmount(adapt(player, element(event.getSource()), event.getAmount()));
    }

    /** Adaptation: damage of the element already adapted to is reduced by 30%;
     any hit of an element renews the adaptation to it. */
    public static float adapt(ServerPlayer player, Element element, float amount) {
        // Damage without an element neither reduces nor renews anything.
        if (element == null || !has(player, Trait.ADAPTATION)) {
            return amount;
        }
        Element previous = adapted(player);
        // Every elemental hit restarts the 160-tick window, switching to the new element if it
        // differs.
        ADAPTED.put(player.getUUID(), new Adaptation(element, player.level().getGameTime() + ADAPT_TICKS));
        // A new element moves the stat bonus to its own stat.
        if (previous != element) {
            MagicStats.invalidate(player); // The stat bonus moves to the new element.
        }
        // Only the second and later hits of the same element are reduced; the first hit of a new
        // element is taken in full.
        return previous == element ? amount * 0.7F : amount;
    }

    /** The element of incoming damage: the dominant element of the spell currently hurting,
     otherwise derived from the damage type, or null. */
    static Element element(DamageSource source) {
        // A spell set in MagicEnemies.hurting takes precedence over the damage type.
        SpellDefinition spell = MagicEnemies.hurting;
        // Empty formulas fall through to the damage-type checks.
        if (spell != null && spell.formula().size() > 0) {
            return dominant(spell.formula());
        }
        // Checked in order, so a source in several tags gets the first match.
        if (source.is(DamageTypeTags.IS_FIRE)) {
            return Element.FIRE;
        }
        if (source.is(DamageTypeTags.IS_FREEZING)) {
            return Element.COLD;
        }
        if (source.is(DamageTypeTags.IS_LIGHTNING)) {
            return Element.LIGHTNING;
        }
        if (source.is(DamageTypeTags.IS_DROWNING)) {
            return Element.WATER;
        }
        if (source.is(DamageTypes.WITHER)) {
            return Element.DEATH;
        }
        if (source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC)) {
            return Element.ARCANE;
        }
        return null;
    }

    /**
     * Returns the element with the highest count; ties go to the lowest ordinal because only a
     * strictly greater count replaces the current best.
     */
    private static Element dominant(SpellFormula formula) {
        Element best = null;
        for (Element element : Element.values()) {
            if (best == null || formula.count(element) > formula.count(best)) {
                best = element;
            }
        }
        return best;
    }

    @SubscribeEvent
    public void kill(LivingDeathEvent event) {
        // Needs a server player killer with Quickening who is not the one dying.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || event.getEntity() == player
                || !has(player, Trait.QUICKENING)) {
            return;
        }
        // Quickened until the next cast.
        if (QUICKENED.add(player.getUUID())) {
            // Stats are invalidated only on the transition into quickened, not on repeated kills.
            MagicStats.invalidate(player);
        }
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Rebuilds profile and attributes from stored gear at join.
        if (event.getEntity() instanceof ServerPlayer p) {
            invalidate(p);
        }
    }

    /**
     * Respawn rebuilds the profile and reapplies attribute modifiers for the new entity.
     */
    @SubscribeEvent
    public void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            invalidate(p);
        }
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Transient state is dropped. REVISIONS is kept, so the counter keeps rising across
        // sessions.
        PROFILES.remove(event.getEntity().getUUID());
        ECHOES.remove(event.getEntity().getUUID());
        QUICKENED.remove(event.getEntity().getUUID());
        RESONANCE.remove(event.getEntity().getUUID());
        ADAPTED.remove(event.getEntity().getUUID());
    }

    /**
     * Armor and held items change through this event; loadout changes go through store instead.
     */
    @SubscribeEvent
    public void equip(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only changes involving socketed charms affect the profile.
        if (!GearBonus.of(event.getFrom()).charms().isEmpty()
                || !GearBonus.of(event.getTo()).charms().isEmpty()) {
            // Invalidates when either the old or the new stack carries charms.
            invalidate(player);
        }
    }

    @SubscribeEvent
    public void anvil(AnvilUpdateEvent event) {
        // CharmItem.socket returns an empty stack for pairs that are not a socketing, leaving
        // vanilla behaviour alone.
        ItemStack result = CharmItem.socket(event.getLeft(), event.getRight());
        if (result.isEmpty()) {
            return;
        }
        event.setOutput(result);
        // Cost grows with charms already on the left item, e.g. 2 charms cost 7 levels.
        event.setXpCost(3 + 2 * GearBonus.of(event.getLeft()).charms().size());
        event.setMaterialCost(1);
    }

    @SubscribeEvent
    public void grindstone(GrindstoneEvent.OnPlaceItem event) {
        ItemStack top = event.getTopItem();
        ItemStack bottom = event.getBottomItem();
        // Stripping only applies with exactly one input filled.
        if (!top.isEmpty() && !bottom.isEmpty()) {
            return;
        }
        // An empty result, including when both slots are empty, leaves the grindstone unchanged.
        ItemStack result = CharmItem.strip(top.isEmpty() ? bottom : top);
        if (result.isEmpty()) {
            return;
        }
        event.setOutput(result);
        // Stripping charms gives no experience.
        event.setXp(0);
    }

    /**
     * Copies the stored loadout from the old entity to the new one, on death and on returning from
     * the End.
     */
    @SubscribeEvent
    public void clone(PlayerEvent.Clone event) {
        // A copy, so the old and new entities never share one tag.
        CompoundTag tag = event.getOriginal().getPersistentData().getCompoundOrEmpty(KEY);
        if (!tag.isEmpty()) {
            event.getEntity().getPersistentData().put(KEY, tag.copy());
        }
        // Dropping the cache and bumping the revision make the next profile call rebuild for the
        // new entity.
        PROFILES.remove(event.getEntity().getUUID());
        REVISIONS.merge(event.getEntity().getUUID(), 1, Integer::sum);
    }
}
