// Stand-in for Minecraft's OverlayTexture, written from this mod's calls.
package net.minecraft.client.renderer.texture;

/** Packed coordinates into the hurt/white-flash overlay; NO_OVERLAY shows neither. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
