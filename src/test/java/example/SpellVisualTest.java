/*
 * Checks the client drawing of spell cues. A zone cast draws vertices, an earth projectile submits
 * a cobblestone item, and visual packets with an unknown kind or a NaN position are dropped. Each
 * check renders a frame and inspects the last level pass it recorded.
 */
package example;

import static example.SpellBench.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.Element;
import com.zenremex.magicka.Formula;
import com.zenremex.magicka.MagicNetwork;
import com.zenremex.magicka.client.SpellVisuals;

import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class SpellVisualTest {
    private static final Host HOST = Host.boot();

    private static int vertices() {
        // A frame is rendered first so that lastLevelPass describes the current state.
        HOST.mc.frame();
        return HOST.mc.lastLevelPass().vertices();
    }

    @Test
    void aZoneCastIsDrawnAsRingsOnTheClient() {
        at(HOST, -19.5, -20);
        // Water with cold cast directed gives a zone, whose rings must produce vertices after 20
        // ticks.
        cast(HOST, "directed", 20, "water", "cold");
        assertTrue(vertices() > 0);
    }

    @Test
    void anEarthProjectileIsDrawnAsASpinningBlock() {
        at(HOST, 0.5, -20);
        cast(HOST, "directed", 12, "earth", "earth");
        HOST.mc.frame();
        assertTrue(HOST.mc.lastLevelPass().submissions().stream().anyMatch(l -> l.startsWith("item minecraft:cobblestone")),
                HOST.mc.lastLevelPass().submissions().toString());
    }

    @Test
    void theClientDropsCuesOfAnUnknownKindOrWithoutAPlace() {
        // Clears the client visuals so that only the packets below decide the vertex count.
        SpellVisuals.clear();
        Formula cold = new Formula();
        cold.add(Element.COLD);
        Vec3 here = HOST.player.position();
        PacketDistributor.sendToPlayer(HOST.player, new MagicNetwork.Visual(8, cold.packed(), here, here, 2, 20));
        PacketDistributor.sendToPlayer(HOST.player, new MagicNetwork.Visual(4, cold.packed(), new Vec3(Double.NaN, 0, 0), here, 2, 20));
        // Neither packet was kept: the kind 8 packet and the kind 4 packet with a NaN x both draw
        // nothing.
        assertEquals(0, vertices());
        PacketDistributor.sendToPlayer(HOST.player, new MagicNetwork.Visual(4, cold.packed(), here, here, 2, 20));
        // The same kind 4 cue with a real position is kept and drawn.
        assertTrue(vertices() > 0);
    }
}
