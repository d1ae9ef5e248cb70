// Stand-in for Minecraft's ValueOutput, written from this mod's calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

/** Where an object writes its saved fields. */
public interface ValueOutput {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    /** Writes a value through its codec. */
    <T> void store(String key, Codec<T> codec, T value);

    /** Writes a value through its codec, or nothing when it is null. */
    <T> void storeNullable(String key, Codec<T> codec, T value);

    /** A nested output stored under the key. */
    ValueOutput child(String key);

    /** Drops whatever is stored under the key. */
    void discard(String key);
}
