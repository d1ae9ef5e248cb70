// Stand-in for NeoForge's IPayloadContext, written from this mod's calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the delivery: the player on the receiving side's end of the connection. */
public interface IPayloadContext {
    /** On the server the sending player; on the client the client's own player. */
    Player player();
}
