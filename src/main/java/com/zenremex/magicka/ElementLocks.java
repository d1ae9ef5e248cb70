/*
 * Keeps, per player UUID, a bitmask of locked elements and the game tick when the lock ends. lock
 * merges a new mask into any active one, pushes the merged state to the client, gives sound and
 * message feedback and dissolves locked elements from the current cast. active removes expired
 * entries when it reads them, and locked and mask work with the same bit-per-ordinal layout. clear
 * notifies the client, while reset wipes every entry with no packets.
 */
package com.zenremex.magicka;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/** Temporary per-player element locks. A locked element cannot be part of new casts. */
public final class ElementLocks {
    /**
     * Bit i of mask stands for the element with ordinal i; until is an absolute game time.
     */
    private record Lock(int mask, long until) {}

    private static final Map<UUID, Lock> LOCKS = new HashMap<>();

    public static int mask(Formula formula) {
        int mask = 0;
        // Duplicates collapse; FIRE (ordinal 0) and LIGHTNING (ordinal 3) give 1 | 8 = 9.
        for (Element e : formula.elements()) mask |= 1 << e.ordinal();
        return mask;
    }

    public static void lock(ServerPlayer player, int mask, int ticks) {
        if (mask == 0) return;
        long now = player.level().getGameTime();
        // Old and new elements share the new end time, so a lock with 200 ticks left merged with a
        // 40-tick lock ends after 40.
        LOCKS.put(player.getUUID(), new Lock(mask | active(player), now + ticks));
        PacketDistributor.sendToPlayer(player,
                new MagicNetwork.Locks(active(player), ticks));
        player.level().playSound(null, player.blockPosition(), SoundEvents.CHAIN_PLACE,
                SoundSource.HOSTILE, 1, 0.6f);
        player.sendOverlayMessage(Component.translatable("hud.magicka.elements_locked", names(mask), ticks / 20));
        // Runs last, after the lock is stored.
        CastingServer.dissolveLocked(player);
    }

    public static int active(ServerPlayer player) {
        Lock lock = LOCKS.get(player.getUUID());
        if (lock == null) return 0;
        // A lock from tick 1000 for 40 ticks ends at 1040 and reads as 0 from that tick on; no
        // packet is sent on expiry.
        if (lock.until <= player.level().getGameTime()) {
            LOCKS.remove(player.getUUID());
            return 0;
        }
        return lock.mask;
    }

    public static boolean locked(ServerPlayer player, Element element) {
        return (active(player) & 1 << element.ordinal()) != 0;
    }

    /**
     * Gives feedback only and changes no lock state.
     */
    public static void reject(ServerPlayer player, Element element) {
        player.level().playSound(null, player.blockPosition(), SoundEvents.CHAIN_HIT,
                SoundSource.PLAYERS, 0.7f, 1.4f);
        player.sendOverlayMessage(Component.translatable("hud.magicka.element_locked",
                Component.translatable(element.key())));
    }

    /** Frees every lock at once. */
    public static void clear(ServerPlayer player) {
        // A packet is sent only if an entry was still stored, even an expired one not yet removed.
        if (LOCKS.remove(player.getUUID()) != null) {
            PacketDistributor.sendToPlayer(player, new MagicNetwork.Locks(0, 0));
        }
    }

    /**
     * Empties the map for all players without notifying any client.
     */
    static void reset() {
        LOCKS.clear();
    }

    /**
     * Names come in enum order, joined by ", "; mask 9 gives the fire and lightning keys in that
     * order.
     */
    private static Component names(int mask) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Element e : Element.values()) {
            if ((mask & 1 << e.ordinal()) == 0) continue;
            if (!first) out.append(", ");
            out.append(Component.translatable(e.key()));
            first = false;
        }
        return out;
    }

    private ElementLocks() {
    }
}
