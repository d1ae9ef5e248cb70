// Stand-in for Minecraft's FloatTag, written from this mod's calls.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public Number box() {
        return value;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public String toString() {
        // Prints the bare number, unlike Minecraft's FloatTag ("1.0f").
        return String.valueOf(value);
    }
}
