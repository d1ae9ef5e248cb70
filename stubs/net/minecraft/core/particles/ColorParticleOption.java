// Stand-in for Minecraft's ColorParticleOption, written from this mod's calls.
package net.minecraft.core.particles;

/** Particles tinted with an ARGB colour. */
public class ColorParticleOption implements ParticleOptions {
    /**
     * Unlike Minecraft's class, this stub has no codecs for saving or sending.
     */
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int color) {
        return new ColorParticleOption(type, color);
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return type + String.format("[#%08X]", color);
    }
}
