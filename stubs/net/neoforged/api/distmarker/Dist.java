// Stand-in for NeoForge's Dist, written from this mod's calls.
package net.neoforged.api.distmarker;

/** The two sides a class or subscriber can belong to. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
