// Stand-in for Minecraft's LightCoordsUtil, written from this mod's calls.
package net.minecraft.util;

/** Block and sky light (0-15 each) packed into one int: block light in bits 4-7, sky light in bits 20-23. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return (block & 0xF) << 4 | (sky & 0xF) << 20;
    }

    public static int block(int packed) {
        return packed >> 4 & 0xF;
    }

    public static int sky(int packed) {
        return packed >> 20 & 0xF;
    }
}
