package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.Elementals;

import org.junit.jupiter.api.Test;

/** Companions are forgotten when the server stops; in a class of its own, since it stops the server. */
class CompanionStopTest {
    @Test
    void stoppingTheServerDismissesEveryCompanion() {
        Arena a = new Arena();
        a.reset();
        a.cast("fire_elemental", false);
        a.host.tick(35);
        // Fire elementals come as a pair, so there must be two before the stop.
        assertEquals(2, Elementals.companions(a.player).size());
        a.host.server.stopServer();
        // The list must be empty right after the stop, with no further ticks.
        assertTrue(Elementals.companions(a.player).isEmpty());
    }
}
