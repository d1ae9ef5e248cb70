// Stand-in for Minecraft's RegistryFriendlyByteBuf, written from this mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer payloads are written to and read from. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * This takes no RegistryAccess, unlike Minecraft's constructor.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
