// Stand-in for Minecraft's LootContext, written from this mod's calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/** The context of one loot roll: the level, the table being rolled and the random source. */
public class LootContext {
    private final ServerLevel level;
    private final Identifier queriedLootTableId;
    private final RandomSource random;

    public LootContext(ServerLevel level, Identifier queriedLootTableId, RandomSource random) {
        this.level = level;
        this.queriedLootTableId = queriedLootTableId;
        this.random = random;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Identifier getQueriedLootTableId() {
        return queriedLootTableId;
    }

    public RandomSource getRandom() {
        return random;
    }
}
