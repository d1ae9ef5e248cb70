// Stand-in for Minecraft's Fluids, written from this mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.FluidTags;

/** The fluids of the stand-in, registered under their vanilla ids. */
public final class Fluids {
    private Fluids() {
    }

    /**
     * There is no flowing water or lava here, unlike Minecraft's Fluids.
     */
    public static final Fluid EMPTY = register("empty");
    public static final Fluid WATER = register("water");
    public static final Fluid LAVA = register("lava");

    static {
        FluidTags.LAVA.add(LAVA);
    }

    private static Fluid register(String name) {
        Fluid fluid = new Fluid();
        BuiltInRegistries.FLUID.register(ResourceKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name)), fluid);
        return fluid;
    }
}
