// Stand-in for Minecraft's ValueInput, written from this mod's calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

/** Where an object reads its saved fields back; missing fields give the fallback. */
public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    String getStringOr(String key, String fallback);

    /** Reads a value through its codec; empty when missing or undecodable. */
    <T> Optional<T> read(String key, Codec<T> codec);

    /** The nested input stored under the key, if there is one. */
    Optional<ValueInput> child(String key);

    /** The nested input stored under the key, or an empty one. */
    ValueInput childOrEmpty(String key);
}
