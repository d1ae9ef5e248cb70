// Stand-in for Minecraft's ByteTag, written from this mod's calls.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public String toString() {
        // Prints the bare number, unlike Minecraft's ByteTag ("1b").
        return String.valueOf(value);
    }
}
