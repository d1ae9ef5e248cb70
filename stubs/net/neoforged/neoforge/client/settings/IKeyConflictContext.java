// Stand-in for NeoForge's IKeyConflictContext, written from this mod's calls.
package net.neoforged.neoforge.client.settings;

/** Where a key mapping is live (in game, in a screen, anywhere). */
public interface IKeyConflictContext {
    /** Whether this context is current. */
    boolean isActive();

    /** Whether two mappings in these contexts can fire together for the same key. */
    boolean conflicts(IKeyConflictContext other);
}
