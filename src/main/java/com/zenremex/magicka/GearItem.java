/*
 * Defines one configurable item class for wearable gear whose data is fixed when it is built
 * through Builder. Builder gathers stats, traits, patches, rules, swaps, infusions, attribute
 * modifiers, bias factors and an optional right-click action, and build() hands itself to the
 * constructor, which copies the collections into immutable fields. Accessors expose those fields
 * for other code to read. use runs the action on the server, and appendHoverText merges the item's
 * own data with the stack's GearBonus to build the tooltip.
 */
package com.zenremex.magicka;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * A wearable piece of gear. One class covers the whole family:
 *
 * <ul>
 *   <li><b>stats</b> — percent modifiers while worn;</li>
 *   <li><b>traits</b> — tags ({@link MagicGear.Trait}) spells query for behavior;</li>
 *   <li><b>patches</b> — JSON payloads replacing parts of a spell, per formula;</li>
 *   <li><b>rules</b> — parsed {@link GearRule}s;</li>
 *   <li><b>swaps/infusions</b> — element retuning;</li>
 *   <li><b>attributes</b> — vanilla attribute modifiers;</li>
 *   <li><b>action</b> — an optional right-click effect with a cooldown.</li>
 * </ul>
 */
public class GearItem extends Item {

	public enum Kind {FOCUS, ROBE, RING, TRINKET, TOOL}

	/** Rarity tier; mapped onto vanilla {@link Rarity}, with WEIRD shown as common. */
	public enum Grade {COMMON, UNCOMMON, RARE, LEGENDARY, WEIRD}

	/**
	 * One vanilla attribute modifier; how amount is read depends on operation, as format(Attr)
	 * shows.
	 */
	public record Attr(Holder<Attribute> attribute, AttributeModifier.Operation operation, double amount) {
	}

	/** Right-click effect. Runs server-side; the cooldown is applied after. */
	public interface Action {
		void run(ServerPlayer player);
	}

	public final String id;
	public final Kind kind;
	public final Grade grade;
	/** Shown with a gold name. */
	public final boolean named;
	private final Map<MagicStats.Stat, Integer> stats;
	private final Set<MagicGear.Trait> traits;
	private final Map<SpellFormula, JsonObject> patches;
	private final List<GearRule> rules;
	private final List<Attr> attributes;
	private final Map<Element, Element> swaps;
	private final Set<Element> infusions;
	/** Factors per element count 1-5, or null when unset. */
	private final double[] castBias;
	private final Action action;
	private final int cooldown;

