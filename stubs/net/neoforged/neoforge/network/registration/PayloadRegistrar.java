// Stand-in for NeoForge's PayloadRegistrar, written from this mod's calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Registers payload types with their codec and handler, kept per type and side in statics. Client and server share
 * one JVM: delivery encodes the payload with its codec into a buffer, decodes it and calls the other side's handler.
 */
public class PayloadRegistrar {
    /** A payload type's codec and handler on one side. */
    private record Entry<T extends CustomPacketPayload>(String version, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_CLIENT = new HashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, Entry<?>> TO_SERVER = new HashMap<>();

    /** Internal: the client's own player, set by the client (null while no client is connected). */
    public static Supplier<Player> clientPlayer = () -> null;

    /**
     * The version is stored but never compared; NeoForge refuses a connection whose payload
     * versions differ.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, type, new Entry<>(version, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, type, new Entry<>(version, codec, handler));
        return this;
    }

    private static synchronized void put(Map<CustomPacketPayload.Type<?>, Entry<?>> side, CustomPacketPayload.Type<?> type,
            Entry<?> entry) {
        // Registering again (a second boot in the same JVM) replaces the entry.
        side.put(type, entry);
    }

    /** Internal: whether a payload type has a handler on the client / on the server. */
    public static synchronized boolean hasClientHandler(CustomPacketPayload.Type<?> type) {
        return TO_CLIENT.containsKey(type);
    }

    public static synchronized boolean hasServerHandler(CustomPacketPayload.Type<?> type) {
        return TO_SERVER.containsKey(type);
    }

    /** Internal: sends a payload to the client: encoded, decoded and handed to the client handler. */
    public static void deliverToClient(CustomPacketPayload payload) {
        deliver(TO_CLIENT, "client", payload, clientPlayer.get());
    }

    /** Internal: sends a payload from a client to the server, with that client's server player as the sender. */
    public static void deliverToServer(CustomPacketPayload payload, ServerPlayer from) {
        deliver(TO_SERVER, "server", payload, from);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<CustomPacketPayload.Type<?>, Entry<?>> side,
            String sideName, CustomPacketPayload payload, Player player) {
        Entry<T> entry;
        synchronized (PayloadRegistrar.class) {
            entry = (Entry<T>) side.get(payload.type());
        }
        if (entry == null) {
            throw new IllegalStateException("No " + sideName + " handler registered for payload " + payload.type());
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buffer, (T) payload);
        T decoded = entry.codec().decode(buffer);
        IPayloadContext context = () -> player;
        // The handler runs at once on the sending thread; NeoForge runs handlers on the receiving
        // side's main thread by default.
        entry.handler().handle(decoded, context);
    }
}
