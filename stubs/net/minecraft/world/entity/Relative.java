// Stand-in for Minecraft's Relative, written from this mod's calls.
package net.minecraft.world.entity;

/** Which parts of a teleport are offsets from the current value rather than absolute. */
public enum Relative {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
