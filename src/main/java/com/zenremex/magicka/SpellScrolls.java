/*
 * Locks scroll-marked spells until a player learns them, and picks a usable fallback spell when a
 * chosen one is still locked. Learned spell ids live in one comma-joined string in the player's
 * persistent data. learn and forget rewrite that string and then call sync, which sends the
 * unlock-all config flag and the id list to the client. acceptClient stores what arrives in the
 * client fields that clientOpen, clientKnown and clientResolve read. The login handler resends the
 * list, and the clone handler copies the string onto the replacement player entity.
 */
package com.zenremex.magicka;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Spells as found objects. Scroll-sourced forms are locked until learned; learning is server-persisted. */
public final class SpellScrolls {
    /**
     * Persistent-data key holding the comma-joined learned ids.
     */
    private static final String TAG = "magicka_scrolls";
    /**
     * Client-side copy, replaced whole by acceptClient rather than mutated, so readers on other
     * threads see either the old set or the new one.
     */
    private static volatile Set<String> client = Set.of();
    private static volatile boolean clientAll;

    public static boolean locked(SpellDefinition spell) {
        // A spell counts as locked only when its source object has a "scroll" entry that reads as
        // true; without that entry it is always open.
        return spell.source().has("scroll") && spell.source().get("scroll").getAsBoolean();
    }

    public static Set<String> known(Player player) {
        var raw = player.getPersistentData().getStringOr(TAG, "");
        // An absent tag reads as "" and gives the empty set; otherwise the string is split on
        // commas and repeated ids collapse into one entry.
        return raw.isEmpty() ? Set.of() : Set.copyOf(Arrays.asList(raw.split(",")));
    }

    private static boolean open(Player player, SpellDefinition spell, Set<String> known, boolean all) {
        // Any one condition opens the spell: unlock-all, not scroll-locked, no player, creative
        // mode, or the spell's id already learned.
        return all || !locked(spell) || player == null || player.isCreative() || known.contains(spell.id().toString());
    }

    public static boolean open(Player player, SpellDefinition spell) {
        return open(player, spell, known(player), MagicConfig.UNLOCK_ALL.get());
    }

    public static boolean clientOpen(Player player, SpellDefinition spell) {
        return open(player, spell, client, clientAll);
    }

    public static boolean clientKnown(Identifier id) {
        return client.contains(id.toString());
    }

    public static boolean learn(ServerPlayer player, Identifier id) {
        // The TreeSet keeps the stored string in sorted order; add returns false for an id already
        // known, so a repeat skips both the write and the sync.
        var known = new TreeSet<>(known(player));
        if (!known.add(id.toString())) return false;
        player.getPersistentData().putString(TAG, String.join(",", known));
        sync(player);
        return true;
    }

    public static void forget(ServerPlayer player) {
        // With the tag removed, known returns the empty set until something is learned again.
        player.getPersistentData().remove(TAG);
        sync(player);
    }

    public static SpellDefinition resolve(Player player, SpellDefinition spell) {
        // The learned set and config flag are read once here, so every candidate tested inside
        // substitute reuses them.
        var known = known(player);
        var all = MagicConfig.UNLOCK_ALL.get();
        return substitute(spell, candidate -> open(player, candidate, known, all), RecipeRegistry::resolve);
    }

    public static SpellDefinition clientResolve(Player player, SpellFormula formula) {
        return substitute(RecipeRegistry.clientResolve(formula), candidate -> clientOpen(player, candidate), RecipeRegistry::clientResolve);
    }

    private static SpellDefinition substitute(SpellDefinition spell, java.util.function.Predicate<SpellDefinition> open,
                                              java.util.function.Function<SpellFormula, SpellDefinition> lookup) {
        // Each pass drops every unit of the least-used element and looks the smaller formula up
        // again, stopping at an open spell or a one-element formula, which is returned even if it
        // is still locked. For example, a locked two-fire, one-cold spell loses its cold and is
        // replaced by the two-fire spell.
        while (!open.test(spell) && spell.formula().size() > 1) {
            var formula = spell.formula();
            var rarest = java.util.Arrays.stream(Element.values()).filter(e -> formula.count(e) > 0)
                    .min(java.util.Comparator.comparingInt(formula::count)).orElseThrow();
            spell = lookup.apply(formula.without(rarest));
        }
        return spell;
    }

    public static void acceptClient(boolean all, List<String> known) {
        // Both values are written together whenever the server syncs.
        clientAll = all;
        client = Set.copyOf(known);
    }

    public static void sync(ServerPlayer player) {
        // The current config flag travels with the list, so the client's unlock-all view follows
        // the server's setting.
        PacketDistributor.sendToPlayer(player, new MagicNetwork.Scrolls(MagicConfig.UNLOCK_ALL.get(), List.copyOf(known(player))));
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public void clone(PlayerEvent.Clone event) {
        // Copies the learned string from the old entity so learned spells survive the replacement;
        // an empty string leaves the new entity untouched.
        var raw = event.getOriginal().getPersistentData().getStringOr(TAG, "");
        if (!raw.isEmpty()) event.getEntity().getPersistentData().putString(TAG, raw);
    }
}
