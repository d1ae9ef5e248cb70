/*
 * Reads and writes a per-stack bonus component and turns its string entries into typed game
 * values. The record is saved and synced through TYPE, and of(stack) fetches it or falls back to
 * EMPTY. The list methods resolve names into stats, traits, rules and charms, and collect folds
 * all of them, charms included, into accumulators the caller owns. Entries that resolve to nothing
 * are dropped silently rather than failing. The with-methods build a new record instead of
 * changing this one.
 */
package com.zenremex.magicka;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The {@link #TYPE} payload: extra stats, traits, rules and charms carried by a stack. Stats and
 * traits are keyed by <em>name</em>; unknown entries are simply skipped.
 */
public record GearBonus(Map<String, Integer> stats, List<String> traits, List<String> rules, List<String> charms) {

	/**
	 * Every field in CODEC is optional and defaults to an empty collection, so a saved value with
	 * no fields decodes to a record equal to EMPTY.
	 */
	public static final GearBonus EMPTY = new GearBonus(Map.of(), List.of(), List.of(), List.of());

	public static final Codec<GearBonus> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("stats", Map.of()).forGetter(GearBonus::stats),
			Codec.STRING.listOf().optionalFieldOf("traits", List.of()).forGetter(GearBonus::traits),
			Codec.STRING.listOf().optionalFieldOf("rules", List.of()).forGetter(GearBonus::rules),
			Codec.STRING.listOf().optionalFieldOf("charms", List.of()).forGetter(GearBonus::charms)
	).apply(i, GearBonus::new));

	/**
	 * Derived from CODEC, so synced values carry the same four fields as saved ones.
	 */
	public static final StreamCodec<ByteBuf, GearBonus> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

	public static final DeferredRegister.DataComponents COMPONENTS =
			DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "magicka");

	/**
	 * Both persistent and network-synchronized, so the bonus survives saves and also reaches
	 * clients, where tooltips read it.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<GearBonus>> TYPE =
			COMPONENTS.registerComponentType("gear_bonus", b -> b
					.persistent(CODEC)
					.networkSynchronized(STREAM_CODEC));

	/** A scroll's spell id. */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Identifier>> SCROLL =
			COMPONENTS.registerComponentType("scroll_spell", b -> b
					.persistent(Identifier.CODEC)
					.networkSynchronized(Identifier.STREAM_CODEC));

	public static GearBonus of(ItemStack stack) {
		// A stack without the component yields EMPTY, so callers never see null here.
		return stack.getOrDefault(TYPE.get(), EMPTY);
	}

	public Map<MagicStats.Stat, Integer> statMap() {
		Map<MagicStats.Stat, Integer> out = new EnumMap<>(MagicStats.Stat.class);
		// Each string key is compared with every Stat's key, and a key that matches none
		// contributes nothing to the map.
		stats.forEach((key, v) -> {
			for (MagicStats.Stat s : MagicStats.Stat.values()) {
				if (s.key().equals(key)) {
					out.merge(s, v, Integer::sum);
				}
			}
		});
		return out;
	}

	public Set<MagicGear.Trait> traitSet() {
		Set<MagicGear.Trait> out = EnumSet.noneOf(MagicGear.Trait.class);
		for (String t : traits) {
			try {
				// Names match without regard to case because they are upper-cased in Locale.ROOT
				// first; a name with no matching constant throws inside valueOf and is skipped,
				// and duplicate names collapse in the set.
				out.add(MagicGear.Trait.valueOf(t.toUpperCase(Locale.ROOT)));
			} catch (IllegalArgumentException ignored) {
			}
		}
		return out;
	}

	public List<GearRule> ruleList() {
		List<GearRule> out = new ArrayList<>();
		for (String r : rules) {
			try {
				// Any RuntimeException from GearRule.parse drops just that one rule while the rest
				// still load.
				out.add(GearRule.parse(r));
			} catch (RuntimeException ignored) {
			}
		}
		return out;
	}

	public List<CharmItem> charmList() {
		List<CharmItem> out = new ArrayList<>();
		for (String id : charms) {
			// Ids for which CharmItem.byId returns null are left out.
			CharmItem c = CharmItem.byId(id);
			if (c != null) {
				out.add(c);
			}
		}
		return out;
	}

	/** Fold stats, traits and rules into the caller's accumulators. Charms count exactly like
	 * the bonus itself. */
	public void collect(int[] deltas, Set<MagicGear.Trait> traits, List<GearRule> rules) {
		// deltas is indexed by stat ordinal, so it must be at least MagicStats.Stat.values().length
		// long.
		statMap().forEach((s, v) -> deltas[s.ordinal()] += v);
		traits.addAll(traitSet());
		rules.addAll(ruleList());
		// Each charm adds its stats, traits and rules on top of the bonus's own, so a bonus with
		// +5 in a stat plus a charm with +3 in the same stat leaves +8 in that delta slot.
		for (CharmItem charm : charmList()) {
			charm.stats().forEach((s, v) -> deltas[s.ordinal()] += v);
			traits.addAll(charm.traits());
			rules.addAll(charm.rules());
		}
	}

	/** Appends a charm; existing charms are kept. */
	public GearBonus withCharm(String charmId) {
		List<String> next = new ArrayList<>(charms);
		// Duplicates are kept: adding the same id twice stores two entries, and collect then
		// counts that charm twice.
		next.add(charmId);
		return new GearBonus(stats, traits, rules, List.copyOf(next));
	}

	/** The same bonus with all charms removed. */
	public GearBonus withoutCharms() {
		return new GearBonus(stats, traits, rules, List.of());
	}

	public boolean isEmpty() {
		return stats.isEmpty() && traits.isEmpty() && rules.isEmpty() && charms.isEmpty();
	}
}
