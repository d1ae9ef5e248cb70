// Stand-in for Minecraft's ItemLike, written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item: an item, a block, a deferred item. */
public interface ItemLike {
    Item asItem();
}
