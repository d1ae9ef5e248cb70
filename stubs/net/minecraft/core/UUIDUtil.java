// Stand-in for Minecraft's UUIDUtil, written from this mod's calls.
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;

/**
 * CODEC writes the UUID's string form, unlike Minecraft's, which writes four ints.
 */
public final class UUIDUtil {
    private UUIDUtil() {
    }

    /** UUIDs stored as their standard string form. */
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
}
