// Stand-in for Minecraft's ParticleOptions, written from this mod's calls.
package net.minecraft.core.particles;

/** A particle to show: its type plus the type's parameters. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
