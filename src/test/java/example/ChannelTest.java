/*
 * Checks channeling on one shared host: the directed key held down in instant mode with an arcane
 * element. Channeling is detected from the "≈≈" text in the HUD frame. Holding pulses damage, and
 * letting go, the time limit or a missed release all end the channel.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenremex.magicka.MagicNetwork;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Channeling, as the code has it: a channeled spell cast in instant mode. */
class ChannelTest {
    private static final Host HOST = Host.boot();

    private static boolean channeling() {
        // The HUD draws the "≈≈" label only while a channel runs.
        return HOST.mc.frame().lines().stream().anyMatch(l -> l.endsWith("\"≈≈\""));
    }

    @BeforeEach
    void armedInstantWithAnArcaneBeam() {
        // The 60-tick wait lets a channel from a prior test end, then armed and instant are
        // switched on only if they are off, since both keys toggle.
        HOST.line("wait 60");
        if (!MagicNetwork.clientState.enabled()) {
            HOST.line("key.magicka.toggle");
        }
        if (!MagicNetwork.clientState.instant()) {
            HOST.line("key.magicka.instant");
        }
        HOST.line("key.magicka.clear");
        HOST.line("key.magicka.arcane");
    }

    @Test
    void holdingDirectedChannelsTheBeamUntilLetGo() {
        Zombie zombie = EntityTypes.ZOMBIE.create(HOST.player.level(), EntitySpawnReason.COMMAND);
        zombie.snapTo(0.5, 64, 3.5, 180, 0);
        zombie.setNoAi(true);
        HOST.player.level().addFreshEntity(zombie);
        float full = zombie.getHealth();
        // The "+" line holds the key down without letting go, and the first pulse lands at once.
        HOST.line("+key.magicka.directed");
        float first = zombie.getHealth();
        assertTrue(first < full);
        assertTrue(channeling());
        HOST.line("wait 20");
        float held = zombie.getHealth();
        // Twenty ticks of holding must take more health than the first hit.
        assertTrue(held < first, "pulses while held");
        // The "-" line lets go, and the next 20 ticks must cost no health.
        HOST.line("-key.magicka.directed");
        assertFalse(channeling());
        HOST.line("wait 20");
        assertEquals(held, zombie.getHealth());
        zombie.discard();
    }

    @Test
    void channelEndsAtItsLongestTime() {
        HOST.line("+key.magicka.directed");
        // Still running after 38 ticks but gone by 40, which pins the channel's longest time
        // between the two.
        HOST.line("wait 38");
        assertTrue(channeling());
        HOST.line("wait 2");
        assertFalse(channeling());
        HOST.line("-key.magicka.directed");
    }

    @Test
    void channelWhoseReleaseWasMissedEndsWithinFiveTicks() {
        // Input 9 is sent straight to the server with no release to follow, so the server itself
        // must end the channel within five ticks.
        ClientPacketDistributor.sendToServer(new MagicNetwork.Input(9));
        assertTrue(channeling());
        HOST.line("wait 5");
        assertFalse(channeling());
    }
}