	private GearItem(Builder b) {
		// The registry id becomes magicka:<id> and stacks hold one item. LEGENDARY maps to EPIC,
		// RARE and UNCOMMON map to their vanilla namesakes, and every other grade falls to COMMON.
		super(new Properties()
				.setId(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("magicka", b.id)))
				.stacksTo(1)
				.rarity(b.grade == Grade.LEGENDARY ? Rarity.EPIC : b.grade == Grade.RARE ? Rarity.RARE
						: b.grade == Grade.UNCOMMON ? Rarity.UNCOMMON : Rarity.COMMON));
		this.id = b.id;
		this.kind = b.kind;
		this.grade = b.grade;
		this.named = b.named;
		// These copies are immutable snapshots, so later calls on the same Builder do not change
		// an item that is already built.
		this.stats = Map.copyOf(b.stats);
		this.traits = Set.copyOf(b.traits);
		this.patches = Map.copyOf(b.patches);
		this.rules = List.copyOf(b.rules);
		this.attributes = List.copyOf(b.attributes);
		this.swaps = Map.copyOf(b.swaps);
		this.infusions = Set.copyOf(b.infusions);
		// castBias may stay null, which castBias(int) treats as no bias at all.
		this.castBias = b.castBias;
		this.action = b.action;
		this.cooldown = b.cooldown;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// With no action the use returns PASS, which leaves the interaction to other handling.
		if (action == null) {
			return InteractionResult.PASS;
		}
		// On the client the action is skipped but SUCCESS is still returned. Only the server runs
		// the action and then starts the cooldown on this stack.
		if (player instanceof ServerPlayer sp) {
			action.run(sp);
			player.getCooldowns().addCooldown(stack, cooldown);
		}
		return InteractionResult.SUCCESS;
	}

	public Map<MagicStats.Stat, Integer> stats() {
		return stats;
	}

	public Set<MagicGear.Trait> traits() {
		return traits;
	}

	public Map<SpellFormula, JsonObject> patches() {
		return patches;
	}

	public List<GearRule> rules() {
		return rules;
	}

	public List<Attr> attributes() {
		return attributes;
	}

	public Map<Element, Element> swaps() {
		return swaps;
	}

	public Set<Element> infusions() {
		return infusions;
	}

	/** The bias factor for a {@code size}-element cast; 1.0 when unset or out of range. */
	public double castBias(int size) {
		// A three-element cast reads castBias[2]. Sizes such as 0 or 6 return 1.0 without indexing
		// the array.
		return castBias == null || size < 1 || size > 5 ? 1.0 : castBias[size - 1];
	}

	@Override
	public Component getName(ItemStack stack) {
		// The translation key depends only on id, so every stack of one item shares its name;
		// named only adds the gold colour.
		Component name = Component.translatable("gear.magicka." + id);
		return named ? name.copy().withStyle(ChatFormatting.GOLD) : name;
	}

	/** Only stacks holding charms can go through the grindstone. */
	@Override
	public boolean canGrindstoneRepair(ItemStack stack) {
		// The answer comes from the stack's component, so two stacks of the same item can differ.
		return !GearBonus.of(stack).charms().isEmpty();
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay display,
	                            Consumer<Component> out, TooltipFlag flag) {
		// The first line joins kind and grade, both lower-cased into translation keys, in dark
		// grey.
		out.accept(Component.translatable("gear.magicka.kind." + kind.name().toLowerCase(Locale.ROOT))
				.append(" · ").append(Component.translatable("gear.magicka.grade." + grade.name().toLowerCase(Locale.ROOT)))
				.withStyle(ChatFormatting.DARK_GRAY));
		if (named) {
			out.accept(Component.translatable("gear.magicka.named").withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC));
		}

		// Shown stats: the item's own plus those of the stack's bonus.
		GearBonus bonus = GearBonus.of(stack);
		Map<MagicStats.Stat, Integer> shown = new EnumMap<>(MagicStats.Stat.class);
		// Item stats go in first and bonus stats are summed onto them, so an item +10 with a bonus
		// of -10 totals 0 and the filter drops that line. Lines follow stat ordinal order;
		// positive totals get a "+" and green, negative totals red.
		shown.putAll(stats);
		bonus.statMap().forEach((s, v) -> shown.merge(s, v, Integer::sum));
		shown.entrySet().stream().filter(e -> e.getValue() != 0)
				.sorted(Comparator.comparingInt(e -> e.getKey().ordinal()))
				.forEach(e -> out.accept(Component.literal(e.getValue() > 0 ? "+" + e.getValue() + "% " : e.getValue() + "% ")
						.append(Component.translatable("book.magicka.stat." + e.getKey().key()))
						.withStyle(e.getValue() > 0 ? ChatFormatting.GREEN : ChatFormatting.RED)));
		// One line per attribute modifier, text from format(Attr), green only for a positive
		// amount and red otherwise, zero included.
		for (Attr a : attributes) {
			out.accept(Component.literal(format(a) + " ")
					.append(Component.translatable(a.attribute().value().getDescriptionId()))
					.withStyle(a.amount() > 0 ? ChatFormatting.GREEN : ChatFormatting.RED));
		}
		// The union in an EnumSet shows a trait held by both item and bonus only once, in enum
		// order.
		EnumSet<MagicGear.Trait> allTraits = EnumSet.noneOf(MagicGear.Trait.class);
		allTraits.addAll(traits);
		allTraits.addAll(bonus.traitSet());
		allTraits.stream().sorted().forEach(t -> out.accept(
				Component.translatable("gear.magicka.trait." + t.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.AQUA)));

		// Each patched formula is listed under the name the client resolves for it, smaller
		// formulas first.
		for (SpellFormula key : patches.keySet().stream().sorted(Comparator.comparingInt(SpellFormula::size)).toList()) {
			out.accept(Component.translatable("gear.magicka.replaces", RecipeRegistry.clientResolve(key).displayName())
					.withStyle(ChatFormatting.LIGHT_PURPLE));
		}
		// A single per-item effect line covers rules, swaps and infusions together; the bonus's
		// rules only get the count line below.
		if (!rules.isEmpty() || !swaps.isEmpty() || !infusions.isEmpty()) {
			out.accept(Component.translatable("gear.magicka." + id + ".effect").withStyle(ChatFormatting.LIGHT_PURPLE));
		}
		if (!bonus.rules().isEmpty()) {
			out.accept(Component.translatable("gear.magicka.extra_rules", bonus.rules().size()).withStyle(ChatFormatting.LIGHT_PURPLE));
		}
		if (castBias != null) {
			out.accept(Component.translatable("gear.magicka." + id + ".bias").withStyle(ChatFormatting.GRAY));
		}
		if (action != null) {
			// cooldown is in ticks and is integer-divided by 20 to get seconds, so 40 shows 2 and
			// 30 shows 1.
			out.accept(Component.translatable("gear.magicka.active", cooldown / 20).withStyle(ChatFormatting.YELLOW));
		}
		out.accept(Component.translatable("gear.magicka." + id + ".desc").withStyle(ChatFormatting.DARK_GRAY));
	}

	private static String format(Attr a) {
		// ADD_VALUE amounts are shown raw with no unit, while every other operation is treated as
		// a fraction and shown as a percent. Whole values print without decimals and others with
		// one: ADD_VALUE 2.0 gives "+2", a 0.25 multiplier "+25%", and 0.125 "+12.5%". Zero gets
		// no sign and negatives keep their own minus.
		double v = a.operation() == AttributeModifier.Operation.ADD_VALUE ? a.amount() : a.amount() * 100;
		String unit = a.operation() == AttributeModifier.Operation.ADD_VALUE ? "" : "%";
		return (v > 0 ? "+" : "") + (v == Math.floor(v) ? Long.toString((long) v) : String.format(Locale.ROOT, "%.1f", v)) + unit;
	}

	public static Builder of(String id, Kind kind, Grade grade) {
		return new Builder(id, kind, grade);
	}

	public static final class Builder {
		private final String id;
		private final Kind kind;
		private final Grade grade;
		private final Map<MagicStats.Stat, Integer> stats = new EnumMap<>(MagicStats.Stat.class);
		private final Set<MagicGear.Trait> traits = EnumSet.noneOf(MagicGear.Trait.class);
		private final Map<SpellFormula, JsonObject> patches = new HashMap<>();
		private final List<Attr> attributes = new ArrayList<>();
		private final List<GearRule> rules = new ArrayList<>();
		private final Map<Element, Element> swaps = new EnumMap<>(Element.class);
		private final Set<Element> infusions = EnumSet.noneOf(Element.class);
		private double[] castBias;
		private Action action;
		private int cooldown = 40;
		private boolean named;

		private Builder(String id, Kind kind, Grade grade) {
			this.id = id;
			this.kind = kind;
			this.grade = grade;
		}

		/**
		 * A later call replaces both the earlier action and its cooldown.
		 */
		public Builder action(int cooldownTicks, Action action) {
			this.cooldown = cooldownTicks;
			this.action = action;
			return this;
		}

		public Builder stat(MagicStats.Stat stat, int percent) {
			// Repeated calls for one stat add up, so stat(s, 5) followed by stat(s, 3) stores 8.
			this.stats.merge(stat, percent, Integer::sum);
			return this;
		}

		public Builder trait(MagicGear.Trait trait) {
			this.traits.add(trait);
			return this;
		}

		public Builder patch(SpellFormula formula, JsonObject payload) {
			// A second patch for an equal formula replaces the earlier payload.
			this.patches.put(formula, payload);
			return this;
		}

		public Builder rule(String json) {
			// Parsed right away, so a malformed rule throws here while the item is being built,
			// unlike GearBonus.ruleList, which skips bad rules.
			this.rules.add(GearRule.parse(json));
			return this;
		}

		public Builder named() {
			this.named = true;
			return this;
		}

		public Builder swap(Element from, Element to) {
			// Each source element has one target, and a later swap from the same element
			// overwrites it.
			this.swaps.put(from, to);
			return this;
		}

		public Builder infuse(Element element) {
			this.infusions.add(element);
			return this;
		}

		public Builder attribute(Holder<Attribute> attribute, AttributeModifier.Operation operation, double amount) {
			this.attributes.add(new Attr(attribute, operation, amount));
			return this;
		}

		/** Bias factors per element count [1..5]. */
		public Builder bias(double one, double two, double three, double four, double five) {
			// Stored in count order, so index i holds the factor for an (i + 1)-element cast.
			this.castBias = new double[]{one, two, three, four, five};
			return this;
		}

		public GearItem build() {
			return new GearItem(this);
		}
	}
}
