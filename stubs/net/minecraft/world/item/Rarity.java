// Stand-in for Minecraft's Rarity, written from this mod's calls.
package net.minecraft.world.item;

public enum Rarity {
    /**
     * Unlike Minecraft's Rarity, these carry no text colour.
     */
    COMMON, UNCOMMON, RARE, EPIC
}
