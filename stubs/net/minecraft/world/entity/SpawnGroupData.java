// Stand-in for Minecraft's SpawnGroupData, written from this mod's calls.
package net.minecraft.world.entity;

/** Data shared by a group of mobs spawned together. */
public interface SpawnGroupData {
}
