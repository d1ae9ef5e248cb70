/*
 * Boots its own host, arms magic with the toggle key, then types earth and death. It checks that
 * the server's prepared formula holds those two elements in typing order.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenremex.magicka.CastingServer;
import com.zenremex.magicka.Element;

import java.util.List;

import org.junit.jupiter.api.Test;

class KeyInputTest {
    @Test
    void elementKeySendsItsInputActionToTheServer() {
        Host host = Host.boot();
        host.line("key.magicka.toggle");
        host.line("key.magicka.earth");
        host.line("key.magicka.death");
        assertEquals(List.of(Element.EARTH, Element.DEATH), CastingServer.prepared(host.player).elements());
    }
}
