/*
 * Defines socketable charms: each is built once through Builder with flat stat bonuses, traits and
 * JSON-parsed gear rules, frozen into immutable copies and registered by id in a static lookup.
 * The static helpers act on gear stacks through the GearBonus data component: sockets gives
 * capacity, socket and strip return modified copies or EMPTY, and describe turns socketed charms
 * into tooltip lines.
 */
package com.zenremex.magicka;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/** A charm that can be socketed into gear, granting stat bonuses, traits and rules. */
// @formatter:off
public class CharmItem extends Item {
    /**
     * Filled by the constructor, so every built charm can be looked up by id; a second charm with
     * the same id replaces the first.
     */
    private static final Map<String, CharmItem> BY_ID = new HashMap<>();

    public final String id;
    private final Map<MagicStats.Stat, Integer> stats;   // flat stat bonuses
    private final Set<MagicGear.Trait> traits;
    /**
     * Parsed from JSON when added to the builder.
     */
    private final List<GearRule> rules;

    private CharmItem(Builder builder) {
        // Registry id is magicka:<id>; charms stack to 16 with uncommon rarity.
        super(new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM,
                        Identifier.fromNamespaceAndPath("magicka", builder.id)))
                .stacksTo(16).rarity(Rarity.UNCOMMON));
        this.id = builder.id;
        // Copies fix the charm's bonuses once built; later builder calls do not reach it.
        this.stats = Map.copyOf(builder.stats);
        this.traits = Set.copyOf(builder.traits);
        this.rules = List.copyOf(builder.rules);
        BY_ID.put(id, this);
    }

    /**
     * Null for an unknown id.
     */
    public static CharmItem byId(String id) { return BY_ID.get(id); }

    public Map<MagicStats.Stat, Integer> stats() { return stats; }
    public Set<MagicGear.Trait> traits() { return traits; }
    public List<GearRule> rules() { return rules; }

    // --- sockets ---

    /** How many charms the item can hold: by grade for gear items, one for other
     *  damageable items, none for charms and everything else. */
    public static int sockets(ItemStack stack) {
        // COMMON holds 1, UNCOMMON and WEIRD 2, RARE and LEGENDARY 3.
        if (stack.getItem() instanceof GearItem gear) return switch (gear.grade) {
            case COMMON -> 1;
            case UNCOMMON, WEIRD -> 2;
            case RARE, LEGENDARY -> 3;
        };
        // A charm gets no sockets, so a charm can't be socketed into a charm.
        return stack.getItem() instanceof CharmItem ? 0 : stack.isDamageableItem() ? 1 : 0;
    }

    /** A copy of the gear with the charm socketed, or EMPTY if the charm is not a charm,
     *  the gear is not a single item, already holds that charm, or has no free socket. */
    public static ItemStack socket(ItemStack base, ItemStack charm) {
        if (!(charm.getItem() instanceof CharmItem item) || base.isEmpty() || base.getCount() != 1)
            return ItemStack.EMPTY;
        GearBonus bonus = GearBonus.of(base);
        // An UNCOMMON piece holding one charm accepts a second, different charm, then refuses a
        // third; the same charm twice is always refused.
        if (bonus.charms().contains(item.id) || bonus.charms().size() >= sockets(base))
            return ItemStack.EMPTY;
        // The input stacks are left unchanged; the caller gets a new stack.
        ItemStack result = base.copy();
        result.set(GearBonus.TYPE.get(), bonus.withCharm(item.id));
        return result;
    }

    /** A copy of the gear with its charms removed, or EMPTY if it has none. */
    public static ItemStack strip(ItemStack base) {
        GearBonus bonus = GearBonus.of(base);
        if (bonus.charms().isEmpty()) return ItemStack.EMPTY;
        ItemStack result = base.copy();
        GearBonus rest = bonus.withoutCharms();
        // Other bonus data stays; when nothing is left the component is removed instead of stored
        // empty.
        if (rest.isEmpty()) result.remove(GearBonus.TYPE.get());
        else result.set(GearBonus.TYPE.get(), rest);
        return result;
    }

    /** The socketed charms, as tooltip lines. */
    public static void describe(ItemStack stack, Consumer<Component> lines) {
        List<CharmItem> charms = GearBonus.of(stack).charmList();
        if (charms.isEmpty()) return;
        // Header shows filled over total sockets, such as 2 of 3.
        lines.accept(Component.translatable("charm.magicka.sockets", charms.size(), sockets(stack))
                .withStyle(ChatFormatting.DARK_PURPLE));
        // Each line joins the charm's name key and its effect key, so both need translations.
        for (CharmItem charm : charms)
            lines.accept(Component.literal(" ◆ ")
                    .append(Component.translatable("item.magicka." + charm.id))
                    .append(Component.literal(": "))
                    .append(Component.translatable("charm.magicka." + charm.id + ".effect"))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        // The charm's own tooltip shows its effect and a hint line.
        lines.accept(Component.translatable("charm.magicka." + id + ".effect").withStyle(ChatFormatting.LIGHT_PURPLE));
        lines.accept(Component.translatable("charm.magicka.hint").withStyle(ChatFormatting.DARK_GRAY));
    }

    public static Builder of(String id) { return new Builder(id); }

    public static final class Builder {
        private final String id;
        private final Map<MagicStats.Stat, Integer> stats = new EnumMap<>(MagicStats.Stat.class);
        private final Set<MagicGear.Trait> traits = EnumSet.noneOf(MagicGear.Trait.class);
        private final List<GearRule> rules = new ArrayList<>();

        private Builder(String id) { this.id = id; }

        /**
         * Repeated stats add up: stat(X, 2) then stat(X, 3) stores 5.
         */
        public Builder stat(MagicStats.Stat stat, int delta) { stats.merge(stat, delta, Integer::sum); return this; }
        public Builder trait(MagicGear.Trait trait) { traits.add(trait); return this; }
        public Builder rule(String json) { rules.add(GearRule.parse(json)); return this; }

        /**
         * Building also registers the charm in BY_ID.
         */
        public CharmItem build() { return new CharmItem(this); }
    }
}
// @formatter:on
