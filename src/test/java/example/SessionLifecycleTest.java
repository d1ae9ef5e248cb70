/*
 * Takes one player through a level change, a respawn, a relog and a server stop, and checks what
 * casting state each step keeps or drops. Kept: learned spells and instant mode across respawn.
 * Dropped: the board, the armed state and element locks. The prepared panel and the HUD are read
 * from the text lines of a rendered client frame. HOST.player is reassigned whenever the server
 * replaces the player, so later key lines reach the live player.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.ElementLocks;
import com.zenremex.magicka.SpellScrolls;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class SessionLifecycleTest {
    private static final Host HOST = Host.boot();

    private static String hud() {
        return String.join("\n", HOST.mc.frame().lines());
    }

    /** The prepared panel's label, or null when the panel is hidden. */
    private static String panel() {
        // The prefix "text 527,295 " is 13 characters long, so substring(13) leaves only the
        // label.
        return HOST.mc.frame().lines().stream().filter(l -> l.startsWith("text 527,295 ")).map(l -> l.substring(13))
                .findFirst().orElse(null);
    }

    private static void keys(String... lines) {
        for (String line : lines) {
            HOST.line(line);
        }
    }

    @Test
    void castingStateOverLevelChangeRespawnRelogAndStop() {
        var overworld = HOST.player.level();
        keys("key.magicka.toggle", "key.magicka.death", "key.magicka.directed");
        // One tick after the teleport lets the level change take effect before the panel is read.
        HOST.player.teleportTo(HOST.server.createLevel(Level.NETHER), 0.5, 64, 0.5, Set.of(), 0, 0, false);
        HOST.tick(1);
        assertNull(panel(), "a level change drops the cast and disarms");
        HOST.player.teleportTo(overworld, 0.5, 64, 0.5, Set.of(), 0, 0, false);

        Identifier learned = Identifier.fromNamespaceAndPath("magicka", "arcane_elemental");
        SpellScrolls.learn(HOST.player, learned);
        keys("key.magicka.toggle", "key.magicka.instant", "key.magicka.fire");
        // The lock mask sets only the water bit, for 600 ticks, so clearing it on respawn can be
        // seen.
        ElementLocks.lock(HOST.player, 1 << Element.WATER.ordinal(), 600);
        // Respawn returns a new player object, which replaces the old one in HOST.player.
        HOST.player = HOST.server.getPlayerList().respawn(HOST.player, false, Entity.RemovalReason.KILLED);
        HOST.tick(1);
        assertNull(panel(), "respawn empties the board and disarms");
        // The board is rearmed and cleared so that the HUD draws again; "⚡" in it marks instant
        // mode.
        keys("key.magicka.toggle", "key.magicka.clear");
        assertTrue(hud().contains("⚡"), "but keeps instant mode");
        assertFalse(ElementLocks.locked(HOST.player, Element.WATER));
        assertTrue(SpellScrolls.known(HOST.player).contains(learned.toString()), "learned spells carry over the clone");

        ServerPlayer old = HOST.player;
        HOST.server.getPlayerList().remove(old);
        HOST.player = new ServerPlayer(HOST.server, overworld, "Dev");
        // The new player keeps the old UUID, so the server sees the same player logging back in;
        // the client joins before the server places the player.
        HOST.player.setUUID(old.getUUID());
        HOST.mc.joinWorld(HOST.player);
        HOST.server.getPlayerList().placeNewPlayer(HOST.player);
        HOST.tick(1);
        keys("key.magicka.toggle", "key.magicka.clear");
        assertFalse(hud().contains("⚡"), "logging out drops instant mode too");

        ElementLocks.lock(HOST.player, 1 << Element.EARTH.ordinal(), 600);
        // An earth lock is set just before the stop, so the check shows the stop itself releases
        // it.
        HOST.server.stopServer();
        assertFalse(ElementLocks.locked(HOST.player, Element.EARTH), "a server stop frees every lock");
    }
}
