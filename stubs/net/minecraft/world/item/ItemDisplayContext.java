// Stand-in for Minecraft's ItemDisplayContext, written from this mod's calls.
package net.minecraft.world.item;

/** How an item model is being shown. */
public enum ItemDisplayContext {
    /**
     * Minecraft defines more contexts.
     */
    FIXED
}
