// Stand-in for Minecraft's NumericTag, written from this mod's calls.
package net.minecraft.nbt;

/** A tag holding one number. */
public interface NumericTag extends Tag {
    Number box();
}
