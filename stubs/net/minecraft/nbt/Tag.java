// Stand-in for Minecraft's Tag, written from this mod's calls.
package net.minecraft.nbt;

/** A value in an NBT tree. */
public interface Tag {
    Tag copy();
}
