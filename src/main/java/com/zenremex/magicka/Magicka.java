/*
 * Wires the mod together at load. Registry holders from several classes are registered on the mod
 * event bus together with a few mod-bus listeners. Game-event listeners and handler instances are
 * then attached to NeoForge.EVENT_BUS, and a synced config spec is registered under the file name
 * spellweaver-server.toml.
 */
package com.zenremex.magicka;

import com.zenremex.magicka.enemy.MagicEnemies;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(Magicka.ID)
public final class Magicka {
    public static final String ID = "magicka";

    /**
     * bus is the mod event bus, which the constructor receives; registry holders must be attached
     * here, during construction, so their entries are registered.
     */
    public Magicka(IEventBus bus, ModContainer container) {
        MagicEnemies.TYPES.register(bus);
        Elementals.TYPES.register(bus);
        MagicBlocks.BLOCKS.register(bus);
        MagicBlocks.ENTITIES.register(bus);
        GearBonus.COMPONENTS.register(bus);
        MagicItems.ITEMS.register(bus);
        MagicItems.TABS.register(bus);
        GearMenu.MENUS.register(bus);
        SpellScrollLoot.MODIFIERS.register(bus);
        MagicPotions.EFFECTS.register(bus);
        MagicPotions.POTIONS.register(bus);
        // addListener subscribes a single method and takes the event type from its parameter.
        bus.addListener(MagicItems::creative);
        bus.addListener(MagicEnemies::attributes);
        bus.addListener(MagicEnemies::placements);
        bus.addListener(MagicNetwork::register);
        bus.addListener(Elementals::attributes);
        // These static listeners go on the game bus, not the mod bus.
        NeoForge.EVENT_BUS.addListener(Elementals::stop);
        NeoForge.EVENT_BUS.addListener(LegendMagic::join);
        NeoForge.EVENT_BUS.addListener(LegendMagic::target);
        NeoForge.EVENT_BUS.addListener(LegendLife::death);
        container.registerConfig(ModConfig.Type.SYNCED, MagicConfig.SPEC, "spellweaver-server.toml");
        // register subscribes the @SubscribeEvent methods of each instance, such as
        // MagicStatuses.tick, and creates one handler object each.
        NeoForge.EVENT_BUS.register(new CastingServer());
        NeoForge.EVENT_BUS.register(new MagicStats());
        NeoForge.EVENT_BUS.register(new MagicGear());
        NeoForge.EVENT_BUS.register(new SpellScrolls());
        NeoForge.EVENT_BUS.register(new ScrollDrops());
        NeoForge.EVENT_BUS.register(new MagicPotions());
        NeoForge.EVENT_BUS.register(new PotionBelt());
        NeoForge.EVENT_BUS.register(new RecipeRegistry());
        NeoForge.EVENT_BUS.register(new MagicStatuses());
        NeoForge.EVENT_BUS.register(new SpellRuntime());
        NeoForge.EVENT_BUS.register(new RevivalManager());
        NeoForge.EVENT_BUS.register(new UndeadMinions());
        NeoForge.EVENT_BUS.register(new PolymorphManager());
        NeoForge.EVENT_BUS.register(new MagicConstructionManager());
        NeoForge.EVENT_BUS.register(new ShapePattern());
        NeoForge.EVENT_BUS.addListener(MagicBlocks::climbRoots);
        NeoForge.EVENT_BUS.register(new MagicEnemies());
    }
}
