// Stand-in for NeoForge's PacketDistributor, written from this mod's calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Sends payloads from the server to clients. The one client in this JVM receives what is sent to its player. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Payloads for any player other than the client in this JVM are dropped; NeoForge sends
        // them over that player's connection.
        if (!isClientPlayer(player)) return;
        PayloadRegistrar.deliverToClient(payload);
        for (CustomPacketPayload more : payloads) PayloadRegistrar.deliverToClient(more);
    }

    /** Sends to every player in the entity's level (all of them are taken to track it) and to the entity itself. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        for (Player player : entity.level().players()) {
            if (player instanceof ServerPlayer serverPlayer) sendToPlayer(serverPlayer, payload, payloads);
        }
    }

    /** True when no client player is known, or the client's player is this server player (same entity id). */
    private static boolean isClientPlayer(ServerPlayer player) {
        Player client = PayloadRegistrar.clientPlayer.get();
        return client == null || client.getId() == player.getId();
    }
}
