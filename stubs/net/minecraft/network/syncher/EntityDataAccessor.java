// Stand-in for Minecraft's EntityDataAccessor, written from this mod's calls.
package net.minecraft.network.syncher;

/** The id and kind of one synced entity value. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
