/*
 * Presses the element keys through the host and reads the prepared panel back from the drawn
 * frame, so it checks what the player sees. Before each test, magic is armed and the formula is
 * cleared. One test fills and clears the five sockets. The other locks fire and checks the
 * refusal, the countdown shown, and the release after the lock's ticks.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.ElementLocks;
import com.zenremex.magicka.MagicNetwork;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormulaTest {
    private static final Host HOST = Host.boot();

    /** The element icons in the prepared panel's five sockets, in order. */
    private static List<String> sockets() {
        // Socket icons are the "item x,y namespace:id" lines drawn at y 306, and only the id after
        // the colon is kept. For example, "item 10,306 minecraft:snowball" gives "snowball".
        return HOST.mc.frame().lines().stream().filter(l -> l.startsWith("item ") && l.contains(",306 "))
                .map(l -> l.substring(l.indexOf(':') + 1)).toList();
    }

    private static void keys(String... elements) {
        for (String element : elements) {
            HOST.line("key.magicka." + element);
        }
    }

    @BeforeEach
    void armedAndEmpty() {
        // The toggle flips the armed state, so it is pressed only when magic is off. Pressing it
        // every time would disarm a client left armed by an earlier test.
        if (!MagicNetwork.clientState.enabled()) {
            HOST.line("key.magicka.toggle");
        }
        HOST.line("key.magicka.clear");
    }

    @Test
    void elementKeysFillAtMostFiveSocketsAndClearEmptiesThem() {
        // Six elements are typed into five sockets, so the sixth, life, is dropped and the rest
        // keep their typing order.
        keys("fire", "water", "cold", "death", "earth", "life");
        assertEquals(List.of("blaze_powder", "water_bucket", "snowball", "skeleton_skull", "clay_ball"), sockets());
        HOST.line("key.magicka.clear");
        assertEquals(List.of(), sockets());
    }

    @Test
    void lockedElementIsRefusedUntilItsTicksPass() {
        keys("fire", "water");
        // The mask holds only fire's bit. 40 ticks at 20 ticks per second is the 2 seconds drawn
        // on the fire socket.
        ElementLocks.lock(HOST.player, 1 << Element.FIRE.ordinal(), 40);
        assertEquals(List.of(), sockets(), "a board holding the locked element dissolves");
        assertTrue(HOST.mc.frame().lines().contains("text 16,273 \"2\""), "the lock's seconds on the fire socket");
        keys("fire", "water");
        assertEquals(List.of("water_bucket"), sockets());
        // Fire is refused with a message naming it, while water in the same run is still accepted.
        assertEquals("hud.magicka.element_locked(element.magicka.fire)", HOST.player.messages.getLast().getString());
        // Once the lock's 40 ticks have passed, fire is accepted again and lands after water.
        HOST.line("wait 40");
        keys("fire");
        assertEquals(List.of("water_bucket", "blaze_powder"), sockets());
    }
}
