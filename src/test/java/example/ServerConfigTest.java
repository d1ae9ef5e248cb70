/*
 * Writes a server config into a fresh game folder and boots a new host from it. It checks that a
 * cast-time multiplier of four delays a directed fire hit, and that turning construction off
 * leaves no earth blocks behind.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicBlocks;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Test;

/** The server owner's config file, read from the game folder when the server starts. */
class ServerConfigTest {
    @Test
    void theConfigFileSlowsTheWindupAndTurnsConstructionOff() throws Exception {
        Path game = Files.createTempDirectory("game");
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/spellweaver-server.toml"), "castTimeMultiplier = 4.0\nconstructiveMagic = false\n");
        // The property must point at the new folder before Host.boot, otherwise the host starts
        // from another game directory.
        System.setProperty("minecraft.gameDirectory", game.toString());
        Host host = Host.boot();

        Zombie zombie = SpellBench.zombie(host, 0.5, 4.5);
        Cast.at(host, 0, 0, "directed", 20, "fire", "fire");
        // Twenty ticks are not enough with the windup multiplied by four, so the zombie is still
        // unhurt.
        assertEquals(zombie.getMaxHealth(), zombie.getHealth(), "still winding up");
        host.tick(40);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "hit after four times the windup");

        Cast.at(host, -20, 0, "directed", 150, "earth", "earth", "earth");
        // Cast in its own column at x -20, so no earth block from the fire cast is counted.
        assertEquals(0, Cast.blocks(host, MagicBlocks.EARTH.get(), -20).size());
    }
}
