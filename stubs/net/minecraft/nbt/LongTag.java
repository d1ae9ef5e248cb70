// Stand-in for Minecraft's LongTag, written from this mod's calls.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public String toString() {
        // Prints the bare number here; Minecraft's LongTag prints SNBT with an L suffix, such as
        // 5L.
        return String.valueOf(value);
    }
}
