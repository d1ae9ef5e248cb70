// Stand-in for NeoForge's IConfigSpec, written from this mod's calls.
package net.neoforged.fml.config;

/** A config specification that a mod container can register. */
public interface IConfigSpec {
}
