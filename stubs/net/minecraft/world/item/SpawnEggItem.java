// Stand-in for Minecraft's SpawnEggItem, written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;

/** An item standing for an entity type. */
public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(Properties properties) {
        super(properties);
        this.type = properties.spawnEggType();
    }

    public EntityType<?> getType() {
        return type;
    }
}
