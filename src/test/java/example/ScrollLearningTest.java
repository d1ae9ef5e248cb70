/*
 * Checks that using a spell scroll teaches its spell, that an unlearned spell resolves to a weaker
 * one until then, and that known spells survive a respawn clone. It also checks that creative mode
 * and the unlock-all setting open locked spells. A single booted host is shared by every test, so
 * armed state, learned spells and config changes carry from one test to the next.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicConfig;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.SpellDefinition;
import com.zenremex.magicka.SpellScrollItem;
import com.zenremex.magicka.SpellScrolls;
import com.zenremex.magicka.client.SpellbookScreen;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class ScrollLearningTest {
    static {
        // Static initializers run in textual order, so this block sets the game directory before
        // the HOST field below calls Host.boot.
        try {
            System.setProperty("minecraft.gameDirectory", Files.createTempDirectory("scrolls").toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shared by all tests, so a spell learned in one test stays known in the next.
     */
    private static final Host HOST = Host.boot();

    private static SpellDefinition spell(String id) {
        return RecipeRegistry.byId(Identifier.fromNamespaceAndPath("magicka", id));
    }

    private static boolean inBook(SpellDefinition spell) {
        // Matches by id rather than by object identity, so any definition with the same id counts
        // as in the book.
        return SpellbookScreen.uniqueSpells().stream().anyMatch(d -> d.id().equals(spell.id()));
    }

    /** Uses a scroll with magic disarmed (armed, the use key casts). */
    private static String useScrollOf(String id) {
        // Toggles only when armed, so the helper works whatever state the previous test left.
        if (MagicNetwork.clientState.enabled()) {
            HOST.line("key.magicka.toggle");
        }
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, SpellScrollItem.of(spell(id)));
        HOST.line("key.use");
        // The last chat line is read back as a translation key followed by its argument, for
        // example "scroll.magicka.learned(Arcane Elemental)".
        return HOST.player.messages.getLast().getString();
    }

    @Test
    void usingAScrollTeachesTheSpellThatWasCastAsAWeakerOneUntilThen() {
        if (!MagicNetwork.clientState.enabled()) {
            HOST.line("key.magicka.toggle");
        }
        // Clears the board, then queues life and three arcane; before learning, arcane_elemental
        // resolves to arcane_arcane_arcane, and the HUD shows that id.
        for (String key : new String[] {"key.magicka.clear", "key.magicka.life", "key.magicka.arcane", "key.magicka.arcane", "key.magicka.arcane"}) {
            HOST.line(key);
        }
        SpellDefinition elemental = spell("arcane_elemental");
        assertSame(spell("arcane_arcane_arcane"), SpellScrolls.resolve(HOST.player, elemental));
        assertTrue(HOST.mc.frame().texts().contains("arcane_arcane_arcane"));
        assertFalse(inBook(elemental));
        // After the scroll is used, resolve returns the elemental itself and the book lists it.
        assertEquals("scroll.magicka.learned(Arcane Elemental)", useScrollOf("arcane_elemental"));
        assertSame(elemental, SpellScrolls.resolve(HOST.player, elemental));
        assertTrue(HOST.mc.frame().texts().contains("Arcane Elemental"));
        assertTrue(inBook(elemental));
    }

    @Test
    void aKnownSpellIsNotLearnedTwiceAndARespawnKeepsIt() {
        // The first use makes sure the spell is known whatever earlier tests did, so the second
        // use must report it as already known.
        useScrollOf("death_elemental");
        assertEquals("scroll.magicka.already(Death Elemental)", useScrollOf("death_elemental"));
        ServerPlayer respawned = new ServerPlayer(HOST.server, HOST.server.overworld(), "Dev");
        // A Clone event with the death flag simulates a respawn; the known list must be copied
        // onto the new player.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, HOST.player, true));
        assertTrue(SpellScrolls.known(respawned).contains("magicka:death_elemental"));
    }

    @Test
    void creativeModeAndUnlockAllOpenEveryLockedSpell() {
        SpellDefinition explosion = spell("legend_explosion");
        // Creative mode resolves a locked spell to itself, while survival reports it as not open.
        HOST.player.setGameMode(GameType.CREATIVE);
        assertSame(explosion, SpellScrolls.resolve(HOST.player, explosion));
        HOST.player.setGameMode(GameType.SURVIVAL);
        assertFalse(SpellScrolls.open(HOST.player, explosion));
        MagicConfig.UNLOCK_ALL.set(true);
        // Each config change is followed by sync so that the client copy checked by clientOpen
        // matches the server.
        SpellScrolls.sync(HOST.player);
        assertSame(explosion, SpellScrolls.resolve(HOST.player, explosion));
        assertTrue(SpellScrolls.clientOpen(HOST.mc.player, explosion));
        // Unlock-all is switched off again so that later tests see locked spells.
        MagicConfig.UNLOCK_ALL.set(false);
        SpellScrolls.sync(HOST.player);
    }
}
