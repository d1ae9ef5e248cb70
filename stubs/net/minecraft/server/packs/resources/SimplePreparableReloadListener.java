// Stand-in for Minecraft's SimplePreparableReloadListener, written from this mod's calls.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload listener in two steps: prepare a value from the files, then apply it. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager manager) {
        // Both steps run at once on the caller's thread here. Minecraft runs prepare on a
        // background executor.
        ProfilerFiller profiler = ProfilerFiller.EMPTY;
        apply(prepare(manager, profiler), manager, profiler);
    }
}
