// Stand-in for Minecraft's Blocks, written from this mod's calls.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod names, registered under their vanilla ids and put in their block tags. */
public final class Blocks {
    private Blocks() {
    }

    public static final Block AIR = register("air", Block::new, Properties.of().air().noCollision().replaceable());
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5F, 6));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, Properties.of().strength(2, 6));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().strength(0.6F));
    public static final Block ICE = register("ice", Block::new, Properties.of().strength(0.5F));
    public static final Block PACKED_ICE = register("packed_ice", Block::new, Properties.of().strength(0.5F));
    /** A one-layer snow cover: no collision, replaceable. */
    public static final Block SNOW = register("snow", Block::new, Properties.of().strength(0.1F).noCollision().replaceable());
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, Properties.of().strength(0.2F));
    public static final Block SPAWNER = register("spawner", Block::new, Properties.of().strength(5).noOcclusion());
    public static final Block BARRIER = register("barrier", Block::new, Properties.of().strength(-1, 3600000).noLootTable());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            Properties.of().strength(100).noCollision().replaceable().noLootTable());
    public static final Block FIRE = register("fire", FireBlock::new,
            Properties.of().instabreak().noCollision().replaceable().noLootTable().lightLevel(state -> 15));
    public static final Block SHORT_GRASS = register("short_grass", VegetationBlock::new, plant().replaceable());
    public static final Block POPPY = register("poppy", VegetationBlock::new, plant());
    public static final Block DANDELION = register("dandelion", VegetationBlock::new, plant());
    public static final Block CORNFLOWER = register("cornflower", VegetationBlock::new, plant());
    public static final Block OXEYE_DAISY = register("oxeye_daisy", VegetationBlock::new, plant());
    public static final Block AZURE_BLUET = register("azure_bluet", VegetationBlock::new, plant());
    public static final Block ALLIUM = register("allium", VegetationBlock::new, plant());
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", VegetationBlock::new, plant());
    public static final Block PINK_TULIP = register("pink_tulip", VegetationBlock::new, plant());
    public static final Block WHITE_TULIP = register("white_tulip", VegetationBlock::new, plant());
    public static final Block BLUE_ORCHID = register("blue_orchid", VegetationBlock::new, plant());
    /** The one crop, so that crop growth has something to act on. */
    public static final Block WHEAT = register("wheat", CropBlock::new, plant().randomTicks());

    static {
        // Each tag holds only the blocks registered in this stub, while the game's tags have more
        // members; its dirt tag also holds podzol, coarse dirt and mycelium, and its ice tag also
        // holds blue and frosted ice.
        BlockTags.BASE_STONE_OVERWORLD.add(STONE);
        BlockTags.DIRT.add(DIRT, GRASS_BLOCK);
        BlockTags.GRASS_BLOCKS.add(GRASS_BLOCK);
        BlockTags.FIRE.add(FIRE);
        BlockTags.ICE.add(ICE, PACKED_ICE);
        BlockTags.MINEABLE_WITH_SHOVEL.add(DIRT, GRASS_BLOCK, SNOW, SNOW_BLOCK);
    }

    private static Properties plant() {
        return Properties.of().noCollision().instabreak().ignitedByLava();
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        Block block = factory.apply(properties.setId(key));
        BuiltInRegistries.BLOCK.register(key, block);
        return block;
    }
}
