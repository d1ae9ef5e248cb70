// Stand-in for Minecraft's DustParticleOptions, written from this mod's calls.
package net.minecraft.core.particles;

/** Coloured dust of a given scale. */
public class DustParticleOptions implements ParticleOptions {
    private final int color;
    private final float scale;

    public DustParticleOptions(int color, float scale) {
        this.color = color;
        // The scale is kept as given, unlike Minecraft's 0.01 to 4 clamp.
        this.scale = scale;
    }

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }

    public int getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public String toString() {
        return getType() + String.format("[#%06X x%.1f]", color & 0xFFFFFF, scale);
    }
}
