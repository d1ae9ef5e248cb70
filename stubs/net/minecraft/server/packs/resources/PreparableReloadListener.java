// Stand-in for Minecraft's PreparableReloadListener, written from this mod's calls.
package net.minecraft.server.packs.resources;

/** Something that rebuilds its state from the data files when the server (re)loads them. */
public interface PreparableReloadListener {
    /** Host hook: reads the files and applies the result, on the calling thread. */
    void reload(ResourceManager manager);
}
