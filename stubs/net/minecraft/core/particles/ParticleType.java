// Stand-in for Minecraft's ParticleType, written from this mod's calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** A registered kind of particle. */
public class ParticleType<T extends ParticleOptions> {
    public ParticleType() {
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return id == null ? "particle[unregistered]" : id.toString();
    }
}
