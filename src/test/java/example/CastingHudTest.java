/*
 * Checks what the casting HUD draws by finding the element drawn at exact screen coordinates in
 * the host's last frame: element counts, the prepared-spell label and its colour, lock timers,
 * quick-slot icons, and hiding while a screen is open.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.ElementLocks;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.RecipeRegistry;
import com.zenremex.magicka.client.BookPreferences;

import java.io.IOException;
import java.nio.file.Files;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CastingHudTest {
    static {
        // Runs before the HOST field below is initialised, because static initialisers run in
        // source order, so the booted game uses a fresh temporary directory.
        try {
            System.setProperty("minecraft.gameDirectory", Files.createTempDirectory("hud").toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Host HOST = Host.boot();

    /** What the HUD drew at that place, or null. */
    private static Drawn at(int x, int y) {
        // Matches on the exact x and y of the draw call, so moving any HUD element breaks these
        // lookups.
        return HOST.mc.frame().drawn().stream().filter(d -> d.x() == x && d.y() == y).findFirst().orElse(null);
    }

    @BeforeEach
    void armedWithAnEmptyFormula() {
        // The 30-tick wait lets any cast left over from a previous test finish, then the formula
        // is cleared while armed.
        HOST.line("wait 30");
        if (!MagicNetwork.clientState.enabled()) {
            HOST.line("key.magicka.toggle");
        }
        HOST.line("key.magicka.clear");
    }

    @Test
    void preparedFormulaShowsItsCountsItsSpellAndTheCastingState() {
        HOST.line("key.magicka.fire");
        HOST.line("key.magicka.fire");
        // Two fire presses show the count 2 in fire's slot and the label "fire_fire" in the panel.
        assertEquals("2", at(23, 274).text());
        assertEquals("fire_fire", at(527, 295).text());
        assertEquals(0xFFD4B77A, at(527, 295).color());
        HOST.line("key.magicka.directed");
        // Only the label colour changes once the directed cast starts, marking the casting state.
        assertEquals(0xFFE0B3FF, at(527, 295).color());
    }

    @Test
    void lockedElementShowsItsSecondsLeft() {
        // The mask selects water alone by its ordinal bit; 50 ticks at 20 per second is 2.5
        // seconds, shown rounded up as "3".
        ElementLocks.lock(HOST.player, 1 << Element.WATER.ordinal(), 50);
        assertEquals("3", at(36, 273).text());
        ElementLocks.clear(HOST.player);
    }

    @Test
    void quickSlotShowsItsSpellAndItsQueueFillsTheSpellPanel() {
        // Quick slot 0 is given frost_nova's packed spoken order, and the quick key then queues
        // that spell.
        BookPreferences.get().assign(0, RecipeRegistry.byId(Identifier.parse("magicka:frost_nova")).spokenPacked());
        HOST.line("key.magicka.quick_1");
        assertEquals("minecraft:snowball", at(549, 339).text());
        assertEquals("Frost Nova", at(527, 295).text());
        assertEquals(0xFFFFDC84, at(527, 295).color());
    }

    @Test
    void hiddenWhileAScreenIsOpen() {
        // The elements heading is drawn normally, disappears once the spellbook screen opens, and
        // escape closes the screen for the following tests.
        assertTrue(HOST.mc.frame().texts().contains("hud.magicka.elements"));
        HOST.line("key.magicka.spellbook");
        assertFalse(HOST.mc.frame().texts().contains("hud.magicka.elements"));
        HOST.line("key.keyboard.escape");
    }
}
