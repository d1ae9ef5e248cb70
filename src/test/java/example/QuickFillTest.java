/*
 * Tests the quick-spell keys. BookPreferences stores a packed formula for each quick slot. A quick
 * key queues that formula and fills the prepared slots one element at a time, which is read back
 * from the client state and from item icons drawn in the prepared panel. emptyBoard runs before
 * each test and clears prepared elements, so each test starts from an empty board.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.ElementLocks;
import com.zenremex.magicka.Formula;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.client.BookPreferences;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QuickFillTest {
    private static final Host HOST = Host.boot();

    /** The element icons in the prepared panel's five sockets, in order. */
    private static List<String> sockets() {
        return HOST.mc.frame().lines().stream().filter(l -> l.startsWith("item ") && l.contains(",306 "))
                .map(l -> l.substring(l.indexOf(':') + 1)).toList();
    }

    /**
     * Adds the elements to a fresh Formula in order and returns its packed int, the form that
     * BookPreferences.assign takes.
     */
    private static int packed(Element... elements) {
        Formula formula = new Formula();
        for (Element element : elements) {
            formula.add(element);
        }
        return formula.packed();
    }

    @BeforeEach
    void emptyBoard() {
        // Waits first so a fill left over from the previous test can end before the clear.
        HOST.line("wait 10");
        if (MagicNetwork.clientState.enabled()) {
            HOST.line("key.magicka.clear");
        }
    }

    @Test
    void quickKeyFillsTheSlotsSpellOneElementEveryFourTicks() {
        BookPreferences.get().assign(0, packed(Element.FIRE, Element.FIRE, Element.FIRE, Element.ARCANE));
        HOST.line("key.magicka.quick_1");
        assertEquals(4, sockets().size(), "the queued spell shows in full");
        // Right after the key press nothing is placed yet. Two elements 8 ticks later match one
        // every four ticks.
        assertEquals(0, MagicNetwork.clientState.formula());
        HOST.line("wait 8");
        assertEquals(2, Formula.unpack(MagicNetwork.clientState.formula()).size());
        HOST.line("wait 8");
        // The drawn socket order differs from the order given to packed, and the assertion fixes
        // that order.
        assertEquals(List.of("blaze_powder", "blaze_powder", "amethyst_shard", "blaze_powder"), sockets(),
                "filled in the incantation's order");
        // The queue is empty once every element has been placed.
        assertEquals(0, MagicNetwork.clientQueue.formula());
    }

    @Test
    void quickFillStopsAtALockedElementAndAtAnyKey() {
        BookPreferences.get().assign(1, packed(Element.WATER, Element.COLD));
        HOST.line("key.magicka.quick_2");
        HOST.line("wait 4");
        // Pressing another element key mid-fill stops the fill.
        HOST.line("key.magicka.life");
        HOST.line("wait 8");
        assertEquals(List.of("water_bucket", "oak_sapling"), sockets());
        HOST.line("key.magicka.clear");
        // Locks cold, the bit at its ordinal, for 20 ticks. The fill then places nothing and
        // reports the lock.
        ElementLocks.lock(HOST.player, 1 << Element.COLD.ordinal(), 20);
        HOST.line("key.magicka.quick_2");
        HOST.line("wait 8");
        assertEquals(List.of(), sockets());
        assertEquals("hud.magicka.element_locked(element.magicka.cold)", HOST.player.messages.getLast().getString());
        // Waits out the 20-tick lock so it does not carry into the next test.
        HOST.line("wait 20");
    }

    @Test
    void aStoredLegacyFormulaOfFiveFillsAllFive() {
        int legacy = 0;
        for (int i = 0; i < 5; i++) {
            // Each of five 3-bit fields, at shifts 0, 3, 6, 9 and 12, holds EARTH's ordinal plus
            // one, so the int stores five earth elements.
            legacy |= (Element.EARTH.ordinal() + 1) << (i * 3);
        }
        BookPreferences.get().assign(2, legacy);
        HOST.line("key.magicka.quick_3");
        // 24 ticks cover five elements at one every four ticks.
        HOST.line("wait 24");
        assertEquals(List.of("clay_ball", "clay_ball", "clay_ball", "clay_ball", "clay_ball"), sockets());
    }

    @Test
    void emptyQuickSlotSaysSo() {
        // A zero formula leaves slot 4 empty.
        BookPreferences.get().assign(3, 0);
        HOST.line("key.magicka.quick_4");
        assertEquals("hud.magicka.quick_empty(4)", HOST.mc.player.messages.getLast().getString());
    }
}
