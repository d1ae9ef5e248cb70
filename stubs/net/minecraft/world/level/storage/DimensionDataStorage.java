// Stand-in for Minecraft's DimensionDataStorage, written from this mod's calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** One level's saved data, one instance per data type id, kept in memory. */
public class DimensionDataStorage {
    private final Map<Identifier, SavedData> cache = new HashMap<>();

    /** The data of this type, made with the type's constructor on first use. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        // This never reads from disk. Minecraft loads a saved file with the type's codec before it
        // falls back to the constructor.
        return (T) cache.computeIfAbsent(type.id(), id -> type.constructor().get());
    }

    /** The data of this type, or null when none was made yet. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        return (T) cache.get(type.id());
    }

    /** Host hook: replaces (or sets) the data of a type, e.g. after decoding it with the type's codec. */
    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type.id(), data);
    }
}
