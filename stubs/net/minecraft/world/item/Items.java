// Stand-in for Minecraft's Items, written from this mod's calls.
package net.minecraft.world.item;

import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla items the mod names, registered under minecraft:<lower-case name>. */
public final class Items {
    private Items() {
    }

    /**
     * Block items here (air, cobblestone, TNT and the others) are plain Items in this stub, unlike
     * Minecraft, where they are BlockItems tied to their blocks; the water bucket and skeleton
     * skull also lack their own item classes.
     */
    public static final Item AIR = register("air");
    public static final Item AMETHYST_BLOCK = register("amethyst_block");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item CLAY_BALL = register("clay_ball");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item MAGMA_BLOCK = register("magma_block");
    public static final Item OAK_SAPLING = register("oak_sapling");
    public static final Item PACKED_ICE = register("packed_ice");
    public static final Item POTION = register("potion", PotionItem::new, p -> p.stacksTo(1));
    public static final Item SEA_LANTERN = register("sea_lantern");
    public static final Item SKELETON_SKULL = register("skeleton_skull");
    public static final Item SNOWBALL = register("snowball", Item::new, p -> p.stacksTo(16));
    public static final Item TNT = register("tnt");
    public static final Item WATER_BUCKET = register("water_bucket", Item::new, p -> p.stacksTo(1));

    private static Item register(String name) {
        return register(name, Item::new, p -> p);
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, UnaryOperator<Item.Properties> properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Item item = factory.apply(properties.apply(new Item.Properties()).setId(ResourceKey.create(Registries.ITEM, id)));
        return Registry.register(BuiltInRegistries.ITEM, id, item);
    }
}
