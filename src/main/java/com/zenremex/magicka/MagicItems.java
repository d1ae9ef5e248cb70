/*
 * Registers the mod's items and its creative tab under the "magicka" namespace: a spellbook, a
 * spell scroll, gear items shaped through GearItem builders and charms shaped through CharmItem
 * builders. The gear and charm helpers each hand a supplier to the deferred item register and
 * record the returned holder in a list during class initialisation, so both lists follow field
 * declaration order. Gear entries differ only in what their builder lambda sets: focus bias,
 * signed stat amounts, entity attribute modifiers, traits, JSON patches tied to a base spell
 * formula, JSON rules, element swaps or infusions, or a use action. The creative tab, the
 * vanilla-tab hook and the two accessor methods read those lists afterwards, calling get() on
 * holders only when the tab contents are built.
 */
package com.zenremex.magicka;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenremex.magicka.enemy.MagicEnemies;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MagicItems {

    private MagicItems() {
    }

    /**
     * Every entry below is a supplier, so no item object exists until this register runs against
     * the item registry; calling get() on any holder before then fails, which is why all get()
     * calls in this class sit inside lambdas or event handlers.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("magicka");

    /**
     * A plain Item with no behaviour of its own beyond a stack size of one; it is also the tab
     * icon and the first stack in the tab.
     */
    public static final DeferredItem<Item> SPELLBOOK =
            ITEMS.registerSimpleItem("spellbook", p -> p.stacksTo(1));

    /**
     * The constructor reference receives the item properties built by the lambda, so the scroll
     * stacks to one and shows rare rarity.
     */
    public static final DeferredItem<SpellScrollItem> SPELL_SCROLL =
            ITEMS.registerItem("spell_scroll", SpellScrollItem::new, p -> p.stacksTo(1).rarity(Rarity.RARE));

    /**
     * Must stay declared above the first gear(...) call: static fields initialise top to bottom,
     * and gear() adds to this list while the class loads, so a later declaration would leave it
     * null at that point.
     */
    private static final List<DeferredItem<GearItem>> GEAR = new ArrayList<>();

    /**
     * The registry name is also passed to GearItem.of, so the item knows its own name. The builder
     * is created and shaped inside the supplier, so the shape lambda (and any patch(...) JSON
     * parsing in it) runs at registration time, not when this class loads, while the holder is
     * recorded in GEAR at once.
     */
    private static DeferredItem<GearItem> gear(String name, GearItem.Kind kind, GearItem.Grade grade,
            UnaryOperator<GearItem.Builder> shape) {
        DeferredItem<GearItem> item = ITEMS.register(name, () -> shape.apply(GearItem.of(name, kind, grade)).build());
        GEAR.add(item);
        return item;
    }

    private static final List<DeferredItem<CharmItem>> CHARMS = new ArrayList<>();

    /**
     * Same pattern as gear(), but charms take only a name, with no kind or grade, and are recorded
     * in CHARMS, which must likewise be declared above the first charm(...) call.
     */
    private static DeferredItem<CharmItem> charm(String name, UnaryOperator<CharmItem.Builder> shape) {
        DeferredItem<CharmItem> item = ITEMS.register(name, () -> shape.apply(CharmItem.of(name)).build());
        CHARMS.add(item);
        return item;
    }

    // Spell patches are written as JSON objects.
    private static JsonObject patch(String json) {
        // Throws on malformed JSON and also when the top-level value is not an object, for example
        // an array. Since every call sits inside a shaping lambda, such a failure surfaces when
        // the register builds the item rather than at class load.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    // Base spells that patch contributions attach to.
    private static final SpellFormula STONE_PLATFORM =
            new SpellFormula(0, 0, 0, 0, 2, 0, 1, 0);
    /**
     * Like the other base formulas, this is only read when a shaping lambda runs, and is passed to
     * patch(...) so a gear patch knows which spell it attaches to.
     */
    private static final SpellFormula ICE_STEP =
            new SpellFormula(0, 1, 1, 0, 0, 0, 1, 0);
    private static final SpellFormula FIREBOMB =
            new SpellFormula(2, 0, 0, 0, 0, 0, 1, 0);
    private static final SpellFormula BUBBLE_LIFT =
            new SpellFormula(0, 2, 0, 0, 0, 0, 1, 0);

    // --- Focuses ---
    public static final DeferredItem<GearItem> WAND = gear("wand", GearItem.Kind.FOCUS, GearItem.Grade.UNCOMMON, b -> b
            .bias(0.7, 0.8, 1.0, 1.25, 1.45)
            .stat(MagicStats.Stat.DAMAGE, 10).stat(MagicStats.Stat.AREA, -10));

    /**
     * The five bias values fall from 1.3 to 0.75, the reverse of the wand's rise from 0.7 to 1.45.
     * The stat amounts are signed, so FORCE -15 here counts against the other two.
     */
    public static final DeferredItem<GearItem> STAFF = gear("staff", GearItem.Kind.FOCUS, GearItem.Grade.UNCOMMON, b -> b
            .bias(1.3, 1.15, 1.0, 0.85, 0.75)
            .stat(MagicStats.Stat.AREA, 20).stat(MagicStats.Stat.DURATION, 25).stat(MagicStats.Stat.FORCE, -15));

    public static final DeferredItem<GearItem> STONE_GAUNTLET = gear("stone_gauntlet", GearItem.Kind.FOCUS, GearItem.Grade.UNCOMMON, b -> b
            .bias(1.0, 1.0, 1.05, 1.1, 1.15)
            .stat(MagicStats.Stat.EARTH, 35).stat(MagicStats.Stat.CONSTRUCTION, 40)
            .stat(MagicStats.Stat.DESTRUCTION, 25).stat(MagicStats.Stat.AREA, -25));

    public static final DeferredItem<GearItem> ARCANE_ORB = gear("arcane_orb", GearItem.Kind.FOCUS, GearItem.Grade.RARE, b -> b
            .bias(1.1, 1.05, 1.0, 1.0, 0.95)
            .stat(MagicStats.Stat.AREA, 35).stat(MagicStats.Stat.DURATION, 25)
            .stat(MagicStats.Stat.DAMAGE, -15));

    public static final DeferredItem<GearItem> RITUAL_TOME = gear("ritual_tome", GearItem.Kind.FOCUS, GearItem.Grade.RARE, b -> b
            .bias(1.2, 1.1, 1.0, 0.9, 0.8)
            .stat(MagicStats.Stat.ARCANE, 25).stat(MagicStats.Stat.CHAINS, 20)
            .stat(MagicStats.Stat.DAMAGE, -10));

    public static final DeferredItem<GearItem> RITUAL_FOCUS = gear("ritual_focus", GearItem.Kind.FOCUS, GearItem.Grade.RARE, b -> b
            .bias(1.25, 1.15, 1.05, 0.95, 0.85)
            .stat(MagicStats.Stat.LIFE, 30).stat(MagicStats.Stat.SUMMONS, 50)
            .stat(MagicStats.Stat.HEALING, 25).stat(MagicStats.Stat.DAMAGE, -25));

    // --- Robes ---
    public static final DeferredItem<GearItem> HEAVY_COAT = gear("heavy_expedition_coat", GearItem.Kind.ROBE, GearItem.Grade.COMMON, b -> b
            .attribute(Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE, 5.0)
            .attribute(Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, -0.10)
            .stat(MagicStats.Stat.CAST_SPEED, -10));

    /**
     * ADD_VALUE adds a flat amount, and ADD_MULTIPLIED_BASE adds a fraction of the attribute's
     * base. A player's base movement speed of 0.1 becomes 0.1 + 0.1 × 0.10 = 0.11, and max health
     * drops by 2.0, one heart, from a base of 20.
     */
    public static final DeferredItem<GearItem> LIGHT_ROBE = gear("light_robe", GearItem.Kind.ROBE, GearItem.Grade.COMMON, b -> b
            .attribute(Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, 0.10)
            .attribute(Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE, -2.0)
            .stat(MagicStats.Stat.CAST_SPEED, 15));

    /**
     * Traits are enum constants of MagicGear.Trait; the builder can combine a trait with
     * attributes and stats, as here.
     */
    public static final DeferredItem<GearItem> INSULATED_SUIT = gear("insulated_suit", GearItem.Kind.ROBE, GearItem.Grade.UNCOMMON, b -> b
            .trait(MagicGear.Trait.SHOCK_WARD)
            .attribute(Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE, 2.0)
            .stat(MagicStats.Stat.LIGHTNING, 15));

    public static final DeferredItem<GearItem> FROST_GEAR = gear("frost_gear", GearItem.Kind.ROBE, GearItem.Grade.UNCOMMON, b -> b
            .trait(MagicGear.Trait.FROST_WARD)
            .stat(MagicStats.Stat.COLD, 25).stat(MagicStats.Stat.FIRE, -15));

    /**
     * One item may carry several traits, and the trait calls chain just as the stat calls do.
     */
    public static final DeferredItem<GearItem> LIVING_ROBE = gear("living_robe", GearItem.Kind.ROBE, GearItem.Grade.RARE, b -> b
            .trait(MagicGear.Trait.LIVING_REGEN).trait(MagicGear.Trait.FIRE_FRAIL)
            .stat(MagicStats.Stat.LIFE, 20));

    // --- Rings ---
    public static final DeferredItem<GearItem> CONDUCTOR_RING = gear("conductor_ring", GearItem.Kind.RING, GearItem.Grade.UNCOMMON, b -> b
            .trait(MagicGear.Trait.SELF_CONDUCTIVE)
            .stat(MagicStats.Stat.LIGHTNING, 30).stat(MagicStats.Stat.CHAINS, 40));

    /**
     * The patch JSON is parsed by patch() when the item is built and paired with STONE_PLATFORM.
     * At 20 ticks per second, lifetime_ticks 900 is 45 seconds.
     */
    public static final DeferredItem<GearItem> RING_OF_SUSPENSION = gear("ring_of_suspension", GearItem.Kind.RING, GearItem.Grade.RARE, b -> b
            .stat(MagicStats.Stat.CONSTRUCTION, 20)
            .patch(STONE_PLATFORM, patch("{\"construction\":{\"floating\":true,\"lifetime_ticks\":900}}")));

    /**
     * The patch replaces the shape, sets delivery values and lists three effects in order. At 20
     * ticks per second, the wet and zone durations of 200 ticks are 10 seconds, and rooted lasts
     * 120 ticks, or 6 seconds.
     */
    public static final DeferredItem<GearItem> DROWNED_KINGS_RING = gear("drowned_kings_ring", GearItem.Kind.RING, GearItem.Grade.RARE, b -> b
            .stat(MagicStats.Stat.WATER, 25)
            .patch(BUBBLE_LIFT, patch("{\"shape\":\"targeted_zone\",\"delivery\":{\"radius\":3,\"duration_ticks\":200},\"effects\":["
                    + "{\"type\":\"set_wet\",\"duration_ticks\":200},"
                    + "{\"type\":\"apply_status\",\"status\":\"rooted\",\"duration_ticks\":120,\"strength\":1},"
                    + "{\"type\":\"deal_damage\",\"amount\":2,\"element\":\"water\"}]}")));

    public static final DeferredItem<GearItem> ARCHITECTS_FINGER = gear("architects_finger", GearItem.Kind.RING, GearItem.Grade.UNCOMMON, b -> b
            .stat(MagicStats.Stat.CONSTRUCTION, 60)
            .stat(MagicStats.Stat.DAMAGE, -10));

    public static final DeferredItem<GearItem> FROZEN_HEEL = gear("frozen_heel", GearItem.Kind.RING, GearItem.Grade.UNCOMMON, b -> b
            .trait(MagicGear.Trait.FROST_WARD)
            .stat(MagicStats.Stat.COLD, 20));

    // --- Trinkets ---
    public static final DeferredItem<GearItem> GLASS_HEART = gear("glass_heart", GearItem.Kind.TRINKET, GearItem.Grade.LEGENDARY, b -> b
            .trait(MagicGear.Trait.GLASS_HEART)
            .attribute(Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, -0.30)
            .stat(MagicStats.Stat.DAMAGE, 40));

    /**
     * Knockback resistance is an attribute on a 0 to 1 scale, so ADD_VALUE 0.4 lifts a player from
     * 0 to 0.4. The speed modifier takes 5% of base, from 0.1 to 0.095.
     */
    public static final DeferredItem<GearItem> STONEHEART = gear("stoneheart", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .trait(MagicGear.Trait.STONEHEART)
            .attribute(Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_VALUE, 0.4)
            .attribute(Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, -0.05)
            .stat(MagicStats.Stat.EARTH, 20));

    /**
     * Patches are keyed by the base formula they attach to, ICE_STEP here; the JSON sets a stair
     * shape and construction settings.
     */
    public static final DeferredItem<GearItem> GLACIER_HEART = gear("glacier_heart", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .stat(MagicStats.Stat.COLD, 20)
            .patch(ICE_STEP, patch("{\"shape\":\"stair\",\"construction\":{\"material\":\"ice\",\"budget\":14,\"uncapped\":true}}")));

    /**
     * The patch adds a "self" block whose effects act on the caster: a force with lift, then
     * slow_falling for 120 ticks, or 6 seconds.
     */
    public static final DeferredItem<GearItem> ROCKET_CHARM = gear("rocket_charm", GearItem.Kind.TRINKET, GearItem.Grade.UNCOMMON, b -> b
            .stat(MagicStats.Stat.FORCE, 20)
            .patch(FIREBOMB, patch("{\"self\":{\"mode\":\"effects\",\"effects\":["
                    + "{\"type\":\"apply_force\",\"amount\":0.4,\"lift\":1.4},"
                    + "{\"type\":\"apply_status\",\"status\":\"slow_falling\",\"duration_ticks\":120,\"strength\":1}]}}")));

    public static final DeferredItem<GearItem> CONJURERS_BELL = gear("conjurers_bell", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .stat(MagicStats.Stat.SUMMONS, 60).stat(MagicStats.Stat.DEATH, 15)
            .stat(MagicStats.Stat.DAMAGE, -15));

    public static final DeferredItem<GearItem> STORM_VESSEL = gear("storm_vessel", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .stat(MagicStats.Stat.LIGHTNING, 40).stat(MagicStats.Stat.CHAINS, 30)
            .stat(MagicStats.Stat.CAST_SPEED, -10));

    public static final DeferredItem<GearItem> HEART_OF_THE_MOUNTAIN = gear("heart_of_the_mountain", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .stat(MagicStats.Stat.EARTH, 40).stat(MagicStats.Stat.DESTRUCTION, 50)
            .attribute(Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, -0.08));

    /**
     * WEIRD is a separate grade alongside COMMON to LEGENDARY, and this item has stats only.
     */
    public static final DeferredItem<GearItem> SHEPHERDS_BELL = gear("shepherds_bell", GearItem.Kind.TRINKET, GearItem.Grade.WEIRD, b -> b
            .stat(MagicStats.Stat.ARCANE, 25).stat(MagicStats.Stat.DURATION, 40));

    /**
     * A trait plus a CAST_SPEED cost, with no attributes or JSON.
     */
    public static final DeferredItem<GearItem> MIRROR_PRISM = gear("mirror_prism", GearItem.Kind.TRINKET, GearItem.Grade.LEGENDARY, b -> b
            .trait(MagicGear.Trait.MIRROR_PRISM)
            .stat(MagicStats.Stat.CAST_SPEED, -20));

    public static final DeferredItem<GearItem> SECOND_TONGUE = gear("second_tongue", GearItem.Kind.TRINKET, GearItem.Grade.WEIRD, b -> b
            .trait(MagicGear.Trait.SECOND_TONGUE)
            .stat(MagicStats.Stat.CAST_SPEED, -15));

    public static final DeferredItem<GearItem> BLOOD_FOCUS = gear("blood_focus", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .trait(MagicGear.Trait.BLOOD_FOCUS)
            .stat(MagicStats.Stat.DEATH, 25).stat(MagicStats.Stat.HEALING, -20));

    public static final DeferredItem<GearItem> GRAVE_BELL = gear("grave_bell", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .trait(MagicGear.Trait.GRAVE_BELL)
            .stat(MagicStats.Stat.DEATH, 20));

    public static final DeferredItem<GearItem> CHAOS_LENS = gear("chaos_lens", GearItem.Kind.TRINKET, GearItem.Grade.WEIRD, b -> b
            .trait(MagicGear.Trait.CHAOS_LENS)
            .stat(MagicStats.Stat.DAMAGE, 35).stat(MagicStats.Stat.AREA, 20));

    public static final DeferredItem<GearItem> SOUL_THREAD = gear("soul_thread", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .stat(MagicStats.Stat.LIFE, 30).stat(MagicStats.Stat.HEALING, 35)
            .stat(MagicStats.Stat.DAMAGE, -20));

    public static final DeferredItem<GearItem> SPRING_SEED = gear("spring_seed", GearItem.Kind.TRINKET, GearItem.Grade.UNCOMMON, b -> b
            .stat(MagicStats.Stat.LIFE, 25).stat(MagicStats.Stat.CONSTRUCTION, 25));

    public static final DeferredItem<GearItem> IMPACT_SEAL = gear("impact_seal", GearItem.Kind.TRINKET, GearItem.Grade.UNCOMMON, b -> b
            .stat(MagicStats.Stat.FORCE, 60)
            .stat(MagicStats.Stat.DAMAGE, -5));

    public static final DeferredItem<GearItem> WET_LENS = gear("wet_lens", GearItem.Kind.TRINKET, GearItem.Grade.UNCOMMON, b -> b
            .stat(MagicStats.Stat.WATER, 40).stat(MagicStats.Stat.DURATION, 20));

    public static final DeferredItem<GearItem> BRITTLE_CHARM = gear("brittle_charm", GearItem.Kind.TRINKET, GearItem.Grade.UNCOMMON, b -> b
            .stat(MagicStats.Stat.COLD, 25).stat(MagicStats.Stat.DESTRUCTION, 30));

    // =====================================================================
    // Rule-cores: gear that bends matching spells through JSON rules.
    // =====================================================================
    public static final DeferredItem<GearItem> SMOLDERING_FOCUS = gear("smoldering_focus", GearItem.Kind.FOCUS, GearItem.Grade.RARE, b -> b
            .bias(0.9, 0.95, 1.0, 1.05, 1.1).stat(MagicStats.Stat.FIRE, 15)
            .rule("{\"elements\":[\"fire\"],\"shapes\":[\"projectile\",\"burst_projectile\"],\"patch\":{\"delivery\":{\"hot_zone\":true}}}"));
    /**
     * Rules are passed to the builder as raw JSON strings, not through patch(), so parsing them is
     * left to the builder. A rule lists elements, shapes or tags to match, then patches delivery,
     * appends effects or carries numeric keys such as min_size and damage.
     */
    public static final DeferredItem<GearItem> EMBER_MANTLE = gear("ember_mantle", GearItem.Kind.ROBE, GearItem.Grade.UNCOMMON, b -> b
            .stat(MagicStats.Stat.COLD, -15)
            .rule("{\"elements\":[\"fire\"],\"min_size\":3,\"damage\":1.2}"));
    /**
     * Despite sitting among the rule-cores, this robe has no rule: only a trait, stats and a flat
     * -2.0 max health.
     */
    public static final DeferredItem<GearItem> MENDERS_VOW = gear("menders_vow", GearItem.Kind.ROBE, GearItem.Grade.RARE, b -> b
            .trait(MagicGear.Trait.DESPERATE_MENDING)
            .stat(MagicStats.Stat.HEALING, 15).stat(MagicStats.Stat.LIFE, 10)
            .attribute(Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE, -2.0));
    /**
     * An "append" rule adds effects to matching lightning spells, keeping the spell's own effects
     * in place.
     */
    public static final DeferredItem<GearItem> GROUNDING_ROD = gear("grounding_rod", GearItem.Kind.RING, GearItem.Grade.UNCOMMON, b -> b
            .rule("{\"elements\":[\"lightning\"],\"append\":[{\"type\":\"chain_targets\",\"count\":2,\"range\":5,\"amount\":1.5}]}"));
    public static final DeferredItem<GearItem> RIME_BAND = gear("rime_band", GearItem.Kind.RING, GearItem.Grade.UNCOMMON, b -> b
            .rule("{\"elements\":[\"cold\"],\"append\":[{\"type\":\"apply_status\",\"status\":\"chilled\",\"duration_ticks\":80,\"strength\":1}]}"));
    public static final DeferredItem<GearItem> WAVE_CREST = gear("wave_crest", GearItem.Kind.RING, GearItem.Grade.UNCOMMON, b -> b
            .rule("{\"elements\":[\"water\"],\"append\":[{\"type\":\"apply_force\",\"amount\":0.6,\"lift\":0.2}]}"));
    public static final DeferredItem<GearItem> VENOM_FANG = gear("venom_fang", GearItem.Kind.RING, GearItem.Grade.UNCOMMON, b -> b
            .rule("{\"elements\":[\"death\"],\"append\":[{\"type\":\"apply_status\",\"status\":\"withering\",\"duration_ticks\":80,\"strength\":1}]}"));
    /**
     * With no "elements" key, this rule matches on shape alone, so any projectile spell qualifies
     * whatever its element.
     */
    public static final DeferredItem<GearItem> SPLITTING_LENS = gear("splitting_lens", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .rule("{\"shapes\":[\"projectile\"],\"patch\":{\"delivery\":{\"fan\":3}},\"damage\":0.45}"));
    public static final DeferredItem<GearItem> SHATTER_CHARM = gear("shatter_charm", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .stat(MagicStats.Stat.EARTH, 10)
            .rule("{\"elements\":[\"earth\"],\"shapes\":[\"projectile\",\"burst_projectile\"],\"patch\":{\"delivery\":{\"shards\":4}}}"));
    /**
     * Matches by tag instead of element or shape, and combines an appended effect with a healing
     * factor.
     */
    public static final DeferredItem<GearItem> VERDANT_BLOOM = gear("verdant_bloom", GearItem.Kind.TRINKET, GearItem.Grade.UNCOMMON, b -> b
            .rule("{\"tags\":[\"heal\"],\"append\":[{\"type\":\"grow_plants\",\"budget\":4}],\"healing\":1.2}"));
    /**
     * Both a delivery patch and a damage factor in one rule, plus a CAST_SPEED cost from the stat
     * call.
     */
    public static final DeferredItem<GearItem> VOLATILE_CORE = gear("volatile_core", GearItem.Kind.TRINKET, GearItem.Grade.WEIRD, b -> b
            .stat(MagicStats.Stat.CAST_SPEED, -10)
            .rule("{\"shapes\":[\"projectile\",\"burst_projectile\"],\"patch\":{\"delivery\":{\"volatile\":true}},\"damage\":1.25}"));

    // =====================================================================
    // Legendaries
    // =====================================================================
    public static final DeferredItem<GearItem> HUNTERS_MARK = gear("hunters_mark", GearItem.Kind.TRINKET, GearItem.Grade.LEGENDARY, b -> b
            .trait(MagicGear.Trait.QUICKENING)
            .stat(MagicStats.Stat.DAMAGE, -10));
    /**
     * named() is a builder flag used by every item in this legendary group after the first; this
     * rule's delivery patch sets two keys at once.
     */
    public static final DeferredItem<GearItem> VELTAR_STAFF = gear("veltar_staff", GearItem.Kind.FOCUS, GearItem.Grade.LEGENDARY, b -> b
            .named().stat(MagicStats.Stat.FIRE, 20)
            .rule("{\"elements\":[\"fire\"],\"shapes\":[\"projectile\",\"burst_projectile\"],\"patch\":{\"delivery\":{\"homing\":true,\"hot_zone\":true}}}"));
    /**
     * A rule may combine an element list with a tag list and both patch and append in one object,
     * as here.
     */
    public static final DeferredItem<GearItem> MYRRA_RING = gear("myrra_ring", GearItem.Kind.RING, GearItem.Grade.LEGENDARY, b -> b
            .named().stat(MagicStats.Stat.WATER, 15)
            .rule("{\"elements\":[\"water\"],\"tags\":[\"zone\"],\"patch\":{\"delivery\":{\"follow\":true}},\"append\":[{\"type\":\"apply_force\",\"amount\":0.4,\"lift\":0.1}]}"));
    /**
     * The same trait appears on CHARM_SHARING, so a robe and a charm can grant one trait.
     */
    public static final DeferredItem<GearItem> ALDER_MANTLE = gear("alder_mantle", GearItem.Kind.ROBE, GearItem.Grade.LEGENDARY, b -> b
            .named().trait(MagicGear.Trait.SHARED_BLESSING)
            .stat(MagicStats.Stat.HEALING, 20).stat(MagicStats.Stat.LIFE, 10));
    public static final DeferredItem<GearItem> GRIMHALL_BELL = gear("grimhall_bell", GearItem.Kind.TRINKET, GearItem.Grade.LEGENDARY, b -> b
            .named().trait(MagicGear.Trait.RESONANCE)
            .stat(MagicStats.Stat.DEATH, 15));
    /**
     * Matches beam and spray shapes, the same pair CHARM_RICOCHET targets with a ricochet of 1
     * instead of 2.
     */
    public static final DeferredItem<GearItem> ISKANDER_PRISM = gear("iskander_prism", GearItem.Kind.TRINKET, GearItem.Grade.LEGENDARY, b -> b
            .named().stat(MagicStats.Stat.ARCANE, 15)
            .rule("{\"shapes\":[\"beam\",\"spray\"],\"patch\":{\"delivery\":{\"ricochet\":2}}}"));
    public static final DeferredItem<GearItem> THRAIN_GAUNTLET = gear("thrain_gauntlet", GearItem.Kind.RING, GearItem.Grade.LEGENDARY, b -> b
            .named().stat(MagicStats.Stat.EARTH, 15)
            .rule("{\"elements\":[\"earth\"],\"shapes\":[\"projectile\",\"burst_projectile\"],\"patch\":{\"delivery\":{\"bounce\":2,\"shards\":3}}}"));
    /**
     * A legendary with stats only: no trait, rule or attribute.
     */
    public static final DeferredItem<GearItem> LISA_CROWN = gear("lisa_crown", GearItem.Kind.TRINKET, GearItem.Grade.LEGENDARY, b -> b
            .named().stat(MagicStats.Stat.LIGHTNING, 20).stat(MagicStats.Stat.CHAINS, 30));
    /**
     * TOOL kind, but no action(...) call, so this entry differs from the action tools further
     * down.
     */
    public static final DeferredItem<GearItem> MORROW_LANTERN = gear("morrow_lantern", GearItem.Kind.TOOL, GearItem.Grade.LEGENDARY, b -> b
            .named().stat(MagicStats.Stat.LIFE, 15)
            .rule("{\"elements\":[\"life\"],\"tags\":[\"zone\"],\"patch\":{\"delivery\":{\"follow\":true}},\"healing\":1.25}"));

    // =====================================================================
    // Other rule, swap and infusion gear
    // =====================================================================
    public static final DeferredItem<GearItem> LEGION_BANNER = gear("legion_banner", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .stat(MagicStats.Stat.SUMMONS, 10)
            .rule("{\"tags\":[\"summon\"],\"summons\":1,\"summon_health\":0.6}"));
    /**
     * A trait plus a flat 2.0 armour and no stats.
     */
    public static final DeferredItem<GearItem> CHAMELEON_HIDE = gear("chameleon_hide", GearItem.Kind.ROBE, GearItem.Grade.RARE, b -> b
            .trait(MagicGear.Trait.ADAPTATION)
            .attribute(Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE, 2.0));
    /**
     * swap takes two Element constants in the order shown, WATER then FIRE, and is independent of
     * the rule JSON.
     */
    public static final DeferredItem<GearItem> STEAM_RING = gear("steam_ring", GearItem.Kind.RING, GearItem.Grade.RARE, b -> b
            .swap(Element.WATER, Element.FIRE)
            .stat(MagicStats.Stat.FIRE, 10));
    /**
     * infuse takes a single Element, ARCANE here, alongside ordinary stat calls.
     */
    public static final DeferredItem<GearItem> WHISPERING_SHARD = gear("whispering_shard", GearItem.Kind.TRINKET, GearItem.Grade.WEIRD, b -> b
            .infuse(Element.ARCANE)
            .stat(MagicStats.Stat.ARCANE, 20).stat(MagicStats.Stat.CAST_SPEED, -10));
    /**
     * Earth spells that carry the construction tag; lifetime and cast are plain numeric rule keys.
     */
    public static final DeferredItem<GearItem> WORLD_ROOTS = gear("world_roots", GearItem.Kind.TRINKET, GearItem.Grade.RARE, b -> b
            .stat(MagicStats.Stat.EARTH, 10).stat(MagicStats.Stat.CONSTRUCTION, 15)
            .rule("{\"elements\":[\"earth\"],\"tags\":[\"construction\"],\"lifetime\":2,\"cast\":1.5}"));

    // =====================================================================
    // Charms
    // =====================================================================
    public static final DeferredItem<CharmItem> CHARM_HOMING = charm("charm_homing", b -> b
            .rule("{\"shapes\":[\"projectile\",\"burst_projectile\"],\"patch\":{\"delivery\":{\"homing\":true}}}"));
    /**
     * Charm builders accept the same rule strings as gear; these two differ only in the homing
     * versus bounce delivery key.
     */
    public static final DeferredItem<CharmItem> CHARM_BOUNCE = charm("charm_bounce", b -> b
            .rule("{\"shapes\":[\"projectile\",\"burst_projectile\"],\"patch\":{\"delivery\":{\"bounce\":1}}}"));
    public static final DeferredItem<CharmItem> CHARM_RICOCHET = charm("charm_ricochet", b -> b
            .rule("{\"shapes\":[\"beam\",\"spray\"],\"patch\":{\"delivery\":{\"ricochet\":1}}}"));
    public static final DeferredItem<CharmItem> CHARM_DRIFT = charm("charm_drift", b -> b
            .rule("{\"tags\":[\"zone\"],\"patch\":{\"delivery\":{\"follow\":true}}}"));
    /**
     * Matches any spell tagged damage, whatever its element or shape, and appends a drain_life
     * effect.
     */
    public static final DeferredItem<CharmItem> CHARM_LEECH = charm("charm_leech", b -> b
            .rule("{\"tags\":[\"damage\"],\"append\":[{\"type\":\"drain_life\",\"amount\":1,\"fraction\":0.5}]}"));
    public static final DeferredItem<CharmItem> CHARM_FROSTBITE = charm("charm_frostbite", b -> b
            .rule("{\"elements\":[\"cold\"],\"append\":[{\"type\":\"apply_status\",\"status\":\"brittle\",\"duration_ticks\":60,\"strength\":1}]}"));
    /**
     * Charms can carry a trait instead of a rule, as in this one and the next.
     */
    public static final DeferredItem<CharmItem> CHARM_SHARING = charm("charm_sharing", b -> b
            .trait(MagicGear.Trait.SHARED_BLESSING));
    public static final DeferredItem<CharmItem> CHARM_RESONANCE = charm("charm_resonance", b -> b
            .trait(MagicGear.Trait.RESONANCE));
    /**
     * The last three charms only add a small stat amount each.
     */
    public static final DeferredItem<CharmItem> CHARM_POWER = charm("charm_power", b -> b
            .stat(MagicStats.Stat.DAMAGE, 8));
    public static final DeferredItem<CharmItem> CHARM_REACH = charm("charm_reach", b -> b
            .stat(MagicStats.Stat.AREA, 10));
    public static final DeferredItem<CharmItem> CHARM_SWIFT = charm("charm_swift", b -> b
            .stat(MagicStats.Stat.CAST_SPEED, 8));

    // --- Tools: items with a use action ---
    public static final DeferredItem<GearItem> EXPEDITION_BEACON = gear("expedition_beacon", GearItem.Kind.TOOL, GearItem.Grade.COMMON, b -> b
            .action(60, p -> SupportMagic.glowstone(p, SpellAim.hit(p).getLocation(), 0.5)));

    /**
     * action takes a number and a lambda that receives the user, p; the lambda body runs each time
     * the action fires.
     */
    public static final DeferredItem<GearItem> ROPE_LAUNCHER = gear("rope_launcher", GearItem.Kind.TOOL, GearItem.Grade.UNCOMMON, b -> b
            .action(80, p -> {
                // Launch along the look direction, then slow-fall for the landing.
                Vec3 look = p.getLookAngle();
                // Horizontal push is 0.9 times the look vector, and vertical push has a floor of
                // 0.5. Looking level (y = 0) gives 0.4, which is raised to 0.5; looking straight
                // down (y = -1) gives -0.5, also raised to 0.5; looking straight up gives 1.3. The
                // launch therefore never pushes downward.
                p.push(look.x * 0.9, Math.max(0.5, look.y * 0.9 + 0.4), look.z * 0.9);
                p.syncVelocity = true;
                // 100 ticks is 5 seconds of slow falling, applied right after the push so it
                // covers the landing.
                MagicStatuses.apply(p, MagicStatuses.Status.SLOW_FALLING, 100, 1);
            }));

    /**
     * Centred on the user's current position, not on the aimed point as the beacon is; the other
     * two arguments are passed through unchanged.
     */
    public static final DeferredItem<GearItem> SURVEY_SCANNER = gear("survey_scanner", GearItem.Kind.TOOL, GearItem.Grade.UNCOMMON, b -> b
            .action(200, p -> SupportMagic.reveal(p, p.position(), 28.0, 600)));

    /**
     * Two steps: the ring at the user's position first, then a status applied to nearby living
     * entities.
     */
    public static final DeferredItem<GearItem> CAMP_KIT = gear("camp_kit", GearItem.Kind.TOOL, GearItem.Grade.COMMON, b -> b
            .action(600, p -> {
                SupportMagic.ring(p, p.position(), 3.0, 6);
                // The search box is the user's bounding box grown 6 blocks on every side, a box
                // rather than a sphere, so corners reach farther than 6 blocks. It also contains
                // the user, so the user is regenerated too, for 400 ticks, or 20 seconds.
                p.level().getEntitiesOfClass(LivingEntity.class,
                                p.getBoundingBox().inflate(6.0))
                        .forEach(e -> MagicStatuses.apply(e,
                                MagicStatuses.Status.REGENERATING, 400, 1));
            }));

    /**
     * A TOOL with stats only and no action, like the next entry.
     */
    public static final DeferredItem<GearItem> REINFORCEMENT_TOOL = gear("reinforcement_tool", GearItem.Kind.TOOL, GearItem.Grade.UNCOMMON, b -> b
            .stat(MagicStats.Stat.CONSTRUCTION, 25).stat(MagicStats.Stat.DURATION, 15));

    public static final DeferredItem<GearItem> INGREDIENT_CASE = gear("ingredient_case", GearItem.Kind.TOOL, GearItem.Grade.COMMON, b -> b
            .stat(MagicStats.Stat.DURATION, 20).stat(MagicStats.Stat.CAST_SPEED, 5));

    // =====================================================================
    // Creative tab
    // =====================================================================
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "magicka");

    /**
     * The icon supplier and displayItems lambda run when the game builds the tab, after
     * registration, so their get() calls are made on holders that already hold items.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("magicka",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.magicka"))
                    .icon(() -> new ItemStack(SPELLBOOK.get()))
                    .displayItems((params, output) -> {
                        // The spellbook goes first, ahead of all gear.
                        output.accept(SPELLBOOK.get());
                        // Gear grouped by kind, then charms.
                        for (GearItem.Kind kind : GearItem.Kind.values()) {
                            // The outer loop follows the enum's declaration order, and each pass
                            // keeps GEAR's registration order. Each item has one kind, so it is
                            // added exactly once, and adding a new Kind constant needs no change
                            // here.
                            GEAR.stream().map(DeferredHolder::get)
                                    .filter(item -> item.kind == kind)
                                    .forEach(output::accept);
                        }
                        // Charms follow all gear, in registration order.
                        CHARMS.forEach(h -> output.accept(h.get()));
                        // One potion stack per registered potion.
                        MagicPotions.ALL.values().forEach(potion -> output.accept(
                                PotionContents.createItemStack(Items.POTION, potion)));
                        // Spell scrolls for locked base recipes, sorted by id for a stable order.
                        RecipeRegistry.baseRecipes().stream()
                                .filter(SpellScrolls::locked)
                                .sorted(Comparator.comparing(r -> r.id().toString()))
                                .forEach(r -> output.accept(SpellScrollItem.of(r)));
                        // Enemy spawn eggs.
                        MagicEnemies.EGGS.forEach(h -> output.accept(h.get()));
                    })
                    .build());

    /**
     * Adds a few of the mod's items to vanilla tabs as well; for any other tab key the event is
     * left untouched.
     */
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            // The spellbook therefore appears both in the mod's own tab and in the vanilla tools
            // and utilities tab.
            event.accept(SPELLBOOK.get());

        }
        // The enemy eggs also go into the vanilla spawn-egg tab.
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            // The cast always succeeds because the event implements CreativeModeTab.Output; each
            // egg holder is passed directly to accept as an item-like.
            MagicEnemies.EGGS.forEach(((CreativeModeTab.Output) event)::accept);
        }

    }

    /** Gear items in registration order. */
    public static List<DeferredItem<GearItem>> gear() {
        // Returns an unmodifiable snapshot, so callers cannot add to or reorder GEAR, and later
        // registrations would not show up in a list already returned.
        return List.copyOf(GEAR);
    }

    /**
     * Same contract as gear(): an unmodifiable copy of the charm holders in registration order.
     */
    public static List<DeferredItem<CharmItem>> charms() {
        return List.copyOf(CHARMS);
    }
}
